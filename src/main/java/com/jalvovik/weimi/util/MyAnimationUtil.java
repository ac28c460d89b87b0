/*
 * View animation helpers: fading a view in or out while setting its visibility, sliding it
 * sideways from animation resources, and grouping animations into one set with a shared duration.
 * The two fade animations are single static instances, loaded once from the application and shared
 * by every view. The slide methods load a fresh animation on each call.
 */
package com.jalvovik.weimi.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.application.WeimiApplication;

public final class MyAnimationUtil {

	/**
	 * Shared by all callers, so each show call overwrites the duration for any view still running
	 * this instance.
	 */
	private static final Animation showAnimation = 
		AnimationUtils.loadAnimation(WeimiApplication.getInstance(), R.anim.alpha_show);
	
	private static final Animation hideAnimation = 
		AnimationUtils.loadAnimation(WeimiApplication.getInstance(), R.anim.alpha_hide);
	
	public static AnimationSet createAnimationSet(final int duration , final Animation.AnimationListener listener ,
			final Animation... animations){
		// Passing false lets each child keep its own interpolator instead of using the set's.
		final AnimationSet set = new AnimationSet(false);
		if(listener != null){
			set.setAnimationListener(listener);
		}
		for (Animation animation : animations) {
			// The duration is written into each passed animation object, so the caller's
			// animations are changed.
			animation.setDuration(duration);
			set.addAnimation(animation);
		}
		return set;
	}
	
	public static void show(final View view){
		show(view, 200);
	}
	
	public static void hide(final View view){
		hide(view, 200);
	}

	public static void show(final View view, final int duration) {
		showAnimation.setDuration(duration);
		// A view that is already mid-animation keeps that animation and gets no fade, but its
		// visibility is still set below.
		if(!isAnimation(view)){
			view.startAnimation(showAnimation);
		}
		if(view.getVisibility() != View.VISIBLE){
			view.setVisibility(View.VISIBLE);
		}
	}

	public static void hide(final View view, final int duration) {
		hideAnimation.setDuration(duration);
		if(!isAnimation(view)){
			view.startAnimation(hideAnimation);
		}
		if(view.getVisibility() == View.VISIBLE){
			// INVISIBLE keeps the view's layout space, unlike GONE.
			view.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 设置动画从控件左边横向移动到可见位置
	 */
	public static void in_left_to_right(final View view){
		// Slides default to 400 ms, twice the 200 ms fade default.
		in_left_to_right(view, 400);
	}
	
	public static void in_left_to_right(final View view, final int duration){
		final Animation animation = AnimationUtils.loadAnimation(
				WeimiApplication.getInstance(), R.anim.in_left_to_right);
		animation.setDuration(duration);
		view.startAnimation(animation);
	}
	
	/**
	 * 设置动画从控件上方右到左移动到可见位置 
	 */
	public static void in_right_to_left(final View view){
		in_right_to_left(view, 400);
	}
	
	public static void in_right_to_left(final View view, final int duration){
		final Animation animation = AnimationUtils.loadAnimation(
				WeimiApplication.getInstance(), R.anim.in_right_to_left);
		animation.setDuration(duration);
		view.startAnimation(animation);
	}
	
	public static boolean isAnimation(final View view){
		// True only while an attached animation has started and not yet ended; a view with no
		// animation, or with a finished one, counts as idle.
		return view.getAnimation() != null && view.getAnimation().hasStarted() && !view.getAnimation().hasEnded();
	}
	
	/**
	 * 设置动画从控件上方左到右移动到不可见位置  
	 */
	public static void out_left_to_right(final View view){
		out_left_to_right(view, 400);
	}
	
	public static void out_left_to_right(final View view , final int duration){
		final Animation animation = AnimationUtils.loadAnimation(
				WeimiApplication.getInstance(), R.anim.out_left_to_right);
		animation.setDuration(duration);
		view.startAnimation(animation);
	}
	
	/**
	 * 设置动画从控件上方右到左移动到不可见位置 
	 */
	public static void out_right_to_left(final View view){
		out_right_to_left(view, 400);
	}
	
	public static void out_right_to_left(final View view , final int duration){
		final Animation animation = AnimationUtils.loadAnimation(
				WeimiApplication.getInstance(), R.anim.out_right_to_left);
		animation.setDuration(duration);
		view.startAnimation(animation);
	}
}
