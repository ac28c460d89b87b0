// Part of the stand-in for the app's API server: one-to-one and group chats (/im/..., /imgroup/...) and the user loop (/user/loop_v3).
package server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each user keeps her own copy of her one-to-one history (deleting is hers alone); a group's
 * messages belong to the group. Reading a chat's list marks it read. Lists answer newest first.
 */
final class ImApi {

	/** Chats and groups; as a loop part it gives each chat's unread and total counts. */
	static final class Chats implements State.LoopPart {
		final State state;
		/** A user's one-to-one messages ({id, type, content, time, audio_seconds, switch, from, to}). */
		final Map<Integer, List<JSONObject>> boxes;
		final Map<Integer, JSONObject> groups;
		final Map<Integer, List<JSONObject>> groupMessages;
		/** "user:peer" or "user:g<group>" to the newest message id she has read. */
		final Map<String, Integer> read;

		Chats(State state) {
			this.state = state;
			boxes = state.map();
			groups = state.map();
			groupMessages = state.map();
			read = state.map();
		}

		List<JSONObject> box(int uid) {
			List<JSONObject> box = boxes.get(uid);
			if (box == null) boxes.put(uid, box = new ArrayList<JSONObject>());
			return box;
		}

		List<JSONObject> withPeer(int me, int peer) throws JSONException {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject m : box(me)) {
				if (m.getInt("from") == peer || m.getInt("to") == peer) out.add(m);
			}
			return out;
		}

		JSONObject group(int me, int id) throws JSONException {
			JSONObject group = groups.get(id);
			if (group == null || !members(group).contains(me)) throw new ApiServer.Fail(10004, "群聊不存在或妳已退出");
			return group;
		}

		static List<Integer> members(JSONObject group) throws JSONException {
			return ids(group, "uids");
		}

		static List<Integer> ids(JSONObject group, String key) throws JSONException {
			List<Integer> out = new ArrayList<Integer>();
			JSONArray uids = group.getJSONArray(key);
			for (int i = 0; i < uids.length(); i++) out.add(uids.getInt(i));
			return out;
		}

		/** The counts of a chat: messages from others she has not read, and all of them. */
		JSONObject counts(int me, String key, List<JSONObject> messages) throws JSONException {
			Integer last = read.get(me + ":" + key);
			int unread = 0;
			for (JSONObject m : messages) {
				if (m.getInt("from") != me && m.getInt("id") > (last == null ? 0 : last)) unread++;
			}
			return new JSONObject().put("unread", unread).put("all", messages.size());
		}

		void markRead(int me, String key, List<JSONObject> messages) throws JSONException {
			if (!messages.isEmpty()) read.put(me + ":" + key, messages.get(messages.size() - 1).getInt("id"));
		}

		/** The group as she sees it. */
		JSONObject groupJson(int me, JSONObject group) throws JSONException {
			JSONArray users = new JSONArray(), uids = new JSONArray();
			for (int uid : members(group)) {
				users.put(state.user(uid));
				uids.put(String.valueOf(uid));
			}
			List<JSONObject> messages = groupMessages.get(group.getInt("id"));
			JSONObject counts = counts(me, "g" + group.getInt("id"), messages);
			return new JSONObject().put("id", group.getInt("id")).put("name", group.getString("name"))
					.put("creator", state.user(group.getInt("creator"))).put("users", users).put("uids", uids)
					.put("user_count", users.length()).put("push_status", !ids(group, "push_off").contains(me))
					.put("updated_at", group.getLong("updated_at")).put("latest_timestamp", group.getLong("latest_timestamp"))
					.put("unread_count", counts.getInt("unread")).put("message_count", counts.getInt("all"));
		}

		List<JSONObject> groupsOf(int me) throws JSONException {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject group : groups.values()) {
				if (members(group).contains(me)) out.add(groupJson(me, group));
			}
			return out;
		}

		@Override
		public void add(int me, JSONObject data) throws JSONException {
			JSONObject im = new JSONObject(), imgroup = new JSONObject();
			for (JSONObject m : box(me)) {
				int peer = m.getInt("from") == me ? m.getInt("to") : m.getInt("from");
				if (!im.has(String.valueOf(peer))) im.put(String.valueOf(peer), counts(me, String.valueOf(peer), withPeer(me, peer)));
			}
			for (JSONObject group : groups.values()) {
				if (members(group).contains(me))
					imgroup.put(String.valueOf(group.getInt("id")), counts(me, "g" + group.getInt("id"), groupMessages.get(group.getInt("id"))));
			}
			data.put("im", im).put("imgroup", imgroup);
		}
	}

	static Chats chats(State state) {
		for (State.LoopPart part : state.loopParts) {
			if (part instanceof Chats) return (Chats) part;
		}
		throw new IllegalStateException("no chats part");
	}

	/** A user's loop answer: what every area adds, and the total of new things for the friends tab. */
	static JSONObject loop(State state, int me) throws JSONException {
		JSONObject data = new JSONObject();
		for (State.LoopPart part : state.loopParts) part.add(me, data);
		int total = 0;
		for (String key : new String[] {"feeds", "im", "imgroup"}) {
			JSONObject counts = data.optJSONObject(key);
			for (Iterator<String> it = counts == null ? null : counts.keys(); it != null && it.hasNext(); ) {
				String id = it.next();
				total += key.equals("feeds") ? counts.optInt(id) : counts.getJSONObject(id).getInt("unread");
			}
		}
		return data.put("guimi_total_count", total);
	}

	/** Newest first: with "last_id", the page older than it ("size" of them), or all newer ones. */
	static JSONObject page(Chats chats, Req req, List<JSONObject> messages, boolean older) throws JSONException {
		int last = req.getInt("last_id"), size = req.getInt("size") > 0 ? req.getInt("size") : 24;
		JSONArray values = new JSONArray();
		int left = 0;
		for (int i = messages.size() - 1; i >= 0; i--) {
			JSONObject m = messages.get(i);
			int id = m.getInt("id");
			if (older ? last > 0 && id >= last : id <= last) continue;
			if (older && values.length() >= size) left++;
			else values.put(new JSONObject(m.toString()).put("user", chats.state.user(m.getInt("from"))));
		}
		return new JSONObject().put("has_more", left > 0).put("values", values);
	}

	/** A new message from the request's type, content (a file for photo and voice), audio_seconds and switch. */
	static JSONObject message(State state, Req req, int me) throws JSONException {
		int type = req.getInt("type");
		Object content;
		if (type == 2 || type == 3) {
			Req.Upload file = req.files.get("content");
			if (file == null || file.data.length == 0) throw new ApiServer.Fail(10002, type == 2 ? "请选择图片" : "录音失败");
			content = state.saveFile(file);
		} else if (type == 1 || type == 5) {
			content = req.need("content", "消息不能为空");
		} else if (type == 4) {
			String on = req.get("switch");
			if (!"on".equals(on) && !"off".equals(on)) throw new ApiServer.Fail(10002, "开关灯参数错误");
			content = on.equals("on") ? "*把灯开了*" : "*把灯关了*";
		} else {
			throw new ApiServer.Fail(10002, "消息类型错误");
		}
		JSONObject m = new JSONObject().put("id", state.nextId()).put("type", type).put("content", content)
				.put("time", System.currentTimeMillis() / 1000).put("audio_seconds", type == 3 ? req.getInt("audio_seconds") : 0).put("from", me);
		return type == 4 ? m.put("switch", req.get("switch")) : m;
	}

	static void register(ApiServer server) {
		final State state = server.state;
		final Chats chats = new Chats(state);
		state.loopParts.add(chats);

		server.on("/user/loop_v3", req -> loop(state, req.me()));

		server.on("/im/list", req -> {
			int me = req.me(), peer = req.getInt("user_id");
			List<JSONObject> messages = chats.withPeer(me, peer);
			chats.markRead(me, String.valueOf(peer), messages);
			return page(chats, req, messages, true);
		});

		server.on("/im/check_for_new", req -> {
			int me = req.me(), peer = req.getInt("user_id");
			List<JSONObject> messages = chats.withPeer(me, peer);
			chats.markRead(me, String.valueOf(peer), messages);
			return page(chats, req, messages, false);
		});

		server.on("/im/post", req -> {
			int me = req.me(), peer = req.getInt("user_id");
			state.user(peer);
			JSONObject m = message(state, req, me).put("to", peer);
			chats.box(me).add(m);
			if (peer != me) chats.box(peer).add(m);
			chats.markRead(me, String.valueOf(peer), chats.withPeer(me, peer));
			return new JSONObject(m.toString()).put("user", state.user(me));
		});

		server.on("/im/delete", req -> {
			int id = req.getInt("id");
			for (Iterator<JSONObject> it = chats.box(req.me()).iterator(); it.hasNext(); ) {
				if (it.next().getInt("id") == id) {
					it.remove();
					return null;
				}
			}
			throw new ApiServer.Fail(10004, "消息不存在");
		});

		server.on("/im/delete_all", req -> {
			int peer = req.getInt("user_id");
			for (Iterator<JSONObject> it = chats.box(req.me()).iterator(); it.hasNext(); ) {
				JSONObject m = it.next();
				if (m.getInt("from") == peer || m.getInt("to") == peer) it.remove();
			}
			return null;
		});

		// Without an id a new group of me and the chosen users; with one, they join that group.
		server.on("/imgroup/invite", req -> {
			int me = req.me();
			long now = System.currentTimeMillis() / 1000;
			JSONObject group;
			if (req.get("id") == null) {
				group = new JSONObject().put("id", state.nextId()).put("name", "").put("creator", me)
						.put("uids", new JSONArray().put(me)).put("push_off", new JSONArray()).put("latest_timestamp", now);
				chats.groups.put(group.getInt("id"), group);
				chats.groupMessages.put(group.getInt("id"), new ArrayList<JSONObject>());
			} else {
				group = chats.group(me, req.getInt("id"));
			}
			List<Integer> members = Chats.members(group);
			for (String uid : req.need("user_ids", "至少邀请一位闺蜜").split("_")) {
				int id = Integer.parseInt(uid.trim());
				state.user(id);
				if (!members.contains(id)) {
					group.getJSONArray("uids").put(id);
					members.add(id);
				}
			}
			return chats.groupJson(me, group.put("updated_at", now));
		});

		server.on("/imgroup/get", req -> {
			int me = req.me();
			return chats.groupJson(me, chats.group(me, req.getInt("id")));
		});

		server.on("/imgroup/users", req -> {
			int me = req.me();
			return new JSONObject().put("values", chats.groupJson(me, chats.group(me, req.getInt("id"))).getJSONArray("users"));
		});

		server.on("/imgroup/update_group_name", req -> {
			int me = req.me();
			JSONObject group = chats.group(me, req.getInt("id"));
			group.put("name", req.need("name", "不能为空哦!")).put("updated_at", System.currentTimeMillis() / 1000);
			return chats.groupJson(me, group);
		});

		server.on("/imgroup/update_push_status", req -> {
			int me = req.me();
			JSONObject group = chats.group(me, req.getInt("id"));
			String status = req.get("status");
			if (!"on".equals(status) && !"off".equals(status)) throw new ApiServer.Fail(10002, "参数错误");
			List<Integer> off = Chats.ids(group, "push_off");
			off.remove((Integer) me);
			if (status.equals("off")) off.add(me);
			group.put("push_off", new JSONArray(off));
			return chats.groupJson(me, group);
		});

		// The last one out ends the group.
		server.on("/imgroup/exit", req -> {
			int me = req.me();
			JSONObject group = chats.group(me, req.getInt("id"));
			JSONArray uids = new JSONArray();
			for (int uid : Chats.members(group)) {
				if (uid != me) uids.put(uid);
			}
			group.put("uids", uids).put("updated_at", System.currentTimeMillis() / 1000);
			if (uids.length() == 0) chats.groups.remove(group.getInt("id"));
			return null;
		});

		server.on("/imgroup/list", req -> {
			int me = req.me(), id = req.getInt("id");
			List<JSONObject> messages = chats.groupMessages.get(chats.group(me, id).getInt("id"));
			chats.markRead(me, "g" + id, messages);
			return page(chats, req, messages, true);
		});

		server.on("/imgroup/check_for_new", req -> {
			int me = req.me(), id = req.getInt("id");
			List<JSONObject> messages = chats.groupMessages.get(chats.group(me, id).getInt("id"));
			chats.markRead(me, "g" + id, messages);
			return page(chats, req, messages, false);
		});

		server.on("/imgroup/post", req -> {
			int me = req.me(), id = req.getInt("id");
			JSONObject group = chats.group(me, id);
			JSONObject m = message(state, req, me);
			chats.groupMessages.get(id).add(m);
			group.put("latest_timestamp", m.getLong("time"));
			chats.markRead(me, "g" + id, chats.groupMessages.get(id));
			return new JSONObject(m.toString()).put("user", state.user(me));
		});
	}
}
