package com.jalvovik.weimi.activity;

import android.os.Bundle;
import android.view.View;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;

/**
 * The last help overlay: a tap closes it and ends the tour.
 */
public final class Prompt_3_Activity extends AbsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prompt_3);
		findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
