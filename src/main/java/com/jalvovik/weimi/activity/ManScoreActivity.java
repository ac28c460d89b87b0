/*
 * Builds a list of score items for a man, lets the user pick a visibility and a relationship, then
 * submits them either to create a new man or to score an existing one. The type extra decides
 * which request object is used, and that one object is then filled in by the UI: the tabs set
 * purview, the submit button collects the scored items, and the context menu sets the
 * relationship. Choosing a menu item calls startTask, which builds the task once and finishes with
 * a result intent. When the rated extra is set, existing scores are loaded and averaged into the
 * score text and stars.
 */
package com.jalvovik.weimi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.ScoreAdapter;
import com.jalvovik.weimi.bean.Feed;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.Score;
import com.jalvovik.weimi.request.AbsScoreRequest;
import com.jalvovik.weimi.task.man.ManCreateTask;
import com.jalvovik.weimi.task.man.ManScoreInfoTask;
import com.jalvovik.weimi.task.man.ManScoreTask;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.view.ScoreListView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public final class ManScoreActivity extends AbsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_man_score);

		init();
		initHeadView();
		initFootView();

		// The adapter is set only after the header and footer views have been added to the list.
		listView.setAdapter(adapter = new ScoreAdapter());
		initListeners();
		// Existing scores are fetched only when the caller marks the man as already rated.
		if (getIntent().getBooleanExtra("rated", false)) {
			startManScoreInfoTask();
		}
	}

	private ScoreListView listView;
	private TextView txtScore;
	private AbsScoreRequest request;
	/**
	 * Five star views that calculateScore fills in with full, half or empty hearts.
	 */
	private ImageView[] stars = new ImageView[5];

	private void init() {
		stars[0] = (ImageView) findViewById(R.id.star_1);
		stars[1] = (ImageView) findViewById(R.id.star_2);
		stars[2] = (ImageView) findViewById(R.id.star_3);
		stars[3] = (ImageView) findViewById(R.id.star_4);
		stars[4] = (ImageView) findViewById(R.id.star_5);
		listView = (ScoreListView) findViewById(android.R.id.list);
		txtScore = (TextView) findViewById(R.id.man_score);
		btn_right = findViewById(R.id.btn_right);
		// The submit button is registered for a context menu so showContextMenu on it opens the
		// relationship choices.
		registerForContextMenu(btn_right);

		// "?" is the unscored marker, which calculateScore and the submit button both skip.
		txtScore.setText("?");
		// 10000: creating a new man (request passed in); otherwise scoring an existing one
		type = getIntent().getShortExtra("type", (short) 10000);
		// Type 10000 takes the request passed in, which startTask later casts to ManCreateRequest;
		// any other type builds a ManScoreRequest carrying man_id.
		if (type == 10000) {
			request = (AbsScoreRequest) getIntent().getSerializableExtra(
					"request");
		} else {
			request = new ManScoreTask.ManScoreRequest();
			request.man_id = getIntent().getStringExtra("man_id");
		}
	}

	private void initHeadView() {
		LinearLayout headView = new LinearLayout(this);
		headView.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(this).inflate(R.layout.yinsi_select, headView, true);
		btn1 = (TextView) headView.findViewById(R.id.btn1);
		btn2 = (TextView) headView.findViewById(R.id.btn2);
		btn3 = (TextView) headView.findViewById(R.id.btn3);
		imgArrow = headView.findViewById(R.id.img_arrow);
		txtNotice = (TextView) headView.findViewById(R.id.txtNotice);

		btn1.setSelected(true);
		listView.addHeaderView(headView, null, false);
	}

	private FrameLayout footView;

	private void initFootView() {
		View view = new View(this);
		view.setBackgroundResource(R.drawable.selector_btn_score_add);
		final int dip = DipUtil.getIntDip(15);
		footView = new FrameLayout(this);
		// The padding is 15 dip on the sides and bottom and a third of that on top.
		footView.setPadding(dip, dip / 3, dip, dip);
		footView.addView(view);

		listView.addFooterView(footView, null, false);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("请选择你与该男人的关系");
		// Item ids run from 0 to 8, all in group 1.
		menu.add(1, 0, 0, "路人");
		menu.add(1, 1, 0, "粉丝");
		menu.add(1, 2, 0, "朋友");
		menu.add(1, 3, 0, "同学");
		menu.add(1, 4, 0, "同事");
		menu.add(1, 5, 0, "前任");
		menu.add(1, 6, 0, "现任");
		menu.add(1, 7, 0, "暗恋");
		menu.add(1, 8, 0, "其他");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids 0 to 7 are stored as the relationship string, while id 8 leaves it as it was;
		// submission starts either way.
		if (item.getItemId() < 8) {
			request.relationship = String.valueOf(item.getItemId());
		}
		startTask();
		return true;
	}

	private ScoreAdapter adapter;
	private DecimalFormat df = new DecimalFormat("0.0");

	/**
	 * Averages every item whose score is not "?", counting an unparsable score as -1; for scores
	 * "8", "6" and "?" the count is 14 over two items, so it shows 7.0, and that value is then
	 * mapped by Man.getStar to choose the heart tier.
	 */
	public void calculateScore() {
		float count = 0, score;
		int num = 0;
		for (Score score2 : adapter.list) {
			if (!score2.score.equals("?")) {
				num++;
				try {
					count += Float.valueOf(score2.score);
				} catch (Exception e) {
					count += -1;
				}
			}
		}
		score = count / num;
		txtScore.setText(df.format(score));
		
		score = Man.getStar(score);
		
		int half, full;
		if (score > 4) {
			half = R.drawable.heart_5_half;
			full = R.drawable.heart_5;
		} else if (score > 3) {
			half = R.drawable.heart_4_half;
			full = R.drawable.heart_4;
		} else if (score > 2) {
			half = R.drawable.heart_3_half;
			full = R.drawable.heart_3;
		} else if (score > 1) {
			half = R.drawable.heart_2_half;
			full = R.drawable.heart_2;
		} else {
			half = R.drawable.heart_1_half;
			full = R.drawable.heart_1;
		}
		
		// Stars below the whole part are full, the star at the whole part is half when the
		// fraction is exactly 0.5, and the rest are cleared; 3.5 gives three full, one half and
		// one empty.
		for (int i = 0; i < 5; i++) {
			if( i < (int) score){
				stars[i].setImageResource(full);
			}else if(i == (int) score && score % 1 == 0.5f){
				stars[i].setImageResource(half);
			}else{
				stars[i].setImageDrawable(null);
			}
		}
	}

	private View btn_right;

	private void initListeners() {
		btn1.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// The listener removes itself so the arrow is placed only once, after btn1
						// has a size; returning false skips that one frame.
						btn1.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						moveArrow(btn1);
						return false;
					}
				});
		footView.getChildAt(0).setOnClickListener(new View.OnClickListener() {
			private Dialog dialog;

			@Override
			public void onClick(View v) {
				// The dialog and its text field are built once and reused, and the field is
				// cleared after each add.
				if (dialog == null) {
					final int dip = DipUtil.getIntDip(15);
					final EditText editText = new EditText(
							ManScoreActivity.this);
					editText.setBackgroundResource(R.drawable.edit_bg);
					editText.setPadding(dip / 3, 0, dip / 3, 0);
					editText.setSingleLine();
					dialog = new AlertDialog.Builder(ManScoreActivity.this)
							.setTitle("请输入评分内容")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											final String name = editText
													.getText().toString()
													.trim();
											final int size = adapter.list
													.size();
											// An item whose name matches an existing one is
											// rejected with an error toast.
											for (int i = 0; i < size; i++) {
												if (adapter.list.get(i).name
														.equals(name)) {
													ToastUtil.showErrorToast("评分内容重复");
													return;
												}
											}
											adapter.list.add(new Score(name));
											adapter.notifyDataSetChanged();
											listView.smoothScrollToPosition(adapter.list
													.size() - 1);
											// At 16 items the add footer is removed; deleted puts
											// it back when the count drops.
											if (adapter.list.size() >= 16
													&& listView
															.getFooterViewsCount() > 0) {
												listView.removeFooterView(footView);
											}
											editText.setText("");
										}
									}).setView(editText)
							.setNegativeButton("取消", null).create();
					dialog.setCanceledOnTouchOutside(true);
				}
				dialog.show();
			}
		});

		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The score list is rebuilt on each tap from scored items only, and at least one
				// is needed before the relationship menu opens.
				request.scores = new ArrayList<Score>();
				for (Score score : adapter.list) {
					if (!score.score.equals("?")) {
						request.scores.add(score);
					}
				}
				if (request.scores.size() > 0) {
					v.showContextMenu();
				} else {
					ToastUtil.showErrorToast("请至少添加一条打分");
				}
			}
		});

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn1:
					btn1.setTypeface(Typeface.DEFAULT_BOLD);
					btn2.setTypeface(Typeface.DEFAULT);
					btn3.setTypeface(Typeface.DEFAULT);
					btn1.setSelected(true);
					btn2.setSelected(false);
					btn3.setSelected(false);
					txtNotice.setText("匿名发布,别人看不到妳是谁,但能看到妳发布的内容");
					// The tabs map to purview 1, 2 and 0 for btn1, btn2 and btn3.
					request.purview = 1;
					break;
				case R.id.btn2:
					btn1.setTypeface(Typeface.DEFAULT);
					btn2.setTypeface(Typeface.DEFAULT_BOLD);
					btn3.setTypeface(Typeface.DEFAULT);

					btn1.setSelected(false);
					btn2.setSelected(true);
					btn3.setSelected(false);
					txtNotice.setText("私密发布,只有妳的姐妹们才能查看妳发布的内容");
					request.purview = 2;
					break;
				case R.id.btn3:
					btn1.setTypeface(Typeface.DEFAULT);
					btn2.setTypeface(Typeface.DEFAULT);
					btn3.setTypeface(Typeface.DEFAULT_BOLD);
					btn1.setSelected(false);
					btn2.setSelected(false);
					btn3.setSelected(true);
					txtNotice.setText("公开发布,所有人都能看到妳发布的内容和妳是谁");
					request.purview = 0;
					break;
				}
				moveArrow(v);
			}
		};
		btn1.setOnClickListener(onClickListener);
		btn2.setOnClickListener(onClickListener);
		btn3.setOnClickListener(onClickListener);
	}

	/**
	 * Re-adds the add footer when fewer than 16 items remain and no footer is present, undoing the
	 * removal in the add dialog.
	 */
	public void deleted() {
		if (adapter.list.size() < 16
				&& listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footView, null, false);
		}
	}

	private TextView btn1, btn2, btn3, txtNotice;
	private View imgArrow;

	private void moveArrow(View view) {
		final LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) imgArrow
				.getLayoutParams();
		// The arrow is centred under the view: left 100, width 80 and arrow 20 give
		// 100 + (60 >> 1) = 130.
		params.leftMargin = view.getLeft() + (view.getWidth() - imgArrow.getWidth() >> 1);
		imgArrow.requestLayout();
	}

	private short type;

	/**
	 * The loaded scores replace the adapter list, and the average and stars are then recomputed.
	 */
	private void startManScoreInfoTask() {
		new ManScoreInfoTask(ManScoreActivity.this,
				new ManScoreInfoTask.ManScoreInfoRequest(getIntent()
						.getStringExtra("man_id")),
				new AbsTask.OnTaskCompleteListener<ArrayList<Score>>() {
					@Override
					public void onComplete(ArrayList<Score> result) {
						adapter.list = result;
						adapter.notifyDataSetChanged();
						calculateScore();
					}
				}).start();
	}

	private AbsTask<?> task;

	private void startTask() {
		// The task is built once and then restarted with the same request object, whose fields may
		// have changed since then.
		if (task == null) {
			if (type == 10000) {
				task = new ManCreateTask(this,
						(ManCreateTask.ManCreateRequest) request,
						new AbsTask.OnTaskCompleteListener<Man>() {
							@Override
							public void onComplete(Man result) {
								ToastUtil.showOkToast("创建成功");
								Intent intent = new Intent();
								// Creation returns the new man in the result intent.
								intent.putExtra("man", result);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						});
			} else {
				ManScoreTask.ManScoreRequest r = (ManScoreTask.ManScoreRequest) request;
				task = new ManScoreTask(this, r,
						new AbsTask.OnTaskCompleteListener<Man>() {
							@Override
							public void onComplete(Man result) {
								ToastUtil.showOkToast("打分成功");
								Intent intent = new Intent();
								Feed f = new Feed();
								// Scoring returns the submitted scores wrapped in a Feed in the
								// result intent.
								f.scores = request.scores;
								intent.putExtra("feed", f);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						});
			}
		}
		task.start();
	}
}
