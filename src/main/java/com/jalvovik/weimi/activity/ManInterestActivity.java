/*
 * Shows a flat list of one category of entries for a person, where the category comes from the
 * "info" extra. The user can add an entry, vote for one, or withdraw a vote. ManInterestLogTask
 * loads the list on start and on pull-to-refresh. Vote, withdraw and create results edit
 * adapter.list in place. info.count is the title counter: it rises only for names not already
 * listed and falls only when a name's last entry is removed.
 */
package com.jalvovik.weimi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.ManInterestLogAdapter;
import com.jalvovik.weimi.bean.Interest;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.ManReason;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.task.man.ManInterestCreateTask;
import com.jalvovik.weimi.task.man.ManInterestLogTask;
import com.jalvovik.weimi.task.man.ManInterestVoteTask;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.FreshOverScrollListView;

import java.util.ArrayList;

public final class ManInterestActivity extends AbsActivity {

	private FreshOverScrollListView listView;

	/**
	 * Created once and restarted on each header refresh.
	 */
	private ManInterestLogTask manInterestLogTask;
	
	private ManInterestLogAdapter adapter;

	private TextView txtTitle;

	private Man man;
	
	/**
	 * Supplies the dialog label, the category type sent with load and create requests, and the
	 * running count shown in the title.
	 */
	private Man.Interest_info info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_man_interest);
		init();
		initListeners();
		startManInterestLogTask();
	}

	private void init() {
		listView = (FreshOverScrollListView) findViewById(android.R.id.list);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		man = (Man) getIntent().getSerializableExtra("man");
		// Both extras are required: man for its id and name, and info for its label, type and
		// count.
		info = (Man.Interest_info) getIntent().getSerializableExtra("info");
		setTxtTitle(0);
		listView.setAdapter(adapter = new ManInterestLogAdapter(info));
	}

	private void initListeners() {
		listView.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onHeaderRefresh() {
				startManInterestLogTask();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Type 0 is an existing entry and type 1 opens the add dialog; the switches below
				// act on no other types.
				final int type = adapter.getItemViewType(position);
				Interest interest = null;
				if (type == 0) {
					interest = adapter.getItem(position);
					// Withdrawal sends an empty description, ignores the returned result and
					// adjusts the local row at the same position.
					if (interest.voted) {
						// 取消赞同
						new ManInterestVoteTask(ManInterestActivity.this, new ManInterestVoteTask.ManInterestVoteRequest(interest.id, ""), new AbsTask.OnTaskCompleteListener<Interest>() {
							
							@Override
							public void onComplete(Interest result) {
								Interest interest = adapter.getItem(position);
								// A count of 1 means only the user's vote remained, so the row is
								// removed; a higher count is simply decremented.
								if (interest.count <= 1) {
									adapter.list.remove(position);
									adapter.notifyDataSetChanged();
									ToastUtil.showOkToast("\u53d6\u6d88\u8d5e\u540c\u6210\u529f");
									// interest still holds the removed entry, so its name is
									// checked against what is left; the counter drops only if no
									// entry with that name remains.
									for (Interest temp : adapter.list) {
										if (temp.name.equals(interest.name)) {
											return;
										}
									}
									setTxtTitle(-1);
									return ;
								}
								interest.count -= 1;
								interest.voted = false;
								if (interest.reasons != null) {
									for (ManReason r : interest.reasons) {
										if (r.user_id.equals(SessionUtil.getLoginUserId())) {
											// The break right after the removal keeps the for-each
											// from continuing over the modified list.
											interest.reasons.remove(r);
											break;
										}
									}
								}
								adapter.notifyDataSetChanged();
								ToastUtil.showOkToast("\u53d6\u6d88\u8d5e\u540c\u6210\u529f");
							}
						}).start();
						// Returning here skips the dialog for a withdrawal.
						return ;
					}
				}
				View dialogView = View.inflate(ManInterestActivity.this, R.layout.gf_add_dialog, null);
				final EditText txtName = (EditText) dialogView.findViewById(R.id.txtName);
				final EditText txtDesc = (EditText) dialogView.findViewById(R.id.txtDesc);
				TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
				// The weibo field is hidden because neither request in this screen takes a weibo
				// value.
				dialogView.findViewById(R.id.txtWeibo).setVisibility(View.GONE);
				txtName.setHint(info.label+"(\u5fc5\u586b)");
				AlertDialog dialog = new AlertDialog.Builder(ManInterestActivity.this)
						.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								final String name = txtName.getText().toString().trim();
								// An empty name only shows an error toast, and the dialog still
								// closes.
								if (name.length() == 0) {
									ToastUtil.showErrorToast("\u8bf7\u8f93\u5165\u5185\u5bb9");
								} else {
									String desc = txtDesc.getText().toString().trim();
									switch (type) {
									case 0:
										// 赞同
										Interest interest = adapter.getItem(position);
										new ManInterestVoteTask(ManInterestActivity.this, new ManInterestVoteTask.ManInterestVoteRequest(interest.id, desc), new AbsTask.OnTaskCompleteListener<Interest>() {
											
											@Override
											public void onComplete(Interest result) {
												if (result != null) {
													// The server's entry replaces the tapped row,
													// updating its count and voted flag.
													adapter.list.set(position, result);
													adapter.notifyDataSetChanged();
													ToastUtil.showOkToast("\u8d5e\u540c\u6210\u529f");
												} else {
													ToastUtil.showErrorToast("\u8d5e\u540c\u5931\u8d25");
												}
											}
										}).start();
										break;
									case 1:
										new ManInterestCreateTask(ManInterestActivity.this, new ManInterestCreateTask.ManInterestCreateRequest(man.id, name, info.type, desc), new AbsTask.OnTaskCompleteListener<Interest>() {

											@Override
											public void onComplete(Interest result) {
												ToastUtil.showOkToast("\u6dfb\u52a0\u6210\u529f");
												// The duplicate check must come before the add, or
												// the new name would always match itself.
												if (isNew(name)) {
													setTxtTitle(1);
												}
												adapter.list.add(result);
												adapter.notifyDataSetChanged();
											}

											private boolean isNew(String name) {
												
												for (Interest temp : adapter.list) {
													if (temp.name.equals(name)) {
														return false;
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
						.setView(dialogView)
						.create();
				dialog.setCanceledOnTouchOutside(true);
				// For a vote, the name field is filled from the tapped entry and locked; for an
				// add, it is editable. The title combines a fixed prefix with info.label.
				switch (type) {
				case 0:
					txtName.setText(interest.name);
					txtName.setBackgroundDrawable(null);
					txtName.setEnabled(false);
					txtName.setTextColor(getResources().getColor(R.color.white));
					txtTitle.setText("\u8d5e\u540c"+info.label);
					break;
				case 1:
					txtName.setBackgroundResource(android.R.drawable.edit_text);
					txtName.setEnabled(true);
					txtName.setTextColor(getResources().getColor(R.color.item_content));
					txtTitle.setText("\u6dfb\u52a0"+info.label);
					break;
				default:
					break;
				}
				dialog.show();
			}
		});
	}

	/**
	 * Changes info.count permanently and then rebuilds the title from man.name and info.label with
	 * every occurrence of one character removed. For example, a count of 2 with a change of 1
	 * shows "(3)".
	 */
	private void setTxtTitle(int change) {
		info.count += change;
		StringBuilder sb = new StringBuilder(man.name);
		sb.append(info.label.replace("\u4ed6", ""));
		sb.append("(");
		sb.append(info.count);
		sb.append(")");
		txtTitle.setText(sb.toString());
	}

	private void startManInterestLogTask() {
		if (manInterestLogTask == null) {
			manInterestLogTask = new ManInterestLogTask(this, new ManInterestLogTask.ManInterestLogRequest(man.id, info.type), new AbsTask.OnTaskCompleteListener<ArrayList<Interest>>() {

				@Override
				public void onComplete(ArrayList<Interest> list) {
					// The list is replaced wholesale, which discards any local vote edits made
					// since the last load.
					adapter.list = list;
					adapter.notifyDataSetChanged();
					listView.refreshComplete();
				}
				
				@Override
				public void onFailed(String error) {
					// A failure only ends the refresh indicator and keeps the current list.
					listView.refreshComplete();
				}
			});
		}
		manInterestLogTask.start();
	}
}
