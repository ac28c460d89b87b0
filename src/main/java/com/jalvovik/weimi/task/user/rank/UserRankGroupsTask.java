/*
 * Loads the rank group list from "/user/rank_groups" without a request object and sets the
 * inherited needLast flag. The reply's data.values array is converted entry by entry into
 * RankGroup objects.
 */
package com.jalvovik.weimi.task.user.rank;

import android.content.Context;

import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.RankGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserRankGroupsTask extends AbsTask<ArrayList<RankGroup>> {

    public UserRankGroupsTask(Context context, AbsTask.OnTaskCompleteListener<ArrayList<RankGroup>> onTaskCompleteListener) {
        super(context, null, onTaskCompleteListener);
        needLast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "/user/rank_groups";
    }

    @Override
    protected ArrayList<RankGroup> praseJson(JSONObject json) {
        JSONArray data = json.optJSONObject("data").optJSONArray("values");
        ArrayList<RankGroup> result = new ArrayList<RankGroup>();
        int size = data.length();
        // Walks the array by index, so the list keeps the server's order. A three-entry "values"
        // array yields three RankGroup objects, each built from optJSONObject(i), which is null
        // for an entry that is not an object.
        for (int i = 0; i < size; i++) {
            result.add(RankGroup.init(data.optJSONObject(i)));
        }
        return result;
    }
}
