/*
 * Shows one person's profile as a header above a pull-to-refresh, paged list of feeds, and lets
 * the user follow, rate, tag, share or post about that person. The `man` field is the shared
 * state. It comes from the launching intent, is rebuilt into the header by setHeadView, and is
 * replaced whenever the follow, unfollow or detail task returns a fresh copy. Feeds load once in
 * onCreate through a request object whose offset the refresh and load-more listeners change before
 * restarting the same task. The detail task reruns on every onStart. The public feed_* hooks let
 * other code patch the adapter's list in place, and finish hands the latest `man` back to the
 * caller.
 */
package com.jalvovik.weimi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsActivity;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.adapter.FeedAdapter;
import com.jalvovik.weimi.bean.Feed;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.Tag;
import com.jalvovik.weimi.listener.OnLoadMoreListener;
import com.jalvovik.weimi.listener.OnRefreshListener;
import com.jalvovik.weimi.manager.AsyncImageManager;
import com.jalvovik.weimi.manager.ImageLoaderManager;
import com.jalvovik.weimi.result.FeedsResult;
import com.jalvovik.weimi.task.man.ManDetailTask;
import com.jalvovik.weimi.task.man.ManFeedsTask;
import com.jalvovik.weimi.task.man.ManFollowTask;
import com.jalvovik.weimi.task.man.ManUnfollowTask;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.util.ToastUtil;
import com.jalvovik.weimi.widget.AutoWrapLayout;
import com.jalvovik.weimi.widget.FreshListView;
import com.jalvovik.weimi.wxapi.WmWeiboActionListener;

import java.util.HashMap;

public final class ManFeedListActivity extends AbsActivity {
    /**
     * The person being shown; null at first when the screen is opened with only an "id" extra,
     * until the detail task fills it in. Click handlers and menus read its fields directly.
     */
    private Man man;
    private TextView manNameTextView, txtWeibo, txtScore, txtGf, txtGfCount, txtConstellation;
    /**
     * Five heart icons in the header, filled from man.getStar() in setHeadView.
     */
    private ImageView[] stars;
    private ImageView avatarImageView, edit;
    private FreshListView listView;
    private ViewGroup interestLay;
    private View headView, moreView, tags_empty;
    private FeedAdapter feedAdapter;
    private AutoWrapLayout tagsAutoWrapLayout;
    private TextView followTextView, btnScore;
    /**
     * Built on the first onStart and reused on later ones, so its request keeps the id chosen at
     * creation.
     */
    private ManDetailTask manDetailTask;
    /**
     * Shared with manFeedsTask: the refresh and load-more listeners change its offset and then
     * restart the task, so the task is expected to read the offset when it starts.
     */
    private ManFeedsTask.ManFeedsRequest manFeedsRequest;
    private ManFeedsTask manFeedsTask;

    /**
     * One listener for the toolbar and header views, dispatched by view id; every interest row
     * shares the id interestView and carries its Interest_info in the view tag.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_score:
                    Intent intent = new Intent(ManFeedListActivity.this, ManScoreActivity.class);
                    // Sent as a short, so the receiver has to read it as a short extra; the same
                    // value is sent to ManTagActivity.
                    intent.putExtra("type", (short) 10001);
                    // The "rated" extra is only added when true; otherwise it is simply absent
                    // from the intent.
                    if (man.rated)
                        intent.putExtra("rated", true);
                    intent.putExtra("man_id", man.id);
                    startActivity(intent);
                    break;
                case R.id.add_baoliao:
                    intent = new Intent(ManFeedListActivity.this, CreateFeedActivity.class);
                    intent.putExtra("man", man);
                    startActivity(intent);
                    break;
                case R.id.man_follow:
                    // The branch follows the current followed flag; on success `man` is swapped
                    // for the returned object, so the next tap sees the new flag, and the label is
                    // set by hand instead of redrawing the header.
                    if (man.followed) {
                        ManUnfollowTask unfollowTask = new ManUnfollowTask(ManFeedListActivity.this, new ManUnfollowTask.ManUnfollowRequest(man.id), new AbsTask.OnTaskCompleteListener<Man>() {
                            @Override
                            public void onComplete(Man result) {
                                followTextView.setText("+关注");
                                man = result;
                                ToastUtil.showOkToast("取消关注成功");
                            }

                            @Override
                            public void onFailed(String error) {
                                ToastUtil.showErrorToast(error);
                            }
                        });
                        unfollowTask.start();
                    } else {
                        ManFollowTask manFollowTask = new ManFollowTask(ManFeedListActivity.this, new ManFollowTask.ManFollowRequest(man.id), new AbsTask.OnTaskCompleteListener<Man>() {
                            @Override
                            public void onComplete(Man result) {
                                followTextView.setText("已关注");
                                man = result;
                                ToastUtil.showOkToast("关注成功");
                            }

                            @Override
                            public void onFailed(String error) {
                                ToastUtil.showErrorToast(error);
                            }
                        });
                        manFollowTask.start();
                    }
                    break;
                case R.id.man_more:
                    // With no weibo name the tap goes straight to sharing; otherwise it opens the
                    // context menu registered in init, which offers invite or share (menu group
                    // 1).
                    if (man.weiboName == null || man.weiboName.length() <= 0) {
                        toShare();
                    } else {
                        v.showContextMenu();
                    }
                    break;
                case R.id.man_avatar:
                    intent = new Intent(ManFeedListActivity.this, ManAlbumActivity.class);
                    intent.putExtra("man", man);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case R.id.edit:
                    intent = new Intent(ManFeedListActivity.this, ManEditActivity.class);
                    intent.putExtra("man", man);
                    startActivity(intent);
                    break;
                case R.id.txtWeibo:
                    // The web page opens only when a weibo name exists, although the page address
                    // itself comes from weibourl.
                    if (man.weiboName != null && man.weiboName.length() > 0) {
                        intent = new Intent(ManFeedListActivity.this, WebActivity.class);
                        intent.putExtra("url", man.weibourl);
                        startActivity(intent);
                    }
                    break;
                case R.id.man_scores:// 他的评价点击
                    intent = new Intent(ManFeedListActivity.this, ManScoreListActivity.class);
                    intent.putExtra("man", man);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case R.id.tags_content:
                    intent = new Intent(ManFeedListActivity.this, ManTagActivity.class);
                    intent.putExtra("man_id", man.id);
                    intent.putExtra("type", (short) 10001);
                    intent.putExtra("tags", man.tags);
                    // Request code 10000 is the one onActivityResult matches to replace man.tags
                    // and rebuild the tag chips.
                    startActivityForResult(intent, 10000);
                    break;
                case R.id.gfLay:// 过往，现任段子
                    intent = new Intent(ManFeedListActivity.this, ManGfActivity.class);
                    intent.putExtra("man", man);
                    startActivity(intent);
                    break;
                case R.id.interestView: {// 兴趣段子
                    // The tag was set in setHeadView when the row was bound.
                    Man.Interest_info info = (Man.Interest_info) v.getTag();
                    intent = new Intent(ManFeedListActivity.this, ManInterestActivity.class);
                    intent.putExtra("man", man);
                    intent.putExtra("info", info);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_man_feed_list);
        // Order matters: init reads `man` and finds the list view, initHeadView needs both and
        // creates feedAdapter, initListeners needs avatarImageView and edit from the header, and
        // the feeds task callbacks write into feedAdapter.
        init();
        initHeadView();
        initListeners();
        startManFeedsTask();
    }

    @Override
    protected void onStart() {
        // Reloading the detail on each start refreshes the header after returning from the edit,
        // score or tag screens.
        super.onStart();
        startManDetailTask();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 10000 with data is used; any other result leaves
        // the tags alone.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10000:
                    if (data != null) {
                        man.tags = data.getParcelableArrayListExtra("tags");
                        initTags();
                    }
                    break;
            }
        }
    }

    private void init() {
        followTextView = (TextView) findViewById(R.id.man_follow);
        listView = (FreshListView) findViewById(R.id.feed_list);
        btnScore = (TextView) findViewById(R.id.add_score);
        moreView = findViewById(R.id.man_more);

        // Null when the caller passed only an "id" extra; later code falls back to that id.
        man = (Man) getIntent().getSerializableExtra("man");
        listView.setDivider(null);

        // Needed so that v.showContextMenu() in the click listener reaches onCreateContextMenu for
        // man_more.
        registerForContextMenu(moreView);
    }

    private void initListeners() {
        followTextView.setOnClickListener(onClickListener);
        avatarImageView.setOnClickListener(onClickListener);
        moreView.setOnClickListener(onClickListener);
        btnScore.setOnClickListener(onClickListener);
        findViewById(R.id.add_baoliao).setOnClickListener(onClickListener);
        findViewById(R.id.txtWeibo).setOnClickListener(onClickListener);
        edit.setOnClickListener(onClickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // When the list is null or empty and the tapped position is 0, the tap opens the
                // post-creation screen instead of a feed.
                if ((feedAdapter.list == null || feedAdapter.list.size() == 0) && (position == 0)) {
                    Intent intent = new Intent(ManFeedListActivity.this, CreateFeedActivity.class);
                    intent.putExtra("man", man);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Feed feed = feedAdapter.getItem(position);
                    // Only feeds marked "open" open the detail screen; any other value shows a
                    // restricted-content toast.
                    String open = feed.feedPurview;
                    if (open.equals("open")) {
                        if (feed.man == null)
                            feed.man = man;
                        // The feed is given the current `man` before it is put into the intent, so
                        // the detail screen gets the person with it.
                        Intent intent = new Intent(ManFeedListActivity.this, FeedDetailActivity.class);
                        feed.man = man;
                        intent.putExtra("feed", feed);
                        intent.putExtra("position", position);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        ToastUtil.showErrorToast("只有她的姐妹闺蜜才能看这条内容哦~");
                    }
                }
            }
        });
        listView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                // A pull-down restarts from offset 0; the result arrives in onComplete, which
                // replaces the whole list.
                manFeedsRequest.offset = 0;
                manFeedsTask.start();
            }
        });
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more asks for the page after what is shown: with 24 feeds loaded the next
                // request starts at offset 24, and onLoadMoreComplete appends the result.
                manFeedsRequest.offset = feedAdapter.list.size();
                manFeedsTask.start(true);
            }
        });
    }

    private void initHeadView() {
        // Inflated without a parent because it is attached through addHeaderView below.
        headView = View.inflate(this, R.layout.feed_list_head, null);

        manNameTextView = (TextView) headView.findViewById(R.id.man_name);
        txtWeibo = (TextView) headView.findViewById(R.id.txtWeibo);
        txtConstellation = (TextView) headView.findViewById(R.id.txtConstellation);
        txtScore = (TextView) headView.findViewById(R.id.man_score);
        avatarImageView = (ImageView) headView.findViewById(R.id.man_avatar);
        tagsAutoWrapLayout = (AutoWrapLayout) headView.findViewById(R.id.tags);
        txtGf = (TextView) headView.findViewById(R.id.txtGf);
        txtGfCount = (TextView) headView.findViewById(R.id.txtGfCount);
        edit = (ImageView) headView.findViewById(R.id.edit);
        interestLay = (ViewGroup) headView.findViewById(R.id.interestLay);
        tags_empty = headView.findViewById(R.id.tags_empty);

        // setFlags replaces the whole flag set with just underline, which is why anti-aliasing is
        // switched back on in the next line.
        txtWeibo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtWeibo.getPaint().setAntiAlias(true);

        // Exactly five slots, matching the five-step loop in setHeadView.
        stars = new ImageView[5];
        stars[0] = (ImageView) headView.findViewById(R.id.star_1);
        stars[1] = (ImageView) headView.findViewById(R.id.star_2);
        stars[2] = (ImageView) headView.findViewById(R.id.star_3);
        stars[3] = (ImageView) headView.findViewById(R.id.star_4);
        stars[4] = (ImageView) headView.findViewById(R.id.star_5);

        // With only an id to go on, the header stays blank until the detail task calls
        // setHeadView.
        if (man != null) {
            setHeadView();
        }

        // The header is added before setAdapter and marked not selectable, so it scrolls with the
        // feeds.
        listView.addHeaderView(headView, null, false);
        listView.setAdapter(feedAdapter = new FeedAdapter());

        headView.findViewById(R.id.man_scores).setOnClickListener(onClickListener);
        headView.findViewById(R.id.tags_content).setOnClickListener(onClickListener);
        headView.findViewById(R.id.gfLay).setOnClickListener(onClickListener);
    }

    private void setHeadView() {
        // Rewrites every header field from `man`, so it can run again each time the detail task
        // returns.
        txtGf.setText("他的前任/现任：" + man.gf_info);
        txtGfCount.setText(man.gf_count + "人");
        manNameTextView.setText(man.name);
        if (man.weiboName != null && man.weiboName.length() > 0)
            txtWeibo.setText("@" + man.weiboName);
        else
            txtWeibo.setText(null);
        // Cleared and then rebuilt with append; the " | " separator is added only when the weibo
        // text is non-empty, e.g. weibo "@abc" and constellation "X" give " | X" beside "@abc",
        // while no weibo gives just "X".
        txtConstellation.setText(null);
        if (man.constellation != null && man.constellation.length() > 0) {
            if (txtWeibo.getText().length() > 0)
                txtConstellation.append(" | ");
            txtConstellation.append(man.constellation);
        }
        // Any negative score shows a fixed label instead of the number.
        if (man.score < 0.0) {
            txtScore.setText("负分");
        } else {
            txtScore.setText(String.valueOf(man.score));
        }

        AsyncImageManager.downloadAsync(avatarImageView, man.avatar);
        initTags();
        followTextView.setText(man.followed ? "已关注" : "+关注");
        btnScore.setText(man.rated ? "更新评分" : "添加评分");
        // The star value picks the colour level: above 4 is level 5, above 3 is level 4, and so
        // on, with 1 or less (including 0) falling to level 1.
        float score = man.getStar();

        int half_res;
        int full_res;
        int color_res;
        if (score > 4) {
            half_res = R.drawable.heart_5_half;
            full_res = R.drawable.heart_5;
            color_res = R.color.score5;
        } else if (score > 3) {
            half_res = R.drawable.heart_4_half;
            full_res = R.drawable.heart_4;
            color_res = R.color.score4;
        } else if (score > 2) {
            half_res = R.drawable.heart_3_half;
            full_res = R.drawable.heart_3;
            color_res = R.color.score3;
        } else if (score > 1) {
            half_res = R.drawable.heart_2_half;
            full_res = R.drawable.heart_2;
            color_res = R.color.score2;
        } else {
            half_res = R.drawable.heart_1_half;
            full_res = R.drawable.heart_1;
            color_res = R.color.score1;
        }

        txtScore.setTextColor(getResources().getColor(color_res));
        Drawable drawable_half = getResources().getDrawable(half_res);
        Drawable drawable_full = getResources().getDrawable(full_res);

        // Example: star 3.5 fills slots 0 to 2 with full hearts, slot 3 with a half heart because
        // 3.5 % 1 is 0.5, and clears slot 4; a value like 3.3 gives three full hearts and no half.
        for (int i = 0; i < 5; ++i) {
            if (i < (int) score) {
                stars[i].setImageDrawable(drawable_full);
            } else {
                if (i == (int) score && score % 1 == 0.5f)
                    stars[i].setImageDrawable(drawable_half);
                else
                    stars[i].setImageDrawable(null);
            }
        }

        // Rows are reused instead of rebuilt: extra children are removed from the end, existing
        // ones are rebound and missing ones inflated, e.g. 5 rows and 3 infos removes 2, 2 rows
        // and 4 infos inflates 2. A null list leaves the rows as they were.
        if (man.interest_infos != null) {
            int size = man.interest_infos.size();
            int childCount = interestLay.getChildCount();
            if (size < childCount) {
                interestLay.removeViews(size, childCount - size);
            }
            for (int i = 0; i < size; ++i) {
                View view;
                if (i < childCount) {
                    view = interestLay.getChildAt(i);
                } else {
                    view = View.inflate(this, R.layout.feed_list_head_interest, null);
                    interestLay.addView(view);
                }
                TextView txtInterest = (TextView) view.findViewById(R.id.txtInterest);
                TextView txtCount = (TextView) view.findViewById(R.id.txtCount);
                Man.Interest_info info = man.interest_infos.get(i);
                view.setTag(info);
                txtInterest.setText(info.label + "：" + info.data);
                txtCount.setText(String.valueOf(info.count));
                view.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Rebuilds the tag chips from man.tags, called from setHeadView and after the tag screen
     * returns; an empty list shows the placeholder and hides the chip layout.
     */
    private void initTags() {
        if (man.tags.size() == 0) {
            tags_empty.setVisibility(View.VISIBLE);
            tagsAutoWrapLayout.setVisibility(View.GONE);
        } else {
            tags_empty.setVisibility(View.GONE);
            tagsAutoWrapLayout.setVisibility(View.VISIBLE);
        }
        tagsAutoWrapLayout.removeAllViews();
        // Five density-independent pixels turned into pixels for each chip's padding.
        int padding = DipUtil.getIntDip(5);
        // One layout-params instance is shared by every chip.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int tag1 = getResources().getColor(R.color.tag1);
        int tag2 = getResources().getColor(R.color.tag2);
        int tag3 = getResources().getColor(R.color.tag3);
        int tag4 = getResources().getColor(R.color.tag4);
        int color;
        int size = man.tags.size();
        // At most 20 chips are drawn, even when the person has more tags.
        if (size > 20) size = 20;
        for (int i = 0; i < size; ++i) {
            Tag tag = man.tags.get(i);
            TextView textView = new TextView(this);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setLayoutParams(layoutParams);
            textView.setPadding(padding, padding, padding, padding);
            StringBuilder builder = new StringBuilder(tag.name);
            builder.append("(");
            builder.append(tag.supportCount);
            builder.append(")");
            textView.setText(builder.toString());
            // The first three chips each get their own colour, and every later chip shares the
            // fourth.
            if (i == 0) {
                color = tag1;
            } else if (i == 1) {
                color = tag2;
            } else if (i == 2) {
                color = tag3;
            } else {
                color = tag4;
            }
            textView.setBackgroundColor(color);
            tagsAutoWrapLayout.addView(textView);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        switch (v.getId()) {
            case R.id.btn_share:
                int position = (Integer) v.getTag();
                Intent intent = new Intent();
                intent.putExtra("position", position);
                menu.setHeaderTitle("分享到");
                menu.add(0, 0, 0, "微信好友").setIntent(intent);
                menu.add(0, 1, 0, "微信朋友圈").setIntent(intent);
                break;
            case R.id.man_more:
                menu.setHeaderTitle("扩散");
                menu.add(1, 0, 0, "匿名邀请别人来点评");
                menu.add(1, 1, 0, "分享");
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getGroupId()) {
            case 0:
                // The position comes from the intent attached in onCreateContextMenu, with -1 if
                // it is missing.
                int position = item.getIntent().getIntExtra("position", -1);
                Feed f = feedAdapter.getItem(position);
                f.man = man;
                HashMap<String, String> content = f.getShareDocument(this);
                switch (item.getItemId()) {
                    case 0:
                        Platform weixin = ShareSDK.getPlatform(this, Wechat.NAME);
                        Wechat.ShareParams sp = new Wechat.ShareParams();
                        sp.title = content.get("title");
                        sp.text = content.get("text");
                        sp.imagePath = content.get("image");
                        // The query suffix marks which channel the link was shared through; the
                        // Moments branch uses a different value.
                        sp.url = content.get("url") + "?from=weixinmsg";
                        sp.shareType = Platform.SHARE_WEBPAGE;
                        weixin.setPlatformActionListener(new WmWeiboActionListener());
                        weixin.share(sp);
                        break;
                    case 1:
                        Platform wechatMoments = ShareSDK.getPlatform(this, WechatMoments.NAME);
                        WechatMoments.ShareParams wmsp = new WechatMoments.ShareParams();
                        wmsp.title = content.get("title");
                        wmsp.text = content.get("text");
                        wmsp.imagePath = content.get("image");
                        wmsp.url = content.get("url") + "?from=moment";
                        wmsp.shareType = Platform.SHARE_WEBPAGE;
                        wechatMoments.setPlatformActionListener(new WmWeiboActionListener());
                        wechatMoments.share(wmsp);
                        break;
                }
                break;
            case 1:
                switch (item.getItemId()) {
                    case 0:
                        startActivity(new Intent(this, AnonInviteActivity.class).putExtra("man", man));
                        break;
                    case 1:
                        toShare();
                        break;
                }
                break;
        }
        return true;
    }

    private void toShare() {
        // Saves a drawing of the current screen and passes its file path to the share screen.
        String path = ImageLoaderManager.saveViewDrawCache(this);
        Intent intent = new Intent(this, ManShareActivity.class);
        intent.putExtra("man", man);
        intent.putExtra("path", path);
        startActivity(intent);
    }

    /**
     * Page size 24 from offset 0 for feed type "baoliao"; the person id comes from `man` or,
     * failing that, the "id" extra.
     */
    private void startManFeedsTask() {
        if (man != null) {
            manFeedsRequest = new ManFeedsTask.ManFeedsRequest(man.id, 0, 24, "baoliao");
        } else {
            manFeedsRequest = new ManFeedsTask.ManFeedsRequest(getIntent().getStringExtra("id"), 0, 24, "baoliao");
        }
        manFeedsTask = new ManFeedsTask(this, manFeedsRequest, new AbsTask.OnTaskCompleteListener<FeedsResult>() {
            @Override
            public void onComplete(FeedsResult result) {
                // A first load or refresh replaces the list outright, and hasMore decides whether
                // load-more stays active.
                feedAdapter.list = result.feeds;
                feedAdapter.notifyDataSetChanged();
                listView.refreshComplete();
                listView.setHasMore(result.hasMore);
            }

            @Override
            public void onLoadMoreComplete(FeedsResult result) {
                feedAdapter.list.addAll(result.feeds);
                feedAdapter.notifyDataSetChanged();
                listView.loadMoreComplete();
                listView.setHasMore(result.hasMore);

            }

            @Override
            public void onFailed(String error) {
                // Both indicators are stopped because a failure may come from either a refresh or
                // a load-more; no error is shown.
                listView.refreshComplete();
                listView.loadMoreComplete();
            }
        });
        manFeedsTask.start();
    }

    private void startManDetailTask() {
        // Only the first call builds the task, so the id chosen here is used on every later start.
        if (manDetailTask == null) {
            ManDetailTask.ManDetailRequest request;
            if (man != null) {
                request = new ManDetailTask.ManDetailRequest(man.id);
            } else {
                request = new ManDetailTask.ManDetailRequest(getIntent().getStringExtra("id"));
            }
            manDetailTask = new ManDetailTask(this, request, new AbsTask.OnTaskCompleteListener<Man>() {
                @Override
                public void onComplete(Man result) {
                    man = result;
                    setHeadView();

                    // This is the only place in this screen where the follow button is enabled,
                    // after the detail has loaded.
                    followTextView.setEnabled(true);
                }
            });
        }
        manDetailTask.start();
    }

    @Override
    public void finish() {
        // Puts the current `man`, with any follow, rating or tag changes, back into the launching
        // intent and returns it as the result.
        getIntent().putExtra("man", man);
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    /**
     * Public hook that puts a new feed at the top of the list and raises the person's post count;
     * a null feed is ignored.
     */
    public void feed_created(Feed feed) {
        if (feed != null) {
            feedAdapter.list.add(0, feed);
            feedAdapter.notifyDataSetChanged();
            man.baoliaoCount++;
        }
    }

    /**
     * Public hook that swaps in an updated feed by id; only the first match is replaced, and
     * nothing happens if no id matches.
     */
    public void feed_changed(Feed feed) {
        if (feed != null && feedAdapter != null && feedAdapter.list != null) {
            int size = feedAdapter.list.size();
            for (int i = 0; i < size; ++i) {
                if (feedAdapter.list.get(i).id.equals(feed.id)) {
                    feedAdapter.list.set(i, feed);
                    feedAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Public hook that removes the feed at a list index; -1 or any negative index is ignored.
     */
    public void feed_deleted(int position) {
        if (position > -1) {
            feedAdapter.list.remove(position);
            feedAdapter.notifyDataSetChanged();
        }
    }
}
