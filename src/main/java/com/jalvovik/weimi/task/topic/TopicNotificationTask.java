/*
 * Fetches a page of topic notifications and parses data into a TopicNotificationResult, paged by
 * offset and size.
 */
package com.jalvovik.weimi.task.topic;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.TopicNotificationResult;

import org.json.JSONObject;

/**
 * @tags 通知,点赞，@我
 */
public final class TopicNotificationTask extends AbsTask<TopicNotificationResult> {

    public TopicNotificationTask(Activity act, TopicNotificationRequest request,
                                 AbsTask.OnTaskCompleteListener<TopicNotificationResult> onTaskCompleteListener) {
        // No inherited flags are changed, so this task runs with AbsTask's default settings.
        super(act, request, onTaskCompleteListener);
    }

    @Override
    protected TopicNotificationResult praseJson(JSONObject json) {
        return TopicNotificationResult.init(json.optJSONObject("data"));
    }

    @Override
    protected String getApiMethodName() {
        return "/topic/notification";
    }

    public final static class TopicNotificationRequest extends AbsRequest {
        /**
         * Offset and size have no defaults; callers pick the page, for example offset 0 with size
         * 20 for the first twenty items.
         */
        public TopicNotificationRequest(int offs, int siz) {
            offset = offs;
            size = siz;
        }

        public int offset;
        public int size;
    }

}
