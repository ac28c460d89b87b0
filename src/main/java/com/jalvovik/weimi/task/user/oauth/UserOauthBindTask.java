/*
 * Binds an oauth account to the current user through /user/oauth_bind. The caller fills the
 * request's public fields. The constructor turns on needToast and sets the loading text shown as
 * "绑定中".
 */
package com.jalvovik.weimi.task.user.oauth;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

/**
 * 进行oauth帐号绑定
 * <p/>
 */
public final class UserOauthBindTask extends AbsTask<Integer> {

    /**
     * The class has no constructor, so every field (type, token, uid and the mac_ and token_type
     * values) must be assigned by the caller before the task runs.
     */
    public static class UserOauthBindRequest extends AbsRequest {
        public String type;
        public String token;
        public String uid;
        public String mac_algorithm;
        public String mac_key;
        public String token_type;

    }

    public UserOauthBindTask(Activity context, UserOauthBindRequest method_data, OnTaskCompleteListener<Integer> completeListener) {
        super(context, method_data, completeListener);
        needToast = true;
        loadingText = "绑定中";
    }

    @Override
    protected Integer praseJson(JSONObject json) {
        // The reply's content is ignored: whatever the server sends, the parsed value is 1.
        return 1;
    }

    @Override
    protected String getApiMethodName() {
        return "/user/oauth_bind";
    }

}
