/*
 * Mounts SettingFragment in a plain host for a signed-up user and drives each settings entry in
 * turn. The version row runs the update check twice, first with no newer version and then with one
 * published. The feedback, app-wall and about rows must each start their screen with the expected
 * extras or content. Started intents are taken from the host and built into real activities
 * wherever their content is checked.
 */
package com.jalvovik.weimi.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.TestSupport;
import com.jalvovik.weimi.activity.AboutActivity;
import com.jalvovik.weimi.activity.AppWallActivity;
import com.jalvovik.weimi.activity.GuideActivity;
import com.jalvovik.weimi.activity.TopicListActivity;
import com.jalvovik.weimi.application.WeimiPreferences;
import com.jalvovik.weimi.bean.TopickBoard;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings tab's about page, update check, feedback board and app wall. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

	@Test
	public void aboutUpdateFeedbackAndAppWall() throws Exception {
		TestSupport.server();
		TestSupport.signUp("amy@example.com", "Amy");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SettingFragment fragment = new SettingFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// The header shows the signed-up user's name as soon as the fragment is attached.
		assertEquals("Amy", ((TextView) fragment.findViewById(R.id.txtName)).getText().toString());

		fragment.findViewById(R.id.version).performClick();
		TestSupport.await(() -> "没有更新".equals(TestSupport.toast()));
		// Once a newer version is published, the check shows it.
		UmengUpdateAgent.latest = "1.1";
		fragment.findViewById(R.id.version).performClick();
		TestSupport.await(() -> "版本更新 (1.0-1.1)".equals(((TextView) fragment.findViewById(R.id.txtUpdate)).getText().toString()));
		// Both static fields are cleared so the published version does not leak into later tests
		// in the same run.
		UmengUpdateAgent.latest = WeimiPreferences.newVersion = null;

		fragment.findViewById(R.id.advice).performClick();
		Intent advice = shadowOf(host).getNextStartedActivity();
		assertEquals(TopicListActivity.class.getName(), advice.getComponent().getClassName());
		// Feedback opens the topic list for one forum board, passed whole as the serializable
		// board extra.
		TopickBoard board = (TopickBoard) advice.getSerializableExtra("board");
		assertEquals("5", board.id);
		assertEquals("软件反馈", board.name);

		fragment.findViewById(R.id.appwall).performClick();
		AppWallActivity wall = Robolectric.buildActivity(AppWallActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		assertEquals("http://www.appwall.example/androidappwall", shadowOf((WebView) wall.findViewById(R.id.webview)).getLastLoadedUrl());

		fragment.findViewById(R.id.about).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		// The about screen shows the app version prefixed with v. It is allowed to finish its
		// opening animation before the welcome tap.
		assertEquals("v" + WeimiPreferences.version, ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
		TestSupport.await(() -> about.hasFinishAnimation);
		about.findViewById(R.id.welcome).performClick();
		assertEquals(GuideActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}
}
