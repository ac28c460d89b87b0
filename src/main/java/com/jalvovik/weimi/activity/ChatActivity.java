/*
 * Shows one conversation with the user passed in the intent extra "user". It loads history through
 * ImListTask and fetches older pages when the list scrolls to its top. While resumed, it checks
 * for new messages every 30 seconds and whenever a "chat" broadcast names the same user. Outgoing
 * text, image, audio, sticker and light-switch messages (types 1, 2, 3, 5 and 4) are appended at
 * once with success false, then filled in from the server's reply. Every task reads and writes the
 * shared adapter.list on the UI thread and then calls notifyDataSetChanged, which also releases
 * image loading for the visible rows. A per-user light preference darkens the background.
 */
package com.jalvovik.weimi.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.abs.AbsTask.OnTaskCompleteListener;
import com.jalvovik.weimi.adapter.ChatAdapter;
import com.jalvovik.weimi.aidl.AidlBean;
import com.jalvovik.weimi.aidl.WeimiAIDL;
import com.jalvovik.weimi.bean.Chat;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.manager.PhotoManager;
import com.jalvovik.weimi.manager.PhotoManager.OnGetPhotoListener;
import com.jalvovik.weimi.result.ChatResult;
import com.jalvovik.weimi.service.WeimiService;
import com.jalvovik.weimi.service.WeimiServiceConnection;
import com.jalvovik.weimi.task.ReportSubmitTask;
import com.jalvovik.weimi.task.ReportSubmitTask.ReportSubmitRequest;
import com.jalvovik.weimi.task.im.ImCheckForNewTask;
import com.jalvovik.weimi.task.im.ImCheckForNewTask.ImCheckForNewRequest;
import com.jalvovik.weimi.task.im.ImDeleteAllTask;
import com.jalvovik.weimi.task.im.ImDeleteAllTask.ImDeleteAllRequest;
import com.jalvovik.weimi.task.im.ImDeleteTask;
import com.jalvovik.weimi.task.im.ImDeleteTask.ImDeleteRequest;
import com.jalvovik.weimi.task.im.ImListTask;
import com.jalvovik.weimi.task.im.ImListTask.ImListRequest;
import com.jalvovik.weimi.task.im.ImPostTask;
import com.jalvovik.weimi.task.im.ImPostTask.ImPostRequest;
import com.jalvovik.weimi.task.user.get.UserGetTask;
import com.jalvovik.weimi.task.user.get.UserGetTask.UserGetRequest;
import com.jalvovik.weimi.util.FileUtil;
import com.jalvovik.weimi.util.PreferencesUtil;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.view.AudioRecordView;
import com.jalvovik.weimi.view.ChatInputView;
import com.jalvovik.weimi.view.ChatInputView.OnSubmitListener;
import com.jalvovik.weimi.widget.OverScrollListView;
import com.ywqc.show.core.StickerInfo;
import com.ywqc.show.sdk.StickerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 聊天页
 */
public final class ChatActivity extends AbsActivity {

    /**
     * 这个颜色对应 #333333
     */
    private final int color = 0xFF333333;
    private OverScrollListView listView;
    private ChatInputView chatInputView;
    private ChatAdapter adapter;
    private ImListTask imListTask;
    private ImCheckForNewTask imCheckForNewTask;
    private ImageView avatar;
    private TextView name;
    /**
     * The other party in the conversation, read from the intent in init; its id keys every
     * request, the light preference and the broadcast check.
     */
    private User user;
    /**
     * The session user, assigned when the adapter is built in init; set as the author of every
     * outgoing Chat.
     */
    private User me;
    /**
     * Guards older-page loading so onScroll, which fires many times per scroll, starts only one
     * load at a time.
     */
    private boolean isLoading;
    /**
     * Kept as a field so onScroll can set last_id on it before restarting the same imListTask.
     */
    private ImListTask.ImListRequest imListRequest;
    private View imgSwitch;
    private View bg;
    private PhotoManager photoManager = PhotoManager.getInstance(this);
    /**
     * Bound in onCreate and unbound in onDestroy; setChatId reads the AIDL interface that
     * WeimiServiceConnection holds as a static field.
     */
    private ServiceConnection conn = WeimiServiceConnection.getInstance();
    /**
     * Registered only between onResume and onPause, so broadcasts only trigger checks while this
     * screen is in front.
     */
    private NewMessageReceiver receiver = new NewMessageReceiver();
    private IntentFilter filter = new IntentFilter("chat");
    /**
     * Shown until the first page arrives; then it is detached and nulled, so the removal runs
     * once.
     */
    private View progress;
    /**
     * Adapter position of the message row whose context menu was opened last; read later by the
     * "delete this record" item.
     */
    private int menu_position;
    /**
     * Created in each onResume and cancelled and nulled in each onPause.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the sticker SDK with app credentials before the layout, which holds the
        // sticker-capable input view, is inflated.
        StickerConfig.registerApp(this, "YOUR_STICKER_APP_ID",
                "YOUR_STICKER_APP_SECRET");
        setContentView(R.layout.activity_chat);
        Intent intent = new Intent(getApplicationContext(), WeimiService.class);
        // The binding completes asynchronously; until the connection sets the AIDL field,
        // setChatId does nothing.
        this.bindService(intent, conn, BIND_AUTO_CREATE);
        // init must run first, because the listeners and the list task both use the views and the
        // adapter it creates.
        init();
        initListeners();
        startImListTask();
    }

    private void init() {
        listView = (OverScrollListView) findViewById(android.R.id.list);
        chatInputView = (ChatInputView) findViewById(R.id.face_input);
        imgSwitch = findViewById(R.id.imgSwitch);
        bg = findViewById(R.id.bg);
        name = (TextView) findViewById(R.id.name);
        avatar = (ImageView) findViewById(R.id.avatar);
        progress = findViewById(android.R.id.progress);
        chatInputView.setRecordView((AudioRecordView) findViewById(R.id.recordView));
        chatInputView.setTxtPrompt((TextView) findViewById(R.id.txtPrompt));
        chatInputView.editText.setHint("输入信息...");
        chatInputView.keepInputOpen = true;

        // The extra must be present, since user.id is dereferenced with no null check throughout
        // the screen.
        user = (User) getIntent().getSerializableExtra("user");

        // The preference defaults to true (light on); false paints the dark background. For
        // example, user id "42" uses the key "light_switch42".
        if (!PreferencesUtil.readBooleanPreferences("light_switch"
                + user.id, true))
            bg.setBackgroundColor(color);

        if (user.name != null) {
            name.setText(user.name);
        }
        // With no avatar URL, the profile is fetched instead; startUserGetTask fills in both the
        // name and the avatar.
        if (user.avatar != null && user.avatar.length() > 0) {//如果头像url不空
            AsyncImageManager.downloadAsync(avatar, user.avatar);
        } else {//如果头像url为空
            startUserGetTask();
        }
        // Assigns me here, and the adapter receives both parties so rows can tell incoming from
        // outgoing messages.
        listView.setAdapter(adapter = new ChatAdapter(user, me = SessionUtil
                .getPreferencesUser()));

        // Registering the switch view lets showContextMenu in its click listener open the report
        // and light menu.
        registerForContextMenu(imgSwitch);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the loaded messages. The restore step puts them back into the new adapter, where
        // they show until the fresh list task started in onCreate replaces them.
        outState.putSerializable("list", adapter.list);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("list")) {
            // onRestoreInstanceState runs after onCreate, so the adapter already exists here.
            adapter.list = (ArrayList<Chat>) savedInstanceState
                    .getSerializable("list");
            notifyDataSetChanged();
        }
    }

    private void initListeners() {
        chatInputView.setOnSubmitListener(new OnSubmitListener() {
            @Override
            public void onSubmit(String text) {
                // Empty or null text is ignored, so no blank message is posted.
                if (text != null && text.length() > 0) {
                    Chat chat = new Chat();
                    chat.content = text;
                    // The request's type string matches chat.type: 1 for text, 2 for image, 3 for
                    // audio, 4 for the light switch, 5 for a sticker.
                    chat.type = 1;
                    // Times are kept in seconds since the epoch; the server's time replaces this
                    // once the post succeeds.
                    chat.time = System.currentTimeMillis() / 1000;
                    chat.user = me;
                    // Marked unsent until ImPostTask's onComplete copies the server result into
                    // this object.
                    chat.success = false;
                    ImPostRequest request = new ImPostRequest(
                            "1", user.id);
                    request.content = text;
                    startImPostTask(chat, request);
                }
            }

            @Override
            public void onSubmit(File audio, float audio_seconds) {
                if (audio != null) {
                    Chat chat = new Chat();
                    // The local recording stays in temp so it can play before the server returns
                    // its URL in content.
                    chat.temp = audio;
                    // The length is truncated to whole seconds, so 2.7 becomes 2.
                    chat.audio_seconds = (int) audio_seconds;
                    chat.type = 3;
                    chat.time = System.currentTimeMillis() / 1000;
                    chat.user = me;
                    chat.success = false;
                    ImPostRequest request = new ImPostRequest(
                            "3", user.id);
                    request.content = audio;
                    request.audio_seconds = chat.audio_seconds;
                    startImPostTask(chat, request);
                }
            }

            @Override
            public void onSubmit(StickerInfo sticker) {
                if (sticker != null) {

                    Chat chat = new Chat();
                    // Only the sticker's id string is stored and sent as the content.
                    chat.content = sticker.stickerID();
                    chat.type = 5;
                    chat.time = System.currentTimeMillis() / 1000;
                    chat.user = me;
                    chat.success = false;
                    ImPostRequest request = new ImPostRequest(
                            "5", user.id);
                    request.content = chat.content;
                    startImPostTask(chat, request);

                }
            }

            @Override
            public void onFaceOpenOrClose() {
                // Waits 100 ms, giving the opening or closing panel time to change the list's
                // height, then jumps to the last row.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(adapter.getCount() - 1);
                    }
                }, 100);
            }
        });

        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // Header rows are subtracted so list positions become adapter indices. For
                        // example, a first visible position of 3 with one header gives index 2.
                        int headCount = listView.getHeaderViewsCount();
                        adapter.unlockloadingImageThread(listView.getFirstVisiblePosition() - headCount,
                                listView.getLastVisiblePosition() - headCount);
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        // Fling and touch scrolling both pause image loading; the IDLE case
                        // resumes it only for the rows left on screen.
                        adapter.lockLoadingImageThreadWhenScrolling();
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        adapter.lockLoadingImageThreadWhenScrolling();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (adapter.showHead && !isLoading) {
                    if (adapter.list != null && adapter.list.size() > 0) {
                        // Reaching the top row or the header asks for the page older than the
                        // current oldest message. isLoading stays true until that page arrives or
                        // fails.
                        if (firstVisibleItem <= 1) {
                            isLoading = true;
                            imListRequest.last_id = adapter.list.get(0).id;
                            imListTask.start(true);

                        }
                    }
                }
            }
        });

        // Receives the image file chosen through the photo menu; it is posted as type 2 with the
        // File itself as the request content.
        photoManager.setOnGetPhotoListener(new OnGetPhotoListener() {
            @Override
            public void onGetPhoto(File file) {
                Chat chat = new Chat();
                chat.time = System.currentTimeMillis() / 1000;
                chat.user = me;
                chat.success = false;
                chat.type = 2;
                chat.temp = file;
                ImPostRequest request = new ImPostRequest(
                        "2", user.id);
                request.content = file;
                startImPostTask(chat, request);

            }
        });

        // imgSwitch is the only id handled; it opens the context menu registered in init.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imgSwitch:
                        v.showContextMenu();
                        break;
                }
            }
        };
        imgSwitch.setOnClickListener(onClickListener);

    }

    private void startUserGetTask() {
        UserGetRequest request = new UserGetRequest(user.id);
        new UserGetTask(this, request,
                new AbsTask.OnTaskCompleteListener<User>() {
                    @Override
                    public void onComplete(User result) {
                        // Updates the shared user object in place, then refreshes the list so rows
                        // show the fetched name and avatar.
                        user.name = result.name;
                        user.avatar = result.avatar;
                        ChatActivity.this.name.setText(result.name);
                        AsyncImageManager.downloadAsync(avatar, result.avatar);
                        notifyDataSetChanged();
                    }
                }).start();
    }

    public void startNewMessageTask() {
        // Built once, on first use, and restarted on every later call with a new last_id.
        if (imCheckForNewTask == null) {
            imCheckForNewTask = new ImCheckForNewTask(this,
                    new ImCheckForNewRequest(user.id),
                    new AbsTask.OnTaskCompleteListener<ArrayList<Chat>>() {

                        @Override
                        public void onComplete(ArrayList<Chat> result) {
                            if (result != null && result.size() > 0) {
                                // The light state is applied from the new messages before they are
                                // appended.
                                changeLightSwitch(result);
                                // The list follows new messages only when its last row is shown.
                                boolean atBottom = listView.getLastVisiblePosition() >= adapter.getCount() - 1;
                                // The bottom check above is taken before the list grows. For
                                // example, with 20 rows and row 19 visible it is true; after 3 new
                                // rows arrive, the selection moves to row 22.
                                if (adapter.list == null)
                                    adapter.list = result;
                                else
                                    adapter.list.addAll(result);
                                notifyDataSetChanged();
                                if (atBottom)
                                    listView.setSelection(adapter.getCount() - 1);
                            }
                        }
                    });
        }
        // Skips the check while one is in flight, so timer ticks and broadcasts that overlap do
        // not send two requests.
        if (!imCheckForNewTask.isSending) {
            ImCheckForNewRequest request = (ImCheckForNewRequest) imCheckForNewTask.request;
            // Asks for messages after the newest one held that has an id (a message still being
            // sent, or one that failed, has none), or from the start (null) when there is none.
            request.last_id = null;
            // For example, with ids [10, 11, null], the loop meets null at index 2, then takes 11
            // at index 1 and stops, because last_id is no longer null.
            if (adapter.list != null)
                for (int i = adapter.list.size() - 1; i >= 0 && request.last_id == null; i--)
                    request.last_id = adapter.list.get(i).id;
            imCheckForNewTask.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StickerConfig.onResume(this);
        // Tells the service which conversation is open and starts listening for broadcasts;
        // onPause clears the id with an empty string.
        initBroadCastReceiver();

        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StickerConfig.onPause(this);
        stopBroadCastReceiver();
        stopTimer();
    }

    private void initBroadCastReceiver() {
        setChatId(user.id);
        registerReceiver(receiver, filter);
    }

    private void stopBroadCastReceiver() {
        setChatId("");
        unregisterReceiver(receiver);
    }

    private void setChatId(String id) {
        // Reads the service's bean, changes only chat_id and writes the whole bean back. It does
        // nothing while the service is unbound, and a RemoteException is only printed.
        WeimiAIDL weimiAIDL = WeimiServiceConnection.weimiAIDL;
        if (weimiAIDL != null)
            try {
                AidlBean aidlBean = weimiAIDL.getBean();
                aidlBean.chat_id = id;
                weimiAIDL.setBean(aidlBean);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * Casts the context to ChatActivity, so it depends on being registered by the activity itself
     * in initBroadCastReceiver.
     */
    private static final class NewMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatActivity activity = (ChatActivity) context;
            User user = (User) intent.getSerializableExtra("user");
            // The broadcast must carry a "user" extra; only messages from the user shown here
            // trigger a check.
            if (user.id.equals(activity.user.id))
                activity.startNewMessageTask();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored; each request code is passed to the matching
        // PhotoManager finishing step.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PhotoManager.ALBUM_PICTURE:
                    photoManager.album_picture_finish(data);
                    break;
                case PhotoManager.CUT_PICTURE:
                    photoManager.cut_picture_finish(data);
                    break;
                case PhotoManager.TAKE_PICTURE:
                    photoManager.take_picture_finish(data);
                    break;
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The group id tells onContextItemSelected which menu was shown: 0 for photo source, 1 for
        // message deletion, 2 for report and light.
        switch (v.getId()) {
            case R.id.btn_photo:
                menu.setHeaderTitle("发送图片");
                menu.add(0, 0, 0, "拍照");
                menu.add(0, 1, 0, "相册");
                break;
            case R.id.txtContent:
            case R.id.imageView:
            case R.id.txtVoice:
                menu.add(1, 0, 0, "删除这条记录");
                menu.add(1, 1, 0, "删除和她的所有聊天记录");
                // Message views carry their adapter position as a tag stored under their own view
                // id, which delete-one reads back later.
                menu_position = (Integer) v.getTag(v.getId());
                break;
            case R.id.imgSwitch:
                menu.add(2, 0, 0, "举报");
                menu.add(2, 1, 0, "开关灯");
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
                }
                break;
            case 1:
                switch (item.getItemId()) {
                    case 0:
                        // The row is looked up now, and it is removed from the list only after the
                        // server confirms the deletion.
                        Chat chat = adapter.getItem(menu_position);
                        new ImDeleteTask(this, new ImDeleteRequest(chat.id),
                                new OnTaskCompleteListener<Boolean>() {

                                    @Override
                                    public void onComplete(Boolean result) {
                                        ToastUtil.showOkToast("删除成功");
                                        adapter.list.remove(chat);
                                        adapter.notifyDataSetChanged();
                                    }
                                }).start();
                        break;
                    case 1:
                        AlertDialog alertDialog = new AlertDialog.Builder(this)
                                .setMessage("确认删除和她的所有聊天记录吗？")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                new ImDeleteAllTask(
                                                        ChatActivity.this,
                                                        new ImDeleteAllRequest(
                                                                user.id),
                                                        new OnTaskCompleteListener<Boolean>() {

                                                            @Override
                                                            public void onComplete(
                                                                    Boolean result) {
                                                                ToastUtil
                                                                        .showOkToast("删除成功");
                                                                // Clearing the list and hiding the header stops
                                                                // onScroll from requesting older pages, because that
                                                                // path requires showHead.
                                                                adapter.list
                                                                        .clear();
                                                                adapter.showHead = false;
                                                                adapter.notifyDataSetChanged();
                                                            }

                                                        }).start();
                                            }
                                        }).setNegativeButton("取消", null).create();
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();
                        break;
                }
                break;
            case 2:
                switch (item.getItemId()) {
                    case 0:
                        AlertDialog alertDialog = new AlertDialog.Builder(this)
                                .setTitle("确认举报该用户？")
                                .setMessage("薇蜜不欢迎男性用户、色情暴力、欺诈等信息，我们会认真处理妳的举报，维护健康的氛围。举报后可在“更多”->“闺蜜”设置中删除此人。")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Reports the user shown here; a thank-you dialog
                                                // opens only after the task completes.
                                                new ReportSubmitTask(ChatActivity.this, new ReportSubmitRequest(user.id, null, "user"), new OnTaskCompleteListener<Integer>() {

                                                    @Override
                                                    public void onComplete(
                                                            Integer result) {
                                                        AlertDialog dialog = new AlertDialog.Builder(ChatActivity.this).setMessage("感谢你的举报！为了维护一个良好的环境，我们会认真处理。如果该用户确实违反了规定，我们将会作封禁处理。").setPositiveButton("确定", null).create();
                                                        dialog.setCanceledOnTouchOutside(true);
                                                        dialog.show();
                                                    }

                                                }).start();
                                            }
                                        }).setNegativeButton("取消", null).create();
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();
                        break;
                    case 1:
                        Chat _chat = new Chat();
                        _chat.time = System.currentTimeMillis() / 1000;
                        _chat.user = me;
                        _chat.success = false;
                        _chat.type = 4;
                        ImPostRequest request = new ImPostRequest(
                                "4", user.id);
                        // Sends the opposite of the stored state: lit (true, the default) sends
                        // "off", and dark sends "on". The preference and background change only
                        // when the server result reaches case 4 in startImPostTask.
                        if (PreferencesUtil.readBooleanPreferences(
                                "light_switch" + user.id, true)) {
                            request.switch_type = "off";
                            request.content = "*把灯关了*";
                        } else {
                            request.switch_type = "on";
                            request.content = "*把灯开了*";
                        }
                        _chat.switch_type = request.switch_type;
                        // This cast holds because both branches above set content to a String.
                        _chat.content = (String) request.content;
                        startImPostTask(_chat, request);
                        break;
                }
                break;
        }
        // Every item is reported as handled.
        return true;
    }

    /**
     * The first check runs 30 s after resume, then every 30 s; the Timer's own thread hands each
     * one to the UI thread, where the list and the task are touched. onPause cancels it and
     * onResume makes a new one, because a cancelled Timer cannot be reused.
     */
    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startNewMessageTask();
                    }
                });
            }
        }, 30000, 30000);
    }

    @Override
    protected void onDestroy() {
        // Unbinds the service connection bound in onCreate.
        unbindService(conn);
        // Drops the photo callback, which refers to this activity and its adapter.
        photoManager.setOnGetPhotoListener(null);
        super.onDestroy();
    }

    private void stopTimer() {
        // onPause always follows onResume, so the timer created in startTimer is set here.
        timer.cancel();
        timer = null;
    }

    private void startImListTask() {
        // Built once; a later call only restarts the same task and request.
        if (imListTask == null) {
            imListRequest = new ImListRequest(user.id);
            imListTask = new ImListTask(this, imListRequest,
                    new AbsTask.OnTaskCompleteListener<ChatResult>() {

                        @Override
                        public void onComplete(ChatResult result) {
                            // The first page replaces any list restored from saved state and
                            // decides whether the load-older header shows.
                            changeLightSwitch(result.list);
                            adapter.list = result.list;
                            adapter.showHead = result.hasMore;
                            notifyDataSetChanged();
                            if (progress != null) {
                                ((ViewGroup) progress.getParent())
                                        .removeView(progress);
                                progress = null;
                            }
                        }

                        @Override
                        public void onLoadMoreComplete(ChatResult result) {
                            // Keeps the same message at the same offset after older rows are
                            // prepended. For example, with row 0 visible and 20 rows loaded,
                            // position becomes 20.
                            int position = (listView.getFirstVisiblePosition() + result.list.size());
                            View v = listView.getChildAt(0);
                            int top = v.getTop();
                            // When this page is the last, the header disappears and the rows shift
                            // up by its height, so the height is added back. For example, top -10
                            // with a headHeight of 50 gives 40.
                            if (adapter.showHead && !result.hasMore) {
                                top += adapter.headHeight;
                            }
                            // Older messages go in front, keeping the list in oldest-first order,
                            // which index 0 in onScroll depends on.
                            adapter.list.addAll(0, result.list);
                            adapter.showHead = result.hasMore;
                            notifyDataSetChanged();
                            listView.setSelectionFromTop(position, top);
                            // Cleared when a page arrives or fails, so onScroll cannot start a
                            // second load while one is running.
                            isLoading = false;
                        }

                        @Override
                        public void onFailed(String error) {
                            ToastUtil.showErrorToast(error);
                            isLoading = false;
                        }

                    });
        }
        imListTask.start();
    }

    private void startImPostTask(final Chat chat, ImPostRequest request) {
        // The first message in an empty conversation creates the list. The chat is shown and
        // scrolled to before the network call.
        if (adapter.list == null)
            adapter.list = new ArrayList<Chat>();
        adapter.list.add(chat);
        notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
        new ImPostTask(this, request, new AbsTask.OnTaskCompleteListener<Chat>() {

            @Override
            public void onComplete(Chat result) {
                // The same Chat object that sits in the list is updated in place, so its row
                // refreshes without searching the list.
                chat.id = result.id;
                chat.time = result.time;
                chat.type = result.type;
                chat.user = result.user;
                chat.content = result.content;
                chat.switch_type = result.switch_type;
                chat.audio_seconds = result.audio_seconds;
                chat.success = true;
                switch (result.type) {
                    case 2:
                        // For an image, the local file is copied to the path
                        // FileUtil.urlToFilename derives from the returned URL, so the picture
                        // need not be fetched again.
                        if (chat.temp != null && chat.temp.exists()) {
                            FileUtil.copyFile(chat.temp, new File(
                                    FileUtil.urlToFilename(chat.content)));
                        }
                        break;
                    case 3:
                        // If the local recording is playing, the player's current item is
                        // repointed to the server URL, so it still matches the updated row.
                        if (chat.temp != null
                                && chat.temp.exists()
                                && chat.temp.getPath().equals(
                                adapter.audioPlayManager.playingAudio)) {
                            adapter.audioPlayManager.playingAudio = chat.content;
                        }
                        break;
                    case 4:
                        // The server-confirmed switch sets the background and preference, using
                        // the same rule as changeLightSwitch.
                        if (result.switch_type != null
                                && result.switch_type.length() > 0) {
                            if (result.switch_type.equals("on")) {
                                bg.setBackgroundColor(0x00000000);
                                PreferencesUtil.writeBooleanPreferences(
                                        "light_switch" + user.id, true);
                            } else {
                                bg.setBackgroundColor(color);
                                PreferencesUtil.writeBooleanPreferences(
                                        "light_switch" + user.id, false);
                            }
                        }
                        break;
                }
                notifyDataSetChanged();
                // deleteOnExit removes the local file only when the VM exits, not now, and only
                // once the post has succeeded.
                if (chat.temp != null && chat.temp.exists()) {
                    chat.temp.deleteOnExit();
                }
            }
        }).start();
    }

    /**
     * Every data change goes through here, so images load again for the rows visible after the
     * refresh.
     */
    private void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        adapter.unlockloadingImageThread(listView.getFirstVisiblePosition(),
                listView.getLastVisiblePosition());
    }

    private void changeLightSwitch(List<Chat> list) {
        String switchType = null;
        // The last type-4 message in the list wins. For example, "off" followed later by "on"
        // leaves the light on, with a transparent background and the preference set to true.
        for (Chat chat : list)
            if (chat.type == 4)
                switchType = chat.switch_type;
        // With no switch message, or an empty switch_type, the background and preference stay as
        // they were.
        if (switchType != null && switchType.length() > 0) {
            if (switchType.equals("on")) {
                bg.setBackgroundColor(0x00000000);
                PreferencesUtil.writeBooleanPreferences(
                        "light_switch" + user.id, true);
            } else {
                bg.setBackgroundColor(color);
                PreferencesUtil.writeBooleanPreferences(
                        "light_switch" + user.id, false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The input view gets the key first; only keys it does not handle reach the default
        // activity behaviour.
        if (chatInputView.onKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
