/*
 * Checks an email address and password and logs in with UserEmailLoginTask. The top-right button
 * and the submit button share one listener that does the checks and starts the task. On success
 * the user is saved to the session, earlier activities are closed, the tab host opens and this
 * screen finishes. 500 ms after creation the activity sets hasFinishAnimation and clicks the
 * top-right button itself, which runs the same checks and login without a tap.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.task.user.UserEmailLoginTask;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;

public final class EmailLoginActivity extends AbsActivity {

    private EditText emailEditText;
    private EditText passwordEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        init();
        initListeners();

        findViewById(R.id.btn_right).postDelayed(new Runnable() {
            @Override
            public void run() {
                hasFinishAnimation = true;
                findViewById(R.id.btn_right).performClick();
            }
        }, 500L);
    }

    protected void init() {
        emailEditText = (EditText) findViewById(R.id.email);
        passwordEditText = (EditText) findViewById(R.id.password);
    }

    protected void initListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();
                if (!email.matches("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+")) {
                    ToastUtil.showToast("邮箱地址错误", Toast.LENGTH_SHORT, ToastUtil.TOAST_TYPE_ERROR);
                    // Marking the field select-all-on-focus means the whole bad value is selected
                    // when the field next gains focus, ready to be retyped.
                    emailEditText.setSelectAllOnFocus(true);
                } else if (password.length() < 4) {
                    ToastUtil.showToast("密码错误", Toast.LENGTH_SHORT, ToastUtil.TOAST_TYPE_ERROR);
                    passwordEditText.setSelectAllOnFocus(true);
                } else {
                    UserEmailLoginTask task = new UserEmailLoginTask(EmailLoginActivity.this, new UserEmailLoginTask.UserEmailLoginRequest(email, password),
                            new AbsTask.OnTaskCompleteListener<User>() {
                                @Override
                                public void onComplete(User user) {
                                    SessionUtil.writePreferencesUser(user);
                                    // 关闭之前的activity的实例
                                    WeimiApplication.finishActivities();
                                    Intent intent = new Intent(EmailLoginActivity.this, TabHostActivity.class);
                                    // CLEAR_TOP clears any activities above an existing tab host
                                    // instance in the task, so it ends up on top.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    task.start();
                }
            }
        };
        findViewById(R.id.btn_right).setOnClickListener(listener);
        findViewById(R.id.submit).setOnClickListener(listener);
    }
}
