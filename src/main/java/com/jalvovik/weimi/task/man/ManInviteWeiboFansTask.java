/*
 * Sends a batch invitation for a list of weibo users on behalf of a man to
 * /man/batch_invite_weibo_fans. The reply is not parsed: praseJson returns 1 whatever the JSON
 * holds, so the listener only learns that a reply arrived. The constructor sets needToast and a
 * loadingText.
 */
package com.jalvovik.weimi.task.man;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.WeiboUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ManInviteWeiboFansTask extends AbsTask<Integer> {

    public ManInviteWeiboFansTask(Activity activity, ManInviteWeiboFansRequest request,
            OnTaskCompleteListener<Integer> completeListener) {
        super(activity, request, completeListener);
        this.needToast = true;
        this.loadingText = "请求中";
    }

    @Override
    protected String getApiMethodName() {
        return "/man/batch_invite_weibo_fans";
    }

    @Override
    protected Integer praseJson(JSONObject json) {
        return 1;
    }

    public static class ManInviteWeiboFansRequest extends AbsRequest implements Serializable {

        public String man_id;// 明星ID
        public List<WeiboUser> weibos = new ArrayList<WeiboUser>();// 微博用户

        /**
         * The argument replaces the empty list the field starts with, so passing null leaves
         * weibos null.
         */
        public ManInviteWeiboFansRequest(String man_id, List<WeiboUser> weibos) {
            super();
            this.man_id = man_id;
            this.weibos = weibos;
        }

    }

}
