// Part of the stand-in for the app's API server: accounts, logins and sessions (/user/...).
package server;

import org.json.JSONObject;

final class UserApi {

	private static final String EMAIL = "[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+";

	static void register(ApiServer server) {
		final State state = server.state;

		// Third-party login: a known account logs in; a new one is created, flagged is_register
		// until /user/reginvite completes it.
		server.on("/user/oauth_login_without_emailpass", req -> {
			String key = req.need("type", "授权类型缺失") + ":" + req.need("uid", "授权信息缺失，请重新授权");
			Integer id = state.oauths.get(key);
			JSONObject user = id == null ? state.newUser(null).put("is_register", true) : state.user(id);
			state.oauths.put(key, user.getInt("id"));
			req.login(user.getInt("id"));
			return user;
		});

		// Registration with e-mail and password, tied to the third-party account when one is given.
		server.on("/user/oauth_register", req -> {
			String email = req.need("account", "请填写邮箱");
			String password = req.need("password", "请填写密码");
			if (!email.matches(EMAIL)) throw new ApiServer.Fail(10002, "邮箱地址错误");
			if (password.length() < 4) throw new ApiServer.Fail(10002, "密码至少4位");
			String key = req.get("type") + ":" + req.get("oauth_id");
			Integer id = state.oauths.get(key);
			JSONObject owner = state.userByEmail(email);
			if (owner != null && (id == null || owner.getInt("id") != id)) throw new ApiServer.Fail(11002, "该邮箱已被注册");
			JSONObject user = id == null ? state.newUser(null).put("is_register", true) : state.user(id);
			if (req.get("oauth_id") != null && req.get("type") != null) state.oauths.put(key, user.getInt("id"));
			String uname = req.get("uname");
			if (uname != null && uname.length() > 0) user.put("name", uname);
			user.put("email", email);
			state.passwords.put(user.getInt("id"), password);
			if (req.get("igexinid") != null) state.igexinIds.put(user.getInt("id"), req.get("igexinid"));
			req.login(user.getInt("id"));
			return user;
		});

		// Registration's last step: the own mobile number, and optionally a friend's to invite.
		server.on("/user/reginvite", req -> {
			int me = req.me();
			if (req.getInt("uid") != me) throw new ApiServer.Fail(10001, "登录已过期，请重新登录");
			String mobile = req.need("mobile", "我的手机号是必填哦~");
			String friend = req.get("friend_account");
			if (!mobile.matches("\\d{8,11}") || !(friend == null || friend.isEmpty() || friend.matches("\\d{8,11}")))
				throw new ApiServer.Fail(10002, "手机号格式错误");
			if (friend != null && !friend.isEmpty()) state.invites.add(new JSONObject().put("from", me).put("account", friend));
			if (req.get("igexinid") != null) state.igexinIds.put(me, req.get("igexinid"));
			return state.user(me).put("mobile", mobile).put("is_register", false);
		});

		server.on("/user/avatar_upload", req -> {
			int me = req.me();
			Req.Upload avatar = req.files.get("avatar");
			if (avatar == null || avatar.data.length == 0) throw new ApiServer.Fail(10002, "请选择头像");
			return state.user(me).put("avatar", state.saveFile(avatar));
		});

		server.on("/user/email_login", req -> {
			JSONObject user = state.userByEmail(req.need("email", "请填写邮箱"));
			if (user == null) throw new ApiServer.Fail(11001, "该邮箱还没有注册");
			if (!req.need("password", "请填写密码").equals(state.passwords.get(user.getInt("id"))))
				throw new ApiServer.Fail(11003, "密码错误");
			req.login(user.getInt("id"));
			return user;
		});

		server.on("/user/get", req -> {
			req.me();
			return state.user(req.getInt("uid"));
		});

		server.on("/user/logout", req -> {
			req.logout();
			return null;
		});

		// An e-mail left by a man who tried to register (the app is for women).
		server.on("/user/save_male_email", req -> {
			String email = req.need("email", "请填写邮箱");
			if (!email.matches(EMAIL)) throw new ApiServer.Fail(10002, "邮箱地址错误");
			state.maleEmails.add(email);
			return null;
		});
	}
}
