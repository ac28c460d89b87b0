/*
 * Shows a paged photo grid for the Man passed in the "man" extra, with pull-to-refresh and
 * load-more both going through one reused ManPhotosTask. The right button opens a context menu
 * that starts a camera or album pick through PhotoManager. Results come back via onActivityResult
 * and reach onGetPhoto, which uploads the file with ManBaoliaoCreateTask and puts the new
 * attachments at the front of the grid. Tapping a cell opens ImageActivity with the thumbnail and
 * full picture.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.ManPicAdapter;
import com.jalvovik.weimi.bean.Attachment;
import com.jalvovik.weimi.bean.Feed;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.listener.OnLoadMoreListener;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.manager.PhotoManager;
import com.jalvovik.weimi.result.PhotosResult;
import com.jalvovik.weimi.task.man.ManBaoliaoCreateTask;
import com.jalvovik.weimi.task.man.ManPhotosTask;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.FreshGridView;

import java.io.File;

public final class ManAlbumActivity extends AbsActivity {

	private FreshGridView gridView;
	private ManPicAdapter adapter;
	private Man man;
	private View btn_right;
	/**
	 * Its photo listener is set in initListeners and cleared in onDestroy.
	 */
	private PhotoManager photoManager = PhotoManager.getInstance(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_man_album);
		init();
		initListeners();
	}

	/**
	 * Built on the first startTask call and reused afterwards; only its request's offset changes
	 * between calls.
	 */
	private ManPhotosTask task;

	private void init() {
		gridView = (FreshGridView) findViewById(R.id.album_list);
		
		btn_right = findViewById(R.id.btn_right);
		gridView.showProgress();
		// Registration lets btn_right.showContextMenu in initListeners open the menu built below.
		registerForContextMenu(btn_right);
		gridView.setAdapter(adapter = new ManPicAdapter());
		// man must be read before startTask, which uses man.id when it first builds the task.
		man = (Man) getIntent().getSerializableExtra("man");
		startTask(0);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("添加照片");
		// Item ids 0 and 1 are the cases onContextItemSelected switches on: camera and album.
		menu.add(0, 0, 0, "拍照");
		menu.add(0, 1, 0, "相册");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			photoManager.cameraGet();
			break;
		case 1:
			photoManager.albumGet();
			break;
		}
		return true;
	}
	
	private void startTask(final int offset) {
		if (task == null)
			task = new ManPhotosTask(this, new ManPhotosTask.ManPhotosRequest(man.id), new AbsTask.OnTaskCompleteListener<PhotosResult>() {
				@Override
				public void onComplete(PhotosResult result) {
					// A completed fetch replaces the adapter's whole list, unlike
					// onLoadMoreComplete, which appends.
					adapter.list = result.attachments;
					adapter.notifyDataSetChanged();
					gridView.setHasMore(result.hasMore);
					gridView.refreshComplete();
					gridView.hideProgress();
					// Image loading is unlocked only for the positions currently on screen.
					adapter.unlockloadingImageThread(gridView.getGridView().getFirstVisiblePosition(), gridView.getGridView().getLastVisiblePosition());
				}

				@Override
				public void onLoadMoreComplete(PhotosResult result) {
					adapter.list.addAll(result.attachments);
					adapter.notifyDataSetChanged();
					gridView.setHasMore(result.hasMore);
					gridView.loadMoreComplete();
				}

				@Override
				public void onFailed(String message) {
					// The listener cannot tell which kind of fetch failed, so it ends both the
					// refresh and load-more states and hides the progress view.
					gridView.refreshComplete();
					gridView.loadMoreComplete();
					gridView.hideProgress();
				}
			});
		ManPhotosTask.ManPhotosRequest request = (ManPhotosTask.ManPhotosRequest) task.request;
		request.offset = offset;
		// Offset 0 means a first load or refresh and uses start(); any other offset uses
		// start(true). For example, loading more after 20 photos sends offset 20.
		if (offset == 0)
			task.start();
		else
			task.start(true);
	}
	
	private void startManBaoliaoCreateTask(final File attachment) {
		new ManBaoliaoCreateTask(this, new ManBaoliaoCreateTask.ManBaoliaoCreateRequest(man.id, attachment), new AbsTask.OnTaskCompleteListener<Feed>() {
			@Override
			public void onComplete(Feed feed) {
				ToastUtil.showOkToast("发布成功");
				// New attachments are inserted at index 0, and the grid scrolls to the top so they
				// are visible before loading is unlocked for that range.
				adapter.list.addAll(0, feed.attachments);
				adapter.notifyDataSetChanged();
				gridView.getGridView().setSelection(0);
				adapter.unlockloadingImageThread(gridView.getGridView().getFirstVisiblePosition(), gridView.getGridView().getLastVisiblePosition());
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		photoManager.setOnGetPhotoListener(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored; only RESULT_OK results are passed to
		// PhotoManager.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case PhotoManager.TAKE_PICTURE://拍照获取照片
				photoManager.take_picture_finish(data);
				break;
			case PhotoManager.ALBUM_PICTURE://相册获取照片
				photoManager.album_picture_finish(data);
				break;
			case PhotoManager.CUT_PICTURE://剪切照片
				photoManager.cut_picture_finish(data);
				break;
			}
		}
	}
	
	private void initListeners() {
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.showContextMenu();
			}
		});
		photoManager.setOnGetPhotoListener(new PhotoManager.OnGetPhotoListener() {
			@Override
			public void onGetPhoto(final File savefile) {
				// A null file yields no upload.
				if(savefile != null) startManBaoliaoCreateTask(savefile);
			}
		});
		gridView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The next page starts at the current item count, so 30 loaded photos request
				// offset 30.
				startTask(adapter.list.size());
			}
		});
		gridView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				startTask(0);
			}
		});
		gridView.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Opens the viewer only while the grid itself is clickable.
				if (parent.isClickable()) {
					Intent intent = new Intent(parent.getContext(), ImageActivity.class);
					intent.putExtra("image", adapter.getItem(position).thumbnail);
					intent.putExtra("image_big", adapter.getItem(position).picture);
					startActivity(intent);
				}
			}
		});
	}
}
