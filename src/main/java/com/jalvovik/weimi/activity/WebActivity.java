/*
 * Subclasses change only the layout through getLayoutId; onCreate finds the webview and progress
 * views in it, wires the page clients, then loads the url extra once.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;

/**
 * Shows the page of the "url" extra in a WebView, set up as TopicPicActivity's: links stay inside,
 * downloads go to ACTION_VIEW, and the progress bar hides at 100.
 */
public class WebActivity extends AbsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLayoutId is read here, so a subclass layout such as AppWallActivity's must hold views
		// with both ids used below.
		setContentView(getLayoutId());
		WebView webView = (WebView) findViewById(R.id.webview);
		final ProgressBar progressBar = (ProgressBar) findViewById(android.R.id.progress);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Hidden at 100 and shown again below it, so each new page load brings the bar
				// back.
				progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				// Downloads are handed as an ACTION_VIEW intent to whatever app takes the URL.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps followed links in this WebView.
				view.loadUrl(url);
				return true;
			}
		});

		String url = getIntent().getStringExtra("url");
		// A missing or empty extra leaves the page blank.
		if (url != null && url.length() > 0)
			webView.loadUrl(url);
	}

	protected int getLayoutId() {
		return R.layout.activity_webview;
	}
}
