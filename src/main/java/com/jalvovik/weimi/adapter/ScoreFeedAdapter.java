/*
 * Binds a list of Feed items into rows that show an author, a relationship badge, a block of score
 * cells and praise and comment counts, and toggles a praise through a background task. getView
 * picks one of three content panels from the feed's purview strings. When the content is visible,
 * it moves the row's old score cells into a shared pool of soft references and draws from that
 * pool before building new cells. The row position is stored in the tags of the like and share
 * views, so the single click listener can find the feed. A praise result is matched back to the
 * list by id, copied in, and the list redrawn.
 */
package com.jalvovik.weimi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Feed;
import com.jalvovik.weimi.bean.Score;
import com.jalvovik.weimi.task.feed.FeedPraiseTask;
import com.jalvovik.weimi.util.DateUtil;
import com.jalvovik.weimi.util.DipUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;

public final class ScoreFeedAdapter extends AbsAdapter<Feed>{
	
	private Drawable round_white;//打分框背景
	/**
	 * Cells detached from a row wait here until a later bind reuses them, in this row or any
	 * other. Soft references let the system reclaim them under memory pressure, and cleared
	 * entries are skipped when polled.
	 */
	private LinkedList<SoftReference<LinearLayout>> scoreView = new LinkedList<SoftReference<LinearLayout>>();//重复利用分数布局
	private LinearLayout.LayoutParams params;//分数框布局参数
	private int item_red;
	private int item_content;
	
	
	public ScoreFeedAdapter() {
		super();
		init();
	}

	public ScoreFeedAdapter(ArrayList<Feed> list) {
		super(list);
		init();
	}
	
	/**
	 * Runs from both constructors, so the shared cell layout params (50dp wide, 5dp right margin),
	 * the score background and both text colors are resolved once, from the application's
	 * resources rather than from an activity.
	 */
	private final void init(){
		params = new LinearLayout.LayoutParams(DipUtil.getIntDip(50), LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin= DipUtil.getIntDip(5);
		final Resources res=WeimiApplication.getInstance().getResources();
		round_white = res.getDrawable(R.drawable.round_white);//加载背景图像
		item_red=res.getColor(R.color.item_red);
		item_content=res.getColor(R.color.item_content);
	}

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		Holder holder;
		if (convertView == null) {//初始化acitvity展示项布局
			holder = new Holder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_score_item, null);
			holder.userAvatar = (ImageView)convertView.findViewById(R.id.score_user_avatar);//用户头像
			holder.userRelation = (TextView)convertView.findViewById(R.id.score_user_relationship);//用户关系
			holder.userName = (TextView)convertView.findViewById(R.id.score_user_name);
			holder.time = (TextView)convertView.findViewById(R.id.score_time);
			holder.like = (TextView)convertView.findViewById(R.id.score_like);
			holder.btnShare = convertView.findViewById(R.id.btn_share);
			holder.comment = (TextView)convertView.findViewById(R.id.score_comment_count);
			holder.showContent = (ViewGroup)convertView.findViewById(R.id.score_show_content);
			holder.hideContent = (TextView)convertView.findViewById(R.id.score_hide_content);
			holder.applyingContent = (TextView)convertView.findViewById(R.id.score_applying);
			// Both clickable views share one listener, which tells them apart by id and reads the
			// row position from the tag set on each bind below.
			holder.like.setOnClickListener(listener);
			holder.btnShare.setOnClickListener(listener);
			convertView.setTag(holder);
			((Activity)parent.getContext()).registerForContextMenu(holder.btnShare);//注册上下文菜单
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		//填充展示项
		Feed feed = list.get(position);
		loadImage(holder.userAvatar, position, feed.user.avatar);//用户头像下载
		holder.userName.setText(feed.user.name);
		////是否存在用户关系
		if(feed.relationship >= 0 && feed.relationship <= 7){
			// Only relationship values 0 to 7 get a badge: 0 to 4 use the coffee background and 5
			// to 7 the red one. So 3 is coffee, 6 is red, and -1 or 8 hide the badge.
			if(holder.userRelation.getVisibility() != View.VISIBLE){
				holder.userRelation.setVisibility(View.VISIBLE);
			}
			//不同关系等级不同背景
			if(feed.relationship < 5){
				holder.userRelation.setBackgroundResource(R.drawable.relationship_bg_coffer);
			}else{
				holder.userRelation.setBackgroundResource(R.drawable.relationship_bg_red);
			}
			holder.userRelation.setText(feed.relationship_label);
		}else if(holder.userRelation.getVisibility() == View.VISIBLE){
			holder.userRelation.setVisibility(View.GONE);
		}
		///显示时删掉重叠视图，再加
		if(feed.feedPurview.equals("not_open") || (feed.feedPurview.equals("open") && feed.purview.equals("not_open"))){
			// The body is hidden when feedPurview is "not_open", or when it is "open" but purview
			// is "not_open". Each branch leaves exactly one of the three panels visible and skips
			// the switch when that panel is already showing.
			if(holder.hideContent.getVisibility() != View.VISIBLE){
				holder.btnShare.setVisibility(View.GONE);
				holder.showContent.setVisibility(View.GONE);
				holder.hideContent.setVisibility(View.VISIBLE);
				holder.applyingContent.setVisibility(View.GONE);
			}
		}else if(feed.feedPurview.equals("applying")){
			if(holder.applyingContent.getVisibility() != View.VISIBLE){
				holder.btnShare.setVisibility(View.GONE);
				holder.showContent.setVisibility(View.GONE);
				holder.hideContent.setVisibility(View.GONE);
				holder.applyingContent.setVisibility(View.VISIBLE);
			}
		}else{
			if(holder.showContent.getVisibility() != View.VISIBLE){
				holder.btnShare.setVisibility(View.VISIBLE);//分享图像
				holder.showContent.setVisibility(View.VISIBLE);
				holder.hideContent.setVisibility(View.GONE);
				holder.applyingContent.setVisibility(View.GONE);
			}
			//移除已存在的评分视图
			final int scoreCount = holder.showContent.getChildCount();
			for (int i = 0; i < scoreCount; ++ i) {
				scoreView.add(new SoftReference<LinearLayout>((LinearLayout) holder.showContent.getChildAt(i)));
			}
			holder.showContent.removeAllViews();
			//布置评分视图
			final int padding=DipUtil.getIntDip(3);
			for (Score score : feed.scores) {
				LinearLayout cell = null;
				boolean isExist = false;
				TextView txtScore=null;
				TextView txtName=null;
				// Polls until a live cell is found or the pool is empty, discarding cleared
				// references along the way.
				while (!scoreView.isEmpty() && !isExist) {
					SoftReference<LinearLayout> ref = scoreView.pollFirst();
					if (ref != null && ref.get() != null) {
						cell = ref.get();
						isExist = true;
					}
				}
				// A new cell is a vertical pair: child 0 is the bold score on the white rounded
				// background and child 1 the single-line name. The reuse branch below depends on
				// this child order.
				if(cell==null){
					final Context context=parent.getContext();
					cell = new LinearLayout(context);
					cell.setOrientation(LinearLayout.VERTICAL);
					cell.setLayoutParams(params);
					txtScore = new TextView(context);
					txtScore.setBackgroundDrawable(round_white);
					txtScore.setGravity(Gravity.CENTER);
					txtScore.setTextColor(item_red);
					txtScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
					txtScore.getPaint().setFakeBoldText(true);//加粗
					cell.addView(txtScore);
					txtName = new TextView(context);
					txtName.setGravity(Gravity.CENTER);
					txtName.setSingleLine(true);
					txtName.setTextColor(item_content);
					txtName.setPadding(0, padding, 0, padding);
					cell.addView(txtName);
				}else{
					txtScore=(TextView) cell.getChildAt(0);
					txtName=(TextView) cell.getChildAt(1);
				}
				// A negative integer score shows as the 负 label, and anything Integer.valueOf
				// cannot parse falls into the catch and is shown as given. So "-2" shows 负, "7"
				// shows 7 and "A" shows A.
				try{
					if(Integer.valueOf(score.score) < 0){
						txtScore.setText("负");
					}else{
						txtScore.setText(score.score);
					}
				}catch(Exception e){
					txtScore.setText(score.score);
				}
				txtName.setText(score.name);
				// The name fills the cell width, so its center gravity centers it across the whole
				// 50dp cell.
				txtName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				holder.showContent.addView(cell);
			}
		}
		//时间
		holder.time.setText(DateUtil.getChatTime(feed.updated_at));
		//点赞
		holder.like.setText(String.valueOf(feed.praise));
		// The click listener looks the feed up by this tag, so it must be refreshed on every bind,
		// because recycled views change position.
		holder.like.setTag(position);
		holder.btnShare.setTag(position);
		if(feed.praised){
			holder.like.setSelected(true);
		}else{
			holder.like.setSelected(false);
		}
		holder.comment.setText(String.valueOf(feed.commentCount));
		//限制动态之间间隙
		if(position == (getCount() - 1)){
			// The last row gets bottom padding equal to its top padding and every other row gets
			// none, so spacing appears only after the final feed.
			if(convertView.getPaddingBottom() != convertView.getPaddingTop()){
				convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), 
						convertView.getPaddingRight(), convertView.getPaddingTop());
			}
		}else{
			if(convertView.getPaddingBottom() != 0){
				convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), 
						convertView.getPaddingRight(), 0);
			}
		}
		return convertView;
	}
	
	/**
	 * Caches the row's child views, so rebinding a recycled row skips findViewById.
	 */
	private static final class Holder {
		ImageView userAvatar;
		TextView userRelation;
		TextView userName;
		TextView
		time, 
		like,			//赞
		comment;		//评论数
		View btnShare;  
		TextView hideContent;//隐藏动态
		TextView applyingContent;//申请动态
		ViewGroup showContent;
	}
	
	/**
	 * Created on the first like click and reused afterwards; its request object is rewritten
	 * before each send.
	 */
	private FeedPraiseTask task;
    private final View.OnClickListener listener = new View.OnClickListener() {//统一监听器
		@Override
		public final void onClick(final View v) {
			switch (v.getId()) {
			case R.id.score_like://赞  添加/取消
				// The tag holds the row position set in getView.
				final Feed feed = list.get((Integer)v.getTag());
				if (task == null) {
					task = new FeedPraiseTask((Activity) v.getContext(), new FeedPraiseTask.FeedPraiseRequest(), new AbsTask.OnTaskCompleteListener<Feed>() {
						@Override
						public final void onComplete(final Feed data) {//赞成功后，直接赞 (然后刷新对应index的item)
							if (data.praiseStatusCode == 200) {
								Feed feed = null;
								if(feed == null){
									// The result is matched by id rather than by the clicked
									// position, because the list may change while the request
									// runs. If no feed matches, nothing is updated.
									for(Feed f : list){
										if(f.id.equals(data.id)){
											feed = f;
											break;
										}
									}
									
								}
								if (feed == null) {
									return;
								}
								feed.praised = data.praised;
								feed.praise = data.praise;
								ScoreFeedAdapter.this.notifyDataSetChanged();
							}
						}
					});
				}
				// While a request is in flight, further like clicks are dropped, not queued.
				// Otherwise the type follows the current state: a praised feed sends "remove" and
				// an unpraised one sends "add".
				if (!task.isSending) {//同一时间只有一个请求
					final FeedPraiseTask.FeedPraiseRequest request = (FeedPraiseTask.FeedPraiseRequest) task.request;
					request.id = feed.id;
					if (feed.praised) {
						request.type = "remove";
					}else{
						request.type = "add";
					}
					task.start();
				}
				break;
			case R.id.btn_share://分享
				// Opens the context menu that getView registered for this share view.
				v.showContextMenu();
				break;
			}
		}
	};

}
