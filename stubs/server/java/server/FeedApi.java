// Part of the stand-in for the app's API server: friends' posts, comments, praise, nearby users (/feed/..., /witch_mirror/nearby).
package server;

final class FeedApi {

	static void register(ApiServer server) {
		final State state = server.state;
	}
}
