// Part of the stand-in for the app's API server: friends, invites, reports (/user friend calls, /report/submit).
package server;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request is one user following another; both ways is a friendship. An invite to an account
 * nobody has yet (state.invites, also made at registration) is a virtual user waiting, and turns
 * into a request once someone has that mobile or e-mail.
 */
final class FriendApi {

	/** Friends plus requests sent; 8 once the user has shared to WeChat Moments. */
	private static final int LIMIT = 4, SHARED_LIMIT = 8;

	/** The friend graph; as a loop part it tells whether requests are waiting. */
	static final class Friends implements State.LoopPart {
		final State state;
		final Map<Integer, Set<Integer>> follows;

		Friends(State state) {
			this.state = state;
			follows = state.map();
		}

		Set<Integer> follows(int uid) {
			Set<Integer> set = follows.get(uid);
			if (set == null) follows.put(uid, set = new LinkedHashSet<Integer>());
			return set;
		}

		String relationship(int me, int other) {
			boolean out = follows(me).contains(other), in = follows(other).contains(me);
			return out && in ? "friend" : out ? "following" : in ? "follower" : "";
		}

		/** Invites whose account now belongs to a user become requests; the others get an id. */
		void resolveInvites() throws JSONException {
			for (Iterator<JSONObject> it = state.invites.iterator(); it.hasNext(); ) {
				JSONObject invite = it.next();
				JSONObject user = byAccount(invite.getString("account"));
				if (user != null) {
					if (user.getInt("id") != invite.getInt("from")) follows(invite.getInt("from")).add(user.getInt("id"));
					it.remove();
				} else if (!invite.has("id")) {
					invite.put("id", state.nextId());
				}
			}
		}

		JSONObject byAccount(String account) {
			for (JSONObject user : state.users.values()) {
				if (account.equals(user.optString("mobile")) || account.equalsIgnoreCase(user.optString("email"))) return user;
			}
			return null;
		}

		/** The user as the viewer sees her. */
		JSONObject card(int me, int uid) throws JSONException {
			return new JSONObject(state.user(uid).toString()).put("relationship", relationship(me, uid));
		}

		JSONObject virtualCard(JSONObject invite) throws JSONException {
			String account = invite.getString("account");
			boolean email = account.contains("@");
			return new JSONObject().put("id", invite.getInt("id")).put("name", account).put("avatar", "")
					.put("mobile", email ? JSONObject.NULL : account).put("email", email ? account : JSONObject.NULL)
					.put("virtual", true).put("relationship", "following");
		}

		/** Cards of everyone related to me (requests in, requests out, friends), then invites waiting. */
		JSONArray related(int me) throws JSONException {
			resolveInvites();
			JSONArray out = new JSONArray();
			for (int uid : state.users.keySet()) {
				if (uid != me && relationship(me, uid).length() > 0) out.put(card(me, uid));
			}
			for (JSONObject invite : state.invites) {
				if (invite.getInt("from") == me) out.put(virtualCard(invite));
			}
			return out;
		}

		int count(int me) throws JSONException {
			int n = follows(me).size();
			for (JSONObject invite : state.invites) {
				if (invite.getInt("from") == me) n++;
			}
			return n;
		}

		void checkLimit(int me, Req req) throws JSONException {
			boolean shared = "1".equals(req.get("shared")) || state.user(me).optBoolean("shared");
			if (count(me) >= (shared ? SHARED_LIMIT : LIMIT))
				throw new ApiServer.Fail(12003, "闺蜜数量已达上限");
		}

		/** Sends a request, or accepts hers; nothing changes when I have already asked. */
		JSONObject follow(int me, int uid, Req req) throws JSONException {
			state.user(uid);
			if (uid == me) throw new ApiServer.Fail(10002, "不能添加自己哦");
			if (!follows(me).contains(uid)) {
				checkLimit(me, req);
				follows(me).add(uid);
			}
			return card(me, uid);
		}

		void unfollow(int me, int uid) {
			follows(me).remove(uid);
			follows(uid).remove(me);
		}

		@Override
		public void add(int me, JSONObject data) throws JSONException {
			resolveInvites();
			boolean requests = false;
			for (int uid : state.users.keySet()) requests |= relationship(me, uid).equals("follower");
			data.put("requests", requests);
		}
	}

	/** The friend graph, for the areas that show posts to friends only. */
	static Friends friends(State state) {
		for (State.LoopPart part : state.loopParts) {
			if (part instanceof Friends) return (Friends) part;
		}
		throw new IllegalStateException("no friends part");
	}

	static void register(ApiServer server) {
		final State state = server.state;
		final Friends friends = new Friends(state);
		state.loopParts.add(friends);
		final Map<Integer, JSONObject> reports = state.map();

		server.on("/user/add_friend", req -> {
			friends.resolveInvites();
			return friends.follow(req.me(), req.getInt("friendid"), req);
		});

		// Refusing her request, or ending a friendship.
		server.on("/user/cancel_friend", req -> {
			friends.unfollow(req.me(), req.getInt("friendid"));
			return null;
		});

		// Withdrawing a request to a registered user.
		server.on("/user/del_friend", req -> {
			friends.unfollow(req.me(), req.getInt("friendid"));
			return null;
		});

		server.on("/user/cancel_invite_friend", req -> {
			int me = req.me();
			String account = req.need("account", "账号缺失");
			for (Iterator<JSONObject> it = state.invites.iterator(); it.hasNext(); ) {
				JSONObject invite = it.next();
				if (invite.getInt("from") == me && account.equalsIgnoreCase(invite.getString("account"))) it.remove();
			}
			return null;
		});

		// An account someone has is asked as a friend; another one waits as a virtual user.
		server.on("/user/invite_friend", req -> {
			int me = req.me();
			String account = req.need("account", "请填写闺蜜的手机号码");
			friends.resolveInvites();
			JSONObject user = friends.byAccount(account);
			if (user != null) return friends.follow(me, user.getInt("id"), req);
			for (JSONObject invite : state.invites) {
				if (invite.getInt("from") == me && account.equals(invite.getString("account"))) return friends.virtualCard(invite);
			}
			friends.checkLimit(me, req);
			JSONObject invite = new JSONObject().put("from", me).put("account", account).put("id", state.nextId());
			state.invites.add(invite);
			return friends.virtualCard(invite);
		});

		server.on("/user/get_friends", req -> {
			int me = req.me();
			JSONArray out = new JSONArray();
			for (int uid : state.users.keySet()) {
				if (friends.relationship(me, uid).equals("friend")) out.put(friends.card(me, uid));
			}
			return out;
		});

		server.on("/user/get_related_users", req -> friends.related(req.me()));

		// Her own card first, then the related users with their chat and post counts, then her
		// group chats.
		server.on("/user/get_related_users_v3", req -> {
			int me = req.me();
			JSONObject loop = ImApi.loop(state, me);
			JSONObject im = loop.optJSONObject("im"), feeds = loop.optJSONObject("feeds");
			JSONArray out = new JSONArray().put(friends.card(me, me).put("type", "user"));
			JSONArray related = friends.related(me);
			for (int i = 0; i < related.length(); i++) {
				JSONObject card = related.getJSONObject(i).put("type", "user");
				String id = String.valueOf(card.getInt("id"));
				if (im != null && im.has(id)) card.put("im_count", im.getJSONObject(id));
				if (feeds != null) card.put("new_count", feeds.optInt(id));
				out.put(card);
			}
			for (JSONObject group : ImApi.chats(state).groupsOf(me)) out.put(group.put("type", "group"));
			return out;
		});

		server.on("/report/submit", req -> {
			int id = state.nextId();
			reports.put(id, new JSONObject().put("reporter", req.me()).put("id", req.need("id", "举报对象缺失"))
					.put("type", req.need("type", "举报类型缺失")).put("content", req.get("content") == null ? "" : req.get("content"))
					.put("time", System.currentTimeMillis() / 1000));
			return null;
		});
	}
}
