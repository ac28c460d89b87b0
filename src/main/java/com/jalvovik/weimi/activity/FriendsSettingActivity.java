/*
 * Shows the users related to the logged-in user in a pull-to-refresh list, reloading on every
 * onStart and every pull-down through one task built on first use. A user handed back under
 * request code 10000 is appended to the shown list, and the appended entry stays only until the
 * next load replaces the list.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.FriendsSettingAdapter;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.task.user.get.UserGetRelatedUsersTask;
import com.jalvovik.weimi.widget.FreshListView;

import java.util.ArrayList;

/**
 * 好友设置界面
 */
public final class FriendsSettingActivity extends AbsActivity {

    private FreshListView listView;
    private FriendsSettingAdapter adapter;
    /**
     * Created once by startTask, then started again for every reload.
     */
    private UserGetRelatedUsersTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friends_setting);

        init();
        initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTask();
    }

    private void init() {

        listView = (FreshListView) findViewById(R.id.list);
        listView.setDivider(null);

        // 初始化好友列表
        adapter = new FriendsSettingAdapter();
        listView.setAdapter(adapter);
    }

    private void initListeners() {

        listView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onHeaderRefresh() {
                startTask();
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
                // Before the first load completes adapter.list is null, so a returned user is
                // ignored rather than added.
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

    private void startTask() {

        if (task == null) {

            task = new UserGetRelatedUsersTask(this, new AbsTask.OnTaskCompleteListener<ArrayList<User>>() {

                @Override
                public void onComplete(ArrayList<User> result) {

                    // The whole list is swapped for the server result, then the pull-down header
                    // is closed.
                    adapter.list = result;
                    adapter.notifyDataSetChanged();

                    listView.refreshComplete();
                }
            });
        }

        task.start();
    }
}
