/*
 * Fragment screen with two entries, one opening PhotoTest1Activity and the other UserNearActivity.
 * During init each entry's prompt view is made visible unless its stored preference flag is true.
 * One shared click listener hides a visible prompt through MyAnimationUtil and then starts the
 * matching activity.
 */
package com.jalvovik.weimi.fragment.temp;

import android.content.Intent;
import android.view.View;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsFragment;
import com.jalvovik.weimi.activity.PhotoTest1Activity;
import com.jalvovik.weimi.activity.UserNearActivity;
import com.jalvovik.weimi.util.MyAnimationUtil;
import com.jalvovik.weimi.util.PreferencesUtil;

public final class MojingFragment extends AbsFragment {

	/**
	 * Prompt views; this code only ever switches them to VISIBLE, so their starting visibility
	 * comes from the layout.
	 */
	private View prompt_photo_test, promt_user_near;

	@Override
	protected int getViewId() {
		return R.layout.fragment_mojing;
	}

	@Override
	protected void init() {
		prompt_photo_test = getView().findViewById(R.id.prompt_photo_test);
		promt_user_near = getView().findViewById(R.id.promt_user_near);
		// A missing key reads as false, so the prompt shows until something stores true under this
		// key.
		if (!PreferencesUtil.readBooleanPreferences("photo_test_loaded", false)) {
			prompt_photo_test.setVisibility(View.VISIBLE);
		}
		if (!PreferencesUtil.readBooleanPreferences("user_near_loaded", false)) {
			promt_user_near.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initListeners() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One listener serves both entries, chosen by view id; any other id does nothing.
				switch (v.getId()) {
				case R.id.photo_test:
					if (prompt_photo_test.getVisibility() == View.VISIBLE) {
						MyAnimationUtil.hide(prompt_photo_test);
					}
					startActivity(new Intent(getActivity(), PhotoTest1Activity.class));
					break;
				case R.id.user_near:
					if (promt_user_near.getVisibility() == View.VISIBLE) {
						MyAnimationUtil.hide(promt_user_near);
					}
					startActivity(new Intent(getActivity(), UserNearActivity.class));
					break;
				}
			}
		};
		getView().findViewById(R.id.photo_test).setOnClickListener(listener);
		getView().findViewById(R.id.user_near).setOnClickListener(listener);
	}

}
