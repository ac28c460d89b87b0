// Part of the stand-in for the app's API server: one request, parsed.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parameters of a request (query string, urlencoded form, multipart text parts), its uploaded
 * files (multipart file parts) and its session (the "sid" cookie).
 */
public final class Req {

	public static final class Upload {
		public final String filename;
		public final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, Upload> files = new HashMap<String, Upload>();
	private final HttpExchange ex;
	private final State state;

	Req(HttpExchange ex, State state) throws IOException {
		this.ex = ex;
		this.state = state;
		form(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/") && boundary.find()) {
			multipart(body, boundary.group(1));
		} else {
			form(new String(body, StandardCharsets.ISO_8859_1));
		}
	}

	/** The parameter, or null when it was not sent. */
	public String get(String name) {
		return params.get(name);
	}

	/** The parameter, which must be non-empty; otherwise the request fails with 10002 and the message. */
	public String need(String name, String message) {
		String value = params.get(name);
		if (value == null || value.trim().length() == 0) throw new ApiServer.Fail(10002, message);
		return value.trim();
	}

	/** The parameter as an int; 0 when missing or not a number. */
	public int getInt(String name) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The session's user id, or null without a valid session cookie. */
	public Integer session() {
		String sid = sid();
		return sid == null ? null : state.sessions.get(sid);
	}

	/** The logged-in user's id; fails with 10001 when there is no session. */
	public int me() {
		Integer id = session();
		if (id == null) throw new ApiServer.Fail(10001, "登录已过期，请重新登录");
		return id;
	}

	/** Starts a session for the user: a new "sid" cookie on the response. */
	public void login(int uid) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		state.sessions.put(sid, uid);
		ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
	}

	/** Ends the request's session, if any. */
	public void logout() {
		String sid = sid();
		if (sid != null) state.sessions.remove(sid);
	}

	private String sid() {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		Matcher m = Pattern.compile("(?:^|[;,])\\s*sid=\"?([^;,\"]+)").matcher(cookies == null ? "" : String.join(";", cookies));
		return m.find() ? m.group(1).trim() : null;
	}

	private void form(String text) throws IOException {
		if (text == null || text.length() == 0) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private void multipart(byte[] body, String boundary) {
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		// The first delimiter has no CRLF before it; "--" after a delimiter ends the body.
		int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
		if (pos < 0) return;
		pos += delimiter.length - 2;
		while (pos + 2 <= body.length && body[pos] != '-') {
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			int end = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
			if (end < 0) break;
			String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
			Matcher filename = Pattern.compile("\\bfilename=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				if (filename.find()) {
					files.put(name.group(1), new Upload(filename.group(1), content));
				} else {
					params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = end + delimiter.length;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
