/*
 * Fetches the users related to the current session from /user/get_related_users and maps each
 * entry of data to a User. Both needRestart and needLast are switched on in the constructor.
 */
package com.jalvovik.weimi.task.user.get;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取相关用户
 * <p/>
 */
public final class UserGetRelatedUsersTask extends AbsTask<ArrayList<User>> {

    public UserGetRelatedUsersTask(Activity context, OnTaskCompleteListener<ArrayList<User>> completeListener) {
        // A null request is passed, so the call sends no per-call fields from this class.
        super(context, null, completeListener);
        needRestart = true;
        needLast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "/user/get_related_users";
    }

    @Override
    protected ArrayList<User> praseJson(JSONObject json) {
        // No error code is read. The list mirrors the data array one to one.
        ArrayList<User> result = new ArrayList<User>();
        JSONArray user_array = json.optJSONArray("data");
        int length = user_array.length();
        for (int i = 0; i < length; i++) {
            result.add(User.init(user_array.optJSONObject(i)));
        }
        return result;
    }

}
