// Part of the stand-in for the app's API server: account settings, binding, couple test, sharing.
package server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class SettingApi {

	static void register(ApiServer server) {
		final State state = server.state;
		// "type:third-party uid" -> the token it was bound with; user id -> "on"/"off".
		final Map<String, String> tokens = state.map();
		final Map<Integer, String> noDisturb = state.map();

		// The rate comes from a digest of both photos: the same pair always rates the same.
		server.on("/couple_rate/check", req -> {
			Req.Upload female = req.files.get("female_pic"), male = req.files.get("male_pic");
			if (female == null || male == null || female.data.length == 0 || male.data.length == 0)
				throw new ApiServer.Fail(10002, "请选择两张照片");
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(female.data);
			int rate = 500 + new BigInteger(1, digest.digest(male.data)).mod(BigInteger.valueOf(500)).intValue();
			String comment = rate >= 900 ? "天生一对，简直就是夫妻相！" : rate >= 800 ? "很有夫妻相，越看越像一家人"
					: rate >= 700 ? "有几分夫妻相，相处久了会更像哦" : rate >= 600 ? "夫妻相一般，性格互补也不错" : "不太像呢，不过缘分不看长相～";
			return new JSONObject().put("score", rate / 10 + "." + rate % 10).put("comment", comment);
		});

		server.on("/user/update_nick", req -> {
			JSONObject user = state.user(req.me());
			String name = req.need("nickname", "请填写名字");
			if (name.getBytes(StandardCharsets.UTF_8).length > 21) throw new ApiServer.Fail(10002, "名字太长");
			return user.put("name", name);
		});

		server.on("/user/update_sign", req -> {
			JSONObject user = state.user(req.me());
			String sign = req.need("sign", "请填写签名");
			if (sign.length() > 200) throw new ApiServer.Fail(10002, "签名太长");
			return user.put("sign", sign);
		});

		server.on("/user/update_mobile", req -> {
			JSONObject user = state.user(req.me());
			String mobile = req.need("mobile", "请填写手机号");
			if (!mobile.matches("\\d{8,11}")) throw new ApiServer.Fail(10002, "手机号格式错误");
			return user.put("mobile", mobile);
		});

		server.on("/system/no_disturb", req -> {
			int me = req.me();
			String on = req.need("switch", "参数错误");
			if (!on.equals("on") && !on.equals("off")) throw new ApiServer.Fail(10002, "参数错误");
			noDisturb.put(me, on);
			return new JSONObject().put("data", new JSONObject().put("switch", on));
		});

		server.on("/user/oauths", req -> {
			int me = req.me();
			JSONArray values = new JSONArray();
			for (Map.Entry<String, Integer> e : state.oauths.entrySet()) {
				if (e.getValue() != me) continue;
				String[] key = e.getKey().split(":", 2);
				values.put(new JSONObject().put("id", key[1]).put("type", key[0]).put("account", key[1])
						.put("access_token", tokens.containsKey(e.getKey()) ? tokens.get(e.getKey()) : ""));
			}
			return new JSONObject().put("values", values);
		});

		// One account of each type per user; an account bound to someone else stays theirs.
		server.on("/user/oauth_bind", req -> {
			int me = req.me();
			String type = req.need("type", "授权类型缺失");
			if (!Arrays.asList("weibo", "renren", "qq").contains(type)) throw new ApiServer.Fail(10002, "不支持的账号类型");
			String key = type + ":" + req.need("uid", "授权信息缺失，请重新授权");
			String token = req.need("token", "授权信息缺失，请重新授权");
			Integer owner = state.oauths.get(key);
			if (owner != null && owner != me) throw new ApiServer.Fail(11004, "该账号已绑定其他用户");
			state.oauths.entrySet().removeIf(e -> e.getValue() == me && e.getKey().startsWith(type + ":"));
			state.oauths.put(key, me);
			tokens.put(key, token);
			return null;
		});

		server.on("/user/oauth_unbind", req -> {
			int me = req.me();
			String type = req.need("type", "授权类型缺失") + ":";
			state.oauths.entrySet().removeIf(e -> e.getValue() == me && e.getKey().startsWith(type));
			return null;
		});

		// A shared app raises the friend limit (read by the friends area) from 4 to 8.
		server.on("/goods/share", req -> state.user(req.me()).put("shared", true));
	}
}
