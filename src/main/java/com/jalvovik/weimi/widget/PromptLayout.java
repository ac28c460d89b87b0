/*
 * A horizontal row of equal-width RelativeLayout cells made by setCount, each able to show a badge
 * TextView in its top-right corner. showPrompt(id) shows a small blank dot, showPrompt(id, number)
 * a larger numbered badge, and clearPrompt hides the badge. Badges are created on first show and
 * reused, with MyAnimationUtil animating them in and out. Cells are indexed from 0 and must exist
 * before any prompt call.
 */
package com.jalvovik.weimi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.util.MyAnimationUtil;

public final class PromptLayout extends LinearLayout{

	public PromptLayout(Context context) {
		super(context);
	}

	public PromptLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 显示提示，必须调用setCount设置数目 from 0 to count -1
	 * @param id
	 */
	public void showPrompt(int id){
		// The override of getChildAt returns a RelativeLayout, so the cell can hold the badge.
		ViewGroup v=getChildAt(id);
		if(v.getChildCount()<=0){
			v.addView(createTextView());
		}
		TextView t=(TextView)v.getChildAt(0);
		if(t.getVisibility()!=VISIBLE){
			MyAnimationUtil.show(t);
		}
		// Empty text at 15dp turns the shared badge into a plain dot; the cast holds because
		// createTextView set RelativeLayout params.
		t.setText(null);
		RelativeLayout.LayoutParams layoutparams=(RelativeLayout.LayoutParams) t.getLayoutParams();
		layoutparams.width=layoutparams.height=DipUtil.getIntDip(15f);
		t.requestLayout();
	}
	
	public void clearPrompt(int id){
		ViewGroup v=getChildAt(id);
		// A cell with no badge yet has nothing to hide.
		if(v.getChildCount()>0){
			View t=v.getChildAt(0);
			if(t.getVisibility()==VISIBLE){
				MyAnimationUtil.hide(t);
			}
		}
	}
	
	/**
	 * 显示提示，必须调用setCount设置数目 from 0 to count -1
	 * @param id
	 * @param number
	 */
	public void showPrompt(int id,int number){
		// Example: 150 shows as 99; zero and negative numbers are shown as given.
		if(number>99){
			number=99;
		}
		ViewGroup v=getChildAt(id);
		if(v.getChildCount()==0){
			v.addView(createTextView());
		}
		TextView t=(TextView)v.getChildAt(0);
		if(t.getVisibility()!=VISIBLE){
			MyAnimationUtil.show(t);
		}
		t.setText(String.valueOf(number));
		RelativeLayout.LayoutParams layoutparams=(RelativeLayout.LayoutParams) t.getLayoutParams();
		layoutparams.width=layoutparams.height=DipUtil.getIntDip(25f);
		t.requestLayout();
	}
	
	private View createTextView(){
		int m=DipUtil.getIntDip(5f);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Right-aligned, and at the top by RelativeLayout default, with 5dp margins on every side.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(m, m, m, m);
		TextView textView=new TextView(getContext());
		textView.setLayoutParams(params);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		textView.setTextColor(getResources().getColor(R.color.white));
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(R.drawable.prompt_bg);
		return textView;
	}
	
	public void setCount(int count){
		// Weight 1 with one shared params object gives every cell an equal share of the width.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1);
		// Appends cells on each call: calling twice with 3 leaves 6 cells.
		for (int i = 0; i < count; i++) {
			RelativeLayout l=new RelativeLayout(getContext());
			l.setLayoutParams(params);
			addView(l);
		}
	}

	@Override
	public  RelativeLayout getChildAt(int index) {
		// Any child that is not a RelativeLayout makes this cast throw ClassCastException.
		return (RelativeLayout)super.getChildAt(index);
	}
}
