/*
 * Adds a rank favourite for one id through "/user/rank/fav_add", turning on the inherited toast
 * flag and setting the loading text in the constructor. Its request class is shared with
 * UserRankFavDelTask.
 */
package com.jalvovik.weimi.task.user.rank;

import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

public final class UserRankFavAddTask extends AbsTask<Boolean> {

    public UserRankFavAddTask(Context context, UserRankFavAddTask.UserRankFavRequest request, AbsTask.OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
        super(context, request, onTaskCompleteListener);
        needToast = true;
        loadingText = "关注中";
    }

    @Override
    protected String getApiMethodName() {
        return "/user/rank/fav_add";
    }


    @Override
    protected Boolean praseJson(JSONObject json) {
        // Any parsed reply counts as success, because the body is never read; the error code has
        // no effect on the Boolean.
        return true;
    }

    public final static class UserRankFavRequest extends AbsRequest {
        public String id;

        public UserRankFavRequest(String id) {
            this.id = id;
        }
    }
}
