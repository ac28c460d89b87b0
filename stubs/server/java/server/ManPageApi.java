// Part of the stand-in for the app's API server: a man's page: follows, gossip posts, girlfriends, interests, tags, photos, fans.
package server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class ManPageApi {

	/** A girlfriend (kind "gf", group "now" or a year) or an interest (kind "interest", group its type), with its voters' reasons. */
	private static final class Entry {
		int id, man;
		String kind, group, name, weibo = "";
		final Map<Integer, String> votes = new LinkedHashMap<Integer, String>();
	}

	private final State state;
	private final Map<Integer, Set<Integer>> follows;
	private final Map<String, Set<Integer>> supporters;
	private final Map<Integer, Entry> entries;

	private ManPageApi(State state) {
		this.state = state;
		follows = state.map();
		supporters = state.map();
		entries = state.map();
	}

	static void register(ApiServer server) {
		final State state = server.state;
		final ManPageApi api = new ManPageApi(state);
		// Profile edits awaiting review, and Weibo invites by "man id:weibo id".
		final Map<Integer, JSONObject> feedbacks = state.map();
		final Map<String, JSONObject> invites = state.map();

		server.on("/man/detail", req -> {
			JSONObject man = api.man(req.get("id"));
			man.put("view_count", man.optInt("view_count") + 1);
			return api.view(man, req.me());
		});

		server.on("/man/follow", req -> api.follow(req, true));
		server.on("/man/unfollow", req -> api.follow(req, false));

		// A gossip post: text, photo or voice about a man; purview 1 anonymous, 2 sisters only, 0 public.
		server.on("/man/baoliao/create", req -> {
			int me = req.me();
			JSONObject man = api.man(req.get("man_id"));
			String content = req.get("content") == null ? "" : req.get("content").trim();
			Req.Upload photo = req.files.get("attachment"), audio = req.files.get("audio");
			if (content.isEmpty() && photo == null && audio == null) throw new ApiServer.Fail(10002, "请填写爆料内容");
			int purview = req.get("purview") == null ? 1 : req.getInt("purview");
			if (purview < 0 || purview > 2) throw new ApiServer.Fail(10002, "发布范围错误");
			long now = System.currentTimeMillis() / 1000;
			JSONArray attachments = new JSONArray();
			if (photo != null) {
				String url = state.saveFile(photo);
				attachments.put(new JSONObject().put("thumbnail", url).put("picture", url));
			}
			int id = state.nextId();
			JSONObject feed = new JSONObject().put("id", id).put("type", "baoliao").put("content", content)
					.put("user", state.user(me)).put("man", man)
					.put("attachments", attachments).put("audio", audio == null ? JSONObject.NULL : state.saveFile(audio))
					.put("audio_seconds", audio == null ? 0 : (int) Float.parseFloat(req.get("audio_seconds")))
					.put("comment_count", 0).put("praise", 0).put("praisers", new JSONArray())
					.put("created_at", now).put("updated_at", now).put("purview", String.valueOf(purview)).put("feed_purview", "open");
			JSONArray relations = state.catalogue.getJSONArray("relationships");
			int relationship = req.get("relationship") == null ? -1 : req.getInt("relationship");
			if (relationship >= 0 && relationship < relations.length())
				feed.put("relationship", relationship).put("relationship_label", relations.getString(relationship));
			state.feeds.put(id, feed);
			api.view(man, me);
			return ManApi.feed(state, feed, me);
		});

		server.on("/man/baoliao/eidt", req -> {
			JSONObject feed = state.feeds.get(req.getInt("id"));
			if (feed == null || !"baoliao".equals(feed.optString("type"))) throw new ApiServer.Fail(10004, "该爆料不存在");
			if (feed.getJSONObject("user").getInt("id") != req.me()) throw new ApiServer.Fail(10003, "只能修改自己的爆料");
			if (req.get("content") != null) feed.put("content", req.get("content").trim());
			if (req.get("purview") != null) feed.put("purview", String.valueOf(req.getInt("purview")));
			return ManApi.feed(state, feed.put("updated_at", System.currentTimeMillis() / 1000), req.me());
		});

		// The photos of the posts about a man that the viewer may see, newest first.
		server.on("/man/photos", req -> {
			int me = req.me();
			String man = api.man(req.get("id")).optString("id");
			List<Object> photos = new ArrayList<Object>();
			for (JSONObject feed : api.feedsAbout(man)) {
				if (!"2".equals(feed.optString("purview")) || feed.getJSONObject("user").getInt("id") == me) {
					JSONArray attachments = feed.optJSONArray("attachments");
					for (int i = 0; attachments != null && i < attachments.length(); i++) photos.add(0, attachments.get(i));
				}
			}
			int offset = Math.max(0, req.getInt("offset")), size = req.getInt("size") > 0 ? req.getInt("size") : 24;
			int end = Math.min(photos.size(), offset + size);
			return new JSONObject().put("next_id", 0).put("offset", end).put("size", size).put("has_more", end < photos.size())
					.put("values", new JSONArray(photos.subList(Math.min(offset, end), end)));
		});

		// A suggested edit of a man's profile, kept for review.
		server.on("/man/feedback", req -> {
			int me = req.me();
			JSONObject man = api.man(req.get("man_id"));
			JSONObject edit = new JSONObject().put("user_id", me).put("man_id", man.get("id"))
					.put("name", req.need("name", "请填写他的名字"));
			for (String key : new String[] { "weibo_name", "birthday", "univ_name" }) edit.putOpt(key, req.get(key));
			if (req.files.get("avatar") != null) edit.put("avatar", state.saveFile(req.files.get("avatar")));
			feedbacks.put(state.nextId(), edit);
			return null;
		});

		server.on("/man/add/tag", req -> {
			int me = req.me();
			JSONObject man = api.man(req.get("man_id"));
			String name = req.need("tag", "请输入标签");
			if (name.getBytes("UTF-8").length > 21) throw new ApiServer.Fail(10002, "标签太长");
			JSONArray tags = api.tags(man);
			JSONObject tag = null;
			for (int i = 0; i < tags.length(); i++) if (tags.getJSONObject(i).optString("name").equals(name)) tag = tags.getJSONObject(i);
			if (tag == null) tags.put(tag = new JSONObject().put("id", String.valueOf(state.nextId())).put("name", name).put("support_count", 0));
			if (!api.supporters(tag).add(me)) throw new ApiServer.Fail(10002, "已有此标签");
			tag.put("support_count", tag.optInt("support_count") + 1);
			return api.view(man, me).get("tags");
		});

		// Supports a tag, or takes the support back; a tag nobody supports any more is dropped.
		server.on("/man/support/tag", req -> {
			int me = req.me();
			String id = req.need("tag_id", "请选择标签");
			for (JSONObject man : state.men.values()) {
				JSONArray tags = api.tags(man);
				for (int i = 0; i < tags.length(); i++) {
					JSONObject tag = tags.getJSONObject(i);
					if (!tag.optString("id").equals(id)) continue;
					Set<Integer> set = api.supporters(tag);
					int count = tag.optInt("support_count") + (set.remove(me) ? -1 : set.add(me) ? 1 : 0);
					tag.put("support_count", count);
					if (count <= 0) tags.remove(i);
					return api.tag(tag, me);
				}
			}
			throw new ApiServer.Fail(10004, "该标签不存在");
		});

		server.on("/man/gf", req -> {
			int me = req.me();
			JSONObject values = new JSONObject();
			for (Entry e : api.entries(api.man(req.get("man_id")), "gf")) api.group(values, e.group).put(api.interest(e, me));
			return new JSONObject().put("values", values);
		});

		server.on("/man/gf/create", req -> {
			String year = req.need("year", "请选择时间");
			int now = Calendar.getInstance().get(Calendar.YEAR);
			if (!year.equals("now") && !(year.matches("\\d{4}") && Integer.parseInt(year) >= 2000 && Integer.parseInt(year) <= now))
				throw new ApiServer.Fail(10002, "时间错误");
			return api.create(req, "gf", year, req.need("name", "请输入姓名"));
		});

		server.on("/man/gf/vote", req -> api.vote(req, req.getInt("gf_id")));

		// Interests grouped by type, as ManInterestResult reads them.
		server.on("/man/interest", req -> {
			int me = req.me();
			JSONObject values = new JSONObject();
			for (Entry e : api.entries(api.man(req.get("man_id")), "interest")) api.group(values, e.group).put(api.interest(e, me));
			return new JSONObject().put("values", values);
		});

		server.on("/man/interest_log", req -> {
			int me = req.me();
			String type = api.type(req);
			JSONArray values = new JSONArray();
			for (Entry e : api.entries(api.man(req.get("man_id")), "interest")) if (e.group.equals(type)) values.put(api.interest(e, me));
			return new JSONObject().put("values", values);
		});

		server.on("/man/interest/create", req -> api.create(req, "interest", api.type(req), req.need("name", "请输入内容")));

		server.on("/man/interest/vote", req -> api.vote(req, req.getInt("interest_id")));

		// A man's Weibo fans that the server knows of: users with a bound Weibo who follow him or wrote about him.
		server.on("/man/weibo_fans", req -> {
			int me = req.me();
			JSONObject man = api.man(req.get("man_id"));
			String manId = man.optString("id");
			Set<Integer> writers = new LinkedHashSet<Integer>();
			for (JSONObject feed : api.feedsAbout(manId)) writers.add(feed.getJSONObject("user").getInt("id"));
			Map<Integer, String> weibos = new java.util.TreeMap<Integer, String>();
			for (Map.Entry<String, Integer> o : state.oauths.entrySet()) {
				int uid = o.getValue();
				if (o.getKey().startsWith("weibo:") && uid != me && (api.followers(man).contains(uid) || writers.contains(uid)))
					weibos.put(uid, o.getKey().substring(6));
			}
			List<JSONObject> fans = new ArrayList<JSONObject>();
			for (Map.Entry<Integer, String> w : weibos.entrySet()) {
				JSONObject user = state.user(w.getKey());
				fans.add(new JSONObject().put("idstr", w.getValue()).put("name", user.optString("name"))
						.put("profile_image_url", user.optString("avatar")).put("invited", invites.containsKey(manId + ":" + w.getValue())));
			}
			int size = req.getInt("pagesize") > 0 ? req.getInt("pagesize") : 24, from = Math.max(0, req.getInt("page") - 1) * size;
			int end = Math.min(fans.size(), from + size);
			return new JSONObject().put("has_more", end < fans.size()).put("values", new JSONArray(fans.subList(Math.min(from, end), end)));
		});

		// The server asks its own Weibo account to mention the chosen fans; each invite is recorded once.
		server.on("/man/batch_invite_weibo_fans", req -> {
			int me = req.me();
			String manId = api.man(req.get("man_id")).optString("id");
			JSONArray weibos = new JSONArray(req.get("weibos") == null ? "[]" : req.get("weibos"));
			if (weibos.length() == 0) throw new ApiServer.Fail(10002, "请选择微博好友");
			if (weibos.length() > 10) throw new ApiServer.Fail(10002, "最多要求10个好友");
			for (int i = 0; i < weibos.length(); i++) {
				JSONObject w = weibos.getJSONObject(i);
				invites.putIfAbsent(manId + ":" + w.getString("weiboid"), new JSONObject(w.toString()).put("from", me));
			}
			return null;
		});
	}

	/** The stored man; fails when there is none. */
	private JSONObject man(String id) {
		JSONObject man = null;
		try {
			man = state.men.get(Integer.valueOf(id == null ? "" : id.trim()));
		} catch (NumberFormatException e) {
			// not a man's id
		}
		if (man == null) throw new ApiServer.Fail(10004, "该男人不存在");
		return man;
	}

	/** Writes the man's counts from what is stored, and returns a copy with what the viewer sees (score and rated as the men's area works them out). */
	private JSONObject view(JSONObject man, int me) throws Exception {
		int baoliao = 0;
		for (JSONObject feed : feedsAbout(man.optString("id"))) if ("baoliao".equals(feed.optString("type"))) baoliao++;
		Set<String> gfs = new LinkedHashSet<String>();
		for (Entry e : entries(man, "gf")) gfs.add(e.name);
		JSONArray infos = new JSONArray();
		int interests = 0;
		JSONArray types = state.catalogue.getJSONArray("interest_types");
		for (int i = 0; i < types.length(); i++) {
			List<Entry> list = new ArrayList<Entry>();
			Set<String> names = new LinkedHashSet<String>();
			for (Entry e : entries(man, "interest")) if (e.group.equals(types.getString(i))) list.add(e);
			list.sort((a, b) -> b.votes.size() - a.votes.size());
			for (Entry e : list) names.add(e.name);
			interests += names.size();
			infos.put(new JSONObject().put("label", "他" + types.getString(i)).put("type", types.getString(i)).put("count", names.size())
					.put("data", String.join("、", new ArrayList<String>(names).subList(0, Math.min(3, names.size())))));
		}
		man.put("baoliao_count", baoliao).put("follow_count", followers(man).size()).put("gf_count", gfs.size())
				.put("gf_info", String.join("、", gfs)).put("interest_info", infos).put("interest_count", interests);
		JSONObject view = ManApi.man(state, man, me).put("followed", followers(man).contains(me));
		JSONArray tags = new JSONArray();
		for (int i = 0; i < tags(man).length(); i++) tags.put(tag(tags(man).getJSONObject(i), me));
		return view.put("tags", tags);
	}

	private Object follow(Req req, boolean follow) throws Exception {
		int me = req.me();
		JSONObject man = man(req.get("man_id"));
		if (follow) followers(man).add(me);
		else followers(man).remove(me);
		return view(man, me);
	}

	private Set<Integer> followers(JSONObject man) {
		return follows.computeIfAbsent(man.optInt("id"), k -> new LinkedHashSet<Integer>());
	}

	private JSONArray tags(JSONObject man) throws Exception {
		if (man.optJSONArray("tags") == null) man.put("tags", new JSONArray());
		return man.getJSONArray("tags");
	}

	private Set<Integer> supporters(JSONObject tag) {
		return supporters.computeIfAbsent(tag.optString("id"), k -> new LinkedHashSet<Integer>());
	}

	private JSONObject tag(JSONObject tag, int me) throws Exception {
		return new JSONObject().put("id", tag.optString("id")).put("name", tag.optString("name"))
				.put("support_count", tag.optInt("support_count")).put("supported", supporters(tag).contains(me));
	}

	/** The gossip and score posts about a man, oldest first. */
	private List<JSONObject> feedsAbout(String man) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject feed : state.feeds.values()) {
			JSONObject of = feed.optJSONObject("man");
			if (of != null && of.optString("id").equals(man) && feed.optJSONObject("user") != null) list.add(feed);
		}
		return list;
	}

	private List<Entry> entries(JSONObject man, String kind) {
		List<Entry> list = new ArrayList<Entry>();
		for (Entry e : entries.values()) if (e.man == man.optInt("id") && e.kind.equals(kind)) list.add(e);
		return list;
	}

	private JSONArray group(JSONObject values, String key) throws Exception {
		if (!values.has(key)) values.put(key, new JSONArray());
		return values.getJSONArray(key);
	}

	private String type(Req req) throws Exception {
		String type = req.need("type", "请选择类型");
		JSONArray types = state.catalogue.getJSONArray("interest_types");
		for (int i = 0; i < types.length(); i++) if (types.getString(i).equals(type)) return type;
		throw new ApiServer.Fail(10002, "类型错误");
	}

	/** As Interest.init reads it: reasons are the voters' non-empty words, each under an anonymous name. */
	private JSONObject interest(Entry e, int me) throws Exception {
		JSONArray reasons = new JSONArray();
		int n = 0;
		for (Map.Entry<Integer, String> vote : e.votes.entrySet()) {
			n++;
			if (!vote.getValue().isEmpty())
				reasons.put(new JSONObject().put("user_id", String.valueOf(vote.getKey())).put("anonyname", "匿名" + n).put("desc", vote.getValue()));
		}
		return new JSONObject().put("id", e.id).put("name", e.name).put("count", e.votes.size()).put("voted", e.votes.containsKey(me))
				.put("reasons", reasons);
	}

	/** A new girlfriend or interest, agreed to by whoever adds it. */
	private Object create(Req req, String kind, String group, String name) throws Exception {
		int me = req.me();
		JSONObject man = man(req.get("man_id"));
		for (Entry e : entries(man, kind))
			if (e.group.equals(group) && e.name.equals(name)) throw new ApiServer.Fail(10002, "已经有了，点击它赞同吧");
		Entry e = new Entry();
		e.id = state.nextId();
		e.man = man.optInt("id");
		e.kind = kind;
		e.group = group;
		e.name = name;
		e.weibo = req.get("weibo") == null ? "" : req.get("weibo").trim();
		e.votes.put(me, req.get("desc") == null ? "" : req.get("desc").trim());
		entries.put(e.id, e);
		return interest(e, me);
	}

	/** Agrees to an entry, or takes the agreement back; an entry nobody agrees to any more is dropped. */
	private Object vote(Req req, int id) throws Exception {
		int me = req.me();
		Entry e = entries.get(id);
		if (e == null) throw new ApiServer.Fail(10004, "该条目不存在");
		if (e.votes.remove(me) != null) {
			if (e.votes.isEmpty()) entries.remove(id);
			return JSONObject.NULL;
		}
		if (e.weibo.isEmpty() && req.get("weibo") != null) e.weibo = req.get("weibo").trim();
		e.votes.put(me, req.get("desc") == null ? "" : req.get("desc").trim());
		return interest(e, me);
	}
}
