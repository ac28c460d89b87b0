/*
 * Shows the about screen. The terms-of-service and official-account text views get clickable HTML
 * links, the version view shows "v" followed by WeimiPreferences.version, and tapping the welcome
 * view opens GuideActivity. After the links are set, setLinkTextColor rebuilds each link view's
 * text so that the links take the item_title color.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.application.WeimiPreferences;

public final class AboutActivity extends AbsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		init();
		initListeners();
	}

	private void init() {
		TextView txtService = (TextView) findViewById(R.id.txtService);// 服务条款
		TextView txtVersion = (TextView) findViewById(R.id.txtVersion);// 版本號
		TextView txtUrl = (TextView) findViewById(R.id.txtUrl);// 官方微博

		txtService.setText(Html.fromHtml("<a href=\"http://www.app.example/plain_term\">服务条款</a>"));
		// LinkMovementMethod lets the URLSpan made by Html.fromHtml respond to taps; without it
		// the text only looks like a link.
		txtService.setMovementMethod(LinkMovementMethod.getInstance());
		txtUrl.setText(Html.fromHtml("<a href=\"http://weibo.com/exampleapp\">@示例</a>"));
		txtUrl.setMovementMethod(LinkMovementMethod.getInstance());
		txtVersion.setText("v" + WeimiPreferences.version);

		// These calls must come after the HTML setText calls, because setLinkTextColor reads the
		// spans already on each view's text.
		setLinkTextColor(txtService);
		setLinkTextColor(txtUrl);
	}

	/**
	 * Copies the text and drops all of its spans. For each URLSpan it then adds back a new URLSpan
	 * with the same URL, plus a ForegroundColorSpan over the same start and end, so only the link
	 * target and the color remain. Text that is not Spannable is left unchanged.
	 */
	private void setLinkTextColor(TextView txtService) {
		CharSequence text = txtService.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) txtService.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();

			for (URLSpan url : urls) {
				URLSpan myURLSpan = new URLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.item_title)), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			txtService.setText(style);
		}
	}

	/**
	 * 初始化监听器
	 */
	private void initListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.welcome:
					startActivity(new Intent(AboutActivity.this, GuideActivity.class));
					break;
				}
			}
		};

		findViewById(R.id.welcome).setOnClickListener(listener);
	}

}
