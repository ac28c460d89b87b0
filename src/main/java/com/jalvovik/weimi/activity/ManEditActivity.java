/*
 * Edits an existing Man's profile and submits the edits as a feedback request. init reads the Man
 * from the launching intent, fills the views with its values and builds a single ManFeedbackTask
 * around one ManFeedbackRequest. The listeners set up in initListeners write each edit into that
 * request: name, nick, birthday, university and avatar. The avatar and university pickers return
 * through onActivityResult. The submit button starts the task with whatever the request holds at
 * that moment, and the request is saved and restored across activity recreation.
 */
package com.jalvovik.weimi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.University;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.manager.PhotoManager;
import com.jalvovik.weimi.task.man.ManFeedbackTask;
import com.jalvovik.weimi.util.DateUtil;
import com.jalvovik.weimi.util.ToastUtil;

import java.io.File;

public final class ManEditActivity extends AbsActivity {

    /**
     * Request code for the university picker; onActivityResult tells it apart from PhotoManager's
     * codes in the same switch, so it must not equal any of them.
     */
    private static final int REQUESTCODE_UNIVERSITY = 10002;

    private Man man;
    private PhotoManager photoManager;
    /**
     * Shared by the task and every listener; edits change this object's fields in place, so a
     * submit always sends the latest values.
     */
    private ManFeedbackTask.ManFeedbackRequest request;

    private EditText nick;
    private EditText name;
    private TextView birthday;
    private TextView university;
    private ImageView avatar;
    private ImageView submit;

    /**
     * Built once in init and bound to request, so later changes to request reach it without
     * rebuilding the task.
     */
    private ManFeedbackTask task;

    /**
     * The PhotoManager is obtained in the constructor so it already exists when init sets its flag
     * and initListeners registers its listener.
     */
    public ManEditActivity() {
        photoManager = PhotoManager.getInstance(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_man_info);
        // init must run before initListeners, because the listeners use the views, request and
        // photoManager that init assigns.
        init();
        initListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK fall through untouched, so a cancelled pick leaves the
        // request and views as they were.
        if (resultCode == Activity.RESULT_OK) {
            University u;
            switch (requestCode) {
                // The photo request codes are handed back to PhotoManager; it delivers the
                // resulting file through the OnGetPhotoListener registered in initListeners.
                case PhotoManager.ALBUM_PICTURE:
                    photoManager.album_picture_finish(data);
                    break;
                case PhotoManager.TAKE_PICTURE:
                    photoManager.take_picture_finish(data);
                    break;
                case PhotoManager.CUT_PICTURE:
                    photoManager.cut_picture_finish(data);
                    break;
                case REQUESTCODE_UNIVERSITY:
                    // The picked university arrives as a Serializable extra under the key
                    // "university"; only its name is stored in the request and shown.
                    u = (University) data.getSerializableExtra("university");
                    if (university != null) {
                        request.univ_name = u.name;
                        university.setText(u.name);
                    }
                    break;
            }
        }
    }

    protected void init() {
        // The Man extra under the key "man" is required; init dereferences its fields right away.
        man = (Man) getIntent().getSerializableExtra("man");

        findViewById(R.id.tagLay).setVisibility(View.GONE);

        avatar = (ImageView) findViewById(R.id.imageView);
        submit = (ImageView) findViewById(R.id.btn_right);
        submit.setImageResource(R.drawable.selector_complete_button);
        name = (EditText) findViewById(R.id.txtName);
        nick = (EditText) findViewById(R.id.txtNick);
        birthday = (TextView) findViewById(R.id.txtDate);
        university = (TextView) findViewById(R.id.txtUniversity);

        photoManager.isNeedCut = true;
        // The request starts from the man's id, name and weibo name; birthday, university and
        // avatar are filled in only by the pickers below.
        request = new ManFeedbackTask.ManFeedbackRequest(man.id, man.name, man.weiboName);

        // The Integer result is not used; on success a toast is shown and the screen closes, while
        // on failure the error text is shown and the screen stays open so submit can be pressed
        // again.
        task = new ManFeedbackTask(this, request, new AbsTask.OnTaskCompleteListener<Integer>() {
            @Override
            public void onComplete(Integer result) {
                ToastUtil.showOkToast("资料修改已提交，等审核后才会修改生效哦");
                finish();
            }

            @Override
            public void onFailed(String error) {
                ToastUtil.showErrorToast(error);
            }
        });

        AsyncImageManager.downloadAsync(avatar, man.avatar);
        name.setText(man.name);
        nick.setText(man.weiboName);
        // The birthday text is shown only when both month and day are positive; for example, month
        // 3 and day 21 give "3月21日(" plus the constellation plus ")".
        if (man.birthMonth > 0 && man.birthDay > 0) {
            String constellation = DateUtil.getConstellation(man.birthMonth, man.birthDay);
            birthday.setText(man.birthMonth + "月" + man.birthDay + "日(" + constellation + ")");
        }
        if (man.university != null) {
            university.setText(man.university.name);
        }
    }

    protected void initListeners() {
        // The dialog, picker and title are kept in fields of this listener, so they are built on
        // the first click and reused after that, and the picker keeps the last chosen date.
        findViewById(R.id.btnDate).setOnClickListener(new View.OnClickListener() {
            private TextView title;
            private DatePicker dp;
            private Dialog datePickerDialog;
            private DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener() {

                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    title.setText(DateUtil.getConstellation(monthOfYear + 1, dayOfMonth));
                }
            };

            @Override
            public void onClick(View v) {
                if (datePickerDialog == null) {
                    View view = View.inflate(ManEditActivity.this, R.layout.datepicker, null);
                    dp = (DatePicker) view.findViewById(R.id.date);
                    title = (TextView) view.findViewById(R.id.txtTitle);
                    // Hide the first field inside the picker's inner layout
                    ViewGroup dc = (ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0);
                    dc.getChildAt(0).setVisibility(View.GONE);

                    datePickerDialog = new AlertDialog.Builder(ManEditActivity.this)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String constellation = DateUtil.getConstellation(dp.getMonth() + 1, dp.getDayOfMonth());
                                    birthday.setText((dp.getMonth() + 1) + "月" + dp.getDayOfMonth() + "日(" + constellation + ")");
                                    String month = String.valueOf(dp.getMonth() + 1);
                                    String day = String.valueOf(dp.getDayOfMonth());
                                    // Builds a "month-day-0" string with no year; for example,
                                    // March 5 gives "3-5-0". It is set only when the positive
                                    // button is pressed, so a cancel or an outside tap leaves
                                    // request.birthday unchanged.
                                    request.birthday = month + "-" + day + "-" + "0";
                                }
                            })
                            .setNeutralButton("取消", null)
                            .setView(view)
                            .create();
                    datePickerDialog.setCanceledOnTouchOutside(true);

                    // The defaults are 1 January 1980 (month 0 is January for DatePicker). When
                    // the man has a month and day, birthYear is parsed with Integer.valueOf and
                    // the month is shifted to zero-based.
                    int year = 1980;
                    int month = 0;
                    int day = 1;
                    if (man.birthMonth > 0 && man.birthDay > 0) {
                        year = Integer.valueOf(man.birthYear);
                        month = man.birthMonth - 1;
                        day = man.birthDay;
                    }

                    dp.init(year, month, day, onDateChangedListener);
                }

                // The title is set here because dp.init does not fire the change listener for the
                // initial date; later changes update it through onDateChanged.
                title.setText(DateUtil.getConstellation(dp.getMonth() + 1, dp.getDayOfMonth()));
                datePickerDialog.show();
            }
        });

        avatar.setOnClickListener(new View.OnClickListener() {
            private Dialog dialog;

            @Override
            public void onClick(View v) {
                // Built on the first tap only, then shown again on later taps.
                if (dialog == null) {
                    dialog = new AlertDialog.Builder(ManEditActivity.this)
                            .setTitle("设置头像")
                            .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The picked image comes back to this activity's
                                    // onActivityResult under PhotoManager's request codes, which
                                    // are forwarded to PhotoManager.
                                    photoManager.cameraGet();
                                }
                            })
                            .setNegativeButton("相册", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    photoManager.albumGet();
                                }
                            })
                            .create();
                    dialog.setCanceledOnTouchOutside(true);
                }
                dialog.show();
            }
        });

        photoManager.setOnGetPhotoListener(new PhotoManager.OnGetPhotoListener() {

            @Override
            public void onGetPhoto(File file) {
                // A null file is ignored and keeps any previously chosen avatar; a non-null file
                // becomes the avatar to upload, and the preview is loaded from its path.
                if (file != null) {
                    request.avatar = file;
                    AsyncImageManager.loadFromSdcard(avatar, request.avatar.getPath());
                }
            }
        });

        name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every keystroke and stores the trimmed text; clearing the field stores
                // an empty string, not null.
                request.name = s.toString().trim();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        nick.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same as for name, but this fills the request's weibo_name.
                request.weibo_name = s.toString().trim();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.btnUniversity).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chosen University comes back in onActivityResult under
                // REQUESTCODE_UNIVERSITY.
                startActivityForResult(new Intent(ManEditActivity.this, ProvinceActivity.class),
                        REQUESTCODE_UNIVERSITY);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every tap calls start on the same task instance with the request's current
                // values.
                task.start();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Unregisters the callback so PhotoManager no longer calls into this activity's views and
        // request once it is destroyed.
        photoManager.setOnGetPhotoListener(null);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Copies the values saved in onSaveInstanceState into the request the task holds, keeping
        // picked values across recreation; the avatar preview is reloaded from the saved file.
        ManFeedbackTask.ManFeedbackRequest saved = (ManFeedbackTask.ManFeedbackRequest) savedInstanceState.getSerializable("request");
        // Only these five fields are copied; the id and the rest of the request still come from
        // the Man in the intent, read again in init during onCreate, which runs before this
        // method.
        request.name = saved.name;
        request.weibo_name = saved.weibo_name;
        request.birthday = saved.birthday;
        request.univ_name = saved.univ_name;
        request.avatar = saved.avatar;
        if (request.avatar != null) {
            AsyncImageManager.loadFromSdcard(avatar, request.avatar.getPath());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the whole request, which putSerializable requires to be Serializable;
        // onRestoreInstanceState reads it back under the same key, "request".
        outState.putSerializable("request", request);
    }

}
