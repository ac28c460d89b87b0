/*
 * Sends a man_id and a tag to /man/add/tag through the AbsTask base class, then turns the reply
 * into a list of Tag objects for the listener. The nested request only carries the two values. The
 * constructor sets the base-class needToast flag and a loadingText.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Tag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ManAddTagTask extends AbsTask<ArrayList<Tag>> {

    public ManAddTagTask(Activity activity, ManAddTagRequest request, OnTaskCompleteListener<ArrayList<Tag>> listener) {
        super(activity, request, listener);
        this.needToast = true;
        this.loadingText = "提交中";
    }

    @Override
    protected String getApiMethodName() {
        return "/man/add/tag";
    }

    @Override
    protected ArrayList<Tag> praseJson(JSONObject json) {
        // Only error code 10000 yields a list. Any other code returns null, and so does a reply
        // without an error key, which optInt reads as 0.
        switch (json.optInt("error")) {
            // 成功状态
            case 10000: {
                JSONArray data = json.optJSONArray("data");
                ArrayList<Tag> tags = new ArrayList<Tag>();
                // Tags keep the array's order, so a data array of two objects gives a two-element
                // list.
                for (int i = 0, size = data.length(); i < size; i++) {
                    tags.add(Tag.init(data.optJSONObject(i)));
                }
                
                return tags;
            }
            
        }
        return null;
    }

    public static final class ManAddTagRequest extends AbsRequest {

        public String man_id;
        public String tag;

        public ManAddTagRequest(String man_id, String tag) {
            this.man_id = man_id;
            this.tag = tag;
        }

    }

}
