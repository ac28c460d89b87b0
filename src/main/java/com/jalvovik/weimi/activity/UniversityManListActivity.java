/*
 * Shows the men listed under a ranking passed in as the "rank" extra, in a pull-to-refresh, paged
 * list under a header with province, university and description. Tapping the province or
 * university opens one shared picker dialog whose list switches between province and university
 * adapters built from the application-wide province/university table. Picking a university fetches
 * that university's rank, which replaces the rank, the header and the list. A follow button adds
 * or removes the rank from favourites. Item taps open other screens for a result, and
 * onActivityResult merges the returned man back into the list.
 */
package com.jalvovik.weimi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.ManAdapter;
import com.jalvovik.weimi.adapter.ProvinceAdapter;
import com.jalvovik.weimi.adapter.UniversityAdapter;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.Rank;
import com.jalvovik.weimi.bean.University;
import com.jalvovik.weimi.listener.OnLoadMoreListener;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.result.ManResult;
import com.jalvovik.weimi.result.ProvinceAndUniversityResult;
import com.jalvovik.weimi.result.UserGetRankByUnivResult;
import com.jalvovik.weimi.task.man.ManListTask;
import com.jalvovik.weimi.task.system.SystemUniversityListTask;
import com.jalvovik.weimi.task.user.get.UserGetRankByUnivTask;
import com.jalvovik.weimi.task.user.rank.UserRankFavAddTask;
import com.jalvovik.weimi.task.user.rank.UserRankFavDelTask;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.FreshListView;
import com.jalvovik.weimi.widget.OverScrollListView;

import java.util.ArrayList;

public final class UniversityManListActivity extends AbsActivity {
	private FreshListView listView;
	/**
	 * The ranking now shown; its id, type, faved, univ_id and names drive the list request, the
	 * follow button and the header, and it is replaced whenever a university is picked.
	 */
	private Rank rank;

	/**
	 * The single list inside the picker dialog; its current adapter tells the item click handler
	 * whether a province or a university row was chosen.
	 */
	private OverScrollListView dialogListView;
	private ProvinceAdapter provinceAdapter;
	private UniversityAdapter universityAdapter;
	private ManAdapter adapter;
	private Dialog dialog;
	/**
	 * Paging task reused across refreshes; it is set to null when a new rank arrives so the next
	 * startTask builds a request with the new rank id.
	 */
	private ManListTask task;
	private TextView title;
	private TextView btn_fav;
	private View btn_search;
	private UserGetRankByUnivTask getRankByUnivTask;
	private TextView txtProvince;
	private TextView txtUniversity;
	private TextView txtDescription;
	/**
	 * Built from the rank in initRank, then passed to the search screen and set on non-virtual men
	 * before they open the create screen.
	 */
	private University university;

	/**
	 * init() must run first because it reads the "rank" extra that every later step relies on;
	 * initListeners() comes last because it needs the header's text views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_man_list);
		init();
		initHeaderView();
		initListeners();
		startTask(0);
	}

	private void init() {
		listView = (FreshListView) findViewById(R.id.list);
		title = (TextView) findViewById(R.id.title);
		btn_fav = (TextView) findViewById(R.id.btn_fav);
		btn_search = findViewById(R.id.btn_search);
		listView.showProgress();
		btn_search.setVisibility(View.VISIBLE);

		// There is no null check here, and every later step dereferences rank, so the activity
		// needs this extra.
		rank = (Rank) getIntent().getSerializableExtra("rank");

		// The province/university table is cached on the application; if it is absent it is
		// fetched, and the adapters are built only if the fetch filled the cache.
		if (WeimiApplication.provinceAndUniversity == null) {
			new SystemUniversityListTask(this, new AbsTask.OnTaskCompleteListener<ProvinceAndUniversityResult>() {

				@Override
				public void onComplete(ProvinceAndUniversityResult result) {
					if (WeimiApplication.provinceAndUniversity != null) {
						initProvinceAndUniversity();
					}
				}
			}).start();
		} else {
			initProvinceAndUniversity();
		}
	}

	/**
	 * Runs once from initHeaderView and again after each university pick, so it must both show and
	 * hide the follow button. Ranks of type "user" get no button; others show it selected with
	 * "已关注" when faved, and unselected with "关注" otherwise.
	 */
	private void initRank() {
		title.setText(rank.name);
		if (!rank.type.equals("user")) {
			if (btn_fav.getVisibility() != View.VISIBLE) {
				btn_fav.setVisibility(View.VISIBLE);
			}
			if (rank.faved) {
				btn_fav.setSelected(true);
				btn_fav.setText("已关注");
			} else {
				btn_fav.setSelected(false);
				btn_fav.setText("关注");
			}
		} else {
			if (btn_fav.getVisibility() == View.VISIBLE) {
				btn_fav.setVisibility(View.GONE);
			}
		}
		// A new University is built from the rank's univ_id and name, so this field follows the
		// rank shown, not the last row tapped.
		university = new University();
		university.name = rank.name;
		university.id = rank.univ_id;
		txtProvince.setText(rank.province_name);
		txtUniversity.setText(rank.name);
		txtDescription.setText(rank.description);
	}

	private void initHeaderView() {
		View headView = View.inflate(this, R.layout.man_list_university_head, null);
		txtProvince = (TextView) headView.findViewById(R.id.txtProvince);
		txtUniversity = (TextView) headView.findViewById(R.id.txtUniversity);
		txtDescription = (TextView) headView.findViewById(R.id.txtDescription);
		// initRank writes to the three header text views, so it can only run after they are looked
		// up above.
		initRank();

		// The header is added with isSelectable false, so it is not clickable as a list item.
		listView.addHeaderView(headView, null, false);
		listView.setAdapter(adapter = new ManAdapter());
	}

	private void initProvinceAndUniversity() {
		// The null guard means the adapters are built only once; the university list starts as the
		// one for the rank's own province, looked up by province_name.
		if (provinceAdapter == null) {
			provinceAdapter = new ProvinceAdapter();
			universityAdapter = new UniversityAdapter();
			provinceAdapter.list = WeimiApplication.provinceAndUniversity.province;
			ArrayList<University> list = WeimiApplication.provinceAndUniversity.university
					.get(rank.province_name);
			universityAdapter.list = list;
		}
	}

	private void initDialog() {
		// The dialog is built on first use and then reused. Its size is two thirds of the screen;
		// for example, a width of 1080 px gives 1080 / 3 * 2 = 720, with integer division done
		// before the multiply.
		if (dialog == null) {
			dialog = new Dialog(this, R.style.pop_dialog);
			dialog.setCanceledOnTouchOutside(true);
			dialogListView = new OverScrollListView(this);
			dialog.setContentView(dialogListView);
			dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Adapter adapter = dialogListView.getAdapter();
					University university = null;
					if (adapter instanceof ProvinceAdapter) {
						// Picking a province switches to its first university
						String province = (String) adapter.getItem(position);
						txtProvince.setText(province);
						ArrayList<University> list = WeimiApplication.provinceAndUniversity.university
								.get(province);
						// Replacing universityAdapter's list makes the next university picker show
						// the new province's universities.
						UniversityManListActivity.this.universityAdapter.list = list;
						university = list.get(0);
						txtUniversity.setText(university.name);
					} else {
						university = (University) adapter.getItem(position);
						txtUniversity.setText(university.name);
					}
					// Both kinds of pick end by fetching the rank for the chosen university, which
					// reloads the whole list.
					startGetRankByUnivTask(university.id);
					dialog.dismiss();
				}
			});

			DisplayMetrics dm = getResources().getDisplayMetrics();
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = dm.widthPixels / 3 * 2;
			params.height = dm.heightPixels / 3 * 2;
			dialog.getWindow().setAttributes(params);
		}
	}

	private void initListeners() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			private AbsTask<Boolean> absTask;

			@Override
			public void onClick(View v) {
				// initDialog runs for every click, even for search and follow, so dialogListView
				// is never null at getAdapter.
				initDialog();
				Adapter adapter = dialogListView.getAdapter();
				switch (v.getId()) {
				case R.id.btn_search:
					Intent intent = new Intent(UniversityManListActivity.this,
							UniversityManSearchActivity.class);
					intent.putExtra("rank", rank);
					intent.putExtra("university", university);
					startActivity(intent);
					break;
				case R.id.txtProvince:
					// Adapters are swapped only when the other one, or none, is set, so reopening
					// the same picker keeps its adapter.
					if (adapter == null || adapter instanceof UniversityAdapter) {
						dialogListView.setAdapter(provinceAdapter);
					}
					dialog.show();
					break;
				case R.id.txtUniversity:
					if (adapter == null || adapter instanceof ProvinceAdapter) {
						dialogListView.setAdapter(universityAdapter);
					}
					dialog.show();
					break;
				case R.id.btn_fav:
					if (!rank.type.equals("user")) {
						// An earlier follow or unfollow task is cancelled so that only the latest
						// tap's callback updates faved and the button.
						if (absTask != null) {
							absTask.cancel();
						}
						// The add task's request type carries just rank.id and serves both the add
						// task and the delete task.
						UserRankFavAddTask.UserRankFavRequest request = new UserRankFavAddTask.UserRankFavRequest(
								rank.id);
						// The current faved flag chooses delete or add. faved and the button
						// change only in the completion callback, so a failed task leaves them as
						// they were.
						if (rank.faved) {
							absTask = new UserRankFavDelTask(v.getContext(),
									request, new AbsTask.OnTaskCompleteListener<Boolean>() {

										@Override
										public void onComplete(Boolean result) {
											ToastUtil.showOkToast("取消关注" + rank.name
													+ "榜单成功");
											rank.faved = false;
											btn_fav.setSelected(false);
											btn_fav.setText("关注");
										}
									});
						} else {
							absTask = new UserRankFavAddTask(v.getContext(),
									request, new AbsTask.OnTaskCompleteListener<Boolean>() {

										@Override
										public void onComplete(Boolean result) {
											ToastUtil.showOkToast("关注" + rank.name
													+ "榜单成功");
											rank.faved = true;
											btn_fav.setSelected(true);
											btn_fav.setText("已关注");
										}
									});
						}
						absTask.start();
					}
					break;
				default:
					break;
				}
			}
		};
		txtProvince.setOnClickListener(onClickListener);
		txtUniversity.setOnClickListener(onClickListener);

		btn_search.setOnClickListener(onClickListener);
		// The listener is always attached; initRank() shows or hides the button for each rank.
		btn_fav.setOnClickListener(onClickListener);

		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				startTask(0);
			}
		});
		listView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The next page starts at the count already loaded; after one full page of 24, the
				// offset is 24.
				startTask(adapter.list.size());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final Man man = adapter.getItem(position);
				// Virtual men clear their has_new flag and open their feed with code 10000. Others
				// get the current university attached and open the create screen with code 10002.
				// The position is passed along so the result can target the same row.
				if (man.virtual) {
					if (man.has_new) {
						man.has_new = false;
						adapter.notifyDataSetChanged();
					}
					Intent intent = new Intent(UniversityManListActivity.this, ManFeedListActivity.class);
					intent.putExtra("man", man);
					intent.putExtra("position", position);
					startActivityForResult(intent, 10000);
				}else{
					if (university!=null) {
						man.university = university;
					}
					Intent intent = new Intent(UniversityManListActivity.this, CreateManInfoActivity.class);
					intent.putExtra("man", man);
					intent.putExtra("position", position);
					startActivityForResult(intent, 10002);
				}
			}
		});
	}

	// An offset of 0 reloads the list; any other offset loads more
	private void startTask(int offset) {
		// One task is created per rank and reused, and only its request offset changes between calls.
		if (task == null) {
			// The page size of 24 and rank.id are fixed when the task is built, which is why a
			// rank change has to drop the task.
			task = new ManListTask(this, new ManListTask.ManListRequest(rank.id, 24),
					new AbsTask.OnTaskCompleteListener<ManResult>() {

						@Override
						public void onComplete(ManResult result) {
							// A reload replaces the list while a load-more appends to it. onFailed
							// ends both the refresh and the load-more states because it cannot
							// tell which one ran.
							adapter.list = result.men;
							adapter.notifyDataSetChanged();
							listView.refreshComplete();
							listView.setHasMore(result.has_more);
							listView.hideProgress();
						}

						@Override
						public void onLoadMoreComplete(ManResult result) {
							adapter.list.addAll(result.men);
							adapter.notifyDataSetChanged();
							listView.loadMoreComplete();
							listView.setHasMore(result.has_more);
						}

						@Override
						public void onFailed(String error) {
							listView.refreshComplete();
							listView.loadMoreComplete();
							listView.hideProgress();
						}
					});
		}
		ManListTask.ManListRequest request = (ManListTask.ManListRequest) task.request;
		request.offset = offset;
		if (offset == 0) {
			task.start();
		} else {
			task.start(true);
		}
	}

	private void startGetRankByUnivTask(String id) {
		// A running page load is cancelled and its indicators reset, so a late page for the old
		// rank cannot overwrite the new university's list.
		if (task != null) {
			task.cancel();
			listView.refreshComplete();
			listView.loadMoreComplete();
			listView.hideProgress();
		}
		listView.showProgress();
		// Follows the same reuse pattern as startTask: one task, with only univ_id changed per
		// call.
		if (getRankByUnivTask==null) {
			getRankByUnivTask = new UserGetRankByUnivTask(UniversityManListActivity.this,
					new UserGetRankByUnivTask.UserGetRankByUnivRequest(), new AbsTask.OnTaskCompleteListener<UserGetRankByUnivResult>() {

						@Override
						public void onComplete(UserGetRankByUnivResult result) {
							// The returned rank replaces the current one, and the paging task is
							// discarded so later refreshes use the new rank.id. The returned men
							// replace the list like a first page.
							rank = result.rank;
							if (task != null) {
								task.cancel();
								task = null;
							}
							initRank();
							adapter.list = result.men;
							adapter.notifyDataSetChanged();
							listView.hideProgress();
							listView.refreshComplete();
							listView.setHasMore(result.has_more);
						}

						@Override
						public void onFailed(String error) {
							listView.refreshComplete();
							listView.hideProgress();
						}
					});
		}
		UserGetRankByUnivTask.UserGetRankByUnivRequest request = (UserGetRankByUnivTask.UserGetRankByUnivRequest) getRankByUnivTask.request;
		request.univ_id = id;
		getRankByUnivTask.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results carrying data and a non-null man change the list.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case 10000:
				if (data!=null) {
					Man man = (Man) data.getSerializableExtra("man");
					// For 10000, an in-range position replaces that row; -1 or an out-of-range
					// position inserts at the top. With 5 men, position 2 sets index 2, while
					// position 7 adds at index 0.
					int position = data.getIntExtra("position", -1);
					if(adapter.list==null){
						adapter.list = new ArrayList<Man>();
					}
					if (man!=null) {
						if (position>-1&&position<adapter.list.size()) {
							adapter.list.set(position, man);
						}else{
							adapter.list.add(0, man);
						}
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 10002:
				if (data!=null) {
					final Man man = (Man) data.getSerializableExtra("man");
					int position = data.getIntExtra("position", -1);
					// For 10002, the man is inserted at the position when it is no larger than the
					// size, where equal means append; a larger position skips the insert. After
					// 500 ms, the new man's feed opens, with hasFinishAnimation set to true first.
					if(man!=null&&position>-1){
						if(adapter.list==null){
							adapter.list = new ArrayList<Man>();
						}
						if (position<=adapter.list.size()) {
							adapter.list.add(position, man);
						}
						adapter.notifyDataSetChanged();
						listView.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								Intent intent = new Intent(UniversityManListActivity.this, ManFeedListActivity.class);
								intent.putExtra("man", man);
								hasFinishAnimation = true;
								startActivity(intent);
							}
						}, 500);
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
