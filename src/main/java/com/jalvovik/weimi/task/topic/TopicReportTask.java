/*
 * Reports a topic, sending its id and the report text. The listener receives 1 when the error
 * field is 10000 and null for any other value.
 */
package com.jalvovik.weimi.task.topic;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;

import org.json.JSONObject;

/**
 * @tags 举报话题
 */
public final class TopicReportTask extends AbsTask<Integer> {

    public TopicReportTask(Activity act, TopicReportRequest request,
                           OnTaskCompleteListener<Integer> onTaskCompleteListener) {
        super(act, request, onTaskCompleteListener);
        needToast = true;
        loadingText = "举报中";
    }

    @Override
    protected Integer praseJson(JSONObject json) {
        // A missing error field reads as 0 through optInt and so gives null.
        Integer result = null;
        switch (json.optInt("error")) {
            case 10000:
                result = 1;
                break;
        }
        return result;
    }

    @Override
    protected String getApiMethodName() {
        return "/topic/report";
    }

    public final static class TopicReportRequest extends AbsRequest {
        /**
         * Both the id and the report content are set at construction; neither is checked for null
         * or emptiness.
         */
        public TopicReportRequest(String id, String content) {
            this.id = id;
            this.content = content;
        }

        public String id;
        public String content;
    }

}
