/*
 * Lists the men linked to one university in a pull-to-refresh list, and lets the user search them
 * by name, add a new one, or open an existing one. A single task field holds the active request.
 * It starts as the university's listing and becomes a name search on the first submit. After that,
 * submits, refreshes and load-more calls change that same request's query and offset and restart
 * it. One shared completion listener fills the adapter for both kinds of task, and edits made on
 * the screens opened from here come back through onActivityResult and are patched into the list.
 */
package com.jalvovik.weimi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.abs.AbsTask.OnTaskCompleteListener;
import com.jalvovik.weimi.adapter.ManAdapter;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.Rank;
import com.jalvovik.weimi.bean.University;
import com.jalvovik.weimi.listener.OnLoadMoreListener;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.result.ManResult;
import com.jalvovik.weimi.task.university.UniversityMenTask;
import com.jalvovik.weimi.task.university.UniversityMenTask.UniversityMenRequest;
import com.jalvovik.weimi.task.university.UniversitySearchTask;
import com.jalvovik.weimi.task.university.UniversitySearchTask.UniversitySearchRequest;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.FreshListView;

import java.util.ArrayList;

public final class UniversityManSearchActivity extends AbsActivity {
	
	private Rank rank;
	private EditText editText;
	private View btn_submit;
	private View headView;
	private FreshListView listView;
	private University university;
	private ManAdapter adapter;
	/**
	 * The task currently driving the list; it is replaced only when switching from the listing to
	 * a search, and is otherwise restarted with its request changed in place.
	 */
	private AbsTask<?> task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_man_search);
		
		init();
		initListeners();
	}
	
	protected void init() {
		// Both extras are required: the university is read for the hint and both ids for the first
		// request, so a missing extra throws here.
		rank = (Rank) getIntent().getSerializableExtra("rank");
		university = (University) getIntent().getSerializableExtra("university");
		findViewById(R.id.btn_delete).setVisibility(View.GONE);
		
		listView = (FreshListView) findViewById(R.id.list);
		editText = (EditText) findViewById(android.R.id.edit);
		editText.setHint("搜索 " + university.name + " 的男生");
		btn_submit = findViewById(R.id.submit);
		
		// Only the header's first child gets the click listener, and the shared listener reacts to
		// it only if that child's id is R.id.headView.
		ViewGroup head = (ViewGroup) View.inflate(this, R.layout.search_head, null);
		headView = head.getChildAt(0);
		listView.addHeaderView(head, null, false);
		
		listView.setAdapter(adapter = new ManAdapter());
		listView.showProgress();
		// The first load is the plain listing for this university and rank, asking for pages of
		// 24.
		task = new UniversityMenTask(this, new UniversityMenRequest(university.id, rank.id, 24), completeListener);
		task.start();
	}
	
	private void initListeners() {
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.submit:
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					String content = editText.getText().toString().trim();
					if(content.length() < 1) {
						ToastUtil.showErrorToast("请输入姓名");
						// 重新弹出输入法
						if(imm.isActive()) {
							imm.showSoftInput(editText, 0);
						}
						return;
					}
					// The first search swaps the listing task for a search task. Later searches
					// reuse it and reset the offset to 0, so a new query starts from its first
					// page instead of continuing the old one's paging.
					if(task == null || task instanceof UniversityMenTask) {
						task = new UniversitySearchTask(UniversityManSearchActivity.this, new UniversitySearchRequest(university.id, content, 0, 24), completeListener);
					} else {
						((UniversitySearchRequest) task.request).query = content;
						((UniversitySearchRequest) task.request).offset = 0;
					}
					task.start();
					listView.showProgress();
					
					// 收起输入法
					if(imm.isActive()) {
						imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
					}
					
					// 将光标移到文本末尾
					CharSequence text = editText.getText();
					// Moving the selection is only possible when the text is Spannable, which is
					// the case for EditText content.
					if(text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
					break;
				case R.id.headView:
					Man man = new Man();
					man.university = university;
					Intent intent = new Intent(UniversityManSearchActivity.this, CreateManInfoActivity.class);
					intent.putExtra("man", man);
					// Code 10000: a man returned without a position is inserted at the top of the
					// list in onActivityResult.
					startActivityForResult(intent, 10000);
					break;
				}
			}
		};
		btn_submit.setOnClickListener(onClickListener);
		headView.setOnClickListener(onClickListener);
		
		editText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Both the down and up events of Enter are consumed, so the field never gets a
				// newline. Only the down event submits, so one key press runs one search.
				if(keyCode == KeyEvent.KEYCODE_ENTER) {
					if(event.getAction() == KeyEvent.ACTION_DOWN) {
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
				// Refresh resets the offset for whichever request type is active, so it reloads
				// from the first page of the current listing or search.
				AbsRequest request = task.request;
				if(request instanceof UniversityMenRequest) {
					((UniversityMenRequest) request).offset = 0;
				} else if(request instanceof UniversitySearchRequest) {
					((UniversitySearchRequest) request).offset = 0;
				}
				task.start();
			}
		});
		listView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The next page starts after the men already shown, e.g. offset 24 after one full
				// page and 48 after two.
				AbsRequest request = task.request;
				if(request instanceof UniversityMenRequest) {
					((UniversityMenRequest) request).offset = adapter.list.size();
				} else if(request instanceof UniversitySearchRequest) {
					((UniversitySearchRequest) request).offset = adapter.list.size();
				}
				task.start(true);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				Man man = adapter.getItem(position);
				// Virtual men open their feed under code 10000, where the returned man replaces
				// the row. Others open the create screen under code 10002, where the returned man
				// is inserted at that position and his feed is then opened.
				if(man.virtual) {
					Intent intent = new Intent(UniversityManSearchActivity.this, ManFeedListActivity.class);
					intent.putExtra("man", man);
					intent.putExtra("position", position);
					startActivityForResult(intent, 10000);
				} else {
					man.university = university;
					Intent intent = new Intent(UniversityManSearchActivity.this, CreateManInfoActivity.class);
					intent.putExtra("man", man);
					intent.putExtra("position", position);
					startActivityForResult(intent, 10002);
				}
			}
		});
	}

	private OnTaskCompleteListener<ManResult> completeListener = new OnTaskCompleteListener<ManResult>() {
		@Override
		public void onComplete(ManResult result) {
			// A full load replaces the whole list with this page, and setting the adapter again
			// rebinds the view to it.
			adapter.list = result.men;
			listView.setAdapter(adapter);
			listView.setHasMore(result.has_more);
			listView.refreshComplete();
			listView.hideProgress();
		}
		@Override
		public void onLoadMoreComplete(ManResult result) {
			adapter.list.addAll(result.men);
			adapter.notifyDataSetChanged();
			listView.setHasMore(result.has_more);
			listView.loadMoreComplete();
		}
		@Override
		public void onFailed(String error) {
			listView.refreshComplete();
			listView.loadMoreComplete();
			listView.hideProgress();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 10000:
			if(data != null) {
				Man man = (Man) data.getSerializableExtra("man");
				int position = data.getIntExtra("position", -1);
				// The list can still be null if no load has completed before the user returns.
				if(adapter.list == null) {
					adapter.list = new ArrayList<Man>();
				}
				if(man != null) {
					// A valid position replaces that row, e.g. position 3 of 10 rows. Position -1,
					// as sent for a man created from the header, falls through to inserting him at
					// the top.
					if(position > -1 && position < adapter.list.size()) {
						adapter.list.set(position, man);
					} else {
						adapter.list.add(0, man);
					}
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case 10002:
			if(data != null) {
				final Man man = (Man) data.getSerializableExtra("man");
				int position = data.getIntExtra("position", -1);
				if(man != null && position > -1) {
					if(adapter.list == null) {
						adapter.list = new ArrayList<Man>();
					}
					// A position equal to the size appends the man. A larger position drops him,
					// though the adapter is still notified.
					if(position <= adapter.list.size()) {
						adapter.list.add(position, man);
					}
					adapter.notifyDataSetChanged();
					
					// Opening the new man's feed after 500 ms, rather than at once, lets the list
					// update show before the next screen opens.
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(UniversityManSearchActivity.this, ManFeedListActivity.class);
							intent.putExtra("man", man);
							hasFinishAnimation = true;
							startActivity(intent);
						}
					}, 500);
				}
			}
			break;
		}
	}
}
