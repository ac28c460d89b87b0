/*
 * Publishes a new feed with text, a purview value, an optional attachment file and an optional
 * audio clip with its length. The task sets needUploadFile, needToast and a loading text. The
 * request adds the file parts to the base multipart entity, and the response yields a Feed only
 * when error is 10000.
 */
package com.jalvovik.weimi.task.feed;

import android.app.Activity;
import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Feed;

import java.io.File;
import java.io.Serializable;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

public final class FeedCreateTask extends AbsTask<Feed> {

	public FeedCreateTask(
			Activity context,
			FeedCreateRequest request,
			OnTaskCompleteListener<Feed> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
		needUploadFile = true;
		needToast = true;
		// Loading text meaning "publishing", set next to the needUploadFile and needToast flags;
		// AbsTask decides when it is shown.
		loadingText = "正在发布";
	}

	/**
	 * Implements Serializable; java.io.File, the type of both file fields, is itself Serializable.
	 */
	public static final class FeedCreateRequest extends AbsRequest implements Serializable{
		public String content;
		public File attachment;
		public int purview;
		public File audio;
		public float audio_seconds;
		
		public FeedCreateRequest(
				String content, 
				File attachment, 
				int purview, 
				File audio,
				float audio_second) {
			super();
			this.content = content;
			this.attachment = attachment;
			this.purview = purview;
			this.audio = audio;
			this.audio_seconds = audio_second;
		}

		@Override
		public MultipartEntity getMultipartEntity(Context context) {
			// Builds on the entity returned by AbsRequest.getMultipartEntity and appends the file
			// parts to it.
			MultipartEntity m = super.getMultipartEntity(context);
			// The attachment is added whenever it is non-null, even if the file does not exist.
			// The audio part below also requires exists(), so a missing audio file is left out of
			// the body.
			if(attachment != null){
				m.addPart("attachment", new FileBody(attachment));
			}
			if(audio != null && audio.exists()){
				m.addPart("audio", new FileBody(audio));
			}
			return m;
		}
		
	}

	@Override
	protected String getApiMethodName() {
		return "/feed/create";
	}

	@Override
	protected Feed praseJson(JSONObject json) {
		Feed value = null;
		// With error 10000 the Feed is read from data; any other value, including a missing field
		// read as 0, returns null.
		switch(json.optInt("error")){
		case 10000:
			value = Feed.init(json.optJSONObject("data"));
			break;
		}
		return value;
	}
}
