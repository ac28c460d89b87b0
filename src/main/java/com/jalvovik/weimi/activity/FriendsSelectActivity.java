/*
 * Shows the logged-in user's friends in a pull-to-refresh list, lets the user tick some, and sends
 * an invitation that adds them to a group chat. The group arrives in the "imGroup" extra and may
 * be absent, in which case the request carries only the friend ids and the returned group's chat
 * screen is opened. The friend list is fetched again on every onStart and every pull-down through
 * a single task object built on first use. A user handed back under request code 10000 is appended
 * to the adapter's list. The adapter keeps the selection as list positions, which are turned into
 * ids only when the right button is tapped.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.FriendsSelectAdapter;
import com.jalvovik.weimi.bean.ImGroup;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.task.imgroup.ImgroupInviteTask;
import com.jalvovik.weimi.task.user.get.UserGetFriendsTask;
import com.jalvovik.weimi.util.SessionUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.FreshListView;

import java.util.ArrayList;

/**
 * 选择好友界面
 */
public final class FriendsSelectActivity extends AbsActivity {

    /**
     * May be null; it decides which invite request is built and whether the chat screen is opened
     * after the invite.
     */
    private ImGroup imGroup;
    private FreshListView listView;
    private FriendsSelectAdapter adapter;
    /**
     * Built lazily by startTask and restarted for each reload instead of being rebuilt.
     */
    private UserGetFriendsTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friends_select);

        init();
        initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the activity becomes visible again, so the list reloads after
        // returning from another screen, not only on first launch.
        startTask();
    }

    private void init() {

        listView = (FreshListView) findViewById(R.id.list);
        listView.setDivider(null);

        // Read before the adapter is built because the adapter constructor receives it.
        imGroup = (ImGroup) getIntent().getSerializableExtra("imGroup");

        // 初始化好友列表
        adapter = new FriendsSelectAdapter(imGroup);
        listView.setAdapter(adapter);
    }

    private void initListeners() {

        listView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onHeaderRefresh() {
                startTask();
            }
        });

        findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing ticked no request is sent; the user gets an error toast instead.
                if (adapter.selected.size() > 0) {
                    startImgroupInviteTask();
                } else {
                    ToastUtil.showErrorToast("至少邀请一位闺蜜");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {

            case 10000: // 添加好友
                // adapter.list stays null until the first fetch completes, so a user returned
                // before that is dropped.
                if (data != null && adapter.list != null) {

                    User user = (User) data.getSerializableExtra("user");

                    if (user != null) {

                        adapter.list.add(user);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }

    }

    private void startImgroupInviteTask() {

        // 拿到选择的好友ID列表
        final ArrayList<String> ids = new ArrayList<String>();

        int selectSize = adapter.selected.size();

        for (int i = 0; i < selectSize; i++) {
            // Selected entries are positions: if selected holds 0 and 2, ids receives the ids of
            // the first and third friends in the list.
            ids.add(adapter.getItem(adapter.selected.get(i).intValue()).id);
        }

        ImgroupInviteTask.ImgroupInviteRequest request = null;

        // Without a group only the ids are sent; with one, its id is sent alongside them.
        if (imGroup == null) {
            request = new ImgroupInviteTask.ImgroupInviteRequest(ids);
        } else {
            request = new ImgroupInviteTask.ImgroupInviteRequest(imGroup.id, ids);
        }

        // 开启群组邀请任务
        new ImgroupInviteTask(this, request, new AbsTask.OnTaskCompleteListener<ImGroup>() {

            @Override
            public void onComplete(ImGroup result) {

                // 未有imGroup时进入聊天窗口，之后都返回结果并退出Activity
                Intent intent = new Intent(FriendsSelectActivity.this, ChatGroupActivity.class);
                intent.putExtra("imGroup", result);

                // Only a new group opens its chat screen; in both cases the group is returned to
                // the caller and this screen closes.
                if (imGroup == null) {
                    startActivity(intent);
                }

                setResult(RESULT_OK, intent);
                finish();
            }
        }).start();
    }

    private void startTask() {

        if (task == null) {

            task = new UserGetFriendsTask(this,
                    new UserGetFriendsTask.UserGetFriendsRequest(SessionUtil.getLoginUserId()),
                    new AbsTask.OnTaskCompleteListener<ArrayList<User>>() {

                        @Override
                        public void onComplete(ArrayList<User> result) {

                            // The fetched list replaces the old one outright, which also discards
                            // users appended in onActivityResult; refreshComplete ends the
                            // pull-down header.
                            adapter.list = result;
                            adapter.notifyDataSetChanged();

                            listView.refreshComplete();
                        }
                    });
        }

        task.start();
    }
}
