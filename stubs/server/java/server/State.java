// Part of the stand-in for the app's API server: the in-memory state all areas share.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** What the server knows; reset() empties it and reloads the catalogue. */
public final class State {

	public final String baseUrl;
	/** Users by id, holding the keys User.init reads. */
	public final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
	public final Map<Integer, String> passwords = new HashMap<Integer, String>();
	/** "type:third-party uid" to user id. */
	public final Map<String, Integer> oauths = new HashMap<String, Integer>();
	/** The push client id (igexinid) each user registered with. */
	public final Map<Integer, String> igexinIds = new HashMap<Integer, String>();
	/** Session cookie value to user id. */
	public final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** Uploaded files by name ("<n>.<ext>"), served at baseUrl + "/files/" + name. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Friends invited at registration: {"from": user id, "account": mobile}. */
	public final List<JSONObject> invites = new ArrayList<JSONObject>();
	public final List<String> maleEmails = new ArrayList<String>();
	/** Men by id, holding the keys Man.init reads; shared by the men, feed and forum areas. */
	public final Map<Integer, JSONObject> men = new LinkedHashMap<Integer, JSONObject>();
	/** Posts of every kind (friends' posts, gossip, score posts) by id, holding Feed.init's keys. */
	public final Map<Integer, JSONObject> feeds = new LinkedHashMap<Integer, JSONObject>();
	/** What each area adds to a user's /user/loop_v3 answer: (user id, data) -> data.put(...). */
	public final List<LoopPart> loopParts = new ArrayList<LoopPart>();
	private final List<Map<?, ?>> areaMaps = new ArrayList<Map<?, ?>>();
	/** Forum replies by id (the forum area's; /feed/comment/delete removes a user's own one). */
	public final Map<Integer, JSONObject> topicReplies = map();
	/** A fresh copy of catalogue.json. */
	public JSONObject catalogue;
	private int lastId;

	State(String baseUrl) {
		this.baseUrl = baseUrl;
		reset();
	}

	public interface LoopPart {
		void add(int me, JSONObject data) throws JSONException;
	}

	/** A map of an area's own, emptied by reset(). */
	public <K, V> Map<K, V> map() {
		Map<K, V> map = new LinkedHashMap<K, V>();
		areaMaps.add(map);
		return map;
	}

	public synchronized void reset() {
		for (Map<?, ?> map : areaMaps) map.clear();
		men.clear();
		feeds.clear();
		users.clear();
		passwords.clear();
		oauths.clear();
		igexinIds.clear();
		sessions.clear();
		files.clear();
		invites.clear();
		maleEmails.clear();
		lastId = 0;
		try (InputStream in = State.class.getResourceAsStream("catalogue.json")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			catalogue = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("server/catalogue.json unreadable", e);
		}
	}

	/** A new id, unique across everything the server stores. */
	public synchronized int nextId() {
		return ++lastId;
	}

	/** A new, stored user with the given password (may be null). */
	public JSONObject newUser(String password) throws JSONException {
		int id = nextId();
		JSONObject user = new JSONObject().put("id", id).put("name", "用户" + id).put("email", JSONObject.NULL)
				.put("mobile", JSONObject.NULL).put("sign", JSONObject.NULL).put("avatar", "").put("topicnick", "")
				.put("relationship", "").put("created_at", System.currentTimeMillis() / 1000).put("enabled", true)
				.put("virtual", false).put("is_register", false);
		users.put(id, user);
		if (password != null) passwords.put(id, password);
		return user;
	}

	/** The stored user; fails with 10004 when there is none. */
	public JSONObject user(int id) {
		JSONObject user = users.get(id);
		if (user == null) throw new ApiServer.Fail(10004, "该用户不存在");
		return user;
	}

	/** The user with this e-mail (case ignored), or null. */
	public JSONObject userByEmail(String email) {
		for (JSONObject user : users.values()) {
			if (email.equalsIgnoreCase(user.optString("email"))) return user;
		}
		return null;
	}

	/** Stores an upload and returns the URL it is served at. */
	public String saveFile(Req.Upload upload) {
		int dot = upload.filename.lastIndexOf('.');
		String name = nextId() + (dot >= 0 ? upload.filename.substring(dot).toLowerCase() : ".bin");
		files.put(name, upload.data);
		return baseUrl + "/files/" + name;
	}
}
