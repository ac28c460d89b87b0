/*
 * Publishes a new topic with board, nickname, title, content, images and optional audio, and
 * returns the created Topic parsed from data. The whole request is built in one constructor call.
 * Because needUploadFile is set, getMultipartEntity appends the image and audio parts to the base
 * entity from AbsRequest.
 */
package com.jalvovik.weimi.task.topic;

import android.app.Activity;
import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Topic;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

/**
 * 
 * <p>
 * 功能：话题模块
 * </p>
 * 
 */
public final class TopicCreateTask extends AbsTask<Topic> {

	public TopicCreateTask(Activity act, TopicCreateRequest request, OnTaskCompleteListener<Topic> onTaskCompleteListener) {
		super(act, request, onTaskCompleteListener);
		loadingText = "正在发布";
		this.needToast = true;
		this.needUploadFile = true;
	}

	@Override
	protected Topic praseJson(JSONObject json) {
		return Topic.init(json.optJSONObject("data"));
	}

	@Override
	protected String getApiMethodName() {
		return "/topic/create";
	}

	public final static class TopicCreateRequest extends AbsRequest implements Serializable {

		/**
		 * 
		 * @param boardid
		 *            话题板块
		 * @param topicnick
		 *            昵称
		 * @param title
		 *            标题
		 * @param content
		 *            内容
		 * @param attachments
		 *            图片文件
		 * @param audio
		 *            音频文件
		 * @param audio_second
		 *            音频时间
		 */
		public TopicCreateRequest(String boardid, String topicnick, String title, String content, List<File> attachments,
				File audio, float audio_second) {
			super();
			this.boardid = boardid;
			this.topicnick = topicnick;
			this.title = title;
			this.content = content;
			// A null list keeps the empty default, so files is not null after construction.
			if (attachments != null)
				this.files = attachments;
			this.audio = audio;
			// Stored as given, with no check against the audio file.
			audio_seconds = audio_second;
		}

		/**
		 * Empty by default, so no attachment parts are added when no images are given.
		 */
		public List<File> files = new ArrayList<File>();
		public String boardid;
		public String topicnick;
		public String title;
		public String content;
		public File audio;
		public float audio_seconds;
		/**
		 * The constructor does not set this field; assign it before running the task if it is
		 * needed.
		 */
		public String man_id;

		@Override
		public MultipartEntity getMultipartEntity(Context activity) {
			MultipartEntity mp = super.getMultipartEntity(activity);
			// Parts are numbered by position: three images give attachments_0, attachments_1 and
			// attachments_2.
			if (files != null && files.size() > 0) {
				int len = files.size();
				for (int i = 0; i < len; i++)
					mp.addPart("attachments_" + i, new FileBody(files.get(i)));
			}
			// Audio is added only if the file is non-null and exists on disk; otherwise no audio
			// part is sent.
			if (audio != null && audio.exists()) {
				mp.addPart("audio", new FileBody(audio));
			}
			return mp;
		}
	}

}
