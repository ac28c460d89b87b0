/*
 * Loads the details of one user, identified by uid, from /user/get and builds a single User from
 * the reply's data object.
 */
package com.jalvovik.weimi.task.user.get;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;

import org.json.JSONObject;

/**
 * 获取用户详细
 * <p/>
 */
public final class UserGetTask extends AbsTask<User> {

    public static final class UserGetRequest extends AbsRequest {
        public String uid;

        public UserGetRequest(String uid) {
            this.uid = uid;
        }
    }

    public UserGetTask(Activity context, UserGetRequest method_data, OnTaskCompleteListener<User> completeListener) {
        super(context, method_data, completeListener);
        // Both assignments follow super(...), so they override any defaults the superclass
        // constructor set.
        method_type = 0;
        needRestart = true;
    }

    @Override
    protected User praseJson(JSONObject json) {
        // No error code is checked; whatever data holds is passed to User.init.
        return User.init(json.optJSONObject("data"));
    }

    @Override
    protected String getApiMethodName() {
        return "/user/get";
    }

}
