/*
 * Loads one man by id from /man/detail and passes the reply's data object to Man.init without
 * checking the error code. The constructor sets the base-class needRestart flag, and the request
 * carries only the id.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Man;

import org.json.JSONObject;

public final class ManDetailTask extends AbsTask<Man> {

    public ManDetailTask(Activity activity, ManDetailRequest request, OnTaskCompleteListener<Man> listener) {
        super(activity, request, listener);
        this.needRestart = true;
    }

    @Override
    protected String getApiMethodName() {
        return "/man/detail";
    }

    @Override
    protected Man praseJson(JSONObject json) {
        return Man.init(json.optJSONObject("data"));
    }

    public static final class ManDetailRequest extends AbsRequest {

        public String id;

        public ManDetailRequest(String id) {
            this.id = id;
        }

    }

}
