/*
 * Fetches the user's oauth bindings from /user/oauths and passes the reply's data object to
 * OauthResult.init. The request is a plain AbsRequest supplied by the caller.
 */
package com.jalvovik.weimi.task.user.oauth;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.OauthResult;

import org.json.JSONObject;

/**
 * 获取oauth列表
 * <p/>
 */
public final class UserOauthsTask extends AbsTask<OauthResult> {

    public UserOauthsTask(Activity context, AbsRequest method_data, OnTaskCompleteListener<OauthResult> completeListener) {
        super(context, method_data, completeListener);
        // Set after super(...), so it replaces any value left by the superclass constructor.
        needLast = true;
    }

    @Override
    protected OauthResult praseJson(JSONObject json) {
        return OauthResult.init(json.optJSONObject("data"));
    }

    @Override
    protected String getApiMethodName() {
        return "/user/oauths";
    }

}
