// Part of the stand-in for the app's API server: men, scores, ranks, gossip feed, universities (/man/..., /bagua/..., /university/...).
package server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Men live in state.men; a score post is a state.feeds entry of type "score" whose "user" and "man"
 * are the stored user and man objects. A man's score is the mean of his score posts' means, where
 * a score that is not a number (the app's "负") counts -1. Rank groups and gossip types come from
 * the catalogue; a university rank (id "univ" + university id) exists for every university.
 */
final class ManApi {

	private static final String SIGNS = "摩羯水瓶双鱼白羊金牛双子巨蟹狮子处女天秤天蝎射手";
	private static final int[] SIGN_START = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	static void register(ApiServer server) {
		final State state = server.state;
		// user id -> ids of the ranks she follows; user id -> {lat, lng} last sent with a gossip request.
		final Map<Integer, Set<String>> faves = state.map();
		final Map<Integer, double[]> places = state.map();

		server.on("/man/man/create", req -> {
			int me = req.me();
			String name = req.need("name", "请输入姓名");
			JSONArray scores = scores(req);
			JSONObject man = state.men.get(req.getInt("man_id"));
			if (man == null) {
				man = new JSONObject().put("id", state.nextId()).put("weibo_name", JSONObject.NULL)
						.put("constellation", JSONObject.NULL).put("created_at", now());
				if (req.files.get("avatar") == null) throw new ApiServer.Fail(10002, "请上传头像");
				state.men.put(man.getInt("id"), man);
			}
			Req.Upload avatar = req.files.get("avatar");
			if (avatar != null && avatar.data.length > 0) {
				String url = state.saveFile(avatar);
				man.put("avatar", url).put("avatarBig", url);
			}
			man.put("name", name).put("virtual", true).put("flatform", str(req.get("flatform"))).put("flatform_id", str(req.get("flatform_id")));
			String weibo = req.get("weibo_name");
			if (weibo != null && !weibo.isEmpty()) man.put("weibo_name", weibo);
			String birthday = req.get("birthday");
			if (birthday != null && birthday.matches("\\d+-\\d+-\\d+")) {
				String[] mdy = birthday.split("-");
				int month = Integer.parseInt(mdy[0]), day = Integer.parseInt(mdy[1]);
				int sign = month >= 1 && month <= 12 && day < SIGN_START[month - 1] ? month - 1 : month % 12;
				man.put("birth", new JSONObject().put("year", Integer.parseInt(mdy[2])).put("month", month).put("day", day))
						.put("constellation", SIGNS.substring(sign * 2, sign * 2 + 2) + "座");
			}
			JSONObject univ = university(state, req.get("uinv_id"));
			if (univ != null) man.put("university", univ);
			if (req.get("tags") != null) {
				JSONArray tags = new JSONArray(req.get("tags")), have = man.optJSONArray("tags");
				if (have == null) man.put("tags", have = new JSONArray());
				for (int i = 0; i < tags.length(); i++) {
					if (find(have, "name", tags.getString(i)) == null)
						have.put(new JSONObject().put("id", state.nextId()).put("name", tags.getString(i)).put("support_count", 1));
				}
			}
			score(state, me, man, req, scores);
			return man(state, man, me);
		});

		server.on("/man/score", req -> {
			int me = req.me();
			JSONObject man = man(state, req.get("man_id"));
			score(state, me, man, req, scores(req));
			return man(state, man, me);
		});

		// The scores of the user's own score post about the man; none yet gives an empty list.
		server.on("/man/score/info", req -> {
			JSONObject post = scorePost(state, req.me(), man(state, req.get("man_id")).getInt("id"));
			return new JSONObject().put("values", post == null ? new JSONArray() : post.getJSONArray("scores"));
		});

		// One man's posts, newest first: his score posts for type "score", his gossip otherwise.
		server.on("/man/feeds", req -> {
			int me = req.me(), id = man(state, req.get("id")).getInt("id");
			boolean score = "score".equals(req.get("type"));
			List<JSONObject> feeds = feeds(state, f -> f.getJSONObject("man").getInt("id") == id && score == isScore(f));
			return page(req, feeds, f -> shown(state, f, me)).put("id", String.valueOf(id));
		});

		// Men whose name holds the query, best scored first.
		server.on("/man/search", req -> {
			int me = req.me();
			String query = str(req.get("name")).trim().toLowerCase();
			return page(req, men(state, m -> m.optString("name").toLowerCase().contains(query)), m -> man(state, m, me));
		});

		server.on("/man/list", req -> {
			int me = req.me();
			return page(req, rankMen(state, rank(state, req.get("id")), me), m -> man(state, m, me));
		});

		server.on("/university/get_man_list", req -> {
			int me = req.me();
			return page(req, rankMen(state, rank(state, "univ" + req.get("id")), me), m -> man(state, m, me));
		});

		server.on("/university/search", req -> {
			int me = req.me();
			String query = req.need("query", "请输入姓名").toLowerCase();
			List<JSONObject> men = rankMen(state, rank(state, "univ" + req.get("id")), me);
			men.removeIf(m -> !m.optString("name").toLowerCase().contains(query));
			return page(req, men, m -> man(state, m, me));
		});

		// A university's rank with its first page of men.
		server.on("/user/get_rank_by_univ", req -> {
			int me = req.me();
			JSONObject rank = rank(state, "univ" + req.get("univ_id"));
			JSONObject page = page(req, rankMen(state, rank, me), m -> man(state, m, me));
			return rank(state, rank, me, faves).put("has_more", page.get("has_more")).put("data", page.get("values"));
		});

		// Each group with its first three ranks; university ranks by number of men.
		server.on("/user/rank_groups", req -> {
			int me = req.me();
			JSONArray groups = new JSONArray();
			JSONArray all = state.catalogue.getJSONArray("rank_groups");
			for (int i = 0; i < all.length(); i++) {
				JSONObject group = all.getJSONObject(i);
				JSONObject page = page(3, 0, ranks(state, group), r -> rank(state, r, me, faves));
				groups.put(new JSONObject().put("id", group.get("id")).put("name", group.get("name")).put("has_more", page.get("has_more")).put("data", page.get("values")));
			}
			return new JSONObject().put("values", groups);
		});

		server.on("/user/rank_group", req -> {
			int me = req.me();
			JSONObject group = find(state.catalogue.getJSONArray("rank_groups"), "id", req.get("id"));
			if (group == null) throw new ApiServer.Fail(10004, "该榜单不存在");
			return page(req, ranks(state, group), r -> rank(state, r, me, faves));
		});

		server.on("/user/rank/fav_add", req -> {
			faves.computeIfAbsent(req.me(), k -> new HashSet<String>()).add(rank(state, req.get("id")).getString("id"));
			return null;
		});

		server.on("/user/rank/fav_del", req -> {
			faves.computeIfAbsent(req.me(), k -> new HashSet<String>()).remove(rank(state, req.get("id")).getString("id"));
			return null;
		});

		// For each followed rank, when a post about one of its men last changed.
		state.loopParts.add((me, data) -> {
			JSONObject times = new JSONObject();
			for (String id : faves.getOrDefault(me, new HashSet<String>())) {
				Set<Integer> men = new HashSet<Integer>();
				for (JSONObject m : rankMen(state, rank(state, id), me)) men.add(m.getInt("id"));
				long last = 0;
				for (JSONObject f : feeds(state, f -> men.contains(f.getJSONObject("man").getInt("id")))) last = Math.max(last, f.optLong("updated_at"));
				if (last > 0) times.put(id, last);
			}
			data.put("ranks", new JSONObject().put("fav", times));
		});

		server.on("/bagua/types", req -> new JSONObject().put("values", state.catalogue.getJSONArray("bagua_types")));

		// Posts about men of the type's kind ("feed": "score" or "baoliao"; any without it), newest
		// first; a "gps" type puts posts by the women nearest to the sender first.
		server.on("/bagua/bagua", req -> {
			int me = req.me();
			JSONObject type = find(state.catalogue.getJSONArray("bagua_types"), "id", req.get("type_id"));
			if (type == null) throw new ApiServer.Fail(10004, "没有这种八卦");
			String kind = type.optString("feed");
			List<JSONObject> feeds = feeds(state, f -> kind.isEmpty() || kind.equals("score") == isScore(f));
			if (type.optBoolean("gps") && req.get("lat") != null && req.get("lng") != null) {
				double[] here = { Double.parseDouble(req.get("lat")), Double.parseDouble(req.get("lng")) };
				places.put(me, here);
				feeds.sort(Comparator.comparingDouble(f -> {
					double[] there = places.get(f.optJSONObject("user").optInt("id"));
					return there == null ? Double.MAX_VALUE : Math.hypot(there[0] - here[0], (there[1] - here[1]) * Math.cos(Math.toRadians(here[0])));
				}));
			}
			return page(req, feeds, f -> shown(state, f, me));
		});

		server.on("/system/university_list", req -> {
			JSONObject list = state.catalogue.getJSONObject("university_list");
			StringBuilder provinces = new StringBuilder();
			for (Iterator<String> it = list.keys(); it.hasNext(); ) provinces.append(it.next()).append(',');
			return new JSONObject().put("province_list", provinces.toString()).put("university_list", list);
		});

		server.on("/system/list", req -> new JSONObject().put("ask", state.catalogue.getJSONArray("ask"))
				.put("hotag", state.catalogue.getJSONArray("hotag")).put("scoretag", state.catalogue.getJSONArray("scoretag")));
	}

	interface View {
		JSONObject of(JSONObject item) throws JSONException;
	}

	interface Test {
		boolean of(JSONObject item) throws JSONException;
	}

	/**
	 * The man as the user sees him: his score worked out from his score posts, whether she scored him,
	 * and the address of his Weibo page when he has a Weibo name.
	 */
	static JSONObject man(State state, JSONObject man, int me) throws JSONException {
		int id = man.getInt("id");
		double sum = 0;
		List<JSONObject> posts = feeds(state, f -> isScore(f) && f.getJSONObject("man").getInt("id") == id);
		for (JSONObject post : posts) sum += mean(post.getJSONArray("scores"));
		man.put("score", posts.isEmpty() ? 0 : Math.round(sum / posts.size() * 10) / 10.0).put("score_count", posts.size());
		JSONObject out = new JSONObject(man.toString()).put("rated", scorePost(state, me, id) != null);
		if (!man.isNull("weibo_name"))
			out.put("weibourl", "https://weibo.com/n/" + URLEncoder.encode(man.getString("weibo_name"), StandardCharsets.UTF_8));
		return out;
	}

	/**
	 * The post as the user sees it, praised or not: an anonymous post (purview 1) hides its author
	 * from others, a private one (purview 2) is open to its author and her friends only.
	 */
	static JSONObject feed(State state, JSONObject feed, int me) throws JSONException {
		int author = feed.getJSONObject("user").getInt("id");
		boolean mine = author == me, open = mine || !"2".equals(feed.optString("purview")) || FriendApi.friends(state).relationship(me, author).equals("friend");
		JSONObject out = new JSONObject(feed.toString()).put("man", man(state, feed.getJSONObject("man"), me)).put("feed_purview", open ? "open" : "not_open");
		if (!mine && "1".equals(feed.optString("purview"))) out.put("user", new JSONObject().put("id", 0).put("name", "匿名").put("avatar", ""));
		if (!open) out.put("content", "").put("attachments", new JSONArray()).put("audio", JSONObject.NULL).put("scores", new JSONArray());
		JSONArray praisers = out.optJSONArray("praisers");
		boolean praised = false;
		for (int i = 0; praisers != null && i < praisers.length(); i++) praised |= praisers.getInt(i) == me;
		return out.put("praised", praised);
	}

	private static JSONObject shown(State state, JSONObject feed, int me) throws JSONException {
		JSONObject out = feed(state, feed, me);
		out.remove("praisers");
		return out;
	}

	/** Creates or replaces the user's score post about the man. */
	private static void score(State state, int me, JSONObject man, Req req, JSONArray scores) throws JSONException {
		JSONObject post = scorePost(state, me, man.getInt("id"));
		if (post == null) {
			post = new JSONObject().put("id", state.nextId()).put("type", "score").put("user", state.user(me)).put("man", man)
					.put("content", "").put("praise", 0).put("praisers", new JSONArray()).put("comment_count", 0).put("created_at", now());
			state.feeds.put(post.getInt("id"), post);
		}
		JSONArray labels = state.catalogue.getJSONArray("relationships");
		int relationship = req.getInt("relationship");
		boolean known = req.get("relationship") != null && relationship >= 0 && relationship < labels.length();
		post.put("scores", scores).put("purview", String.valueOf(req.getInt("purview"))).put("updated_at", now())
				.put("relationship", known ? relationship : -1).put("relationship_label", known ? labels.getString(relationship) : "");
	}

	/** The sent score items ([{"name":..,"score":..}, ...]), at least one. */
	private static JSONArray scores(Req req) {
		try {
			JSONArray scores = new JSONArray(req.get("scores"));
			if (scores.length() > 0) return scores;
		} catch (RuntimeException | JSONException e) {
			// not a list of scores
		}
		throw new ApiServer.Fail(10002, "请至少添加一条打分");
	}

	private static double mean(JSONArray scores) throws JSONException {
		double sum = 0;
		for (int i = 0; i < scores.length(); i++) {
			String score = scores.getJSONObject(i).optString("score");
			sum += score.matches("-?\\d+") ? Integer.parseInt(score) : -1;
		}
		return sum / scores.length();
	}

	private static JSONObject scorePost(State state, int me, int man) throws JSONException {
		List<JSONObject> posts = feeds(state, f -> isScore(f) && f.getJSONObject("man").getInt("id") == man && f.getJSONObject("user").getInt("id") == me);
		return posts.isEmpty() ? null : posts.get(0);
	}

	private static boolean isScore(JSONObject feed) {
		return "score".equals(feed.optString("type"));
	}

	/** Posts about men that pass the test, newest first. */
	private static List<JSONObject> feeds(State state, Test test) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject f : state.feeds.values()) {
			if (f.optJSONObject("man") != null && test.of(f)) list.add(f);
		}
		list.sort(Comparator.comparingLong((JSONObject f) -> f.optLong("updated_at", f.optLong("created_at"))).thenComparingInt(f -> f.optInt("id")).reversed());
		return list;
	}

	/** Men that pass the test, best scored first (scores worked out afresh). */
	private static List<JSONObject> men(State state, Test test) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : state.men.values()) {
			if (test.of(m)) list.add(m);
			man(state, m, 0);
		}
		list.sort(Comparator.comparingDouble((JSONObject m) -> m.optDouble("score")).thenComparingInt(m -> m.optInt("score_count")).reversed());
		return list;
	}

	private static JSONObject man(State state, String id) {
		JSONObject man = id == null || !id.matches("\\d+") ? null : state.men.get(Integer.parseInt(id));
		if (man == null) throw new ApiServer.Fail(10004, "这个男人不存在");
		return man;
	}

	/** The catalogue rank, or the university's rank for an id "univ" + university id. */
	private static JSONObject rank(State state, String id) throws JSONException {
		JSONArray groups = state.catalogue.getJSONArray("rank_groups");
		for (int i = 0; i < groups.length(); i++) {
			JSONObject rank = find(ranks(state, groups.getJSONObject(i)), "id", id);
			if (rank != null) return rank;
		}
		throw new ApiServer.Fail(10004, "该榜单不存在");
	}

	/** A group's ranks: its own, or with "univ" true one per university, those with most men first. */
	private static JSONArray ranks(State state, JSONObject group) throws JSONException {
		if (!group.optBoolean("univ")) return group.getJSONArray("ranks");
		List<JSONObject> ranks = new ArrayList<JSONObject>();
		Map<String, Integer> count = new HashMap<String, Integer>();
		JSONObject list = state.catalogue.getJSONObject("university_list");
		for (Iterator<String> it = list.keys(); it.hasNext(); ) {
			String province = it.next();
			JSONArray univs = list.getJSONArray(province);
			for (int i = 0; i < univs.length(); i++) {
				JSONObject univ = univs.getJSONObject(i);
				count.put(univ.getString("id"), men(state, m -> univ.getString("id").equals(univId(m))).size());
				ranks.add(new JSONObject().put("id", "univ" + univ.get("id")).put("type", "univ").put("univ_id", univ.get("id"))
						.put("name", univ.get("name")).put("description", univ.get("name") + "的男生，姑娘们打分从高到低")
						.put("province", new JSONObject().put("id", province).put("name", province)));
			}
		}
		ranks.sort(Comparator.comparingInt((JSONObject r) -> -count.get(r.optString("univ_id"))));
		return new JSONArray(ranks);
	}

	/** The rank as the user sees it: whether she follows it, and the avatars of its top men. */
	private static JSONObject rank(State state, JSONObject rank, int me, Map<Integer, Set<String>> faves) throws JSONException {
		JSONArray small = new JSONArray();
		for (JSONObject m : rankMen(state, rank, me)) {
			if (small.length() < 5) small.put(m.optString("avatar"));
		}
		return new JSONObject(rank.toString()).put("faved", faves.getOrDefault(me, new HashSet<String>()).contains(rank.getString("id")))
				.put("data", new JSONObject().put("big", small.length() > 0 ? small.get(0) : "").put("small", small));
	}

	/**
	 * A rank's men: a university's men (added or not); the user's own scored men for type "user";
	 * else every added man, by score or, with "sort": "count", by number of scores.
	 */
	private static List<JSONObject> rankMen(State state, JSONObject rank, int me) throws JSONException {
		if ("univ".equals(rank.optString("type"))) return men(state, m -> rank.getString("univ_id").equals(univId(m)));
		List<JSONObject> men = men(state, m -> m.optBoolean("virtual") && (!"user".equals(rank.optString("type")) || scorePost(state, me, m.getInt("id")) != null));
		if ("count".equals(rank.optString("sort"))) men.sort(Comparator.comparingInt((JSONObject m) -> -m.optInt("score_count")));
		return men;
	}

	private static String univId(JSONObject man) {
		JSONObject univ = man.optJSONObject("university");
		return univ == null ? null : univ.optString("id");
	}

	/** The catalogue's university as a man holds it: {id, name, province:{name}}. */
	private static JSONObject university(State state, String id) throws JSONException {
		JSONObject list = state.catalogue.getJSONObject("university_list");
		for (Iterator<String> it = list.keys(); it.hasNext(); ) {
			String province = it.next();
			JSONObject univ = find(list.getJSONArray(province), "id", id);
			if (univ != null) return new JSONObject(univ.toString()).put("province", new JSONObject().put("id", province).put("name", province));
		}
		return null;
	}

	private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).optString(key).equals(value)) return array.getJSONObject(i);
		}
		return null;
	}

	/** One page (the request's offset and size, 24 by default) in the paged results' keys. */
	private static JSONObject page(Req req, Object items, View view) throws JSONException {
		return page(req.getInt("size") > 0 ? req.getInt("size") : 24, req.getInt("offset"), items, view);
	}

	/** items: a List of JSONObject or a JSONArray. */
	private static JSONObject page(int size, int offset, Object items, View view) throws JSONException {
		JSONArray array = items instanceof JSONArray ? (JSONArray) items : new JSONArray((List<?>) items);
		JSONArray values = new JSONArray();
		for (int i = Math.max(offset, 0); i < array.length() && i < offset + size; i++) values.put(view.of(array.getJSONObject(i)));
		int total = array.length();
		return new JSONObject().put("values", values).put("has_more", offset + size < total).put("offset", offset)
				.put("size", size).put("next_id", offset + values.length());
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
