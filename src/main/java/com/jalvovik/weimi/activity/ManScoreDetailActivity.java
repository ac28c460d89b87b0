/*
 * Shows one score feed as a header above the comment list from AbsCommentActivity: setHeadView
 * binds the header widgets from the inherited feed and calls initScores, which builds one cell per
 * score. The share button, and for the feed's own author a delete view, both open context menus.
 * onCreateContextMenu builds group 0 (share targets) or group 1 (edit or delete), and
 * onContextItemSelected dispatches on that group. Editing launches ManScoreActivity with request
 * code 10000; onActivityResult then copies back the returned scores, rebuilds the cells and pushes
 * the feed to a running ManScoreListActivity. A successful delete finishes with RESULT_OK and
 * isDeleted set on the launching intent.
 */
package com.jalvovik.weimi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Feed;
import com.jalvovik.weimi.bean.Score;
import com.jalvovik.weimi.task.feed.FeedDeleteTask;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.wxapi.WmWeiboActionListener;

import java.util.HashMap;

public final class ManScoreDetailActivity extends AbsCommentActivity {

	/**
	 * Container that holds one vertical cell per score; initScores clears it and refills it.
	 */
	private ViewGroup content;

	/**
	 * Registered for a context menu in setHeadView, so a click on it opens the share menu.
	 */
	private View btn_share;

	@Override
	protected int getLayout() {
		return R.layout.activity_feed_detail;
	}

	@Override
	protected View getHeadView() {
		return LayoutInflater.from(this).inflate(R.layout.score_detail_list_head, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Same request code used when the edit item launches ManScoreActivity; only the scores
			// are taken from the returned Feed, and the rest of this feed is kept.
			case 10000:
				if (data != null) {
					feed.scores = ((Feed) data.getSerializableExtra("feed")).scores;
					initScores();
					ManScoreListActivity activity = WeimiApplication.getActivity(ManScoreListActivity.class);
					if (activity != null) {
						// The position comes from the intent that opened this screen and is -1 if
						// absent, which score_update ignores.
						activity.score_update(feed, getIntent().getIntExtra("position", -1));
					}
				}
				break;
			}
		}
	}

	protected void initScores() {
		// Clearing first lets this run again after an edit without appending a second set of
		// cells.
		content.removeAllViews();
		View view = null;
		TextView txtScore = null;
		TextView txtName = null;
		int padding = DipUtil.getIntDip(3);
		// One params instance is shared by every cell, and each cell is 50dp wide.
		ViewGroup.LayoutParams cellParams = new ViewGroup.LayoutParams(DipUtil.getIntDip(50), ViewGroup.LayoutParams.WRAP_CONTENT);
		for (Score score : feed.scores) {
			view = new LinearLayout(this);
			((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
			view.setLayoutParams(cellParams);

			txtScore = new TextView(this);
			txtScore.setBackgroundResource(R.drawable.round_white);
			txtScore.setGravity(Gravity.CENTER);
			txtScore.setTextColor(getResources().getColor(R.color.item_red));
			txtScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			TextPaint tp = txtScore.getPaint();
			tp.setFakeBoldText(true);
			try {
				// Scores are strings: "-2" parses negative and shows the fixed marker, "7" shows
				// as is, and a non-numeric value such as "A" throws and the catch shows the raw
				// text.
				if (Integer.valueOf(score.score) < 0) {
					txtScore.setText("负");
				} else {
					txtScore.setText(score.score);
				}
			} catch (Exception e) {
				txtScore.setText(score.score);
			}
			((LinearLayout) view).addView(txtScore);

			txtName = new TextView(this);
			txtName.setGravity(Gravity.CENTER);
			txtName.setSingleLine(true);
			txtName.setTextColor(getResources().getColor(R.color.item_content));
			txtName.setPadding(0, padding, 0, padding);
			txtName.setText(score.name);
			((LinearLayout) view).addView(txtName);

			content.addView(view);
		}
	}

	@Override
	protected void setHeadView() {

		TextView infoTextView = (TextView) headView.findViewById(R.id.score_info);
		btnLike = (TextView) headView.findViewById(R.id.btnLike);
		TextView purview = (TextView) headView.findViewById(R.id.purview);
		content = (ViewGroup) headView.findViewById(R.id.score_content);
		comment_count = (TextView) headView.findViewById(R.id.comment_count);

		btn_share = headView.findViewById(R.id.btn_share);
		// Registration is what lets showContextMenu in the click listener below produce a menu;
		// onCreateContextMenu tells the two views apart by id.
		registerForContextMenu(btn_share);

		comment_count.setText(String.valueOf(feed.commentCount));

		// Needs feed.man and feed.scores to be non-null; the count is the number of scores.
		infoTextView.setText("她对 " + feed.man.name + " 的" + feed.scores.size() + "项打分");
		btnLike.setText(String.valueOf(feed.praise));
		if (feed.praised) {
			btnLike.setSelected(true);
		} else {
			btnLike.setSelected(false);
		}

		// 是否有删除按钮
		if (feed.user.id.equals(SessionUtil.getPreferencesUser().id)) {
			View deleteView = headView.findViewById(R.id.delete);
			deleteView.setVisibility(View.VISIBLE);
			deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.showContextMenu();
				}
			});

			registerForContextMenu(deleteView);
		}
		// Set to a fixed text whatever the feed's purview value is.
		purview.setText("对你可见");

		initScores();

		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.showContextMenu();
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Both menus use item ids 0 and 1, so the group id (0 share, 1 edit or delete) is what
		// onContextItemSelected uses to tell them apart.
		switch (v.getId()) {
		case R.id.btn_share:
			menu.setHeaderTitle("分享到");
			menu.add(0, 0, 0, "微信好友");
			menu.add(0, 1, 0, "微信朋友圈");
			break;
		case R.id.delete:
			menu.setHeaderTitle("请选择");
			menu.add(1, 0, 0, "更新打分");
			menu.add(1, 1, 0, "删除打分");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getGroupId()) {
		case 0:// 分享到
			// The share map is read under the keys title, text, image and url.
			HashMap<String, String> content = feed.getShareDocument(this);
			switch (item.getItemId()) {
			case 0:
				// 微信好友
				Platform weixin = ShareSDK.getPlatform(this, Wechat.NAME);
				Wechat.ShareParams sp = new Wechat.ShareParams();
				sp.title = content.get("title");
				sp.text = content.get("text");
				sp.imagePath = content.get("image");
				// The query suffix differs per channel, here for a direct message and below for
				// moments.
				sp.url = content.get("url") + "?from=weixinmsg";
				sp.shareType = Platform.SHARE_WEBPAGE;
				weixin.setPlatformActionListener(new WmWeiboActionListener());
				weixin.share(sp);
				break;
			case 1:
				// 微信朋友圈
				Platform wechatMoments = ShareSDK.getPlatform(this, WechatMoments.NAME);
				WechatMoments.ShareParams wmsp = new WechatMoments.ShareParams();
				wmsp.title = content.get("title");
				wmsp.text = content.get("text");
				wmsp.imagePath = content.get("image");
				wmsp.url = content.get("url") + "?from=moment";
				wmsp.shareType = Platform.SHARE_WEBPAGE;
				wechatMoments.setPlatformActionListener(new WmWeiboActionListener());
				wechatMoments.share(wmsp);
				break;
			default:
				break;
			}
			break;
		case 1:// 更新或删除打分
			switch (item.getItemId()) {
			case 0:
				Intent intent = new Intent(this, ManScoreActivity.class);
				intent.putExtra("type", (short) 10001);
				intent.putExtra("rated", true);
				intent.putExtra("man_id", feed.man.id);
				// Request code 10000 routes the edited feed back through onActivityResult.
				startActivityForResult(intent, 10000);
				break;
			case 1:
				Dialog dialog = null;
				if (dialog == null) {
					dialog = new AlertDialog.Builder(this).setTitle("确定要删除？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FeedDeleteTask task = new FeedDeleteTask(ManScoreDetailActivity.this, new FeedDeleteTask.FeedDeleteRequest(feed.id), new AbsTask.OnTaskCompleteListener<Boolean>() {
								@Override
								public void onComplete(Boolean result) {
									// This activity's own intent already carries feed and position
									// from the list, so adding isDeleted and returning it lets
									// ManScoreListActivity remove that row.
									if (result) {
										getIntent().putExtra("isDeleted", true);
										setResult(RESULT_OK, getIntent());
										finish();
									} else {
										ToastUtil.showErrorToast("删除失败，请重试");
									}
								}

								@Override
								public void onFailed(String error) {
									ToastUtil.showErrorToast(error);
								}
							});
							task.start();
						}
					}).setNegativeButton("取消", null).create();

					dialog.setCanceledOnTouchOutside(true);
				}
				dialog.show();
				break;
			}
			break;
		}
		// Returns true for every item, so the selection is always consumed here.
		return true;
	}

}
