// Part of the stand-in for the app's API server: friends, invites, reports (/user friend calls, /report/submit).
package server;

final class FriendApi {

	static void register(ApiServer server) {
		final State state = server.state;
	}
}
