/*
 * Creates a new man record at /man/man/create from the profile fields of ManCreateRequest and
 * returns the Man built from the reply's data object. The task is flagged for file upload, so the
 * request's getMultipartEntity adds an avatar part on top of the base entity. Unlike most tasks
 * here, praseJson never looks at the error code, so whatever sits under data goes to Man.init.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;
import android.content.Context;

import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.Tag;
import com.jalvovik.weimi.request.AbsScoreRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

public final class ManCreateTask extends AbsTask<Man> {

    public ManCreateTask(Activity activity, ManCreateRequest request, OnTaskCompleteListener<Man> listener) {
        super(activity, request, listener);

        this.needUploadFile = true;
        this.needToast = true;
        this.loadingText = "创建中";
    }

    @Override
    protected String getApiMethodName() {
        return "/man/man/create";
    }

    @Override
    protected Man praseJson(JSONObject json) {
        return Man.init(json.optJSONObject("data"));
    }

    /**
     * Has no constructor; callers fill the public fields directly before running the task.
     */
    public static final class ManCreateRequest extends AbsScoreRequest implements Serializable {

        public String name;// 昵称
        public String birthday;// 生日
        public String weibo_name;// 微博昵称
        public String univ_name;// 就读学校
        public String uinv_id;// 就读大学ID
        public ArrayList<Tag> tags;// 用户标签
        public String flatform;// 来源平台
        public String flatform_id;
        public File avatar;// 头像文件

        @Override
        public MultipartEntity getMultipartEntity(Context context) {
            MultipartEntity entity = super.getMultipartEntity(context);
            // The avatar part is skipped when no file was chosen.
            if (this.avatar != null) {
                entity.addPart("avatar", new FileBody(this.avatar));
            }
            return entity;
        }

    }

}
