/*
 * Shows a paged list of nearby users and a dialog where the signed-in user edits their own
 * profile. The list is fed by a single reused WitchMirrorNearbyTask: offset 0 replaces the
 * adapter's list, and a larger offset appends to it. The dialog is built the first time the right
 * button is tapped. It then lets the user open the name and sign editors, pick a new avatar
 * through PhotoManager, or toggle invisibility. Each successful server update is stored back into
 * the session and copied into the field user, which the dialog reads whenever it is shown.
 */
package com.jalvovik.weimi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.UserNearAdapter;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.listener.OnLoadMoreListener;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.manager.PhotoManager;
import com.jalvovik.weimi.result.UsersResult;
import com.jalvovik.weimi.task.user.UserAvatarUploadTask;
import com.jalvovik.weimi.task.user.update.UserUpdateInvisiableTask;
import com.jalvovik.weimi.task.witch_mirror.WitchMirrorNearbyTask;
import com.jalvovik.weimi.util.PreferencesUtil;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.FreshListView;

import java.io.File;

public final class UserNearActivity extends AbsActivity {

	private FreshListView listView;
	private UserNearAdapter adapter;

	private Dialog dialog;
	private TextView txtName;
	private TextView txtSign;
	private ImageView imageView;

	private CheckBox checkBox;
	private User user;

	private WitchMirrorNearbyTask task;

	private PhotoManager photoManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_near);
		init();

		initListeners();
		// Loads the first page as soon as the views and listeners exist.
		startNearbyTask(0);
	}

	private void init() {
		listView = (FreshListView) findViewById(R.id.list);
		listView.setAdapter(adapter = new UserNearAdapter());
		// May be null; the dialog then shows its views without filling them from a user.
		user = SessionUtil.getPreferencesUser();

		// The flag is only ever written to true here and is not read anywhere else in this class.
		if (!PreferencesUtil.readBooleanPreferences("user_near_loaded",
				false)) {
			PreferencesUtil
					.writeBooleanPreferences("user_near_loaded", true);
		}
	}

	private void initListeners() {
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog and its listeners are built once and then reused, but its contents
				// are refreshed on every show from the current user.
				if (dialog == null) {
					initDialog();
					initDialogListeners();
				}
				if (user != null)
					initUserInfo();
				dialog.show();
			}
		});

		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				startNearbyTask(0);
			}
		});
		listView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The offset is the number of rows already loaded; with 20 users shown, the next
				// page is requested from offset 20. The call is skipped while the list is null,
				// which is the case until a first load has succeeded.
				if (adapter.list != null)
					startNearbyTask(adapter.list.size());
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				User user = adapter.getItem(position);
				Intent it = new Intent(UserNearActivity.this,
						UserDetailActivity.class);
				// The whole User is passed as the "user" extra, so UserDetailActivity gets it
				// without another request.
				it.putExtra("user", user);
				startActivity(it);
			}
		});
	}

	/**
	 * Needs initDialog to have run, because the dialog's views are null before that. Setting the
	 * checkbox here fires its change listener, but the listener ignores the change because the new
	 * value equals user.is_invisible.
	 */
	private void initUserInfo() {
		txtName.setText(user.name);
		txtSign.setText(user.sign);

		checkBox.setChecked(user.is_invisible);

		AsyncImageManager.downloadAsync(imageView, user.avatar);
	}

	private void initDialog() {
		dialog = new Dialog(this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.user_near_dialog);

		txtName = (TextView) dialog.findViewById(R.id.txtName);
		txtSign = (TextView) dialog.findViewById(R.id.txtSign);
		imageView = (ImageView) dialog.findViewById(R.id.imageView);
		checkBox = (CheckBox) dialog.findViewById(android.R.id.checkbox);

		// photoManager is created only here, so it stays null until the dialog is first opened;
		// onDestroy checks for this.
		photoManager = PhotoManager.getInstance(this);
		photoManager.isNeedCut = true;
	}

	private void initDialogListeners() {
		View imageLay = dialog.findViewById(R.id.imageLay);
		// The context menu is registered here; a tap on the avatar area opens it through
		// showContextMenu below.
		registerForContextMenu(imageLay);

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.nameLay:
					// The name and sign editors share request code 10000; both return the updated
					// user in the "user" extra, which onActivityResult reads.
					startActivityForResult(new Intent(UserNearActivity.this,
							UserNameSettingActivity.class), 10000);
					break;
				case R.id.imageLay:
					v.showContextMenu();
					break;
				case R.id.signLay:
					startActivityForResult(new Intent(UserNearActivity.this,
							UserSignSettingActivity.class), 10000);
					break;
				}
			}
		};
		imageLay.setOnClickListener(onClickListener);
		dialog.findViewById(R.id.nameLay).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.signLay).setOnClickListener(onClickListener);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only a change away from the stored state acts, so when code resets the box to
				// user.is_invisible nothing further happens. Turning invisibility on asks for
				// confirmation first; turning it off sends the update at once.
				if (isChecked != user.is_invisible) {
					if (isChecked) {
						Dialog dialog = new AlertDialog.Builder(
								UserNearActivity.this)
								.setTitle("隐身后就对附近的姐妹们不可见了，确认要隐身吗？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												startUserUpdateInvisiableTask(true);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Puts the box back; the listener then sees false,
												// which equals the stored state, so no request is
												// sent.
												checkBox.setChecked(false);
											}
										}).create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Dismissed without confirming, so the box goes back to unchecked.
								checkBox.setChecked(false);
							}
						});
						dialog.show();
					} else
						startUserUpdateInvisiableTask(isChecked);
				}
			}
		});

		photoManager.setOnGetPhotoListener(new PhotoManager.OnGetPhotoListener() {

			@Override
			public void onGetPhoto(File file) {
				// The upload result replaces the avatar shown, the stored session user and the
				// field user, so the next initUserInfo shows the new avatar.
				new UserAvatarUploadTask(UserNearActivity.this,
						new UserAvatarUploadTask.UserAvatarUploadRequest(file),
						new AbsTask.OnTaskCompleteListener<User>() {

							@Override
							public void onComplete(User result) {
								AsyncImageManager.downloadAsync(imageView,
										result.avatar);
								SessionUtil.writePreferencesUser(result);
								user = result;
							}
						}).start();
			}
		});
	}

	/**
	 * Sends "on" or "off". On success the server's user becomes the new state; on failure the box
	 * is reset to the old stored value, and in both cases the change listener treats the reset as
	 * a no-op.
	 */
	private void startUserUpdateInvisiableTask(boolean isChecked) {
		new UserUpdateInvisiableTask(this,
				new UserUpdateInvisiableTask.UserUpdateInvisiableRequest(isChecked ? "on" : "off"),
				new AbsTask.OnTaskCompleteListener<User>() {

					@Override
					public void onComplete(User result) {
						ToastUtil.showOkToast("修改成功");

						user = result;
						SessionUtil.writePreferencesUser(user);
						checkBox.setChecked(user.is_invisible);
					}

					@Override
					public void onFailed(String error) {
						checkBox.setChecked(user.is_invisible);
					}
				}).start();
	}

	@Override
	protected void onDestroy() {
		// Detaches this activity's photo callback so it is not invoked once the activity is gone.
		if (photoManager != null)
			photoManager.setOnGetPhotoListener(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			// name or sign edited from the dialog
			case 10000:
				User user = (User) data.getSerializableExtra("user");
				if (user != null) {
					this.user = user;
					// If the dialog has not been built yet, the new user is simply kept and shown
					// when it is first opened.
					if (dialog != null)
						initUserInfo();
				}
				break;
			case PhotoManager.TAKE_PICTURE:
				// The three photo codes are passed to PhotoManager, which takes the picture, album
				// or crop step further and reports the final file through onGetPhoto.
				photoManager.take_picture_finish(data);
				break;
			case PhotoManager.ALBUM_PICTURE:
				photoManager.album_picture_finish(data);
				break;
			case PhotoManager.CUT_PICTURE:
				photoManager.cut_picture_finish(data);
				break;
			}
	}

	private void startNearbyTask(int offset) {
		// One task is built and then reused; each call only changes the offset on its request
		// before starting it again.
		if (task == null) {
			task = new WitchMirrorNearbyTask(this, new WitchMirrorNearbyTask.WitchMirrorNearRequest(),
					new AbsTask.OnTaskCompleteListener<UsersResult>() {

						@Override
						public void onComplete(UsersResult result) {
							adapter.list = result.users;
							adapter.notifyDataSetChanged();
							listView.refreshComplete();
							listView.setHasMore(result.hasMore);
						}

						@Override
						public void onLoadMoreComplete(UsersResult result) {
							adapter.list.addAll(result.users);
							adapter.notifyDataSetChanged();
							listView.loadMoreComplete();
							listView.setHasMore(result.hasMore);
						}

						@Override
						public void onFailed(String error) {
							// The failure callback does not know whether a refresh or a load-more
							// was running, so it ends both indicators.
							listView.refreshComplete();
							listView.loadMoreComplete();
						}
					});
		}

		WitchMirrorNearbyTask.WitchMirrorNearRequest request = (WitchMirrorNearbyTask.WitchMirrorNearRequest) task.request;
		request.offset = offset;
		// Offset 0 uses start() and any other offset uses start(true); onComplete replaces the
		// list while onLoadMoreComplete appends to it.
		if (offset == 0)
			task.start();
		else
			task.start(true);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		switch (v.getId()) {
		case R.id.imageLay:
			menu.setHeaderTitle("请选择");
			// The menu is opened from a view inside the dialog's window, not the activity's, so
			// each item carries a click listener that sends the choice to onContextItemSelected.
			menu.add(0, 0, 0, "拍照").setOnMenuItemClickListener(
					menuItemClickListener);
			menu.add(0, 1, 0, "相册").setOnMenuItemClickListener(
					menuItemClickListener);
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids 0 and 1 match the camera and album entries added in onCreateContextMenu. The
		// method returns true for any item, so the selection is always treated as handled.
		switch (item.getGroupId()) {
		case 0:
			switch (item.getItemId()) {
			case 0:
				photoManager.cameraGet();
				break;
			case 1:
				photoManager.albumGet();
				break;
			}
			break;
		}
		return true;
	}

	private MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			return onContextItemSelected(item);
		}
	};
}
