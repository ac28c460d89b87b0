/*
 * Collects a post's text, an optional photo and an optional voice recording into one shared
 * FeedCreateTask request, then submits it. Each input fills its own field of that request: the
 * photo callback sets the attachment, the record listener sets the audio and its length, and the
 * submit click sets the text. The record button's Boolean tag marks whether a recording exists,
 * and it decides whether a press starts recording or shows the play/filter popup. The request is
 * saved to and restored from the instance state. On success the activity opens the user's feed
 * list, returns the created Feed as its result and finishes.
 */
package com.jalvovik.weimi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Feed;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.manager.AudioPlayManager;
import com.jalvovik.weimi.manager.AudioRecordManager;
import com.jalvovik.weimi.manager.PhotoManager;
import com.jalvovik.weimi.task.feed.FeedCreateTask;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.view.AudioRecordView;
import com.jalvovik.weimi.view.FaceView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public final class CreateMiyuActivity extends AbsActivity {

    private EditText contentText;
    private ImageView imgPhoto;
    private View btnMore;
    private View btnLay;
    private View btnRecord;
    /**
     * Playback is stopped in both onDestroy and finish, so audio does not keep playing after the
     * screen closes.
     */
    private AudioPlayManager audioPlayManager = new AudioPlayManager();

    private ProgressBar progressBar;
    private TextView recordOverTimeView;
    private View recordDelView;

    private View recordOverPopdownView;
    private AudioRecordView recordView;
    private PopupWindow popupWindow;
    private View recordPlayView;
    private View recordLvJingView;

    /**
     * Obtained during field initialisation, before onCreate runs; its photo listener is registered
     * in initListeners and cleared in onDestroy.
     */
    private PhotoManager photoManager = PhotoManager.getInstance(this);
    private FaceView faceView;

    /**
     * Elapsed playback seconds shown in recordOverTimeView while a recording plays;
     * audioPlayRunnable advances it and onPlayComplete resets it to 0.
     */
    private int second = 0;
    /**
     * The one request that every callback writes into; it starts with null and zero values, so
     * there is no audio (audio_seconds 0) until a recording completes.
     */
    private FeedCreateTask.FeedCreateRequest request = new FeedCreateTask.FeedCreateRequest(null, null, 0, null, 0);

    /**
     * Built on the first submit and reused after that; later submits only point it at the current
     * request before starting it again.
     */
    private FeedCreateTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_miyu);

        init();
        initListeners();
    }

    /**
     * init ui
     */
    private void init() {
        this.contentText = (EditText) findViewById(R.id.miyu_content);
        this.imgPhoto = (ImageView) findViewById(R.id.miyu_attachment);

        this.btnMore = findViewById(R.id.btn_more);
        this.btnLay = findViewById(R.id.btnLay);
        this.faceView = (FaceView) findViewById(R.id.faceView);

        this.btnRecord = findViewById(R.id.btn_record);
        this.progressBar = (ProgressBar) findViewById(R.id.progress);
        this.progressBar.setMax(60);
        this.recordOverTimeView = (TextView) findViewById(R.id.record_over_time);
        this.recordDelView = findViewById(R.id.record_del);
        this.recordOverPopdownView = findViewById(R.id.record_over_popdown);
        this.recordView = (AudioRecordView) findViewById(R.id.recordView);
        // The popup has its own inflated layout, so its play and filter buttons are looked up in
        // that view rather than in the activity's layout.
        View view = View.inflate(this, R.layout.pop_voice_play, null);
        this.recordPlayView = view.findViewById(R.id.record_play);
        this.recordLvJingView = view.findViewById(R.id.record_lvjing);

        float density = getResources().getDisplayMetrics().density;
        // The size is given in dp and converted to pixels with the screen density; at density 2.0
        // the popup is 300 x 160 px.
        this.popupWindow = new PopupWindow(view, (int) (150.0F * density), (int) (80.0F * density));
        // A background drawable is set so that the outside-touchable setting can dismiss the popup
        // when the user taps elsewhere.
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);

        // Registering lets the showContextMenu call on a photo click build the camera/album menu
        // in onCreateContextMenu.
        registerForContextMenu(this.imgPhoto);
    }

    /**
     * init listeners
     */
    private void initListeners() {
        // One listener serves every clickable view and dispatches on the view id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.miyu_attachment:
                        v.showContextMenu();
                        break;
                    case R.id.btn_right: {
                        String content = contentText.getText().toString().trim();
                        // The check runs on trimmed text, so input that is only whitespace is
                        // rejected and no task is started.
                        if (content.length() == 0) {
                            ToastUtil.showErrorToast("请填写内容");
                        } else {
                            request.content = content;
                            startTask();
                        }
                        break;
                    }
                    case R.id.btn_more: {
                        Dialog dialog = new AlertDialog.Builder(CreateMiyuActivity.this)
                                .setMessage("即将推出更多插件,敬请期待~如果有好点子,欢迎通过微博@示例,或点击设置->建议反馈告诉我们")
                                .setPositiveButton("确定", null)
                                .create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        break;
                    }
                    case R.id.btn_record:
                        // The tag is true only after a recording completes, so before that a click
                        // does nothing here and the touch listener does the recording. The x
                        // offset centres the popup under the button: a 200 px button and a 300 px
                        // popup give (200 - 300) / 2 = -50.
                        if (v.getTag() != null && (Boolean) v.getTag()) {
                            popupWindow
                                .showAsDropDown(
                                        btnRecord,
                                        (btnRecord.getWidth() - popupWindow.getWidth()) / 2,
                                        0);
                        }
                        break;
                    case R.id.record_del: {
                        Dialog dialog = new AlertDialog.Builder(CreateMiyuActivity.this)
                                .setTitle("确认要删除？")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletes the recorded file and returns the request and
                                        // views to the no-recording state; setting the tag to
                                        // false lets the next press start a new recording.
                                        if (request.audio != null) {
                                            request.audio.delete();
                                            request.audio = null;
                                            request.audio_seconds = 0;
                                            btnRecord.setBackgroundResource(R.drawable.record);
                                            recordDelView.setVisibility(View.GONE);
                                            recordOverTimeView.setVisibility(View.GONE);
                                            recordOverPopdownView.setVisibility(View.GONE);
                                            btnRecord.setTag(false);
                                        }
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        break;
                    }
                    case R.id.record_play:
                        popupWindow.dismiss();
                        // This button sits in the popup, which is shown only while the tag is
                        // true, that is, after request.audio has been set.
                        audioPlayManager.playOrStop(request.audio.getPath(),
                                audioPlayListener);
                        break;
                    case R.id.record_lvjing:
                        popupWindow.dismiss();
                        Dialog dialog = new AlertDialog.Builder(CreateMiyuActivity.this)
                                .setMessage("即将推出更多滤镜插件,敬请期待~")
                                .setPositiveButton("确定", null)
                                .create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        break;
                    default:
                        break;
                }
            }
        };

        this.imgPhoto.setOnClickListener(clickListener);
        findViewById(R.id.btn_right).setOnClickListener(clickListener);
        this.btnMore.setOnClickListener(clickListener);
        this.btnRecord.setOnClickListener(clickListener);
        this.recordDelView.setOnClickListener(clickListener);
        this.recordPlayView.setOnClickListener(clickListener);
        this.recordLvJingView.setOnClickListener(clickListener);
        // On ACTION_DOWN a recording starts only when none exists yet, while ACTION_UP and
        // ACTION_CANCEL always finish it. Returning false leaves the event unconsumed, so the
        // click listener still runs for the same button.
        this.btnRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (v.getTag() != null && (Boolean) v.getTag()) {
                        } else {
                            recordView.recordStart();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        recordView.recordFinish();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        this.recordView.setAudioRecordListener(new AudioRecordManager.AudioRecordListener() {
            @Override
            public void onRecordComplete(File audio, float audio_seconds) {
                // The length is truncated to whole seconds, so 7.8 s shows as 7''.
                recordOverTimeView.setText((int) audio_seconds + "''");
                recordOverTimeView.setVisibility(View.VISIBLE);
                recordDelView.setVisibility(View.VISIBLE);
                recordOverPopdownView.setVisibility(View.VISIBLE);
                request.audio = audio;
                request.audio_seconds = audio_seconds;
                btnRecord.setBackgroundResource(R.drawable.record_over);
                btnRecord.setTag(true);
            }
        });

        this.photoManager.setOnGetPhotoListener(new PhotoManager.OnGetPhotoListener() {
            @Override
            public void onGetPhoto(File file) {
                if (file != null) {
                    request.attachment = file;
                    AsyncImageManager.loadFromSdcard(imgPhoto, file.getPath());
                }
            }
        });

        // A one-shot pre-draw listener that removes itself first, so the sizing runs only once
        // after the first layout, when btnLay's width is known.
        this.btnLay.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        btnLay.getViewTreeObserver().removeOnPreDrawListener(
                                this);
                        // 根据空间的宽度算出按钮的宽度
                        int width = btnLay.getWidth();
                        // Three square buttons share the width, with four left-padding gaps: for a
                        // width of 720 and padding 12 each child is (720 - 48) / 3 = 224 px, and
                        // the row height becomes 12 + 224 + right padding.
                        int childwidth = (width - btnLay.getPaddingLeft() * 4) / 3;
                        int childheight = childwidth;

                        int height = btnLay.getPaddingLeft() + childheight
                                + btnLay.getPaddingRight();

                        btnLay.getLayoutParams().height = height;
                        btnLay.setLayoutParams(btnLay.getLayoutParams());

                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) imgPhoto
                                .getLayoutParams();
                        mlp.height = childheight;
                        mlp.width = childwidth;
                        imgPhoto.setLayoutParams(mlp);

                        ViewGroup.MarginLayoutParams mlp2 = (ViewGroup.MarginLayoutParams) btnMore
                                .getLayoutParams();
                        mlp2.height = childheight;
                        mlp2.width = childwidth;
                        btnMore.setLayoutParams(mlp2);

                        ViewGroup.MarginLayoutParams mlp3 = (ViewGroup.MarginLayoutParams) btnRecord
                                .getLayoutParams();
                        mlp3.height = childheight;
                        mlp3.width = childwidth;
                        btnRecord.setLayoutParams(mlp3);

                        // Returning false cancels this draw pass, so the next frame is drawn with
                        // the new sizes.
                        return false;
                    }
                });

        this.contentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The face panel is bound to the text field only while it has focus and is unbound
                // when focus leaves.
                if (hasFocus) {
                    faceView.setEditText(contentText);
                } else {
                    if (faceView != null) {
                        faceView.setEditText(null);
                    }
                }
            }
        });

        this.contentText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the text field hides the face panel, presumably so the keyboard can take
                // its place.
                faceView.hideFace();
            }
        });

    }

    /**
     * Starts the upload of the current request; a failure only shows the error, so the user can
     * submit again and the same task is restarted.
     */
    private void startTask() {
        if (task == null) {
            task = new FeedCreateTask(this, request, new AbsTask.OnTaskCompleteListener<Feed>() {

                @Override
                public void onComplete(Feed result) {
                    ToastUtil.showOkToast("发布成功");

                    Intent intent = new Intent(CreateMiyuActivity.this, UserFeedListActivity.class);
                    // Two things happen on success: the user's own feed list is opened for the
                    // session user, and the caller also receives the new Feed through the result
                    // intent before this screen finishes.
                    intent.putExtra("user", SessionUtil.getPreferencesUser());
                    startActivity(intent);
                    Intent data = new Intent();
                    data.putExtra("feed", result);
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onFailed(String error) {
                    ToastUtil.showErrorToast(error);
                }
            });
        } else {
            task.request = request;
        }
        task.start();
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared so that no photo callback reaches this activity after it is
        // destroyed.
        photoManager.setOnGetPhotoListener(null);
        audioPlayManager.stop();
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored request replaces the current one. The text, the photo preview and the
        // recording state are re-applied to the views.
        request = (FeedCreateTask.FeedCreateRequest) savedInstanceState.getSerializable("request");
        contentText.setText(request.content);
        if (request.attachment != null) {
            AsyncImageManager.loadFromSdcard(imgPhoto, request.attachment.getPath());
        }
        if (request.audio != null) {
            recordOverTimeView.setText((int) request.audio_seconds + "''");
            recordOverTimeView.setVisibility(View.VISIBLE);
            recordDelView.setVisibility(View.VISIBLE);
            recordOverPopdownView.setVisibility(View.VISIBLE);
            btnRecord.setBackgroundResource(R.drawable.record_over);
            btnRecord.setTag(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // request.content is otherwise written only on submit, so the current text, untrimmed, is
        // copied in here before the request is serialised.
        request.content = contentText.getText().toString();
        outState.putSerializable("request", request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are passed on, each to the PhotoManager step matching its
        // request code; cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case PhotoManager.TAKE_PICTURE:// 拍照
                    photoManager.take_picture_finish(data);
                    break;
                case PhotoManager.ALBUM_PICTURE:// 相册
                    photoManager.album_picture_finish(data);
                    break;
                case PhotoManager.CUT_PICTURE:// 裁剪
                    photoManager.cut_picture_finish(data);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        switch (v.getId()) {
            case R.id.miyu_attachment:
                menu.setHeaderTitle("请选择");
                // Both items use group 0, with id 0 for the camera and id 1 for the album;
                // onContextItemSelected matches on these same values.
                menu.add(0, 0, 0, "拍照");
                menu.add(0, 1, 0, "相册");
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getGroupId()) {
            case 0:
                switch (item.getItemId()) {
                    case 0:
                        photoManager.cameraGet();
                        break;
                    case 1:
                        photoManager.albumGet();
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
        // Returns true for every item, so every selection is reported as handled, including ones
        // that matched no case.
        return true;
    }

    @Override
    public void finish() {
        audioPlayManager.stop();
        super.finish();
    }

    /**
     * Drives the playback counter. onPlayStart starts a Timer that ticks every 1000 ms, and
     * onPlayComplete resets the counter and text and cancels that Timer.
     */
    private AudioPlayManager.AudioPlayListener audioPlayListener = new AudioPlayManager.AudioPlayListener() {

        private Timer timer;

        @Override
        public void onPlayStart() {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (null != recordOverTimeView) {
                        // Timer tasks run on a background thread, so the update is posted through
                        // the view to run on the UI thread.
                        recordOverTimeView.postDelayed(audioPlayRunnable, 0);
                    }
                }
            }, 0, 1000);
        }

        @Override
        public void onPlayComplete() {
            second = 0;
            recordOverTimeView.setText((int) request.audio_seconds + "''");
            timer.cancel();
        }
    };

    /**
     * Shows the current second, then increments it without passing the truncated length: a 3.5 s
     * clip shows 0, 1, 2, 3 and then stays at 3 until playback completes.
     */
    private Runnable audioPlayRunnable = new Runnable() {
        public void run() {
            recordOverTimeView.setText(second + "''");
            if (second < (int) request.audio_seconds)
                second++;
        }
    };
}
