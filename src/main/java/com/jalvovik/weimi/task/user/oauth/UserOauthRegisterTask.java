/*
 * Registers a new account tied to an oauth login through /user/oauth_register and returns the
 * created User. The request carries the oauth type, token and oauth_id together with uname,
 * account and password. Its getBody appends igexinid from WeimiApplication to the superclass
 * parameters. The constructor turns on needToast and sets the loading text "注册中".
 */
package com.jalvovik.weimi.task.user.oauth;

import android.app.Activity;
import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.User;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 进行注册
 * <p/>
 */
public final class UserOauthRegisterTask extends AbsTask<User> {

    public static final class UserOauthRegisterRequest extends AbsRequest {

        public String type;
        public String token;
        public String oauth_id;
        public String uname;
        public String account;
        public String password;

        /**
         * All six values are stored as given. The constructor does no checking, so null or empty
         * strings pass straight into the request.
         */
        public UserOauthRegisterRequest(String type, String token, String oauth_id, String uname, String account, String password) {
            this.type = type;
            this.token = token;
            this.oauth_id = oauth_id;
            this.uname = uname;
            this.account = account;
            this.password = password;
        }

        @Override
        public List<NameValuePair> getBody(Context context) {
            // super.getBody runs first; igexinid is appended last to whatever list it returns.
            List<NameValuePair> body = super.getBody(context);
            body.add(new BasicNameValuePair("igexinid", WeimiApplication.getIgexinId()));
            return body;
        }
    }

    public UserOauthRegisterTask(Activity context, UserOauthRegisterRequest method_data, OnTaskCompleteListener<User> completeListener) {
        super(context, method_data, completeListener);
        needToast = true;
        loadingText = "注册中";
    }

    @Override
    protected User praseJson(JSONObject json) {
        User user = null;
        // No error code is checked: data is handed to User.init whatever the reply's error value.
        JSONObject object = json.optJSONObject("data");
        user = User.init(object);
        return user;
    }

    @Override
    protected String getApiMethodName() {
        return "/user/oauth_register";
    }

}
