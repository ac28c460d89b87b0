/*
 * Shows and edits the settings of a chat group whose object arrives in the launching intent's
 * "imGroup" extra. onCreate binds the views, attaches one shared click listener, then starts a
 * fetch whose result replaces the group and fills the name, creator, push checkbox and member
 * grid. Clicks start server tasks to leave the group, switch push on or off, or rename it, or open
 * a friend picker whose result (request code 10000) updates the member list. finish hands the
 * current group, or null after leaving, back to the caller.
 */
package com.jalvovik.weimi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Selection;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask.OnTaskCompleteListener;
import com.jalvovik.weimi.bean.ImGroup;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.listener.AsyncImageListener;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.task.imgroup.ImgroupExitTask;
import com.jalvovik.weimi.task.imgroup.ImgroupExitTask.ImGroupExitRequest;
import com.jalvovik.weimi.task.imgroup.ImgroupGetTask;
import com.jalvovik.weimi.task.imgroup.ImgroupGetTask.ImgroupGetRequest;
import com.jalvovik.weimi.task.imgroup.ImgroupUpdateGroupNameTask;
import com.jalvovik.weimi.task.imgroup.ImgroupUpdateGroupNameTask.ImgroupUpdateGroupNameRequest;
import com.jalvovik.weimi.task.imgroup.ImgroupUpdatePushStatusTask;
import com.jalvovik.weimi.task.imgroup.ImgroupUpdatePushStatusTask.ImgroupUpdatePushStatusRequest;
import com.jalvovik.weimi.util.CanvasUtil;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.AutoWrapLayout;

public final class ChatGroupSettingActivity extends AbsActivity {

	private View btn_name;
	/**
	 * Shared state for every click branch and callback: the fetch replaces it whole, the rename,
	 * push and picker results patch single fields, and leaving sets it to null so finish returns
	 * null.
	 */
	private ImGroup imGroup;

	private TextView txtName;
	private TextView txtCreator;
	private CheckBox notification;
	private AutoWrapLayout members;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_setting);
		init();
		initListeners();
		// Must run after init, because the request reads imGroup.id from the intent extra; until
		// it completes, the views keep their layout defaults.
		startImgroupGetTask();
	}

	private void init() {
		members = (AutoWrapLayout) findViewById(R.id.members);
		btn_name = findViewById(R.id.btn_name);
		txtName = (TextView) findViewById(R.id.txtName);
		txtCreator = (TextView) findViewById(R.id.txtCreator);
		notification = (CheckBox) findViewById(R.id.notification);
		imGroup = (ImGroup) getIntent().getSerializableExtra("imGroup");
	}

	private void initGroup() {
		initMembers();
		txtName.setText(imGroup.name);
		if (imGroup.creator != null)
			txtCreator.setText(imGroup.creator.name);
		notification.setChecked(imGroup.push_status);
	}

	private void initMembers() {
		// initMembers runs again after the friend picker returns, so old cells and the add button
		// are cleared first to avoid duplicates.
		members.removeAllViews();
		final int width = DipUtil.getIntDip(50);
		// Corner radius is a fifth of the avatar side; for example, if 50dp is 100 px, the radius
		// is 20 px.
		final int round = width / 5;
		final int smallSpace = DipUtil.getIntDip(3);
		// With no users, only the add button is placed in the grid.
		if (imGroup.users.size() > 0) {
			// Both parameter objects are shared by every cell: each cell is 60dp wide, wider than
			// its 50dp square avatar, leaving room for the name.
			ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(DipUtil.getIntDip(60), LayoutParams.WRAP_CONTENT);
			ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(width, width);
			for (User user : imGroup.users) {
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setGravity(Gravity.CENTER);
				linearLayout.setLayoutParams(params1);
				final ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(params2);
				linearLayout.addView(imageView);
				TextView txtName = new TextView(this);
				txtName.setGravity(Gravity.CENTER);
				txtName.setSingleLine(true);
				txtName.setTextColor(getResources().getColor(R.color.white));
				// Bottom padding is double the top: 3dp above the name and 6dp below it.
				txtName.setPadding(0, smallSpace, 0, smallSpace << 1);
				txtName.setText(user.name);
				txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				linearLayout.addView(txtName);
				members.addView(linearLayout);
				// The avatar loads asynchronously; the bitmap is scaled to width by width before
				// rounding, so the corner radius fits the view whatever size was downloaded.
				AsyncImageManager.downloadAsync(imageView, user.avatar, width, width, new AsyncImageListener() {
					@Override
					public void onLoadFinish(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(CanvasUtil.getRoundedCornerBitmap(Bitmap.createScaledBitmap(bitmap, width, width, true), round));
					}

					@Override
					public void onLoadBegin() {
					}
				});
			}
		}
		// Added after all members so it ends the grid; its id R.id.btn_add sends its clicks to the
		// picker branch of onClickListener.
		ImageView btn_add = new ImageView(this);
		btn_add.setLayoutParams(new ViewGroup.LayoutParams(DipUtil.getIntDip(60), width));
		btn_add.setId(R.id.btn_add);
		btn_add.setOnClickListener(onClickListener);
		btn_add.setImageResource(R.drawable.no_baoliao_icon);
		members.addView(btn_add);
	}

	private void initListeners() {
		btn_name.setOnClickListener(onClickListener);
		findViewById(R.id.btn_quit).setOnClickListener(onClickListener);
		notification.setOnClickListener(onClickListener);
	}

	/**
	 * One listener for all clickable views, chosen by view id; the dialog and editText fields live
	 * here so the rename dialog is built on the first click and reused after that.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		private Dialog dialog;
		private EditText editText;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_quit:
				new ImgroupExitTask(ChatGroupSettingActivity.this, new ImGroupExitRequest(imGroup.id), new OnTaskCompleteListener<Boolean>() {
					@Override
					public void onComplete(Boolean result) {
						// Clearing the group makes finish return a null "imGroup" extra to the
						// caller.
						imGroup = null;
						finish();
					}
				}).start();
				break;
			case R.id.notification:
				// The checkbox has already toggled when onClick runs, so this is the requested
				// state; every callback then sets the box from imGroup.push_status, which is the
				// server value on success and the old value on cancel or failure.
				boolean isChecked = notification.isChecked();
				new ImgroupUpdatePushStatusTask(ChatGroupSettingActivity.this, new ImgroupUpdatePushStatusRequest(imGroup.id, isChecked ? "on" : "off"),
						new OnTaskCompleteListener<ImGroup>() {
							@Override
							public void onComplete(ImGroup result) {
								ToastUtil.showOkToast("修改成功");
								imGroup.push_status = result.push_status;
								notification.setChecked(imGroup.push_status);
							}

							@Override
							public void onCancel() {
								notification.setChecked(imGroup.push_status);
							};

							@Override
							public void onFailed(String error) {
								notification.setChecked(imGroup.push_status);
							};
						}).start();
				break;
			case R.id.btn_add:
				Intent intent = new Intent(ChatGroupSettingActivity.this, FriendsSelectActivity.class);
				intent.putExtra("imGroup", imGroup);
				// Request code 10000 must match the case in onActivityResult.
				startActivityForResult(intent, 10000);
				break;
			case R.id.btn_name:
				if (dialog == null) {
					int m = DipUtil.getIntDip(5);
					editText = new EditText(ChatGroupSettingActivity.this);
					editText.setBackgroundResource(R.drawable.edit_bg);
					editText.setPadding(m, 0, m, 0);
					editText.setSingleLine();
					MarginLayoutParams layoutParams = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(m, m, m, m);
					editText.setLayoutParams(layoutParams);
					dialog = new AlertDialog.Builder(ChatGroupSettingActivity.this).setTitle("请输入群聊名称").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
							String name = editText.getText().toString().trim();
							// A name that is blank after trimming gives an error toast; a name
							// equal to the current one sends no request and the dialog simply
							// closes.
							if (name.length() > 0) {
								if (!name.equals(imGroup.name))
									new ImgroupUpdateGroupNameTask(ChatGroupSettingActivity.this, new ImgroupUpdateGroupNameRequest(imGroup.id, name),
											new OnTaskCompleteListener<ImGroup>() {
												@Override
												public void onComplete(ImGroup result) {
													ToastUtil.showOkToast("修改成功");
													// Only the name and the two timestamps are copied
													// from the result; the members and other local
													// fields stay as they were.
													imGroup.name = result.name;
													imGroup.updated_at = result.updated_at;
													imGroup.latest_timestamp = result.latest_timestamp;
													editText.setText(null);
													txtName.setText(imGroup.name);
												}
											}).start();
							} else
								ToastUtil.showErrorToast("不能为空哦!");
						}
					}).setView(editText).setNegativeButton("取消", null).create();
					// Cancel and outside touches skip the positive handler, so the keyboard is
					// also hidden here on every dismiss.
					dialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
						}
					});
					dialog.setCanceledOnTouchOutside(true);
				}
				// Refilled with the current name on each opening, so text left from a cancelled
				// edit is discarded.
				editText.setText(imGroup.name);
				// Puts the caret after the last character of the prefilled name.
				Selection.setSelection(editText.getText(), editText.length());
				dialog.show();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Asked only after show, once the edit text is attached to the dialog window.
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10000:
				if (data != null) {
					ImGroup temp = (ImGroup) data.getSerializableExtra("imGroup");
					// Only a result for the same group id is applied; it replaces membership and
					// timestamps, then the grid is rebuilt.
					if (temp != null && temp.id.equals(imGroup.id)) {
						imGroup.uids = temp.uids;
						imGroup.users = temp.users;
						imGroup.latest_timestamp = temp.latest_timestamp;
						imGroup.updated_at = temp.updated_at;
						initMembers();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private void startImgroupGetTask() {
		ImgroupGetTask task = new ImgroupGetTask(ChatGroupSettingActivity.this, new ImgroupGetRequest(imGroup.id), new OnTaskCompleteListener<ImGroup>() {
			@Override
			public void onComplete(ImGroup result) {
				// The whole object is replaced, so the intent's copy only supplied the id for this
				// request.
				imGroup = result;
				initGroup();
			}
		});
		task.needToast = true;
		task.start();
	}

	@Override
	public void finish() {
		// The result is set before super.finish so it is delivered, including on the close that
		// follows leaving the group.
		setResult(RESULT_OK, new Intent().putExtra("imGroup", imGroup));
		super.finish();
	}

}
