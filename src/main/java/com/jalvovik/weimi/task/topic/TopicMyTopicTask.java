/*
 * Fetches a page of the user's own topics and parses data into a TopicResult. Its nested request
 * type is also the one TopicFavListTask takes, so both calls share the same offset and size
 * fields.
 */
package com.jalvovik.weimi.task.topic;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.TopicResult;

import org.json.JSONObject;

/** @tags 我的话题 */
public final class TopicMyTopicTask extends AbsTask<TopicResult> {

    public TopicMyTopicTask(Activity act, TopicMyTopicRequest request,
                            AbsTask.OnTaskCompleteListener<TopicResult> onTaskCompleteListener) {
        super(act, request, onTaskCompleteListener);
        this.method_type = 0;
        this.needLast = true;
        this.needRestart = true;
    }

    @Override
    protected TopicResult praseJson(JSONObject json) {
        return TopicResult.init(json.optJSONObject("data"));
    }

    @Override
    protected String getApiMethodName() {
        return "/topic/my_topic";
    }

    public final static class TopicMyTopicRequest extends AbsRequest {
        /**
         * Both values must be supplied; this request, unlike TopicListRequest, has no default size
         * of 24.
         */
        public TopicMyTopicRequest(int offs, int siz) {
            offset = offs;
            size = siz;
        }

        public int offset;
        public int size;
    }

}
