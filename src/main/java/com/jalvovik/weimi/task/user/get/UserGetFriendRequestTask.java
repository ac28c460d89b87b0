/*
 * Fetches the friend requests for one uid from /user/get_friend_request and maps the reply to a
 * list of User objects. The nested request carries the uid, and praseJson builds one User per
 * entry of the reply's data array.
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
 * 获取好友申请列表
 *
 */
public final class UserGetFriendRequestTask extends AbsTask<ArrayList<User>> {

    public static final class UserGetFriendRequestRequest extends AbsRequest {
        public String uid;

        public UserGetFriendRequestRequest(String uid) {
            this.uid = uid;
        }
    }

    public UserGetFriendRequestTask(Activity context, UserGetFriendRequestRequest method_data, OnTaskCompleteListener<ArrayList<User>> completeListener) {
        super(context, method_data, completeListener);
    }

    @Override
    protected ArrayList<User> praseJson(JSONObject json) {
        ArrayList<User> result = null;

        // A list is built only when error equals 10000. Every other code, and a reply with no
        // error field (optInt returns 0), leaves result null, which the method returns.
        switch (json.optInt("error")) {
            case 10000:
                result = new ArrayList<User>();
                JSONArray list = json.optJSONArray("data");
                int length = list.length();
                // Entries keep the server's order; an empty data array gives an empty list, which
                // is distinct from the null returned for other codes.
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
        return "/user/get_friend_request";
    }

}
