package com.jalvovik.weimi.abs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.manager.HttpManger;
import com.jalvovik.weimi.manager.MyLocationManager;
import com.jalvovik.weimi.manager.ThreadPoolManager;
import com.jalvovik.weimi.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One API call, started as often as needed. Each start sends the request's fields on a background
 * thread to the base URL (manifest meta-data API_BASE_URL) plus getApiMethodName(), and hands what
 * praseJson makes of the answer to the listener on the UI thread; a null result, or a network,
 * HTTP or JSON error, goes to onFailed with a readable message. Only the latest start delivers.
 */
public abstract class AbsTask<T> {

	/**
	 * Read at each start, so callers may change or replace it between starts.
	 */
	public AbsRequest request;
	public volatile boolean isSending;
	/** Toast the failure message. */
	public boolean needToast;
	/** Send the device location as lat and lng, when there is one. */
	public boolean needLocation;
	/** Shown in a progress dialog while the request is out. */
	protected String loadingText;
	/** Whether that dialog can be cancelled; cancelling drops the result and calls onCancel. */
	protected boolean cancelable = true;
	/** 0: GET with the fields in the query; any other value: form POST. */
	protected int method_type = 1;
	/** POST request.getMultipartEntity instead of the form. */
	protected boolean needUploadFile;
	/** Keep the last good answer and replay it at each first-page start, before the fresh one. */
	protected boolean needLast;
	/** Try once more after a network failure. */
	protected boolean needRestart;

	private final Context context;
	private final OnTaskCompleteListener<T> listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Dialog dialog;
	/** Raised by each start and by cancel: a run delivers only while it is the latest. */
	private volatile int generation;

	public AbsTask(Context context, AbsRequest request, OnTaskCompleteListener<T> listener) {
		this.context = context;
		this.request = request;
		this.listener = listener;
	}

	protected abstract String getApiMethodName();

	/**
	 * Makes the result from the root of the answer; null means the call failed.
	 */
	protected abstract T praseJson(JSONObject json);

	public void start() {
		start(false);
	}

	/**
	 * @param isLoadMore the result goes to onLoadMoreComplete instead of onComplete
	 */
	public void start(final boolean isLoadMore) {
		final int id = ++generation;
		isSending = true;
		showDialog();
		// The session as it is at the start: a logout that clears the cookies next still sends it.
		final List<Cookie> cookies = HttpManger.getCookie().getCookies();
		ThreadPoolManager.httpExecute(new Runnable() {
			@Override
			public void run() {
				if (needLast && !isLoadMore)
					replayLast(id);
				send(id, isLoadMore, cookies);
			}
		});
	}

	/**
	 * Drops the result of the request that is out; nothing is delivered.
	 */
	public void cancel() {
		generation++;
		isSending = false;
		dismissDialog();
	}

	private void send(int id, boolean isLoadMore, List<Cookie> cookies) {
		T result = null;
		String message;
		String body = null;
		try {
			int[] status = new int[1];
			body = execute(status, cookies);
			if (status[0] >= 300) {
				message = serverMessage(body, "服务器出错了(" + status[0] + ")");
			} else {
				result = praseJson(new JSONObject(body));
				message = serverMessage(body, "请求失败，请稍后再试");
				if (result != null && needLast && !isLoadMore)
					saveLast(body);
			}
		} catch (IOException e) {
			message = "网络连接失败，请检查网络";
		} catch (Exception e) {
			// Many praseJson read "data" unchecked, so an error answer can end here too.
			message = serverMessage(body, "数据解析失败");
		}
		deliver(id, result, message, isLoadMore, true);
	}

	private String execute(int[] status, final List<Cookie> cookies) throws IOException {
		HttpClientContext http = HttpClientContext.create();
		http.setCookieStore(new BasicCookieStore() {
			@Override
			public List<Cookie> getCookies() {
				return cookies;
			}

			@Override
			public void addCookie(Cookie cookie) {
				HttpManger.getCookie().addCookie(cookie);
			}
		});
		for (int attempt = needRestart ? 0 : 1; ; attempt++) {
			try {
				CloseableHttpResponse response = HttpManger.getClient().execute(buildRequest(), http);
				try {
					status[0] = response.getStatusLine().getStatusCode();
					return EntityUtils.toString(response.getEntity(), "UTF-8");
				} finally {
					response.close();
				}
			} catch (IOException e) {
				if (attempt > 0)
					throw e;
			}
		}
	}

	private HttpUriRequest buildRequest() throws IOException {
		String url = getApiMethodName();
		if (!url.startsWith("http"))
			url = getBaseUrl() + url;
		List<NameValuePair> params = request == null ? new ArrayList<NameValuePair>() : request.getBody(context);
		if (needLocation) {
			Location location = MyLocationManager.getLocation();
			if (location != null) {
				params.add(new BasicNameValuePair("lat", String.valueOf(location.getLatitude())));
				params.add(new BasicNameValuePair("lng", String.valueOf(location.getLongitude())));
			}
		}
		if (method_type == 0) {
			// Values go as the request holds them: RenrenUserInfoRequest encodes its own token.
			StringBuilder builder = new StringBuilder(url);
			for (NameValuePair pair : params)
				builder.append(builder.indexOf("?") < 0 ? '?' : '&').append(pair.getName()).append('=').append(pair.getValue());
			return new HttpGet(builder.toString());
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(needUploadFile && request != null ? request.getMultipartEntity(context)
				: new UrlEncodedFormEntity(params, "UTF-8"));
		return post;
	}

	private static String getBaseUrl() {
		Context app = WeimiApplication.getInstance();
		try {
			return app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("API_BASE_URL");
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The "msg" the server put beside "error", else fallback.
	 */
	private static String serverMessage(String body, String fallback) {
		if (body == null)
			return fallback;
		try {
			String msg = new JSONObject(body).optString("msg");
			return msg.length() > 0 ? msg : fallback;
		} catch (JSONException e) {
			return fallback;
		}
	}

	private void deliver(final int id, final T result, final String message, final boolean isLoadMore, final boolean last) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (id != generation)
					return;
				if (last) {
					isSending = false;
					dismissDialog();
				}
				if (result == null && needToast)
					ToastUtil.showErrorToast(message);
				if (listener == null)
					return;
				if (result == null)
					listener.onFailed(message);
				else if (isLoadMore)
					listener.onLoadMoreComplete(result);
				else
					listener.onComplete(result);
			}
		});
	}

	/**
	 * Internal file, so SessionUtil.clearUser removes it at logout.
	 */
	private String lastFile() {
		return "last_" + getClass().getName();
	}

	private void replayLast(int id) {
		try {
			FileInputStream in = context.openFileInput(lastFile());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; )
					out.write(buffer, 0, n);
			} finally {
				in.close();
			}
			T result = praseJson(new JSONObject(out.toString("UTF-8")));
			if (result != null)
				deliver(id, result, null, false, false);
		} catch (Exception e) {
			// nothing kept yet
		}
	}

	private void saveLast(String body) {
		try {
			FileOutputStream out = context.openFileOutput(lastFile(), Context.MODE_PRIVATE);
			try {
				out.write(body.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void showDialog() {
		if (loadingText == null || !(context instanceof Activity) || ((Activity) context).isFinishing())
			return;
		if (dialog == null) {
			dialog = new Dialog(context, R.style.transparent_dialog);
			View v = LayoutInflater.from(context).inflate(R.layout.progress, null);
			((TextView) v.findViewById(android.R.id.text1)).setText(loadingText);
			dialog.setContentView(v);
			dialog.setCancelable(cancelable);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					cancel();
					if (listener != null)
						listener.onCancel();
				}
			});
		}
		dialog.show();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Callbacks on the UI thread; only onComplete must be written.
	 */
	public static abstract class OnTaskCompleteListener<T> {

		public abstract void onComplete(T result);

		/** The result of start(true). */
		public void onLoadMoreComplete(T result) {
		}

		/** A readable message. */
		public void onFailed(String error) {
		}

		/** The user cancelled the progress dialog. */
		public void onCancel() {
		}
	}
}
