// Part of the stand-in for the app's API server: friends' posts, comments, praise, nearby users (/feed/..., /witch_mirror/nearby).
package server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts of every kind live in state.feeds; praise is kept in each post as "praisers" (user ids),
 * and its "user" is the author (a friends' post holds her stored, live profile). Comments and the
 * users' last places are this area's own.
 */
final class FeedApi {

	/** Farthest distance, in metres, that still counts as nearby. */
	private static final double NEAR = 50000;

	/**
	 * Every route below shares the comments and places maps created here. Comment counts and
	 * praise counts are stored in each post and must be kept in step with these lists.
	 */
	static void register(ApiServer server) {
		final State state = server.state;
		// Comments by post id, oldest first: Comment.init's keys plus "uid", the real author.
		final Map<Integer, List<JSONObject>> comments = state.map();
		// Each user's last place: {lat, lng, seconds when sent}.
		final Map<Integer, double[]> places = state.map();

		server.on("/feed/create", req -> {
			int me = req.me();
			String content = req.need("content", "请填写内容");
			int id = state.nextId();
			// created_at and updated_at are Unix seconds.
			long now = System.currentTimeMillis() / 1000;
			// purview is stored as a string, so purview 2 becomes "2", and feed_purview is always
			// "open". praise and comment_count both start at 0.
			JSONObject feed = new JSONObject().put("id", id).put("type", "miyu").put("user", state.user(me))
					.put("content", content).put("attachments", new JSONArray()).put("created_at", now).put("updated_at", now)
					.put("feed_purview", "open").put("purview", req.getInt("purview") + "").put("praise", 0)
					.put("praisers", new JSONArray()).put("comment_count", 0);
			Req.Upload photo = req.files.get("attachment");
			// An upload with no bytes is skipped. The one saved URL serves as both the thumbnail
			// and the picture.
			if (photo != null && photo.data.length > 0) {
				String url = state.saveFile(photo);
				feed.getJSONArray("attachments").put(new JSONObject().put("thumbnail", url).put("picture", url));
			}
			Req.Upload audio = req.files.get("audio");
			if (audio != null && audio.data.length > 0) {
				// audio_seconds may be fractional and is rounded, so 3.6 is stored as 4. A missing
				// value is stored as 0.
				float seconds = req.get("audio_seconds") == null ? 0 : Float.parseFloat(req.get("audio_seconds"));
				feed.put("audio", state.saveFile(audio)).put("audio_seconds", Math.round(seconds));
			}
			state.feeds.put(id, feed);
			return show(state, feed, me, comments, false);
		});

		// A user's friends' posts, newest first, for her and her friends.
		server.on("/feed/user_list", req -> {
			int me = req.me();
			int uid = req.getInt("id");
			// The owner can always read her own posts. Anyone else needs relationship "friend"
			// with uid, or gets error 10003.
			if (uid != me && !FriendApi.friends(state).relationship(me, uid).equals("friend"))
				throw new ApiServer.Fail(10003, "只有闺蜜才能看她的密语");
			List<JSONObject> list = new ArrayList<JSONObject>();
			// Inserting at the front reverses the iteration order of state.feeds.
			for (JSONObject feed : state.feeds.values()) {
				if ("miyu".equals(feed.optString("type")) && feed.getJSONObject("user").getInt("id") == uid) list.add(0, feed);
			}
			JSONArray values = new JSONArray();
			// size falls back to 24 when it is missing or not positive. For example, offset 24 and
			// size 24 over 30 posts returns posts 24 to 29, with next_id 30 and has_more false (48
			// < 30 is false).
			int offset = req.getInt("offset"), size = req.getInt("size") > 0 ? req.getInt("size") : 24;
			for (int i = offset; i < list.size() && i < offset + size; i++) values.put(show(state, list.get(i), me, comments, true));
			return new JSONObject().put("id", uid).put("next_id", offset + values.length()).put("offset", offset)
					.put("size", size).put("has_more", offset + size < list.size()).put("values", values);
		});

		// Unlike /feed/create and /feed/praise, the detail view includes the comments.
		server.on("/feed/detail", req -> new JSONObject().put("value", show(state, feed(state, req), req.me(), comments, true)));

		server.on("/feed/comments", req -> {
			req.me();
			// A post with no comments gets an empty list stored for it, so count is 0. A deleted
			// post fails with 10004 through feed().
			List<JSONObject> list = listOf(comments, feed(state, req).getInt("id"));
			int offset = req.getInt("offset"), size = req.getInt("size") > 0 ? req.getInt("size") : 24;
			JSONArray values = new JSONArray();
			for (int i = offset; i < list.size() && i < offset + size; i++) values.put(comment(list.get(i)));
			return new JSONObject().put("next_id", offset + values.length()).put("offset", offset).put("size", size)
					.put("count", list.size()).put("has_more", offset + size < list.size()).put("values", values);
		});

		// A reply names the replied user (touserid) and her name (reply_prefix).
		server.on("/feed/comment/create", req -> {
			int me = req.me();
			JSONObject feed = feed(state, req);
			String text = req.need("content", "请填写评论内容");
			JSONObject user = state.user(me);
			// An anonymous comment is shown with id 0 and the name 匿名. "uid" still records the
			// real author, so she can delete it, and comment() strips uid before answering.
			if ("true".equals(req.get("anonymous"))) user = new JSONObject().put("id", 0).put("name", "匿名").put("avatar", "");
			JSONObject comment = new JSONObject().put("id", state.nextId()).put("uid", me).put("user", user)
					.put("content", text).put("content_origin", text).put("created_at", System.currentTimeMillis() / 1000);
			String to = req.get("touserid"), prefix = req.get("reply_prefix");
			// Both fields must be non-empty. With prefix "Ann" and text "hi", content becomes
			// "回复Ann: hi", while content_origin keeps "hi".
			if (to != null && to.length() > 0 && prefix != null && prefix.length() > 0)
				comment.put("prefix", prefix).put("content", "回复" + prefix + ": " + text);
			listOf(comments, feed.getInt("id")).add(comment);
			feed.put("comment_count", feed.optInt("comment_count") + 1);
			return comment(comment);
		});

		// The comment's author or the post's author may delete it; a forum reply, only its author.
		server.on("/feed/comment/delete", req -> {
			int me = req.me();
			String id = req.need("id", "评论不存在");
			// Ids are compared as strings across the comments of every post, so "12" matches while
			// "012" does not. The first match ends the request.
			for (Map.Entry<Integer, List<JSONObject>> entry : comments.entrySet()) {
				for (Iterator<JSONObject> it = entry.getValue().iterator(); it.hasNext(); ) {
					JSONObject comment = it.next();
					if (!comment.optString("id").equals(id)) continue;
					JSONObject feed = state.feeds.get(entry.getKey());
					// A comment whose post is gone can be deleted only by its own author.
					if (comment.getInt("uid") != me && (feed == null || author(feed) != me))
						throw new ApiServer.Fail(10003, "只能删除自己的评论");
					it.remove();
					if (feed != null) feed.put("comment_count", Math.max(0, feed.optInt("comment_count") - 1));
					return null;
				}
			}
			// When no post comment matched, the id is looked up among the topic replies, and only
			// the reply's user_id may delete it.
			JSONObject reply = state.topicReplies.get(req.getInt("id"));
			if (reply == null) throw new ApiServer.Fail(10004, "评论不存在");
			if (reply.getInt("user_id") != me) throw new ApiServer.Fail(10003, "只能删除自己的评论");
			state.topicReplies.remove(req.getInt("id"));
			return null;
		});

		// type "add" or "remove"; answers the post with praise_status_code 200.
		server.on("/feed/praise", req -> {
			int me = req.me();
			JSONObject feed = feed(state, req);
			JSONArray praisers = feed.optJSONArray("praisers");
			if (praisers == null) feed.put("praisers", praisers = new JSONArray());
			int at = -1;
			// at ends as the caller's last index, or -1 if she has not praised. add never inserts
			// a second entry for the same user.
			for (int i = 0; i < praisers.length(); i++) if (praisers.getInt(i) == me) at = i;
			// Adding an existing praise or removing an absent one changes nothing and still
			// succeeds. Only a type other than add or remove fails, with 10002.
			if ("add".equals(req.get("type")) && at < 0) praisers.put(me);
			else if ("remove".equals(req.get("type")) && at >= 0) praisers.remove(at);
			else if (!"add".equals(req.get("type")) && !"remove".equals(req.get("type"))) throw new ApiServer.Fail(10002, "参数错误");
			// The count is always recomputed from the list, never incremented.
			feed.put("praise", praisers.length());
			return show(state, feed, me, comments, false).put("praise_status_code", 200);
		});

		server.on("/feed/delete", req -> {
			int me = req.me();
			JSONObject feed = feed(state, req);
			if (author(feed) != me) throw new ApiServer.Fail(10003, "只能删除自己发的内容");
			state.feeds.remove(feed.getInt("id"));
			// Deleting a post also drops its comment list.
			comments.remove(feed.getInt("id"));
			return null;
		});

		// Visible users nearest first, each with "distance" and "last_active"; the place comes with the request.
		server.on("/witch_mirror/nearby", req -> {
			int me = req.me();
			long now = System.currentTimeMillis() / 1000;
			// Sending lat and lng records the caller's place with the current time. Without them
			// her last stored place is used, and with neither the request fails with 10002.
			if (req.get("lat") != null && req.get("lng") != null)
				places.put(me, new double[] { Double.parseDouble(req.get("lat")), Double.parseDouble(req.get("lng")), now });
			double[] here = places.get(me);
			if (here == null) throw new ApiServer.Fail(10002, "无法获取你的位置，请打开定位");
			List<Object[]> near = new ArrayList<Object[]>();
			for (Map.Entry<Integer, double[]> entry : places.entrySet()) {
				JSONObject user = state.users.get(entry.getKey());
				double metres = metres(here, entry.getValue());
				// Skips the caller herself, users missing from state.users, invisible users, and
				// anyone farther than NEAR (50 km).
				if (entry.getKey() != me && user != null && !user.optBoolean("is_invisible") && metres <= NEAR)
					near.add(new Object[] { metres, user, (long) entry.getValue()[2] });
			}
			// Nearest first by metres.
			near.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
			int offset = req.getInt("offset"), size = req.getInt("size") > 0 ? req.getInt("size") : 24;
			JSONArray values = new JSONArray();
			for (int i = offset; i < near.size() && i < offset + size; i++) {
				double metres = (Double) near.get(i)[0];
				long ago = now - (Long) near.get(i)[2];
				// The user is copied, so distance and last_active are never written into
				// state.users. Under 1 km the distance is rounded up to the next 100 m, with 100
				// as the least: 0 m gives 100米以内 and 230 m gives 300米以内. From 1 km on it is given
				// in tenths of a km: 12345 m gives round(123.45) = 123, shown as 12.3公里. For
				// last_active, 59 s gives 刚刚, 125 s gives 2分钟前, 7200 s gives 2小时前 and 90000 s
				// gives 1天前.
				values.put(new JSONObject(near.get(i)[1].toString())
						.put("distance", metres < 1000 ? Math.max(100, (int) Math.ceil(metres / 100) * 100) + "米以内" : Math.round(metres / 100) / 10.0 + "公里")
						.put("last_active", ago < 60 ? "刚刚" : ago < 3600 ? ago / 60 + "分钟前" : ago < 86400 ? ago / 3600 + "小时前" : ago / 86400 + "天前"));
			}
			return new JSONObject().put("has_more", offset + size < near.size()).put("values", values);
		});

		// Only "on" makes the caller invisible, and any other value makes her visible again. The
		// answer is her stored profile after the change.
		server.on("/user/update_invisible", req -> state.user(req.me()).put("is_invisible", "on".equals(req.need("invisible", "参数错误"))));
	}

	private static JSONObject feed(State state, Req req) {
		JSONObject feed = state.feeds.get(req.getInt("id"));
		if (feed == null) throw new ApiServer.Fail(10004, "该内容已被删除");
		return feed;
	}

	/**
	 * Gives 0 when the post has no user object.
	 */
	private static int author(JSONObject feed) {
		JSONObject user = feed.optJSONObject("user");
		return user == null ? 0 : user.optInt("id");
	}

	/**
	 * Stores the empty list it creates, so callers can add to it directly.
	 */
	private static List<JSONObject> listOf(Map<Integer, List<JSONObject>> comments, int feedId) {
		List<JSONObject> list = comments.get(feedId);
		if (list == null) comments.put(feedId, list = new ArrayList<JSONObject>());
		return list;
	}

	/**
	 * Works on a copy, so the stored comment keeps its uid for the delete checks.
	 */
	private static JSONObject comment(JSONObject stored) throws Exception {
		JSONObject out = new JSONObject(stored.toString());
		out.remove("uid");
		return out;
	}

	/** The post as the viewer sees it (one about a man as ManApi shows it), praised or not, with its comments if asked. */
	private static JSONObject show(State state, JSONObject feed, int me, Map<Integer, List<JSONObject>> comments, boolean withComments) throws Exception {
		// Posts that carry a man object are rendered by ManApi.feed. Others are copied, so
		// removing praisers and adding praised never touches the stored post.
		JSONObject out = feed.optJSONObject("man") != null ? ManApi.feed(state, feed, me) : new JSONObject(feed.toString());
		JSONArray praisers = (JSONArray) out.remove("praisers");
		boolean praised = false;
		for (int i = 0; praisers != null && i < praisers.length(); i++) praised |= praisers.getInt(i) == me;
		out.put("praised", praised);
		if (withComments) {
			JSONArray list = new JSONArray();
			for (JSONObject comment : listOf(comments, feed.getInt("id"))) list.put(comment(comment));
			out.put("comments", list);
		}
		return out;
	}

	/** Great-circle distance in metres between {lat, lng, ...} points. */
	private static double metres(double[] a, double[] b) {
		// Haversine formula with an Earth radius of 6,371,000 m. For example, 0.001 degree of
		// latitude comes to about 111 m.
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
