/*
 * Removes a rank favourite through "/user/rank/fav_del", reusing
 * UserRankFavAddTask.UserRankFavRequest to carry the id.
 */
package com.jalvovik.weimi.task.user.rank;

import android.content.Context;

import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

public final class UserRankFavDelTask extends AbsTask<Boolean> {

    public UserRankFavDelTask(Context context, UserRankFavAddTask.UserRankFavRequest request, AbsTask.OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
        super(context, request, onTaskCompleteListener);
        needToast = true;
        loadingText = "取消中";
    }

    @Override
    protected String getApiMethodName() {
        return "/user/rank/fav_del";
    }

    @Override
    protected Boolean praseJson(JSONObject json) {
        // Returns true for every parsed reply without reading any of its fields.
        return true;
    }

}
