/*
 * Removes the oauth binding of the given type through /user/oauth_unbind. The request carries only
 * that type.
 */
package com.jalvovik.weimi.task.user.oauth;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

/**
 * 解除oauth帐号绑定
 * <p/>
 */
public final class UserOauthUnbindTask extends AbsTask<Integer> {

    public static final class UserOauthUnbindRequest extends AbsRequest {

        public String type;

        public UserOauthUnbindRequest(String type) {
            super();
            this.type = type;
        }

    }

    public UserOauthUnbindTask(Activity context, UserOauthUnbindRequest method_data, OnTaskCompleteListener<Integer> completeListener) {
        super(context, method_data, completeListener);
    }

    @Override
    protected Integer praseJson(JSONObject json) {
        // The reply is not parsed; every call returns null, so the result carries no data.
        return null;
    }

    @Override
    protected String getApiMethodName() {
        return "/user/oauth_unbind";
    }

}
