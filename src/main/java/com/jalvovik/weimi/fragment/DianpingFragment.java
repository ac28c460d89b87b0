/*
 * Hosts a two-page ViewPager with two tab headers and a sliding indicator image under them. Tab
 * clicks and page changes both keep the tab selection in step with the current page, and scrolling
 * moves the indicator by changing its left margin. Activity results and context menu calls are
 * forwarded to the fragment on the current page. It also launches a first-run prompt activity and
 * shows a rank-tab hint, storing the time whenever the second page is selected.
 */
package com.jalvovik.weimi.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsFragment;
import com.jalvovik.weimi.abs.AbsFragmentActivity;
import com.jalvovik.weimi.activity.ManSearchActivity;
import com.jalvovik.weimi.activity.Prompt_1_Activity;
import com.jalvovik.weimi.adapter.DianpingViewPagerAdapter;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.util.MyAnimationUtil;
import com.jalvovik.weimi.util.PreferencesUtil;

public final class DianpingFragment extends AbsFragment {
	/**
	 * The array index matches the ViewPager page: tabs[0] is page 0 and tabs[1] is page 1.
	 */
	private ViewGroup[] tabs = new ViewGroup[2];
	private RelativeLayout.LayoutParams params;
	private ImageView positionView;
	public ViewPager viewPager;
	private DianpingViewPagerAdapter viewPagerAdapter;
	private View prompt;

	protected int getViewId() {
		return R.layout.fragment_dianping;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded to the page currently shown; requestCode is not used to choose the target.
		viewPagerAdapter.getFragment(viewPager, viewPager.getCurrentItem())
				.onActivityResult(requestCode, resultCode, data);
	}

	protected void init() {
		viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
		positionView = (ImageView) getView().findViewById(R.id.positionView);
		tabs[0] = (ViewGroup) getView().findViewById(R.id.tab1);
		tabs[1] = (ViewGroup) getView().findViewById(R.id.tab2);
		prompt = getView().findViewById(R.id.prompt);

		viewPager.setAdapter(viewPagerAdapter = new DianpingViewPagerAdapter(
				getChildFragmentManager()));
		initPositionLay();

		// 设置子控件选择状态
		tabs[0].dispatchSetSelected(true);
		
		// The first-run prompt opens only while preference 1 reports it has not been shown.
		if(!PreferencesUtil.hasPromptShown(1))
			showPrompt1();
	}

	public void checkPrompts() {
		// Does nothing until the user loop result exists. While page 1 is showing, the hint is
		// left as it is. Otherwise it is shown or hidden to match isShowRankTabPrompt. Page 1's
		// fragment then checks its own prompts, if that fragment exists.
		if(WeimiApplication.userLoopResult == null)
			return;
		if (viewPager.getCurrentItem() != 1){
			if(PreferencesUtil.isShowRankTabPrompt()){
				if(prompt.getVisibility() != View.VISIBLE){
					MyAnimationUtil.show(prompt);
				}
			}else if(prompt.getVisibility() == View.VISIBLE){
				MyAnimationUtil.hide(prompt);
			}
		}
		AbsFragment fragment = (AbsFragment) viewPagerAdapter.getFragment(viewPager, 1);
		if(fragment != null)
			fragment.checkPrompts();
	}
	
	private void showPrompt1() {
		AbsFragmentActivity act = (AbsFragmentActivity) getActivity();
		// Sets the host's hasFinishAnimation flag, then starts the prompt with the activity_show
		// transition.
		act.hasFinishAnimation = true;
		startActivity(new Intent(act, Prompt_1_Activity.class));
		act.overridePendingTransition(R.anim.activity_show, 0);
	}

	@Override
	protected void initListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				int position = viewPager.getCurrentItem();
				int toPosition = 0;
				switch (v.getId()) {
				case R.id.tab1:
					toPosition = 0;
					break;
				case R.id.tab2:
					toPosition = 1;
					break;
				}
				// Clicking the tab that is already selected does nothing.
				if (position == toPosition)
					return;
				viewPager.setCurrentItem(toPosition, true);
				// 设置子控件选择状态
				for (ViewGroup vg : tabs) {
					if (vg.getId() == v.getId())
						vg.dispatchSetSelected(true);
					else
						vg.dispatchSetSelected(false);
				}
			}
		};
		for (View v : tabs)
			v.setOnClickListener(listener);

		getView().findViewById(R.id.btn_search).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), ManSearchActivity.class));
					}
				});

		// viewpager页数变化监听器
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				int length = tabs.length;
				for (int i = 0; i < length; i++) {
					if (i == position)
						tabs[i].dispatchSetSelected(true);
					else
						tabs[i].dispatchSetSelected(false);
				}
				if(position == 1){
					// Selecting page 1 stores the current time under "rank" and hides the hint.
					PreferencesUtil.writeLongPreferences("rank", System.currentTimeMillis());
					if(prompt.getVisibility() == View.VISIBLE)
						MyAnimationUtil.hide(prompt);
				}
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// The margin is derived from this tab's left edge, the next tab's left edge,
				// position and positionOffset. At offset 0 it is exactly this tab's left edge, so
				// the next tab is read only while scrolling.
				View vg = tabs[position];
				int leftMargin;
				if (positionOffset == 0f) {
					leftMargin = vg.getLeft();
				} else {
					View vg2 = tabs[position + 1];
					leftMargin = vg.getLeft()
							+ (int) ((position + positionOffset) * (vg2
									.getLeft() - vg.getLeft()));
				}
				// The params object is cached from the indicator and shared with initPositionLay.
				if (params == null)
					params = (RelativeLayout.LayoutParams) positionView
							.getLayoutParams();
				params.leftMargin = leftMargin;
				positionView.requestLayout();
			}

			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {// 转发
		return viewPagerAdapter
				.getFragment(viewPager, viewPager.getCurrentItem())
				.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		viewPagerAdapter.getFragment(viewPager, viewPager.getCurrentItem())
		.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void onStart() {
		super.onStart();
		if(viewPager.getCurrentItem() == 4){
			AbsFreshListFragment f = (AbsFreshListFragment) viewPagerAdapter.getFragment(viewPager, 4);
			if(f != null)
				f.refresh();
		}
	}
	
	/**
	 * 确定导航图片的位置
	 */
	private void initPositionLay() {
		// Waits for the first pre-draw, when the tabs have their measured sizes, then gives the
		// indicator the current tab's width and left edge. The listener removes itself, so this
		// runs once, and it returns false to skip that frame while the layout is redone.
		positionView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						positionView.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						View v = tabs[viewPager.getCurrentItem()];
						params = (RelativeLayout.LayoutParams) positionView
								.getLayoutParams();
						params.width = v.getWidth();
						params.leftMargin = v.getLeft();
						positionView.requestLayout();
						return false;
					}
				});
	}
}
