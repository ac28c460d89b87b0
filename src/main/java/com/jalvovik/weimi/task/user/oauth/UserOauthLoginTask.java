/*
 * Logs in with an oauth token through /user/oauth_login. The result is either the String oauth_id
 * or a User, both typed as Serializable, so the listener has to check which one it got.
 */
package com.jalvovik.weimi.task.user.oauth;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 进行登录
 * <p/>
 */
public final class UserOauthLoginTask extends AbsTask<Serializable> {

    public static final class UserOauthLoginRequest extends AbsRequest {
        public String type;
        public String token;
        public String uid;

        public UserOauthLoginRequest(String type, String token, String uid) {
            this.type = type;
            this.token = token;
            this.uid = uid;
        }

    }

    public UserOauthLoginTask(Activity context, UserOauthLoginRequest method_data, OnTaskCompleteListener<Serializable> completeListener) {
        super(context, method_data, completeListener);
        needToast = true;
        loadingText = "登录中";
    }

    @Override
    protected String getApiMethodName() {
        return "/user/oauth_login";
    }

    @Override
    protected Serializable praseJson(JSONObject json) {
        Serializable s = null;

        switch (json.optInt("error")) {
            case 10000:
                JSONObject object = json.optJSONObject("data");
                // When data holds oauth_id, that id string is returned instead of a User.
                // Otherwise data is parsed as a User. Any error code other than 10000 returns
                // null.
                if (object.has("oauth_id")) {
                    s = object.optString("oauth_id");
                } else {
                    s = User.init(object);
                }
                break;
            default:
                break;
        }

        return s;
    }

}
