// Part of the stand-in for the app's API server: a man's page: follows, gossip posts, girlfriends, interests, tags, photos, fans.
package server;

final class ManPageApi {

	static void register(ApiServer server) {
		final State state = server.state;
	}
}
