/*
 * Sends a chat message to one user as multipart form data and parses the created Chat from data.
 * The type string picks what is added: type "4" sends switch_type as a "switch" part, and
 * otherwise a File content goes in as a "content" file part. A non-File content is not added in
 * this class.
 */
package com.jalvovik.weimi.task.im;

import android.app.Activity;
import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.Chat;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 *  发送聊天消息
 */
public final class ImPostTask extends AbsTask<Chat> {

	public ImPostTask(
			Activity context,
			ImPostRequest request,
			OnTaskCompleteListener<Chat> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
		// Sets needUploadFile, as FeedCreateTask does, since the body can carry a file part.
		needUploadFile = true;
	}

	public static final class ImPostRequest extends AbsRequest {
		//type = 4 时提交 switch_type 而不是 content
		public String type;
		public String user_id;
		//文件类型时是文件，否则是文字字符串
		public Object content;
		public int audio_seconds;
		public String switch_type;

		public ImPostRequest(String type, String user_id) {
			super();
			this.type = type;
			this.user_id = user_id;
		}

		@Override
		public MultipartEntity getMultipartEntity(Context context) {
			MultipartEntity m = super.getMultipartEntity(context);
			// type must be non-null, since equals is called on it; the constructor is its only
			// setter here. When type is "4", content is not sent, even if it is a File.
			if (type.equals("4")) {
				try {
					// StringBody declares UnsupportedEncodingException; if it is thrown, the trace
					// is printed and the entity is returned without the "switch" part.
					m.addPart("switch", new StringBody(switch_type, Charset.defaultCharset()));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (content instanceof File) {
				m.addPart("content", new FileBody((File) content));
			}
			return m;
		}

	}

	@Override
	protected String getApiMethodName() {
		return "/im/post";
	}

	@Override
	protected Chat praseJson(JSONObject json) {
		// Parses data without checking the error field.
		return Chat.init(json.optJSONObject("data"));
	}
}
