/*
 * Posts a comment on a feed, optionally anonymous and optionally aimed at a given user, and parses
 * the new Comment from the response's data object. The request carries the feed id, text,
 * anonymity flag, target user id and reply prefix, all set at once by its constructor.
 */
package com.jalvovik.weimi.task.feed;

import android.app.Activity;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Comment;

import org.json.JSONObject;

/**
 *  评论 对人，或者对动态
 */
public final class FeedCommentCreateTask extends AbsTask<Comment> {

	public FeedCommentCreateTask(
			Activity context,
			FeedCommentCreateRequest request,
			OnTaskCompleteListener<Comment> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	public static final class FeedCommentCreateRequest extends AbsRequest {
		//feed id
		public String id;
		
		public String content;
		//是否匿名
		public boolean anonymous;
		//被评论的人id
		public String touserid;
		//内容前缀
		public String reply_prefix;
		
		public FeedCommentCreateRequest(
				String id, 
				String content, 
				boolean anonymous, 
				String touserid,
				String reply_prefix) {
			super();
			this.id = id;
			this.content = content;
			this.anonymous = anonymous;
			this.touserid = touserid;
			this.reply_prefix = reply_prefix;
		}
		
	}

	@Override
	protected String getApiMethodName() {
		return "/feed/comment/create";
	}

	@Override
	protected Comment praseJson(JSONObject json) {
		// Parses data without looking at the error field, unlike the comment list task, which
		// builds a result only for error 10000.
		return Comment.init(json.optJSONObject("data"));
	}
}
