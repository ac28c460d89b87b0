/*
 * Performs a quick login with an oauth token through /user/oauth_login_without_emailpass and
 * returns the logged-in User. Building the request reads the channel from the application's
 * manifest meta-data. Its getBody adds the igexinid value from WeimiApplication to the parameters
 * the superclass produces. praseJson returns a User only when error is 10000, otherwise null.
 */
package com.jalvovik.weimi.task.user.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.User;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 进行快速登录
 * <p/>
 */
public final class UserOauthLoginNoEmailTask extends AbsTask<User> {

    /**
     * mac_algorithm, mac_key and token_type are not set by the constructor; the caller assigns
     * them if needed.
     */
    public static final class UserOauthLoginNoEmailRequest extends AbsRequest {
        public String type;
        public String token;
        public String uid;
        public String mac_algorithm;
        public String mac_key;
        public String token_type;
        public String channel;

        public UserOauthLoginNoEmailRequest(String type, String token, String uid) {
            this.type = type;
            this.token = token;
            this.uid = uid;
            // The application instance is used, not the task's Activity, because the request is
            // built before any task exists.
            Context context = WeimiApplication.getInstance();
            // 从Manifest里面读取友盟渠道号
            ApplicationInfo applicationInfo = null;
            try {
                // Asks for GET_META_DATA so that applicationInfo.metaData is filled. If the
                // package lookup fails, the stack trace is printed and channel stays null.
                applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (applicationInfo != null) {
                Bundle metaData = applicationInfo.metaData;
                // Reads the UMENG_CHANNEL entry declared in the manifest; it is null if that key
                // is absent.
                channel = metaData.getString("UMENG_CHANNEL");
            }
        }

        @Override
        public List<NameValuePair> getBody(Context context) {
            // Takes the superclass body first, then appends igexinid, so the extra parameter is
            // sent alongside the usual ones.
            List<NameValuePair> body = super.getBody(context);
            body.add(new BasicNameValuePair("igexinid", WeimiApplication.getIgexinId()));
            return body;
        }
    }

    public UserOauthLoginNoEmailTask(Activity context, UserOauthLoginNoEmailRequest method_data, OnTaskCompleteListener<User> completeListener) {
        super(context, method_data, completeListener);
        needToast = true;
        loadingText = "登录中";
    }

    @Override
    protected User praseJson(JSONObject json) {
        User user = null;

        // Only error 10000 yields a User, built from data; every other code, or a missing field
        // (optInt gives 0), returns null.
        switch (json.optInt("error")) {
            case 10000:
                JSONObject object = json.optJSONObject("data");
                user = User.init(object);
                break;
            default:
                break;
        }

        return user;
    }

    @Override
    protected String getApiMethodName() {
        return "/user/oauth_login_without_emailpass";
    }

}
