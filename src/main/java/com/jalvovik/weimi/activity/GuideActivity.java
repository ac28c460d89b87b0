/*
 * Shows the guide pages in a full-screen, black-backed over-scroll pager and closes when the pager
 * reports an over-scroll to the right. A left over-scroll does nothing. The "guide" preference is
 * set to true as soon as the activity is created, before any page is seen, and the same transition
 * animations play when the guide opens and when it closes.
 */
package com.jalvovik.weimi.activity;

import android.graphics.Color;
import android.os.Bundle;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.adapter.GuideAdapter;
import com.jalvovik.weimi.util.PreferencesUtil;
import com.jalvovik.weimi.widget.OverScrollViewPager;

public final class GuideActivity extends AbsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);

        PreferencesUtil.writeBooleanPreferences("guide", true);

        final OverScrollViewPager viewPager = new OverScrollViewPager(this);
        viewPager.setAdapter(new GuideAdapter());
        viewPager.setBackgroundColor(Color.BLACK);
        setContentView(viewPager);

        viewPager.setOnPagerOverScrollListener(new OverScrollViewPager.OnPagerOverScrollListener() {

            @Override
            public void onRight() {
                finish();
            }

            @Override
            public void onLeft() {
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Placed after super.finish() so this pair of animations replaces the default exit
        // transition.
        overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
    }
}
