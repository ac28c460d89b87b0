/*
 * Shows a refreshable, paged list of gossip feeds for one chosen category. A header row lets the
 * user pick the category and shows a location hint. init builds the header and adapter, then loads
 * the first page. Refresh, load-more and a category change all go through startTask, which reuses
 * one BaguaTask and rewrites its request's type and offset. The task's callbacks replace or extend
 * adapter.list and show or hide a bind footer depending on hasMore. Detail screens opened from a
 * row report back through onActivityResult, which deletes or replaces the row at the returned
 * index.
 */
package com.jalvovik.weimi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.activity.BindActivity;
import com.jalvovik.weimi.activity.FeedDetailActivity;
import com.jalvovik.weimi.activity.ManScoreDetailActivity;
import com.jalvovik.weimi.adapter.FeedNearAdapter;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.BaguaType;
import com.jalvovik.weimi.bean.Feed;
import com.jalvovik.weimi.listener.OnLoadMoreListener;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.manager.MyLocationManager;
import com.jalvovik.weimi.manager.SoundSpoolManager;
import com.jalvovik.weimi.result.FeedNearResult;
import com.jalvovik.weimi.task.bagua.BaguaTask;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.wxapi.WmWeiboActionListener;

import java.util.ArrayList;
import java.util.HashMap;

public final class BaguaFragment extends AbsFreshListFragment {
	private ArrayList<BaguaType> baguaTypes;
	private TextView txtType;
	private BaguaType type;
	private BaguaTask baguaTask;
	private FeedNearAdapter adapter;
	/**
	 * Footer inviting the user to bind. It is inflated once and reused, and is shown only when a
	 * result says there is no more data.
	 */
	private View foot_bind;

	private View no_gps;
	private View buttonLay;
	/**
	 * Set once the location dialog has been shown, so later gps loads only reveal the no_gps
	 * header row instead of prompting again.
	 */
	private boolean hasPrompt;

	@Override
	protected void init() {
		View head = View.inflate(getActivity(), R.layout.near_list_head, null);
		txtType = (TextView) head.findViewById(android.R.id.text1);
		buttonLay = head.findViewById(R.id.buttonLay);
		no_gps = head.findViewById(R.id.no_gps);
		registerForContextMenu(buttonLay);
		// The header is added before setAdapter and is not selectable. Item positions reported by
		// the list therefore include this header row.
		listView.addHeaderView(head, null, false);
		listView.setAdapter(adapter = new FeedNearAdapter());
		listView.setDivider(null);
		listView.showProgress();
		initListeners();
		baguaTypes = WeimiApplication.baguaTypes;
		// Requires WeimiApplication.baguaTypes to be non-null and non-empty before init runs; the
		// first category is the default.
		type = baguaTypes.get(0);
		startTask(0);
	}

	@Override
	protected void initListeners() {
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				startTask(0);
			}
		});
		listView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The offset is the number of feeds already loaded. For example, with 20 feeds
				// loaded the request starts at offset 20, which startTask treats as a load-more.
				startTask(adapter.list.size());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if (adapter.isNo(position))
					return;
				Feed feed = adapter.getItem(position);
				// Only feeds whose purview is "open" can be opened, and "score" feeds go to their
				// own detail screen. The position sent as "index" comes back in onActivityResult
				// to find the row.
				if (feed != null && feed.feedPurview != null && feed.feedPurview.equals("open")) {
					Intent intent;
					if(feed.type.equals("score")){
						intent = new Intent(v.getContext(), ManScoreDetailActivity.class);
					}else{
						intent = new Intent(v.getContext(), FeedDetailActivity.class);
					}
					intent.putExtra("feed", feed);
					intent.putExtra("index", position);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Started from the host activity with request code 10000, so the result
					// reaches this fragment only when the activity forwards it.
					getActivity().startActivityForResult(intent, 10000);
				} else {
					ToastUtil.showErrorToast("只有她的姐妹闺蜜才能看这条内容哦~");
				}
			}
		});

		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.buttonLay:
					v.showContextMenu();
					break;
				case R.id.no_gps:
					toLocationSetting();
					break;
				}
			}
		};
		buttonLay.setOnClickListener(listener);
		no_gps.setOnClickListener(listener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The index is checked against adapter.list before use. An isDeleted flag removes the row.
		// Otherwise the returned feed replaces the row, after it takes the old feed's man value.
		if (resultCode == Activity.RESULT_OK && data != null
				&& adapter.list != null) {
			int index = data.getIntExtra("index", -1);
			if (index > -1 && index < adapter.list.size()) {
				if (data.getBooleanExtra("isDeleted", false)) {
					adapter.list.remove(index);
					adapter.notifyDataSetChanged();
				} else {
					Feed feed = (Feed) data.getSerializableExtra("feed");
					if (feed != null) {
						Feed oldFeed = adapter.getItem(index);
						feed.man = oldFeed.man;
						adapter.list.set(index, feed);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	private void checkLocation() {
		// Starts location updates first. The dialog and the no_gps row appear only when there is
		// no fix and location is turned off, and the dialog appears at most once.
		MyLocationManager.start(false);
		if (MyLocationManager.getLocation() == null
				&& !MyLocationManager.isLocationOpen()) {
			if (!hasPrompt) {
				Dialog dialog = new AlertDialog.Builder(getActivity())
						.setMessage("需要你在手机设置开启定位服务以看到附近的八卦点评")
						.setPositiveButton("去设置",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										toLocationSetting();
									}
								}).setNegativeButton("取消", null).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				hasPrompt = true;
			}
			setShowNoGps(true);
		} else
			setShowNoGps(false);
	}

	/**
	 * Falls back to the general settings screen if the location settings screen cannot be found; a
	 * failure there is ignored.
	 */
	public void toLocationSetting() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		try {
			getActivity().startActivityForResult(intent, 0xffff);
		} catch (ActivityNotFoundException e) {
			intent.setAction(Settings.ACTION_SETTINGS);
			try {
				getActivity().startActivityForResult(intent, 0xffff);
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Visibility is changed only when it actually differs from the requested state.
	 */
	public void setShowNoGps(boolean isShow) {
		if (isShow) {
			if (no_gps.getVisibility() != View.VISIBLE)
				no_gps.setVisibility(View.VISIBLE);
		} else {
			if (no_gps.getVisibility() == View.VISIBLE)
				no_gps.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Category items use group 0 with their baguaTypes index as the item id, which
		// onContextItemSelected reads back. Share items use group 2 and carry the row position in
		// their intent.
		switch (v.getId()) {
		case R.id.buttonLay:
			// Re-read each time, so the menu and the later lookup by id use the same current list.
			baguaTypes = WeimiApplication.baguaTypes;
			int length = baguaTypes.size();
			for (int i = 0; i < length; i++) {
				menu.add(0, i, 0, baguaTypes.get(i).name);
			}
			break;
		case R.id.btn_share:
			int position = (Integer) v.getTag();
			Intent intent = new Intent();
			intent.putExtra("position", position);
			menu.setHeaderTitle("分享到");
			menu.add(2, 0, 0, "微信好友").setIntent(intent);
			menu.add(2, 1, 0, "微信朋友圈").setIntent(intent);
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group 0 switches the category and reloads from offset 0. Group 2 shares the feed at the
		// stored position as a web page, to WeChat friends (id 0) or to Moments (id 1).
		switch (item.getGroupId()) {
		case 0:
			type = baguaTypes.get(item.getItemId());
			txtType.setText(item.getTitle());
			startTask(0);
			listView.showProgress();
			break;
		case 2:// 分享
			int position = item.getIntent().getIntExtra("position", -1);
			Feed feed = adapter.getItem(position);
			HashMap<String, String> content = feed.getShareDocument(getActivity());
			Platform wechatPlatform = null;
			WechatHelper.ShareParams sp = null;
			switch (item.getItemId()) {
			case 0:// 微信好友
				wechatPlatform = ShareSDK.getPlatform(getActivity(),
						Wechat.NAME);
				sp = new Wechat.ShareParams();
				break;
			case 1:// 微信朋友圈
				wechatPlatform = ShareSDK.getPlatform(getActivity(),
						WechatMoments.NAME);
				sp = new WechatMoments.ShareParams();
				break;
			}
			sp.title = content.get("title");
			sp.text = content.get("text");
			sp.imagePath = content.get("image");
			// A from=weixinmsg query is appended to the feed's share URL.
			sp.url = content.get("url") + "?from=weixinmsg";
			sp.shareType = Platform.SHARE_WEBPAGE;
			wechatPlatform.setPlatformActionListener(new WmWeiboActionListener());
			wechatPlatform.share(sp);
			break;
		}
		return true;
	}

	private void startTask(final int offset) {
		// The task is created on the first call only. Each later call just sets needLocation and
		// rewrites type_id and offset on the shared request before starting.
		if (baguaTask == null)
			baguaTask = new BaguaTask(getActivity(),
					new BaguaTask.BaguaRequest(),
					new AbsTask.OnTaskCompleteListener<FeedNearResult>() {
						@Override
						public void onComplete(FeedNearResult result) {
							// A first-page result replaces the whole list; the sound plays only
							// when refreshComplete returns true.
							adapter.list = result.feeds;
							if (listView.refreshComplete())//响声
								SoundSpoolManager.play();
							listView.hideProgress();
							checkHasMore(result.hasMore);
						}

						@Override
						public void onLoadMoreComplete(FeedNearResult result) {
							// Load-more results are appended to the rows already shown.
							adapter.list.addAll(result.feeds);
							listView.loadMoreComplete();
							checkHasMore(result.hasMore);
						}

						private void checkHasMore(boolean hasMore) {
							adapter.notifyDataSetChanged();
							listView.setHasMore(hasMore);
							if(!hasMore){
								// The footer is added only when the list has no footers, so
								// repeated no-more results don't stack it.
								if(listView.getFooterViewsCount() == 0){
									if(foot_bind == null){
										foot_bind = View.inflate(getActivity(), R.layout.foot_bind, null);
										foot_bind.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												startActivity(new Intent(getActivity(), BindActivity.class));
											}
										});
									}
									listView.addFooterView(foot_bind, null, false);
								}
								
							}else{//true
								if(foot_bind != null){
									// Matches the zero-footer check above: the footer is added
									// when the count is zero and removed only when the list
									// reports exactly two.
									if(listView.getFooterViewsCount() == 2){
										listView.removeFooterView(foot_bind);
									}
								}
							}
						}

						@Override
						public void onFailed(String error) {
							// Every loading indicator is reset, whether the failed call was a
							// refresh or a load-more.
							listView.refreshComplete();
							listView.loadMoreComplete();
							listView.hideProgress();
						}
					});
		// Categories flagged gps check location before loading and set needLocation on the task.
		if(type.gps){//需要定位才加载
			checkLocation();
			baguaTask.needLocation = true;
		}else{
			baguaTask.needLocation = false;
		}
		BaguaTask.BaguaRequest request = (BaguaTask.BaguaRequest) baguaTask.request;
		request.type_id = type.id;
		request.offset = offset;
		// Offset 0 is a fresh load through start(); any other offset is a load-more through
		// start(true).
		if(offset == 0)
			baguaTask.start();
		else
			baguaTask.start(true);
	}
}
