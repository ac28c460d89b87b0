/*
 * Posts a comment or reply on a topic, with optional images and audio, and parses the created
 * Comment from data. The caller builds a request with the topic id, then fills it through one of
 * the two setData overloads or by setting the public fields. Because needUploadFile is set,
 * getMultipartEntity adds the files on top of the base entity that AbsRequest builds.
 */
package com.jalvovik.weimi.task.topic;

import android.app.Activity;
import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Comment;

import java.io.File;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

/**
 * @tags 建立评论
 */
public final class TopicCommentCreateTask extends AbsTask<Comment> {
	public TopicCommentCreateTask(Activity act, TopicCommentCreateRequest request,
			OnTaskCompleteListener<Comment> onTaskCompleteListener) {
		super(act, request, onTaskCompleteListener);
		this.needToast = true;
		this.needUploadFile = true;
		loadingText = "回复中";
	}

	@Override
	protected Comment praseJson(JSONObject json) {
		return Comment.init(json.optJSONObject("data"));
	}

	@Override
	protected String getApiMethodName() {
		return "/topic/comment/create";
	}

	public final static class TopicCommentCreateRequest extends AbsRequest {
		/**
		 * Only the topic id is set here; content and files come from setData or from direct field
		 * writes.
		 */
		public TopicCommentCreateRequest(String pid) {
			topicid = pid;
		}

		/**
		 * 
		 * @param topic_nickname
		 *            昵称
		 * @param content
		 *            评论内容
		 * @param reply_prefix
		 *            回复时的昵称
		 * @param reply_commentid
		 *            回复信息的id
		 * @param reply_commentcontent
		 *            回复的内容
		 * @param reply_userid
		 *            被回复人id
		 * @param attachments
		 *            图片文件
		 */
		public void setData(String topic_nickname, String content, String reply_prefix, String reply_commentid,
				String reply_commentcontent, String reply_userid, List<File> attachments) {
			topicnick = topic_nickname;
			this.content = content;
			this.reply_prefix = reply_prefix;
			this.reply_commentid = reply_commentid;
			this.reply_commentcontent = reply_commentcontent;
			this.reply_userid = reply_userid;
			files = attachments;
		}

		/**
		 * For a plain comment. Reply fields, man_id, audio and audio_seconds keep whatever values
		 * they already had, so a request object reused after a reply still carries the old reply
		 * values.
		 */
		public void setData(String topic_nickname, String content, List<File> attachments) {

			topicnick = topic_nickname;
			this.content = content;
			files = attachments;

		}

		public String topicid;
		public String topicnick;
		public String content;
		public String reply_prefix;
		public String reply_commentid;
		public String reply_commentcontent;
		public String reply_userid;
		public String man_id;
		/**
		 * Neither setData overload sets this field, audio or man_id, so they must be assigned
		 * directly.
		 */
		public float audio_seconds;

		public List<File> files;
		public File audio;

		@Override
		public MultipartEntity getMultipartEntity(Context activity) {
			// Starts from the base entity, so any parts AbsRequest adds come first and the file
			// parts follow.
			MultipartEntity mp = super.getMultipartEntity(activity);
			// Each image gets its own part named by its index: two files give attachments_0 and
			// attachments_1. A null or empty list adds no parts.
			if (files != null && files.size() > 0) {
				int len = files.size();
				for (int i = 0; i < len; i++)
					mp.addPart("attachments_" + i, new FileBody(files.get(i)));
			}
			// Audio is added only when the file exists on disk, so a path that no longer points to
			// a file is skipped without error.
			if (audio != null && audio.exists()) {
				mp.addPart("audio", new FileBody(audio));
			}
			return mp;
		}

	}

}
