/*
 * Follows a man by man_id through /man/follow and returns the Man built from the reply's data
 * object. Only error code 10000 produces a Man. Any other code returns null, including a missing
 * error key, which optInt reads as 0. No base-class flags are changed.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Man;

import org.json.JSONObject;

/**
 * 添加明星
 */
public final class ManFollowTask extends AbsTask<Man> {

    public ManFollowTask(Activity activity, ManFollowRequest request, OnTaskCompleteListener<Man> listener) {
        super(activity, request, listener);
    }

    @Override
    protected String getApiMethodName() {
        return "/man/follow";
    }

    @Override
    protected Man praseJson(JSONObject json) {
        switch (json.optInt("error")) {
            // 成功状态
            case 10000: {
                return Man.init(json.optJSONObject("data"));
            }
            
        }
        return null;
    }

    public static final class ManFollowRequest extends AbsRequest {

        public String man_id;

        public ManFollowRequest(String man_id) {
            this.man_id = man_id;
        }

    }

}
