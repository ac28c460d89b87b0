// Part of the stand-in for the app's API server: the forum (/topic/...).
package server;

final class TopicApi {

	static void register(ApiServer server) {
		final State state = server.state;
	}
}
