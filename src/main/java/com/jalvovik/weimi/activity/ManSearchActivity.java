/*
 * Searches men by name and lists the results in a pull-to-refresh, pageable list, with a header
 * row that opens the screen for creating a new man and a long-press menu of actions for entries
 * flagged virtual. One reused ManSearchTask carries the request: startManSearchTask fills in its
 * name and offset, and the task's callbacks either replace the adapter list (new search) or append
 * to it (load more), showing a footer once no more results exist. When opened with type "select",
 * tapping a virtual man or creating one returns that man to the caller instead of opening menus.
 * Photos picked from the menu go through PhotoManager, come back through onActivityResult, and end
 * in a post task for the selected man.
 */
package com.jalvovik.weimi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.ManAdapter;
import com.jalvovik.weimi.bean.Feed;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.listener.OnLoadMoreListener;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.manager.PhotoManager;
import com.jalvovik.weimi.result.ManResult;
import com.jalvovik.weimi.task.man.ManBaoliaoCreateTask;
import com.jalvovik.weimi.task.man.ManSearchTask;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.FreshListView;

import java.io.File;

/**
 * 搜索男人
 */
public final class ManSearchActivity extends AbsActivity {
	private EditText editText;
	private View btn_delete;
	private View btn_submit;
	private FreshListView listView;
	private ManAdapter adapter;
	private View foot_bind;
	private PhotoManager photoManager;
	private String type;
	/**
	 * Man and adapter index captured when the context menu is built; every menu action and the
	 * photo upload read them later, so they reflect the row whose menu opened last.
	 */
	private Man selectedMan;
	private int selectedPosition;
	/**
	 * Created on the first search and reused afterwards; each call only rewrites its request
	 * fields.
	 */
	private ManSearchTask task;

	{
		// Obtained in the instance initializer, before onCreate runs, so the field is already set
		// when any later callback uses it.
		photoManager = PhotoManager.getInstance(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_man_search);
		init();
		initHeadView();
		initListeners();
		// Runs the first search at offset 0 with the name taken from the intent in init.
		startManSearchTask(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 创建
			case 10000:
				// Request code 10000 is shared by every screen this activity opens for a result,
				// so a man returned by any of them is handled here.
				if (data != null) {
					Man man = (Man) data.getSerializableExtra("man");
					if (man != null) {
						// 调用栈返回
						if (type != null && type.equals("select")) {
							// In select mode the intent returned by the creation screen is handed
							// on unchanged to this activity's caller, and the list is left alone.
							setResult(Activity.RESULT_OK, data);
							hasFinishAnimation = true;
							finish();
							break;
						}
						// 界面返回
						int position = data.getIntExtra("position", -1);
						// Position -1 marks a newly created man, which is prepended; 0 or more
						// marks an edited row, which is replaced while still in range (e.g.
						// position 3 with 10 men sets index 3). A missing extra defaults to -1,
						// and values below -1 are ignored.
						if (position > -2 && adapter != null && adapter.list != null) {
							// 添加的男人在list最前面
							if (position == -1) {
								adapter.list.add(0, man);
								adapter.notifyDataSetChanged();
							} else {
								if (position < adapter.list.size()) {
									// 更新男人信息
									adapter.list.set(position, man);
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
				break;
			// Photo results go to PhotoManager, which in turn reaches the OnGetPhotoListener
			// registered in initListeners.
			case PhotoManager.TAKE_PICTURE:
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
	}

	private void init() {
		listView = (FreshListView) findViewById(R.id.list);
		editText = (EditText) findViewById(android.R.id.edit);
		btn_delete = findViewById(R.id.btn_delete);
		btn_submit = findViewById(R.id.submit);
		// Prefills the search box, which the first search then reads.
		editText.setText(getIntent().getStringExtra("name"));
		listView.setHeaderDividersEnabled(false);
		type = getIntent().getStringExtra("type");
		// Long-press menus are registered only outside select mode; in select mode a tapped
		// virtual man is returned directly instead.
		if ((type == null) || (!type.equals("select"))) {
			registerForContextMenu(listView);
		}
	}

	private void initHeadView() {
		ViewGroup headView = (ViewGroup) View.inflate(this, R.layout.search_head, null);
		// The header is added as non-selectable; it shifts list positions by the header count,
		// which onCreateContextMenu subtracts.
		listView.addHeaderView(headView, null, false);
		listView.setAdapter(adapter = new ManAdapter());
		// 创建一个新的人
		headView.getChildAt(0).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ManSearchActivity.this, CreateManInfoActivity.class);
				// -1 tells the result handler to insert the created man at the top of the list.
				intent.putExtra("position", -1);
				ManSearchActivity.this.startActivityForResult(intent, 10000);
			}
		});
	}

	private void initListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) ManSearchActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				switch (v.getId()) {
				// 搜索
				case R.id.submit:
					// The trimmed text is written back so the field shows exactly what is
					// searched; an empty field stops here with a toast and the keyboard shown
					// again.
					String text = editText.getText().toString().trim();
					editText.setText(text);
					if (text.length() < 1) {
						ToastUtil.showErrorToast("请输入姓名");
						if (inputMethodManager.isActive()) {
							inputMethodManager.showSoftInput(editText, 0);
						}
						return;
					}
					startManSearchTask(false);
					listView.showProgress();
					// 隐藏键盘
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
					}
					// 光标
					CharSequence charSequence = editText.getText();
					// setText above resets the cursor, so it is moved back to the end of the text.
					if (charSequence instanceof Spannable) {
						Spannable spanText = (Spannable) charSequence;
						Selection.setSelection(spanText, charSequence.length());
					}
					break;
				// 删除
				case R.id.btn_delete:
					// Hides the keyboard, then closes this screen without setting any result.
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					}
					finish();
					break;
				}
			}
		};
		btn_submit.setOnClickListener(listener);
		btn_delete.setOnClickListener(listener);

		photoManager.setOnGetPhotoListener(new PhotoManager.OnGetPhotoListener() {
			@Override
			public void onGetPhoto(File photoFile) {
				// A null file means no photo was obtained, so nothing is posted.
				if (photoFile != null) {
					// 爆料
					startManBaoliaoCreateTask(photoFile);
				}
			}
		});

		// 监听回车事件
		editText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Both key-down and key-up of Enter are consumed so no newline enters the field;
				// only key-up clicks submit, so one press runs one search.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						btn_submit.performClick();
					}
					return true;
				}
				return false;
			}
		});

		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				startManSearchTask(false);
			}
		});
		listView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load more continues from the current list size, as set in startManSearchTask.
				startManSearchTask(true);
			}
		});
		// 监听点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				Man man = ManSearchActivity.this.adapter.getItem(position);
				// Virtual men take the return-or-menu path; other men open the info screen for
				// editing, with their position so the result can replace that row.
				if (man.virtual) {
					// 调用栈返回
					if ((type != null) && (type.equals("select"))) {
						Intent intent = new Intent();
						intent.putExtra("man", man);
						ManSearchActivity.this.setResult(Activity.RESULT_OK, intent);
						ManSearchActivity.this.finish();
					} else {
						ManSearchActivity.this.listView.showContextMenuForChild(view);
					}
				} else {
					Intent intent = new Intent(ManSearchActivity.this, CreateManInfoActivity.class);
					intent.putExtra("man", man);
					intent.putExtra("position", position);
					ManSearchActivity.this.startActivityForResult(intent, 10000);
				}
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu info position counts header views, so subtracting them gives the adapter index;
		// e.g. list position 1 with one header is index 0.
		selectedPosition = adapterContextMenuInfo.position - listView.getHeaderViewsCount();
		selectedMan = adapter.getItem(selectedPosition);

		// Only virtual men get actions; for other entries the menu stays empty, and
		// onContextItemSelected skips them with the same test.
		if ((selectedMan != null) && (selectedMan.virtual)) {
			menu.setHeaderTitle(selectedMan.name);
			menu.add(0, 0, 0, "打分");
			menu.add(0, 1, 0, "爆料");
			menu.add(0, 2, 0, "贴标签");
			menu.add(0, 3, 0, "加女友");
			// The submenu has id -1, so it matches no case in onContextItemSelected; its items 4
			// and 5 start camera or album capture.
			SubMenu subMenu = menu.addSubMenu(0, -1, 0, "添加照片");
			subMenu.setHeaderTitle("添加照片");
			subMenu.add(0, 4, 0, "拍照");
			subMenu.add(0, 5, 0, "相册");
			menu.add(0, 6, 0, "查看他的八卦");

		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		if ((selectedMan != null) && (selectedMan.virtual)) {
			switch (menuItem.getItemId()) {
			// 打分
			case 0:
				toManFeedListActivity("score");
				break;
			// 爆料
			case 1:
				toManFeedListActivity("feed");
				break;
			// 标签
			case 2:
				toManFeedListActivity("tag");
				break;
			// 加女友
			case 3:
				toManFeedListActivity("gf");
				break;
			case 4:
				photoManager.cameraGet();
				break;
			case 5:
				photoManager.albumGet();
				break;
			case 6:
				toManFeedListActivity(null);
				break;
			default:
				break;
			}
		}
		// Returns true in every case, so the selection counts as handled even when no action ran.
		return true;
	}

	/**
	 * Always opens the man's feed list for a result first, then, for a known action type, starts
	 * that action's screen on top of it, so closing the action screen lands on the feed list. A
	 * null or unrecognised type opens only the feed list.
	 */
	private void toManFeedListActivity(String type) {
		Intent intent = new Intent(this, ManFeedListActivity.class);
		intent.putExtra("man", selectedMan);
		intent.putExtra("position", selectedPosition);
		startActivityForResult(intent, 10000);
		if (type != null) {
			// 打分
			if (type.equals("score")) {
				Intent intent2 = new Intent(this, ManScoreActivity.class);
				// The short 10001 is passed as the type extra to both the score screen and the tag
				// screen.
				intent2.putExtra("type", (short) 10001);
				if (selectedMan.rated) {
					intent2.putExtra("rated", true);
				}
				intent2.putExtra("man_id", selectedMan.id);
				startActivity(intent2);
				// 爆料
			} else if (type.equals("feed")) {
				Intent intent2 = new Intent(this, CreateFeedActivity.class);
				intent2.putExtra("man", selectedMan);
				startActivity(intent2);
				// 标签
			} else if (type.equals("tag")) {
				Intent intent2 = new Intent(this, ManTagActivity.class);
				intent2.putExtra("man_id", selectedMan.id);
				intent2.putExtra("type", (short) 10001);
				intent2.putExtra("tags", selectedMan.tags);
				// Only the tag screen is started for a result, with the shared code 10000, so the
				// man it returns can update the row at selectedPosition.
				startActivityForResult(intent2, 10000);
				// 加女友
			} else if (type.equals("gf")) {
				Intent intent2 = new Intent(this, ManGfActivity.class);
				intent2.putExtra("man", selectedMan);
				startActivity(intent2);
			}
		}
	}

	private void startManBaoliaoCreateTask(File photoFile) {
		// Posts the photo for selectedMan as it was when the menu opened; on success it shows a
		// toast and opens that man's feed list.
		new ManBaoliaoCreateTask(this, new ManBaoliaoCreateTask.ManBaoliaoCreateRequest(selectedMan.id, photoFile),
				new AbsTask.OnTaskCompleteListener<Feed>() {
					@Override
					public void onComplete(Feed result) {
						ToastUtil.showOkToast("发布成功");
						toManFeedListActivity(null);
					}
				}).start();
	}

	@Override
	protected void onDestroy() {
		// Detaches this activity's listener from the PhotoManager obtained via getInstance, so
		// photo callbacks no longer reach it after destruction.
		photoManager.setOnGetPhotoListener(null);
		super.onDestroy();
	}

	private void startManSearchTask(boolean isLoadMore) {
		// 请求对象
		if (task == null) {
			task = new ManSearchTask(this, new ManSearchTask.ManSearchRequest(),
					new AbsTask.OnTaskCompleteListener<ManResult>() {
						@Override
						public void onComplete(ManResult result) {
							// A new search replaces the adapter's list object and attaches the
							// adapter again so the list redraws from the new data.
							adapter.list = result.men;
							listView.setAdapter(adapter);
							checkHasMore(result.has_more);
							listView.refreshComplete();
						}

						@Override
						public void onLoadMoreComplete(ManResult result) {
							// Load more appends to the existing list object, which the offset of
							// the next request is then based on.
							adapter.list.addAll(result.men);
							adapter.notifyDataSetChanged();
							checkHasMore(result.has_more);
							listView.loadMoreComplete();
						}

						// With no more results, the bind footer is inflated on first need and
						// attached once; with more results it is detached, but only when the list
						// reports exactly two footers.
						private void checkHasMore(boolean hasMore) {
							listView.setHasMore(hasMore);
							if (!hasMore) {
								if (listView.getFooterViewsCount() == 0) {
									if (foot_bind == null) {
										foot_bind = View.inflate(ManSearchActivity.this,
												R.layout.foot_bind, null);
										foot_bind.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												startActivity(new Intent(ManSearchActivity.this, BindActivity.class));
											}
										});
									}
									listView.addFooterView(foot_bind, null, false);
								}
							} else {
								if (foot_bind != null && listView.getFooterViewsCount() == 2) {
									listView.removeFooterView(foot_bind);
								}
							}
						}

						@Override
						public void onFailed(String message) {
							// Ends both indicators, since a failure can follow either a refresh or
							// a load more.
							listView.refreshComplete();
							listView.loadMoreComplete();
						}
					});
		}
		// The task keeps its own request object; its fields are overwritten before each start.
		ManSearchTask.ManSearchRequest request = (ManSearchTask.ManSearchRequest) task.request;
		// 填充参数
		request.name = editText.getText().toString().trim();
		// 从0开始
		if (isLoadMore) {
			// E.g. 20 men already listed gives offset 20, so the next page follows them; a new
			// search starts at 0.
			request.offset = adapter.list.size();
		} else {
			request.offset = 0;
		}
		// 任务
		task.start(isLoadMore);
	}
}
