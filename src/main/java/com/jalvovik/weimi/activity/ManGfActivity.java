/*
 * Shows one person's grouped entries in an expandable list, with a dialog for adding a new entry,
 * and lets the logged-in user vote for an entry or withdraw a vote. ManGfTask fills the adapter on
 * start and on each pull-to-refresh. Vote, withdraw and create results are applied to the
 * adapter's groups in place rather than by reloading. man.gf_count is the title counter: it rises
 * only when an added name is not already listed and falls only when a name's last entry is
 * removed.
 */
package com.jalvovik.weimi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.ManGfAdapter;
import com.jalvovik.weimi.bean.Interest;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.ManReason;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.result.ManGfResult;
import com.jalvovik.weimi.task.man.ManGfCreateTask;
import com.jalvovik.weimi.task.man.ManGfTask;
import com.jalvovik.weimi.task.man.ManGfVoteTask;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.FreshOverScrollExpandableListView;

public final class ManGfActivity extends AbsActivity {

	private FreshOverScrollExpandableListView listView;

	/**
	 * Built on the first load and then started again on every header refresh, so one listener
	 * instance handles every reload.
	 */
	private ManGfTask manGfTask;

	private ManGfAdapter adapter;

	private TextView txtTitle;

	/**
	 * The loading indicator, detached after the first successful load; setting it to null makes
	 * later reloads skip the removal.
	 */
	private View progress;

	private Man man;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_man_gf);
		init();
		initListeners();
		startManGfTask();
	}

	private void init() {
		// The "man" extra must be present: the title, the load request and the create request all
		// dereference it.
		man = (Man) getIntent().getSerializableExtra("man");
		listView = (FreshOverScrollExpandableListView) findViewById(android.R.id.list);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		progress = findViewById(android.R.id.progress);
		// A change of 0 leaves gf_count as it is and only renders the title.
		setTxtTitle(0);
		listView.setAdapter(adapter = new ManGfAdapter());
	}

	private void initListeners() {
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming group taps keeps the groups expanded after onComplete has expanded
				// them all.
				return true;
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onHeaderRefresh() {
				startManGfTask();
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					final int groupPosition, final int childPosition, long id) {
				// Type 0 is an existing entry. It either withdraws the user's vote or opens a vote
				// dialog. Type 1 opens an add dialog; the switches below handle no other types.
				final int type = adapter.getChildType(groupPosition, childPosition);
				Interest gf = null;
				if (type == 0) {
					gf = adapter.getChild(groupPosition, childPosition);
					if (gf.voted) {
						// 取消赞同
						final String name = gf.name;
						// Withdrawal sends empty weibo and description strings. The returned
						// result is ignored, and the local copy is adjusted by position instead.
						new ManGfVoteTask(ManGfActivity.this, new ManGfVoteTask.ManGfVoteRequest(gf.id, "", ""), new AbsTask.OnTaskCompleteListener<Interest>() {
							
							@Override
							public void onComplete(Interest result) {
								final Interest gf = adapter.getChild(groupPosition, childPosition);
								// If the user's vote was the only one, the row is dropped (count 1
								// gives removal). Otherwise the count is decremented, so count 3
								// becomes 2.
								if (gf.count <= 1) {
									adapter.getGroup(groupPosition).remove(childPosition);
									adapter.notifyDataSetChanged();
									ToastUtil.showOkToast("\u53d6\u6d88\u8d5e\u540c\u6210\u529f");
									// The title counter drops only when no group still holds an
									// entry with the withdrawn name.
									for (int i = 0, size = adapter.getGroupCount(); i < size; i++) {
										for (Interest temp : adapter.getGroup(i)) {
											if (temp.name.equals(name)) {
												return;
											}
										}
									}
									setTxtTitle(-1);
									return ;
								}
								gf.count -= 1;
								gf.voted = false;
								if (gf.reasons != null) {
									for (ManReason r : gf.reasons) {
										if (r.user_id.equals(SessionUtil.getLoginUserId())) {
											// Breaking right after the removal stops the for-each
											// from advancing over the modified list.
											gf.reasons.remove(r);
											break;
										}
									}
								}
								adapter.notifyDataSetChanged();
								ToastUtil.showOkToast("\u53d6\u6d88\u8d5e\u540c\u6210\u529f");
							}
						}).start();
						return true;
					}
				}
				View view = View.inflate(ManGfActivity.this, R.layout.gf_add_dialog, null);
				final EditText txtName = (EditText) view.findViewById(R.id.txtName);
				final EditText txtWeibo = (EditText) view.findViewById(R.id.txtWeibo);
				final EditText txtDesc = (EditText) view.findViewById(R.id.txtDesc);
				TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
				AlertDialog dialog = new AlertDialog.Builder(ManGfActivity.this)
						.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								final String name = txtName.getText().toString().trim();
								// An empty name only shows an error toast, and the AlertDialog
								// still closes on its positive button.
								if (name.length() == 0) {
									ToastUtil.showErrorToast("\u8bf7\u8f93\u5165\u59d3\u540d");
								} else {
									String weibo = txtWeibo.getText().toString().trim();
									String desc = txtDesc.getText().toString().trim();
									switch (type) {
									case 0:
										// 赞同
										Interest gf = adapter.getChild(groupPosition, childPosition);
										new ManGfVoteTask(ManGfActivity.this, new ManGfVoteTask.ManGfVoteRequest(gf.id, weibo, desc), new AbsTask.OnTaskCompleteListener<Interest>() {
											
											@Override
											public void onComplete(Interest result) {
												if (result != null) {
													// The entry returned by the server replaces the
													// tapped row in place, which carries over its new
													// count and voted flag.
													adapter.getGroup(groupPosition).set(childPosition, result);
													adapter.notifyDataSetChanged();
													ToastUtil.showOkToast("\u8d5e\u540c\u6210\u529f");
												} else {
													ToastUtil.showErrorToast("\u8d5e\u540c\u5931\u8d25");
												}
											}
										}).start();
										break;
									case 1:
										new ManGfCreateTask(ManGfActivity.this, new ManGfCreateTask.ManGfCreateRequest(man.id, name, adapter.getYear(groupPosition), weibo, desc), new AbsTask.OnTaskCompleteListener<Interest>() {

											@Override
											public void onComplete(Interest result) {
												ToastUtil.showOkToast("\u6dfb\u52a0\u6210\u529f");
												// isNew must run before the add below. Otherwise the
												// name just added would always be found and the
												// counter would never rise.
												if (isNew(name)) {
													setTxtTitle(1);
												}
												adapter.getGroup(groupPosition).add(result);
												adapter.notifyDataSetChanged();
											}

											private boolean isNew(String name) {
												// Scans every group, so a name that is already
												// listed under another group does not count as new.
												for (int i = 0, size = adapter.getGroupCount(); i < size; i++) {
													for (Interest temp : adapter.getGroup(i)) {
														if (temp.name.equals(name)) {
															return false;
														}
													}
												}
												return true;
											}
										}).start();
										break;
									}
								}
							}
						})
						.setNegativeButton("\u53d6\u6d88", null)
						.setView(view)
						.create();
				dialog.setCanceledOnTouchOutside(true);
				// For a vote, the name field is filled from the tapped entry and locked. For an
				// add, it is editable. gf is non-null here only because type 0 assigned it above.
				switch (type) {
				case 0:
					txtName.setText(gf.name);
					txtName.setBackgroundDrawable(null);
					txtName.setEnabled(false);
					txtName.setTextColor(getResources().getColor(R.color.white));
					txtTitle.setText("\u8d5e\u540c\u4ed6\u7684\u4ea4\u5f80\u5bf9\u8c61");
					break;
				case 1:
					txtName.setBackgroundResource(android.R.drawable.edit_text);
					txtName.setEnabled(true);
					txtName.setTextColor(getResources().getColor(R.color.item_content));
					txtTitle.setText("\u6dfb\u52a0\u4ed6\u7684\u4ea4\u5f80\u5bf9\u8c61");
					break;
				}
				dialog.show();
				return false;
			}
		});
	}

	/**
	 * Changes man.gf_count permanently and then rebuilds the title. For example, a count of 4 with
	 * a change of -1 makes the title end in "(3)".
	 */
	private void setTxtTitle(int change) {
		man.gf_count += change;
		StringBuilder sb = new StringBuilder(man.name);
		sb.append("\u7684\u4ea4\u5f80\u5bf9\u8c61(");
		sb.append(man.gf_count);
		sb.append(")");
		txtTitle.setText(sb.toString());
	}

	private void startManGfTask() {
		if (manGfTask == null) {
			manGfTask = new ManGfTask(ManGfActivity.this, new ManGfTask.ManGfRequest(man.id), new AbsTask.OnTaskCompleteListener<ManGfResult>() {

				@Override
				public void onComplete(ManGfResult result) {
					// The whole result is replaced, so every group is expanded again because the
					// group count may have changed.
					adapter.result = result;
					adapter.notifyDataSetChanged();
					listView.refreshComplete();
					for (int i = 0, size = adapter.getGroupCount(); i < size; i++) {
						listView.expandGroup(i);
					}
					// Runs on the first success only.
					if (progress != null) {
						((ViewGroup)progress.getParent()).removeView(progress);
						progress = null;
					}
				}
				
				@Override
				public void onFailed(String error) {
					// A failure only stops the refresh indicator; the list keeps its previous
					// data.
					listView.refreshComplete();
				}
			});
		}
		manGfTask.start();
	}
}
