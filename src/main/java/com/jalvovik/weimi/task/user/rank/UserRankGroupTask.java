/*
 * Fetches one rank group from "/user/rank_group" by id and paging fields, and hands the reply's
 * "data" object to UserRankGroupResult.init.
 */
package com.jalvovik.weimi.task.user.rank;

import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.UserRankGroupResult;

import org.json.JSONObject;

public final class UserRankGroupTask extends AbsTask<UserRankGroupResult> {

    public UserRankGroupTask(Context context, UserRankGroupTask.UserRankGroupRequest request, OnTaskCompleteListener<UserRankGroupResult> onTaskCompleteListener) {
        super(context, request, onTaskCompleteListener);
    }

    @Override
    protected String getApiMethodName() {
        return "/user/rank_group";
    }

    @Override
    protected UserRankGroupResult praseJson(JSONObject json) {
        // optJSONObject returns null when "data" is missing or is not an object, and init then
        // receives that null.
        return UserRankGroupResult.init(json.optJSONObject("data"));
    }

    public static class UserRankGroupRequest extends AbsRequest {

        public String id;
        /**
         * A fresh request carries size 10 and offset 0; callers change these fields to ask for
         * other ranges.
         */
        public int size = 10;
        public int offset;

        public UserRankGroupRequest(String id) {
            this.id = id;
        }
    }
}
