/*
 * Finishes an OAuth-based sign-up by collecting an email and password and sending them with the
 * type, token, oauth_id and uname extras from the launching intent. On submit, the email must
 * match a pattern and the password must have at least four characters; otherwise an error toast is
 * shown. Valid input starts UserOauthRegisterTask, and its result's id is passed as "uid" to
 * RegInviteActivity, along with any incoming "user" extra. While the user types, a text watcher
 * completes the email domain from the emails string array.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.task.user.oauth.UserOauthRegisterTask;
import com.jalvovik.weimi.util.ToastUtil;

/**
 * 注册绑定邮箱
 * 
 */
public final class RegAccountActivity extends AbsActivity {

	private View btnSubmit;
	private EditText emailEditText;
	private EditText passwordEditText;
	private Bundle bundle;
	private String[] emails;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reg_account);
		init();
		initListeners();
	}

	protected void init() {
		emailEditText = (EditText) findViewById(R.id.email);
		passwordEditText = (EditText) findViewById(R.id.password);
		btnSubmit = findViewById(R.id.btn_right);
		// The submit handler later reads type, token, oauth_id and uname from these extras.
		bundle = getIntent().getExtras();
		// Candidate domains for completion, tried in array order; the first one with a matching
		// prefix wins.
		emails = getResources().getStringArray(R.array.emails);
	}

	protected void initListeners() {

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String email = emailEditText.getText().toString();
				String pass = passwordEditText.getText().toString();
				if (!email.matches("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+")) {
					ToastUtil.showErrorToast("邮箱地址错误");
					// This does not select anything now; the whole text is selected the next time
					// the field gains focus, so the user can retype it quickly.
					emailEditText.setSelectAllOnFocus(true);
				} else if (pass.length() < 4) {
					ToastUtil.showErrorToast("密码至少4位");
					passwordEditText.setSelectAllOnFocus(true);
				} else {
					final UserOauthRegisterTask userOauthRegisterTask = new UserOauthRegisterTask(RegAccountActivity.this, new UserOauthRegisterTask.UserOauthRegisterRequest(bundle.getString("type"),
							bundle.getString("token"), bundle.getString("oauth_id"), bundle.getString("uname"), email, pass), new AbsTask.OnTaskCompleteListener<User>() {

						@Override
						public void onComplete(User result) {
							Intent intent = new Intent(RegAccountActivity.this, RegInviteActivity.class);

							intent.putExtra("uid", result.id);
							// Passes the earlier user along so RegAvatarActivity can show the
							// avatar uploaded previously.
							if (getIntent().hasExtra("user")) {
								intent.putExtra("user", getIntent().getSerializableExtra("user"));
							}
							startActivity(intent);
						}
					});
					userOauthRegisterTask.start();
				}
			}
		});

		emailEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only pure insertions trigger completion, so deleting characters never re-adds a
				// domain. The setText below fires this callback again with before equal to the old
				// length, so that nested call is skipped too.
				if (before == 0) {
					int length = s.length();
					String temp;
					// The labelled do-while(false) only gives break a target, so the loop stops
					// after the first matching domain.
					outterFor: do {
						// The '@' must be third from the end, with at least one character before
						// it. For example, "joe@ab" has length 6 and '@' at index 3, so temp is
						// "ab"; the first entry starting with "ab" replaces those two characters,
						// giving "joe@" plus that entry.
						if (length > 3 && s.charAt(length - 3) == '@') {
							temp = s.subSequence(length - 2, length).toString();
							for (String email : emails) {
								if (email.startsWith(temp)) {
									temp = s.subSequence(0, length - 2).toString() + email;
									emailEditText.setText(temp);
									// Moves the cursor to the end so typing continues after the
									// completed domain.
									emailEditText.setSelection(temp.length());
									break outterFor;
								}
							}
						}
					} while (false);
				}
			}

		});
	}
}
