// Part of the stand-in for the app's API server: the forum (/topic/...).
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Boards come from the catalogue; topics, likes, favourites, reports, featured articles and reply
 * notifications are kept here, replies in State.topicReplies. A topic that gets FEATURED_LIKES likes
 * becomes a featured article. Each topic has an HTML page served under /files/ (its "url"), and so has
 * each featured article.
 */
final class TopicApi {

	private static final int FEATURED_LIKES = 2;

	/** What a stored row is sent as. */
	private interface Out {
		JSONObject of(JSONObject row) throws JSONException;
	}

	private final State state;
	private final Map<Integer, JSONObject> topics, articles, notes;
	private final Map<Integer, Set<Integer>> likes;
	/** User id -> favourite topic ids, oldest first. */
	private final Map<Integer, List<Integer>> favs;
	private final Map<Integer, JSONObject> reports;
	/** "user:board" -> newest topic id she has seen in that board. */
	private final Map<String, Integer> seen;

	private TopicApi(State state) {
		this.state = state;
		topics = state.map();
		articles = state.map();
		notes = state.map();
		likes = state.map();
		favs = state.map();
		reports = state.map();
		seen = state.map();
	}

	static void register(ApiServer server) {
		new TopicApi(server.state).routes(server);
	}

	private void routes(ApiServer server) {
		server.on("/topic/boards_new", req -> {
			int me = req.me();
			JSONArray values = new JSONArray();
			JSONArray boards = state.catalogue.getJSONArray("boards");
			for (int i = 0; i < boards.length(); i++) {
				JSONObject board = new JSONObject(boards.getJSONObject(i).toString());
				String id = board.getString("id");
				List<JSONObject> rows = boardTopics(id, "update");
				int last = seen.getOrDefault(me + ":" + id, 0), count = 0;
				JSONArray titles = new JSONArray();
				for (JSONObject t : rows) {
					if (titles.length() < 2) titles.put(t.getString("title"));
					if (t.getInt("id") > last && t.getInt("user_id") != me) count++;
				}
				values.put(board.put("count", count).put("titles", titles));
			}
			return new JSONObject().put("values", values);
		});

		server.on("/topic/list", req -> {
			int me = req.me();
			String board = board(req.get("boardid")).getString("id");
			List<JSONObject> rows = boardTopics(board, req.get("sort"));
			for (JSONObject t : rows) seen.merge(me + ":" + board, t.getInt("id"), Math::max);
			return page(rows, req, t -> topic(t, me));
		});

		server.on("/topic/create", req -> {
			int me = req.me();
			JSONObject board = board(req.get("boardid"));
			if (board.optBoolean("door_close")) throw new ApiServer.Fail(10003, board.getString("door_close_msg"));
			String title = req.need("title", "标题1-50个字");
			if (title.length() > 50) throw new ApiServer.Fail(10002, "标题1-50个字");
			String content = req.need("content", "内容至少5个字");
			if (content.length() < 5) throw new ApiServer.Fail(10002, "内容至少5个字");
			nick(me, req);
			int id = state.nextId();
			long now = System.currentTimeMillis() / 1000;
			JSONArray blocks = new JSONArray().put(new JSONObject().put("type", "text").put("value", content));
			for (String pic : pictures(req)) blocks.put(new JSONObject().put("type", "pic").put("value", pic));
			JSONObject topic = new JSONObject().put("id", id).put("board_id", board.getString("id")).put("user_id", me)
					.put("title", title).put("description", content).put("content", blocks).put("has_pic", blocks.length() > 1)
					.put("is_top", 0).put("created_at", now).put("updated_at", now).put("floors", 0)
					.put("url", state.baseUrl + "/files/topic" + id + ".html");
			htmlPage(topic, "topic" + id + ".html");
			topics.put(id, media(topic, req));
			return topic(topic, me);
		});

		server.on("/topic/show", req -> topic(topic(req.get("topicid")), req.me()));

		server.on("/topic/get_comment", req -> {
			int me = req.me();
			int id = topic(req.get("topicid")).getInt("id");
			List<JSONObject> rows = replies(id);
			if ("DESC".equals(req.get("order_by"))) Collections.reverse(rows);
			return page(rows, req, this::reply).put("count", rows.size());
		});

		server.on("/topic/comment/create", req -> {
			int me = req.me();
			JSONObject topic = topic(req.get("topicid"));
			String content = req.need("content", "请填写内容");
			nick(me, req);
			int id = state.nextId(), floor = topic.getInt("floors") + 1;
			long now = System.currentTimeMillis() / 1000;
			JSONObject reply = new JSONObject().put("id", id).put("topic_id", topic.getInt("id")).put("user_id", me)
					.put("content", content).put("content_origin", content).put("floor", floor).put("created_at", now)
					.put("pics", new JSONArray(pictures(req)));
			String prefix = req.get("reply_prefix");
			if (prefix != null && prefix.length() > 0) reply.put("prefix", prefix);
			state.topicReplies.put(id, media(reply, req));
			topic.put("floors", floor).put("updated_at", now);
			// She hears of a reply to her reply, and of a reply to her topic.
			int quoted = req.get("reply_commentid") == null ? 0 : req.getInt("reply_userid"), author = topic.getInt("user_id");
			if (quoted != 0 && quoted != me) notify(quoted, "回复了你", topic, reply, req.get("reply_commentcontent"));
			if (author != me && author != quoted) notify(author, "回复了你的帖子", topic, reply, "");
			return reply(reply);
		});

		server.on("/topic/delete", req -> {
			int me = req.me();
			JSONObject topic = topic(req.get("id"));
			if (topic.getInt("user_id") != me) throw new ApiServer.Fail(10003, "只能删除自己的帖子");
			int id = topic.getInt("id");
			topics.remove(id);
			likes.remove(id);
			state.topicReplies.values().removeIf(r -> r.optInt("topic_id") == id);
			notes.values().removeIf(n -> n.optInt("topic_id") == id);
			for (List<Integer> list : favs.values()) list.remove((Integer) id);
			return null;
		});

		server.on("/topic/like", req -> {
			int me = req.me();
			JSONObject topic = topic(req.get("id"));
			Set<Integer> set = likes.computeIfAbsent(topic.getInt("id"), k -> new HashSet<Integer>());
			if (!set.remove(me) && set.add(me) && set.size() == FEATURED_LIKES && !topic.has("article")) feature(topic);
			return topic(topic, me).put("praise_status_code", 200);
		});

		server.on("/topic/fav/add", req -> {
			int me = req.me();
			Integer id = topic(req.get("topicid")).getInt("id");
			List<Integer> list = favs.computeIfAbsent(me, k -> new ArrayList<Integer>());
			if (!list.contains(id)) list.add(id);
			return null;
		});

		server.on("/topic/fav/del", req -> {
			Integer id = req.getInt("topicid");
			favs.getOrDefault(req.me(), new ArrayList<Integer>()).remove(id);
			return null;
		});

		server.on("/topic/fav/list", req -> {
			int me = req.me();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Integer id : favs.getOrDefault(me, new ArrayList<Integer>())) rows.add(0, topics.get(id));
			return page(rows, req, t -> topic(t, me));
		});

		server.on("/topic/my_topic", req -> {
			int me = req.me();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject t : topics.values()) if (t.getInt("user_id") == me) rows.add(0, t);
			return page(rows, req, t -> topic(t, me));
		});

		// Topics she replied to, the latest reply first.
		server.on("/topic/my_topic_of_comment", req -> {
			int me = req.me();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject r : state.topicReplies.values()) {
				JSONObject t = topics.get(r.getInt("topic_id"));
				if (r.getInt("user_id") == me && t != null) {
					rows.remove(t);
					rows.add(0, t);
				}
			}
			return page(rows, req, t -> topic(t, me));
		});

		server.on("/topic/report", req -> {
			int me = req.me();
			JSONObject topic = topic(req.get("id"));
			int id = state.nextId();
			reports.put(id, new JSONObject().put("id", id).put("topic_id", topic.getInt("id")).put("user_id", me)
					.put("content", req.need("content", "请选择举报原因")));
			return null;
		});

		// Her notifications, newest first; those sent are read from then on.
		server.on("/topic/notification", req -> {
			int me = req.me();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject n : notes.values()) if (n.getInt("to") == me) rows.add(0, n);
			List<JSONObject> sent = new ArrayList<JSONObject>();
			JSONObject page = page(rows, req, n -> {
				sent.add(n);
				return new JSONObject(n.toString()).put("byuser", state.user(n.getInt("by")));
			});
			for (JSONObject n : sent) n.put("is_read", 1);
			return page;
		});

		server.on("/topic/picads", req -> {
			JSONArray values = new JSONArray();
			for (JSONObject a : newest(articles)) if (values.length() < 5) values.put(a);
			return new JSONObject().put("values", values);
		});

		server.on("/topic/article/history", req -> page(newest(articles), req, a -> a));

		server.on("/topic/article/get", req -> {
			JSONObject article = articles.get(req.getInt("article_id"));
			if (article == null) throw new ApiServer.Fail(10004, "文章不存在");
			return article;
		});

		server.on("/user/update_topicnick", req -> {
			JSONObject user = state.user(req.me());
			String nick = req.need("nickname", "请填写昵称");
			if (nick.getBytes(StandardCharsets.UTF_8).length > 21) throw new ApiServer.Fail(10002, "昵称太长");
			return user.put("topicnick", nick);
		});

		state.loopParts.add((me, data) -> {
			boolean unread = false;
			for (JSONObject n : notes.values()) unread |= n.getInt("to") == me && n.getInt("is_read") == 0;
			data.put("notification", unread);
		});
	}

	private JSONObject board(String id) throws JSONException {
		JSONArray boards = state.catalogue.getJSONArray("boards");
		for (int i = 0; i < boards.length(); i++) {
			if (boards.getJSONObject(i).getString("id").equals(id)) return boards.getJSONObject(i);
		}
		throw new ApiServer.Fail(10004, "版块不存在");
	}

	/** The board's topics: latest reply first ("update"), newest ("new"), or most replies and likes ("hot"). */
	private List<JSONObject> boardTopics(String board, String sort) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject t : topics.values()) if (t.optString("board_id").equals(board)) rows.add(0, t);
		if ("hot".equals(sort)) {
			rows.sort(Comparator.comparingInt((JSONObject t) -> -replies(t.optInt("id")).size() - likes.getOrDefault(t.optInt("id"), new HashSet<Integer>()).size()));
		} else if (!"new".equals(sort)) {
			rows.sort(Comparator.comparingLong((JSONObject t) -> -t.optLong("updated_at")));
		}
		return rows;
	}

	private JSONObject topic(String id) {
		JSONObject topic = id == null ? null : topics.get(Integer.valueOf(id.matches("\\d+") ? id : "0"));
		if (topic == null) throw new ApiServer.Fail(10004, "帖子不存在或已被删除");
		return topic;
	}

	/** The topic as Topic.init reads it, seen by the user me. */
	private JSONObject topic(JSONObject stored, int me) throws JSONException {
		JSONObject t = new JSONObject(stored.toString());
		int id = t.getInt("id");
		Set<Integer> liked = likes.getOrDefault(id, new HashSet<Integer>());
		t.put("comment_count", replies(id).size()).put("praise", liked.size()).put("praised", liked.contains(me))
				.put("fav", favs.getOrDefault(me, new ArrayList<Integer>()).contains(id)).put("user", state.user(t.getInt("user_id")));
		if (t.has("man_id")) t.put("man", state.men.get(t.getInt("man_id")));
		return t;
	}

	/** The reply as Comment.init reads it. */
	private JSONObject reply(JSONObject stored) throws JSONException {
		JSONObject r = new JSONObject(stored.toString()).put("user", state.user(stored.getInt("user_id")));
		if (r.has("man_id")) r.put("man", state.men.get(r.getInt("man_id")));
		return r;
	}

	/** The topic's replies, by floor. */
	private List<JSONObject> replies(int topic) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : state.topicReplies.values()) if (r.optInt("topic_id") == topic) rows.add(r);
		return rows;
	}

	/** One page of rows (offset, size; size 0 means 24) as {has_more, values}. */
	private static JSONObject page(List<JSONObject> rows, Req req, Out out) throws JSONException {
		int offset = Math.max(req.getInt("offset"), 0), size = req.getInt("size") > 0 ? req.getInt("size") : 24;
		JSONArray values = new JSONArray();
		for (int i = offset; i < Math.min(rows.size(), offset + size); i++) values.put(out.of(rows.get(i)));
		return new JSONObject().put("has_more", rows.size() > offset + size).put("values", values);
	}

	private static List<JSONObject> newest(Map<Integer, JSONObject> map) {
		List<JSONObject> rows = new ArrayList<JSONObject>(map.values());
		Collections.reverse(rows);
		return rows;
	}

	/** A forum nickname is needed: the one she has, else the one sent, which becomes hers. */
	private void nick(int me, Req req) throws JSONException {
		JSONObject user = state.user(me);
		if (user.optString("topicnick").length() > 0) return;
		String nick = req.need("topicnick", "要设置下在讨论区使用的昵称哦");
		if (nick.getBytes(StandardCharsets.UTF_8).length > 21) throw new ApiServer.Fail(10002, "昵称太长");
		user.put("topicnick", nick);
	}

	/** The uploaded pictures attachments_0, attachments_1 ... as served URLs. */
	private List<String> pictures(Req req) {
		List<String> urls = new ArrayList<String>();
		for (int i = 0; req.files.containsKey("attachments_" + i); i++) urls.add(state.saveFile(req.files.get("attachments_" + i)));
		return urls;
	}

	/** Adds the voice clip and the linked man sent with a topic or reply. */
	private JSONObject media(JSONObject post, Req req) throws JSONException {
		Req.Upload audio = req.files.get("audio");
		if (audio != null && audio.data.length > 0) {
			String seconds = req.get("audio_seconds");
			post.put("audio", state.saveFile(audio)).put("audio_seconds", seconds == null ? 0 : Math.round(Float.parseFloat(seconds)));
		}
		String man = req.get("man_id");
		if (man != null && man.length() > 0) {
			if (!state.men.containsKey(Integer.valueOf(man))) throw new ApiServer.Fail(10004, "该男人不存在");
			post.put("man_id", man);
		}
		return post;
	}

	private void notify(int to, String message, JSONObject topic, JSONObject reply, String quoted) throws JSONException {
		int id = state.nextId();
		JSONObject data = new JSONObject().put("prefix", reply.optString("prefix")).put("reply_commentid", reply.getInt("id"))
				.put("reply_comment", quoted == null ? "" : quoted).put("title", topic.getString("title"))
				.put("content", reply.getString("content")).put("current_floor", reply.getInt("floor"));
		notes.put(id, new JSONObject().put("id", id).put("to", to).put("by", reply.getInt("user_id")).put("type", "topic_reply")
				.put("typeid", topic.getInt("id")).put("topic_id", topic.getInt("id")).put("typeparam", reply.getInt("id"))
				.put("is_read", 0).put("message", message).put("created_at", reply.getLong("created_at")).put("data", data));
	}

	/** Makes the topic a featured article with a page of its own. */
	private void feature(JSONObject topic) throws JSONException {
		int id = state.nextId();
		String page = "article" + id + ".html", pic = htmlPage(topic, page);
		topic.put("article", id);
		articles.put(id, new JSONObject().put("id", id).put("type", "url").put("url", state.baseUrl + "/files/" + page + "?id=" + id)
				.put("title", topic.getString("title")).put("desc", topic.getString("description")).put("pic", pic)
				.put("topic_id", String.valueOf(topic.getInt("id"))).put("timestamp", System.currentTimeMillis() / 1000));
	}

	/** Serves the topic's page (title, author, text and pictures) under /files/ with this name; returns its first picture or "". */
	private String htmlPage(JSONObject topic, String page) throws JSONException {
		String pic = "", nick = state.user(topic.getInt("user_id")).optString("topicnick");
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(escape(topic.getString("title"))).append("</title></head><body><h1>").append(escape(topic.getString("title")))
				.append("</h1><p>来自 ").append(escape(nick)).append("</p>");
		JSONArray blocks = topic.getJSONArray("content");
		for (int i = 0; i < blocks.length(); i++) {
			String value = blocks.getJSONObject(i).getString("value");
			if (!"pic".equals(blocks.getJSONObject(i).getString("type"))) {
				html.append("<p>").append(escape(value)).append("</p>");
			} else {
				if (pic.isEmpty()) pic = value;
				html.append("<img style=\"max-width:100%\" src=\"").append(escape(value)).append("\">");
			}
		}
		state.files.put(page, html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
		return pic;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
