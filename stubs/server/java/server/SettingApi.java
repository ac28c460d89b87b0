// Part of the stand-in for the app's API server: account settings, binding, couple test, sharing.
package server;

final class SettingApi {

	static void register(ApiServer server) {
		final State state = server.state;
	}
}
