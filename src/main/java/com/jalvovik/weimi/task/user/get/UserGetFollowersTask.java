/*
 * Fetches the follower list of one user from the /user/get_followers endpoint and turns the reply
 * into a list of User objects. The nested request holds the uid to ask about, and praseJson maps
 * the reply's JSON to the list.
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
 * 获取关注列表
 * <p/>
 */
public final class UserGetFollowersTask extends AbsTask<ArrayList<User>> {

    public static final class UserGetFollowersRequest extends AbsRequest {
        public String uid;

        public UserGetFollowersRequest(String uid) {
            this.uid = uid;
        }
    }

    public UserGetFollowersTask(Activity context, UserGetFollowersRequest method_data, OnTaskCompleteListener<ArrayList<User>> completeListener) {
        super(context, method_data, completeListener);
    }

    @Override
    protected ArrayList<User> praseJson(JSONObject json) {
        ArrayList<User> result = null;

        // Only an error value of 10000 builds a list. Any other value, including a missing field
        // (optInt then yields 0), leaves result null, and null is what the method returns.
        switch (json.optInt("error")) {
            case 10000:
                result = new ArrayList<User>();

                JSONArray list = json.optJSONArray("data");
                int length = list.length();
                // Each entry of data becomes one User in the same order, so a data array with two
                // objects gives a list of two users.
                for (int i = 0; i < length; i++) {
                    result.add(User.init(list.optJSONObject(i)));
                }
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected String getApiMethodName() {
        return "/user/get_followers";
    }

}
