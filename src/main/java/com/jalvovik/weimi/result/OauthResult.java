/*
 * Collects Oauth entries, in order, from the values array of a JSON object into a new result.
 */
package com.jalvovik.weimi.result;

import com.jalvovik.weimi.bean.Oauth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OauthResult implements Serializable {
	public List<Oauth> oauths = new ArrayList<Oauth>();
	
	public static OauthResult init(JSONObject obj) {
		OauthResult result = new OauthResult();
		// Without a values key the list stays empty instead of anything being parsed.
		if(obj.has("values")) {
			JSONArray datas = obj.optJSONArray("values");
			int len = datas.length();
			for(int i = 0; i < len; i++) {
				result.oauths.add(Oauth.init(datas.optJSONObject(i)));
			}
		}
		return result;
	}
}
