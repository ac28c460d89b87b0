/*
 * Sends edits for an existing post to the /man/baoliao/eidt path. It returns the updated Feed when
 * the reply's error code is 10000, or null for any other code. Unlike the create task it sets no
 * upload, toast or loading flags. The request has no multipart override, so attachment and
 * picture_id are plain strings rather than files.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Feed;

import org.json.JSONObject;

public final class ManBaoliaoEditTask extends AbsTask<Feed> {

    public ManBaoliaoEditTask(Activity activity, ManBaoliaoEditRequest request, OnTaskCompleteListener<Feed> listener) {
        super(activity, request, listener);
    }

    @Override
    protected String getApiMethodName() {
        return "/man/baoliao/eidt";
    }

    @Override
    protected Feed praseJson(JSONObject json) {
        switch (json.optInt("error")) {
            // 成功状态
            case 10000: {
                return Feed.init(json.optJSONObject("data"));
            }
            
        }
        return null;
    }

    public static final class ManBaoliaoEditRequest extends AbsRequest {

        public String id;
        public String man_id;
        public String content;
        public String attachment;
        public String picture_id;
        public int purview;

        /**
         * The parameter order differs from the field order: purview comes before picture_id.
         */
        public ManBaoliaoEditRequest(String id, String man_id, String content, String attachment, int purview,
                String picture_id) {
            this.id = id;
            this.man_id = man_id;
            this.content = content;
            this.attachment = attachment;
            this.purview = purview;
            this.picture_id = picture_id;
        }

    }

}
