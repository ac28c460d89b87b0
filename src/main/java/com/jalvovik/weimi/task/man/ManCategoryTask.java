/*
 * Fetches a page of the list for a category from /man/category. The reply's data object becomes a
 * ManResult when the error code is 10000; any other code gives null. The constructor sets the
 * base-class needRestart flag.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.ManResult;

import org.json.JSONObject;

/**
 * 明星列表
 */
public final class ManCategoryTask extends AbsTask<ManResult> {

    public ManCategoryTask(Activity activity, ManCategoryRequest request, OnTaskCompleteListener<ManResult> listener) {
        super(activity, request, listener);
        this.needRestart = true;
    }

    @Override
    protected String getApiMethodName() {
        return "/man/category";
    }

    @Override
    protected ManResult praseJson(JSONObject json) {
        switch (json.optInt("error")) {
            // 成功状态
            case 10000: {
                return ManResult.init(json.optJSONObject("data"));
            }
            
        }
        return null;
    }

    public static final class ManCategoryRequest extends AbsRequest {

        public String category;
        /**
         * offset and size are stored exactly as given; nothing here checks their range.
         */
        public int offset;
        public int size;

        public ManCategoryRequest(String category, int offset, int size) {
            this.category = category;
            this.offset = offset;
            this.size = size;
        }

    }

}
