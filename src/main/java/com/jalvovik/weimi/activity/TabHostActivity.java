package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.igexin.slavesdk.MessageManager;
import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsFragment;
import com.jalvovik.weimi.abs.AbsFragmentActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.BaguaType;
import com.jalvovik.weimi.bean.User;
import com.jalvovik.weimi.fragment.DianpingFragment;
import com.jalvovik.weimi.fragment.MiyuFragment;
import com.jalvovik.weimi.fragment.SettingFragment;
import com.jalvovik.weimi.fragment.TopicFragment;
import com.jalvovik.weimi.result.UserLoopResult;
import com.jalvovik.weimi.service.WeimiService;
import com.jalvovik.weimi.service.WeimiServiceConnection;
import com.jalvovik.weimi.task.bagua.BaguaTypesTask;
import com.jalvovik.weimi.task.system.SystemListTask;
import com.jalvovik.weimi.task.user.UserLoopTask;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The main screen after login: four tabs (the children of bottomLay, in the order of the TAB_
 * constants), each a fragment that stays added and is only hidden while another tab shows. It
 * opens the screen a notification names, polls the user loop for the tabs' prompts and binds
 * WeimiService while it lives.
 */
public final class TabHostActivity extends AbsFragmentActivity {
	private static final int TAB_DIANPING = 0, TAB_TOPIC = 1, TAB_MIYU = 2, TAB_SETTING = 3;

	private AbsFragment[] fragments = new AbsFragment[4];
	private int current;
	private ViewGroup bottomLay;
	private TextView txtMiyuCount;
	private View promptMessage;
	private ServiceConnection conn = WeimiServiceConnection.getInstance();
	private UserLoopTask userLoopTask;
	private BaguaTypesTask baguaTypesTask;
	private Timer timer;
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabhost);
		// A stored session opens this screen without IndexActivity, which otherwise does both.
		MessageManager.getInstance().initialize(getApplicationContext());
		// Binding hands the service the logged-in user id that pushes are checked against, and
		// gives SettingFragment's logout its weimiAIDL. Unbound in onDestroy.
		bindService(new Intent(getApplicationContext(), WeimiService.class), conn, BIND_AUTO_CREATE);
		// Its praseJson fills WeimiApplication's questions, hot tags and score tags.
		new SystemListTask(this, new SystemListTask.SystemListRequest(), null).start();

		bottomLay = (ViewGroup) findViewById(R.id.bottomLay);
		txtMiyuCount = (TextView) findViewById(R.id.txtMiyuCount);
		promptMessage = findViewById(R.id.promptMessage);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(bottomLay.indexOfChild(v));
			}
		};
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < fragments.length; i++) {
			bottomLay.getChildAt(i).setOnClickListener(listener);
			// After a recreation the fragment manager has put the tabs back already.
			fragments[i] = (AbsFragment) fm.findFragmentByTag("tab" + i);
		}
		userLoopTask = new UserLoopTask(this, new AbsTask.OnTaskCompleteListener<UserLoopResult>() {
			@Override
			public void onComplete(UserLoopResult result) {
				checkPrompts();
			}
		});
		setCurrentTab(savedInstanceState != null ? savedInstanceState.getInt("tab") : openNotification(getIntent()));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", current);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows counts a tab lowered meanwhile (MiyuFragment when a chat is opened), then polls
		// every 10 s, starting at once, as UserFeedListActivity does.
		checkPrompts();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				userLoopTask.start();
			}
		}, 0L, 10 * 1000L);
	}

	@Override
	protected void onPause() {
		super.onPause();
		timer.cancel();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		unbindService(conn);
		super.onDestroy();
	}

	/**
	 * The tabs start their screens through this activity, and request code 10000 is used by both
	 * Dianping and Miyu, so a result goes to the tab shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (fragments[current] != null)
			fragments[current].onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows a tab, adding its fragment the first time. Hidden tabs get no context-menu items.
	 */
	private void setCurrentTab(int tab) {
		current = tab;
		for (int i = 0; i < fragments.length; i++)
			bottomLay.getChildAt(i).setSelected(i == tab);
		// BaguaFragment, the first page of the Dianping tab, needs the gossip types when it starts.
		if (tab == TAB_DIANPING && WeimiApplication.baguaTypes == null) {
			startBaguaTypesTask();
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == tab) {
				if (fragments[i] == null)
					ft.add(R.id.content, fragments[i] = newFragment(i), "tab" + i);
				else
					ft.show(fragments[i]);
			} else if (fragments[i] != null) {
				ft.hide(fragments[i]);
			}
		}
		ft.commitAllowingStateLoss();
	}

	private static AbsFragment newFragment(int tab) {
		switch (tab) {
		case TAB_DIANPING:
			return new DianpingFragment();
		case TAB_TOPIC:
			return new TopicFragment();
		case TAB_MIYU:
			return new MiyuFragment();
		default:
			return new SettingFragment();
		}
	}

	private void startBaguaTypesTask() {
		if (baguaTypesTask == null) {
			baguaTypesTask = new BaguaTypesTask(this, new AbsTask.OnTaskCompleteListener<ArrayList<BaguaType>>() {
				@Override
				public void onComplete(ArrayList<BaguaType> result) {
					WeimiApplication.baguaTypes = result;
					if (current == TAB_DIANPING && !isFinishing() && !destroyed)
						setCurrentTab(TAB_DIANPING);
				}
			});
		}
		// A failed load leaves the types unset; showing the Dianping tab again retries.
		if (!baguaTypesTask.isSending)
			baguaTypesTask.start();
	}

	/**
	 * After each loop: the tabs redraw their prompts, and the bar shows the friends' new count on
	 * the Miyu tab and a dot on the Topic tab for new forum notifications.
	 */
	private void checkPrompts() {
		UserLoopResult result = WeimiApplication.userLoopResult;
		if (result == null)
			return;
		for (AbsFragment fragment : fragments) {
			// Only tabs whose view, and so whose init, exists.
			if (fragment != null && fragment.getView() != null)
				fragment.checkPrompts();
		}
		txtMiyuCount.setVisibility(result.guimi_total_count > 0 ? View.VISIBLE : View.GONE);
		txtMiyuCount.setText(String.valueOf(Math.min(result.guimi_total_count, 99)));
		promptMessage.setVisibility(result.notification ? View.VISIBLE : View.GONE);
	}

	/**
	 * Opens the screen a notification names by its "type" and "id" extras (as WeimiService builds
	 * them) and returns the tab to show beneath it. "near", the nearby gossip, is the Dianping tab
	 * itself; an intent without a type opens nothing.
	 */
	private int openNotification(Intent intent) {
		String type = intent.getStringExtra("type");
		if (type == null)
			return TAB_DIANPING;
		String id = intent.getStringExtra("id");
		Intent target = null;
		int tab = TAB_DIANPING;
		if (type.equals("feed")) {
			target = new Intent(this, FeedDetailActivity.class).putExtra("id", id);
		} else if (type.equals("miyu")) {
			target = new Intent(this, UserFeedDetailActivity.class).putExtra("id", id);
			tab = TAB_MIYU;
		} else if (type.equals("topic")) {
			target = new Intent(this, TopicNotificationActivity.class);
			tab = TAB_TOPIC;
		} else if (type.equals("topic_show")) {
			target = new Intent(this, TopicDetailActivity.class).putExtra("id", id);
			tab = TAB_TOPIC;
		} else if (type.equals("man")) {
			target = new Intent(this, ManFeedListActivity.class).putExtra("id", id);
		} else if (type.equals("user")) {
			// UserFeedListActivity fetches name and avatar for a user without an avatar.
			User user = new User();
			user.id = id;
			target = new Intent(this, UserFeedListActivity.class).putExtra("user", user);
			tab = TAB_MIYU;
		} else if (type.equals("article")) {
			target = new Intent(this, TopicPicActivity.class).putExtra("id", id);
			tab = TAB_TOPIC;
		} else if (type.equals("im")) {
			target = new Intent(this, ChatActivity.class).putExtra("user", intent.getSerializableExtra("user"));
			tab = TAB_MIYU;
		} else if (type.equals("imgroup")) {
			target = new Intent(this, ChatGroupActivity.class).putExtra("imGroup", intent.getSerializableExtra("imGroup"));
			tab = TAB_MIYU;
		}
		if (target != null) {
			hasFinishAnimation = true;
			startActivity(target);
		}
		return tab;
	}
}
