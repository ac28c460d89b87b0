/*
 * Fetches a page of feeds for one man from /man/feeds, using the type string given in the request.
 * The data object is parsed into a FeedsResult when the error code is 10000; otherwise the result
 * is null. The constructor sets needRestart on the base class.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.FeedsResult;

import org.json.JSONObject;

// 明星页面列表
public final class ManFeedsTask extends AbsTask<FeedsResult> {

    public ManFeedsTask(Activity activity, ManFeedsRequest request, OnTaskCompleteListener<FeedsResult> listener) {
        super(activity, request, listener);
        this.needRestart = true;
    }

    @Override
    protected String getApiMethodName() {
        return "/man/feeds";
    }

    @Override
    protected FeedsResult praseJson(JSONObject json) {
        switch (json.optInt("error")) {
            // 成功状态
            case 10000: {
                return FeedsResult.init(json.optJSONObject("data"));
            }

        }
        return null;
    }

    public static final class ManFeedsRequest extends AbsRequest {

        public String id;// 明星ID
        public int offset;// 偏移
        public int size;// 页面大小
        public String type;

        /**
         * All four values are stored as given; type is passed through unchanged and may be null.
         */
        public ManFeedsRequest(String id, int offset, int size, String type) {
            this.id = id;
            this.offset = offset;
            this.size = size;
            this.type = type;
        }

    }

}
