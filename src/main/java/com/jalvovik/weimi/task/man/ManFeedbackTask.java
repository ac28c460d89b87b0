/*
 * Submits corrected profile details for a man to /man/feedback, optionally with a new avatar file.
 * The task is flagged for file upload. The request's getMultipartEntity appends the avatar part to
 * the base entity only when one is set. The listener gets no parsed data, only a success marker.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;
import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import java.io.File;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

public final class ManFeedbackTask extends AbsTask<Integer> {

    public ManFeedbackTask(Activity activity, ManFeedbackRequest request,
            OnTaskCompleteListener<Integer> onTaskCompleteListener) {
        super(activity, request, onTaskCompleteListener);
        this.needUploadFile = true;
        this.needToast = true;
        loadingText = "提交中";
    }

    @Override
    protected String getApiMethodName() {
        return "/man/feedback";
    }

    @Override
    protected Integer praseJson(JSONObject json) {
        // Error code 10000 gives the value 1 and every other code gives null, so callers should
        // test for null rather than read the number.
        switch (json.optInt("error")) {
            // 成功状态
            case 10000: {
                return 1;
            }

        }
        return null;
    }

    public static final class ManFeedbackRequest extends AbsRequest {

        public String man_id;
        public String name;
        public String weibo_name;
        public String birthday;
        public String univ_name;
        public File avatar;

        /**
         * Short form: birthday, univ_name and avatar stay null, so no avatar part is sent.
         */
        public ManFeedbackRequest(String man_id, String name, String weibo_name) {
            this.man_id = man_id;
            this.name = name;
            this.weibo_name = weibo_name;
        }

        /**
         * The argument order puts birthday before weibo_name, while the three-argument constructor
         * has weibo_name third.
         */
        public ManFeedbackRequest(String man_id, String name, String birthday, String weibo_name, String univ_name,
                File avatar) {
            this.man_id = man_id;
            this.name = name;
            this.birthday = birthday;
            this.weibo_name = weibo_name;
            this.univ_name = univ_name;
            this.avatar = avatar;
        }

        @Override
        public MultipartEntity getMultipartEntity(Context context) {
            MultipartEntity entity = super.getMultipartEntity(context);
            if (this.avatar != null) {
                entity.addPart("avatar", new FileBody(this.avatar));
            }

            return entity;
        }

    }

}
