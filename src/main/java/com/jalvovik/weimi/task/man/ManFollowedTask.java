/*
 * Lists the men followed by a user from /man/followed. The data object becomes a ManResult on
 * error code 10000, and the result is null otherwise. The constructor sets both needLast and
 * needRestart on the base class.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.ManResult;

import org.json.JSONObject;

/**
 * 用户收集的明星列表
 */
public final class ManFollowedTask extends AbsTask<ManResult> {

    public ManFollowedTask(Activity activity, ManFollowedRequest request,
            OnTaskCompleteListener<ManResult> completeListener) {
        super(activity, request, completeListener);
        needLast = true;
        needRestart = true;
    }

    @Override
    protected String getApiMethodName() {
        return "/man/followed";
    }

    @Override
    protected ManResult praseJson(JSONObject json) {
        switch (json.optInt("error")) {
        // 成功状态
        case 10000:
            return ManResult.init(json.optJSONObject("data"));

        default:
            break;
        }
        return null;
    }

    /**
     * Has no constructor: user_id starts null, offset starts at 0, and size is 24 until the caller
     * changes it.
     */
    public static final class ManFollowedRequest extends AbsRequest {

        public String user_id;
        public int offset;
        public int size = 24;

    }

}
