/*
 * Publishes a new post tied to a man_id to /man/baoliao/create, optionally with an attachment file
 * and an audio file, and hands back the created Feed. The constructor marks the task as a file
 * upload. The request's getMultipartEntity adds the file parts on top of whatever the base
 * AbsRequest entity already holds. A Feed is built only when the reply's error code is 10000;
 * other codes give null.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;
import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Feed;

import java.io.File;
import java.io.Serializable;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

public final class ManBaoliaoCreateTask extends AbsTask<Feed> {

    public ManBaoliaoCreateTask(Activity activity, ManBaoliaoCreateRequest request, OnTaskCompleteListener<Feed> listener) {
        super(activity, request, listener);
        this.needUploadFile = true;
        this.needToast = true;
        
        loadingText = "正在发布";
    }

    @Override
    protected String getApiMethodName() {
        return "/man/baoliao/create";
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

    public static final class ManBaoliaoCreateRequest extends AbsRequest implements Serializable {

        public String man_id;
        public String content;
        public File attachment;
        public File audio;
        /**
         * Stored as a float, but the second constructor takes an int, so values arrive as whole
         * seconds: 12 becomes 12.0.
         */
        public float audio_seconds;
        public String relationship;
        /**
         * Defaults to 1. Neither constructor changes it, so callers must assign it directly to get
         * another value.
         */
        public int purview = 1;

        /**
         * Attachment-only form: content, audio and relationship stay null, and audio_seconds stays
         * 0.
         */
        public ManBaoliaoCreateRequest(String man_id, File attachment) {
            this.man_id = man_id;
            this.attachment = attachment;
        }

        public ManBaoliaoCreateRequest(String man_id, String content, File attachment, File audio,
                int audio_seconds) {
            this.man_id = man_id;
            this.content = content;
            this.attachment = attachment;
            this.audio = audio;
            this.audio_seconds = audio_seconds;
        }

        @Override
        public MultipartEntity getMultipartEntity(Context context) {
            MultipartEntity entity = super.getMultipartEntity(context);
            // Each file part is added only when its File is set, so a post without audio sends no
            // audio part.
            if (attachment != null) {
                entity.addPart("attachment", new FileBody(attachment));
            }
            if (audio != null) {
                entity.addPart("audio", new FileBody(audio));
            }
            return entity;
        }

    }

}
