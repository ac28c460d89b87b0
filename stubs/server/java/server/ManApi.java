// Part of the stand-in for the app's API server: men, scores, ranks, gossip feed, universities (/man/..., /bagua/..., /university/...).
package server;

final class ManApi {

	static void register(ApiServer server) {
		final State state = server.state;
	}
}
