/*
 * First help overlay of the tour: any tap on the root view finishes it, and finish decides whether
 * the next overlay follows.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;

public final class Prompt_1_Activity extends AbsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prompt_1);
		findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Finishing chains to Prompt_2_Activity, as Prompt_2 chains to Prompt_3, but only when
	 * hasFinishAnimation is set.
	 */
	@Override
	public void finish() {
		super.finish();

		// Until hasFinishAnimation is set, finishing only closes this overlay and the tour stops
		// here.
		if (hasFinishAnimation) {
			Intent data = new Intent(this, Prompt_2_Activity.class);
			startActivity(data);
			overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
		}
	}

}
