/*
 * Popup that shows the progress of a voice recording made by AudioRecordManager. Callers start,
 * finish or cancel through this view, which forwards to the manager; the manager reports back
 * through managerListener. On start that listener shows the view and runs two timers: one ticking
 * each second to update the elapsed seconds and progress bar and to finish the recording at 60
 * seconds, and one every 100 ms resizing two volume bars to the microphone amplitude. Completion,
 * cancellation and failure stop or report, and start, completion and failure are passed on to the
 * external listener.
 */
package com.jalvovik.weimi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.manager.AudioRecordManager;
import com.jalvovik.weimi.util.ToastUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public final class AudioRecordView extends LinearLayout {

	AudioRecordManager recordManager;
	AudioRecordManager.AudioRecordListener listener;

	TextView recordTimer;
	ProgressBar progressBar;
	View vol1View;
	View vol2View;

	/**
	 * Amplitude at which the bars reach full width; louder input is clamped.
	 */
	int max_vol = 30;// 麦克风音量最大值
	/**
	 * Full bar width in pixels, set on the first pre-draw; while it is 0 the bars stay at zero
	 * width.
	 */
	int max_len;// 布局文件中设置的宽度

	/**
	 * Timer tasks run on background threads, so both post their view updates back to the UI
	 * thread.
	 */
	Timer volumeTimer;
	Timer timeTimer;

	private AudioRecordManager.AudioRecordListener managerListener = new AudioRecordManager.AudioRecordListener() {
		int recordTime = 0;
		// Scales amplitude to bar width: vol 15 with max_vol 30 and max_len 200 gives 100; vol 45
		// gives 300, clamped to 200. Both bars get the same width.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				int vol = recordManager.getAmplitude();
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vol1View
						.getLayoutParams();
				params.width = (int) ((double) vol / max_vol * max_len);
				if (params.width > max_len)
					params.width = max_len;
				vol2View.getLayoutParams().width = params.width;

				vol1View.requestLayout();
				vol2View.requestLayout();
			}
		};

		@Override
		public void onRecordStart() {
			recordTimer.setText("0''");
			progressBar.setProgress(0);

			setVisibility(View.VISIBLE);

			// recordTime lives in this listener object, so it must be reset for every new
			// recording.
			recordTime = 0;

			// Timers from an earlier recording are stopped so two sets never tick at once.
			if (timeTimer != null)
				timeTimer.cancel();
			if (volumeTimer != null)
				volumeTimer.cancel();

			timeTimer = new Timer();
			timeTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					post(new Runnable() {

						@Override
						public void run() {
							// The first tick runs at once and shows 0; once 60 seconds are counted
							// the manager is asked to finish, matching the progress maximum of 60
							// set in init.
							if (recordTime >= 60)
								recordManager.recordFinish();
							else {
								recordTimer.setText(new StringBuilder(String
										.valueOf(recordTime)).append("''")
										.toString());
								progressBar.setProgress(recordTime);
								recordTime++;
							}
						}
					});
				}
			}, 0, 1000L);

			volumeTimer = new Timer();
			volumeTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					post(runnable);
				}
			}, 0, 100);

			if (listener != null)
				listener.onRecordStart();
		}

		@Override
		public void onRecordComplete(File audio, float audio_seconds) {
			// Cancelled without null checks, so this relies on onRecordStart having created both
			// timers.
			timeTimer.cancel();
			volumeTimer.cancel();

			setVisibility(View.GONE);

			if (listener != null)
				listener.onRecordComplete(audio, audio_seconds);
		}

		@Override
		public void onCancel() {
			// Cancellation hides the popup but is not forwarded to the external listener.
			if (timeTimer != null)
				timeTimer.cancel();
			if (volumeTimer != null)
				volumeTimer.cancel();

			setVisibility(View.GONE);
		}

		@Override
		public void onFailed(String error) {
			ToastUtil.showErrorToast(error);

			if (listener != null)
				listener.onFailed(error);
		}
	};

	public AudioRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AudioRecordView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.record_popup);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

		LayoutInflater.from(getContext()).inflate(R.layout.view_voice_record,
				this, true);
		recordTimer = (TextView) findViewById(R.id.record_timer);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setMax(60);

		vol1View = findViewById(R.id.record_vol1);
		vol2View = findViewById(R.id.record_vol2);

		// managerListener is a field initializer, so it already exists when the manager is built
		// here.
		recordManager = new AudioRecordManager(managerListener);

		initListeners();
	}

	private void initListeners() {
		// One-shot listener: the bar's laid-out width becomes max_len, then both bars are zeroed
		// until recording sets them.
		vol1View.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						vol1View.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						// measure(0, 0) uses UNSPECIFIED specs, giving the bar's natural width.
						vol1View.measure(0, 0);

						max_len = vol1View.getMeasuredWidth();

						vol1View.getLayoutParams().width = 0;
						vol1View.requestLayout();

						vol2View.getLayoutParams().width = 0;
						vol2View.requestLayout();
						// Returning false skips this draw so the zero-width layout is applied
						// before anything appears.
						return false;
					}
				});
	}

	public void recordStart() {
		recordManager.recordStart();
	}

	public void cancel() {
		recordManager.cancel();
	}

	public void recordFinish() {
		recordManager.recordFinish();
	}

	/**
	 * Receives start, completion and failure events; cancellations are not reported here.
	 */
	public void setAudioRecordListener(AudioRecordManager.AudioRecordListener listener) {
		this.listener = listener;
	}
}
