// Part of the stand-in for the app's API server: one-to-one and group chats (/im/..., /imgroup/...) and the user loop (/user/loop_v3).
package server;

final class ImApi {

	static void register(ApiServer server) {
		final State state = server.state;
	}
}
