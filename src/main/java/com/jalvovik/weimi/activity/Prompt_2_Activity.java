/*
 * Shows a full-screen prompt that closes on a tap on its root view. When the inherited
 * hasFinishAnimation flag is set, finishing also opens Prompt_3_Activity with a custom transition,
 * which chains the prompts.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;

public final class Prompt_2_Activity extends AbsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prompt_2);
		findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		
		if (hasFinishAnimation) {
			Intent data = new Intent(this, Prompt_3_Activity.class);
			startActivity(data);
			overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
		}
	}
	
}
