/*
 * Fetches the friend list of a uid from /user/get_friends and returns it as User objects. The
 * constructor also sets the inherited needLast flag. Unlike the follower and friend-request tasks,
 * praseJson does not look at the error field.
 */
package com.jalvovik.weimi.task.user.get;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取好友列表
 * <p/>
 */
public final class UserGetFriendsTask extends AbsTask<ArrayList<User>> {

    public static final class UserGetFriendsRequest extends AbsRequest {
        public String uid;

        public UserGetFriendsRequest(String uid) {
            this.uid = uid;
        }
    }

    public UserGetFriendsTask(Activity context, UserGetFriendsRequest method_data, OnTaskCompleteListener<ArrayList<User>> completeListener) {
        super(context, method_data, completeListener);
        // Set after super(...) so it replaces any value the superclass constructor stored.
        needLast = true;
    }

    @Override
    protected ArrayList<User> praseJson(JSONObject json) {

        // The list is built from data whatever the reply's error code, so an empty data array
        // yields an empty list, never null.
        ArrayList<User> result = new ArrayList<User>();

        JSONArray list = json.optJSONArray("data");
        int length = list.length();
        for (int i = 0; i < length; i++) {
            result.add(User.init(list.optJSONObject(i)));
        }

        return result;
    }

    @Override
    protected String getApiMethodName() {
        return "/user/get_friends";
    }

}
