/*
 * Builds the account and settings screen. init finds the views and sets the update label and the
 * photo-test badge from stored values. initListeners sends every tappable row to one shared click
 * listener and registers the update-check callback. onStart fills in the saved user's name and
 * avatar. initListeners and its callbacks use txtUpdate and prompt_photo_test, so init must have
 * run before any click or update result arrives.
 */
package com.jalvovik.weimi.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsFragment;
import com.jalvovik.weimi.activity.AboutActivity;
import com.jalvovik.weimi.activity.AppSettingActivity;
import com.jalvovik.weimi.activity.AppWallActivity;
import com.jalvovik.weimi.activity.BindActivity;
import com.jalvovik.weimi.activity.IndexActivity;
import com.jalvovik.weimi.activity.PhotoTest1Activity;
import com.jalvovik.weimi.activity.ShareActivity;
import com.jalvovik.weimi.activity.TopicListActivity;
import com.jalvovik.weimi.activity.UserSettingActivity;
import com.jalvovik.weimi.aidl.AidlBean;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.application.WeimiPreferences;
import com.jalvovik.weimi.bean.TopickBoard;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.service.WeimiServiceConnection;
import com.jalvovik.weimi.task.user.UserLogoutTask;
import com.jalvovik.weimi.util.MyAnimationUtil;
import com.jalvovik.weimi.util.PreferencesUtil;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;

public final class SettingFragment extends AbsFragment {
	private TextView txtName;
	private ImageView avatar;
	/**
	 * Version label. init sets it from the static WeimiPreferences.newVersion, and the update
	 * callback sets it again when a check finds a newer version.
	 */
	private TextView txtUpdate;
	/**
	 * Badge shown until the "photo_test_loaded" preference is true; it is hidden with an animation
	 * when the photo test row is tapped.
	 */
	private View prompt_photo_test;

	@Override
	protected int getViewId() {
		return R.layout.fragment_more;
	}

	@Override
	protected void init() {
		txtUpdate = (TextView) getView().findViewById(R.id.txtUpdate);
		prompt_photo_test = getView().findViewById(R.id.prompt_photo_test);
		txtName = (TextView) getView().findViewById(R.id.txtName);
		avatar = (ImageView) getView().findViewById(R.id.avatar);
		// Only a non-empty newVersion changes the label, e.g. version "1.0" and newVersion "1.2"
		// give "版本更新 (1.0-1.2)"; otherwise the layout's own text stays.
		if (WeimiPreferences.newVersion != null && WeimiPreferences.newVersion.length() > 0)
			txtUpdate.setText("版本更新 (" + WeimiPreferences.version + "-" + WeimiPreferences.newVersion + ")");
		// The default is false, so with no stored key the badge shows; this fragment reads the key
		// but never writes it.
		if (!PreferencesUtil.readBooleanPreferences("photo_test_loaded", false)) {
			prompt_photo_test.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initListeners() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.topLay:
					startActivity(new Intent(getActivity(), UserSettingActivity.class));
					break;
				case R.id.photo_test:
					// Checking visibility first keeps the hide animation from running on a badge
					// that is already hidden.
					if (prompt_photo_test.getVisibility() == View.VISIBLE) {
						MyAnimationUtil.hide(prompt_photo_test);
					}
					startActivity(new Intent(getActivity(), PhotoTest1Activity.class));
					break;
				case R.id.bind:
					startActivity(new Intent(getActivity(), BindActivity.class));
					break;
				case R.id.setting:
					startActivity(new Intent(getActivity(), AppSettingActivity.class));
					break;
				case R.id.recommend:
					startActivity(new Intent(getActivity(), ShareActivity.class));
					break;
				case R.id.about:
					startActivity(new Intent(getActivity(), AboutActivity.class));
					break;
				case R.id.version:
					// Starts an update check; the result arrives in the listener registered at the
					// end of initListeners, not here.
					UmengUpdateAgent.update(getActivity());
					break;
				case R.id.advice:// 软件反馈
					// A board object is built here with a fixed id and name and passed under the
					// same "board" extra key that TopicFragment uses for boards from the server.
					TopickBoard board = new TopickBoard();
					board.id = "5";
					board.name = "软件反馈";
					startActivity(new Intent(getActivity(), TopicListActivity.class).putExtra("board", board));
					break;
				case R.id.appwall:// 应用墙
					Intent i = new Intent(getActivity(), AppWallActivity.class);
					i.putExtra("url", "http://www.appwall.example/androidappwall");
					startActivity(i);
					break;
				case R.id.logout:
					// Only the positive button does anything; the negative button has a null
					// listener, so it just dismisses the dialog.
					new AlertDialog.Builder(getActivity()).setTitle("确认退出当前账户？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Starts the logout task, then clears local state in order: first the
							// user id held by the bound service, then the session, then the open
							// screens.
							new UserLogoutTask(getActivity(), null).start();
							try {
								// The service's bean is read, its user_id blanked and written
								// back; a RemoteException is only printed, so the session is still
								// cleared and the screen still leaves.
								AidlBean bean = WeimiServiceConnection.weimiAIDL.getBean();
								bean.user_id = "";
								WeimiServiceConnection.weimiAIDL.setBean(bean);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							SessionUtil.clearUser();
							// CLEAR_TOP brings IndexActivity to the front; finish and
							// finishActivities then close the host activity and the others.
							startActivity(new Intent(getActivity(), IndexActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
							getActivity().finish();
							WeimiApplication.finishActivities();
						}
					}).setNegativeButton("取消", null).create().show();
					break;
				}
			}
		};
		// Each id wired here must match a case in the switch above; an id with no case is silently
		// ignored.
		getView().findViewById(R.id.topLay).setOnClickListener(onClickListener);
		getView().findViewById(R.id.bind).setOnClickListener(onClickListener);
		getView().findViewById(R.id.photo_test).setOnClickListener(onClickListener);
		getView().findViewById(R.id.setting).setOnClickListener(onClickListener);
		getView().findViewById(R.id.recommend).setOnClickListener(onClickListener);
		getView().findViewById(R.id.about).setOnClickListener(onClickListener);
		getView().findViewById(R.id.version).setOnClickListener(onClickListener);
		getView().findViewById(R.id.advice).setOnClickListener(onClickListener);
		getView().findViewById(R.id.appwall).setOnClickListener(onClickListener);
		getView().findViewById(R.id.logout).setOnClickListener(onClickListener);

		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					// Storing the new version in the shared static field means init shows the same
					// label the next time this view is built.
					WeimiPreferences.newVersion = updateInfo.version;
					txtUpdate.setText("版本更新 (" + WeimiPreferences.version + "-" + WeimiPreferences.newVersion + ")");
					break;
				case 1: // has no update
					ToastUtil.showOkToast("没有更新");
					break;
				case 2: // none wifi
					ToastUtil.showErrorToast("没有wifi连接， 只在wifi下更新");
					break;
				case 3: // time out
					ToastUtil.showErrorToast("超时");
					break;
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Done in onStart rather than init so the name and avatar refresh each time the fragment
		// is shown again; with no saved user the previous text is left.
		User user = SessionUtil.getPreferencesUser();
		if (user != null) {
			txtName.setText(user.name);
			AsyncImageManager.downloadAsync(avatar, user.avatar);
		}
	}

}
