// Stands in for the app's API server: a small HTTP server answering the app's endpoints from in-memory state.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Each area registers its paths with on(path, handler). A handler returns the envelope's data
 * (null for an empty object) or throws Fail; the answer is {"error":10000,"data":...} or
 * {"error":code,"msg":"..."}. Uploads are served back under /files/.
 */
public final class ApiServer {

	/**
	 * If a handler returns null, the answer's data is an empty object. If it throws Fail, its code
	 * and message are sent with HTTP 200. Any other exception is printed and answered with HTTP
	 * 500 and error 10500.
	 */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	/** A failure the app receives as {"error":code,"msg":message}. */
	public static final class Fail extends RuntimeException {
		/**
		 * Sent as the envelope's "error". Only a missing route changes the HTTP status away from
		 * 200 for a Fail.
		 */
		public final int code;

		public Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public final State state;
	/**
	 * Keyed by the exact request path. A second on() for the same path replaces the earlier
	 * handler.
	 */
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final HttpServer http;

	public ApiServer(String baseUrl) throws IOException {
		URI uri = URI.create(baseUrl);
		state = new State(baseUrl);
		// The base URL must name a port: without one getPort() gives -1, which InetSocketAddress
		// rejects. Any path in the base URL is not used, because routes are matched from the root
		// context.
		http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		http.createContext("/", this::serve);
		// Order matters here. Since on() overwrites, a path registered by more than one area is
		// served by whichever area registers last.
		UserApi.register(this);
		FriendApi.register(this);
		ImApi.register(this);
		FeedApi.register(this);
		ManApi.register(this);
		ManPageApi.register(this);
		TopicApi.register(this);
		SettingApi.register(this);
	}

	public void on(String path, Handler handler) {
		routes.put(path, handler);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public void reset() {
		state.reset();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			// "/files/" is 7 characters long, so "/files/a.jpg" looks up "a.jpg" in state.files.
			// An unknown name gives 404 with an empty body, and a content type that cannot be
			// guessed becomes application/octet-stream in send.
			if (path.startsWith("/files/")) {
				byte[] file = state.files.get(path.substring(7));
				send(ex, file == null ? 404 : 200, URLConnection.guessContentTypeFromName(path), file == null ? new byte[0] : file);
				return;
			}
			Handler handler = routes.get(path);
			JSONObject out = new JSONObject();
			int status = 200;
			try {
				// The status is set before the throw because the Fail catch keeps whatever status
				// is already set. A missing route therefore answers HTTP 404 with error 10404.
				if (handler == null) {
					status = 404;
					throw new Fail(10404, "接口不存在");
				}
				Object data = handler.handle(new Req(ex, state));
				out.put("error", 10000).put("data", data == null ? new JSONObject() : data);
			} catch (Fail f) {
				out.put("error", f.code).put("msg", f.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				out.put("error", 10500).put("msg", "服务器出错了，请稍后再试");
			}
			send(ex, status, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		// HttpServer reads a length of -1 as "no body", while 0 would mean a chunked body. So an
		// empty body must be declared as -1.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		if (body.length > 0) out.write(body);
		out.close();
	}

	/** Starts the server at the given base URL, or at the API_BASE_URL of src/main/AndroidManifest.xml. */
	public static void main(String[] args) throws Exception {
		String baseUrl = args.length > 0 ? args[0] : null;
		if (baseUrl == null) {
			String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
			// Takes the value of the first android:value attribute that follows the quoted name
			// API_BASE_URL, allowing only whitespace between them.
			Matcher m = Pattern.compile("\"API_BASE_URL\"\\s+android:value=\"([^\"]+)\"").matcher(manifest);
			if (!m.find()) throw new IllegalStateException("no API_BASE_URL meta-data in the manifest");
			baseUrl = m.group(1);
		}
		new ApiServer(baseUrl).start();
		System.out.println("API server stand-in listening at " + baseUrl);
	}
}
