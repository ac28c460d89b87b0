/*
 * Requests the ranking for one university from /user/get_rank_by_univ and hands the reply's data
 * object to UserGetRankByUnivResult.init. This task takes a plain Context rather than an Activity.
 */
package com.jalvovik.weimi.task.user.get;

import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.UserGetRankByUnivResult;

import org.json.JSONObject;

/**
 * 获取大学排名
 * <p/>
 */
public final class UserGetRankByUnivTask extends AbsTask<UserGetRankByUnivResult> {

    /**
     * There is no constructor taking univ_id, so the caller must assign it after construction.
     */
    public static final class UserGetRankByUnivRequest extends AbsRequest {
        public String univ_id;
    }

    public UserGetRankByUnivTask(Context context, UserGetRankByUnivRequest method_data, OnTaskCompleteListener<UserGetRankByUnivResult> completeListener) {
        super(context, method_data, completeListener);
        // method_type is assigned after super(...), so 0 replaces whatever value the superclass
        // constructor left.
        method_type = 0;
    }

    @Override
    protected UserGetRankByUnivResult praseJson(JSONObject json) {
        return UserGetRankByUnivResult.init(json.optJSONObject("data"));
    }

    @Override
    protected String getApiMethodName() {
        return "/user/get_rank_by_univ";
    }

}
