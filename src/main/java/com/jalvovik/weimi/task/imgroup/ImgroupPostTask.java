/*
 * Posts a message to a group through "/imgroup/post" as a multipart upload and parses the returned
 * "data" into a Chat. getMultipartEntity starts from the base entity and adds at most one extra
 * part, chosen by type. Type "4" adds a "switch" text part; otherwise a File in content is added
 * as a file part. Any other content value adds nothing in this override.
 */
package com.jalvovik.weimi.task.imgroup;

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

public final class ImgroupPostTask extends AbsTask<Chat> {

	public ImgroupPostTask(Activity cont, ImgroupPostRequest quest,
			OnTaskCompleteListener<Chat> listener) {
		super(cont, quest, listener);

		// needUploadFile is set here, alongside the request's getMultipartEntity override.
		needUploadFile = true;
	}

	@Override
	protected String getApiMethodName() {
		return "/imgroup/post";
	}

	@Override
	protected Chat praseJson(JSONObject response) {
		return Chat.init(response.optJSONObject("data"));
	}

	public static final class ImgroupPostRequest extends AbsRequest {
		public String id;
		public String type;
		public String switch_type;
		/**
		 * Declared as Object; this class attaches it only when it is a File.
		 */
		public Object content;
		public int audio_seconds;

		public ImgroupPostRequest(String type, String id) {
			this.type = type;
			this.id = id;
		}

		@Override
		public MultipartEntity getMultipartEntity(Context context) {
			MultipartEntity entity = super.getMultipartEntity(context);
			// type must be non-null or equals throws. Type "4" wins over content, so a File passed
			// with type "4" is not attached.
			if (type.equals("4")) {
				try {
					// Encoded in the platform default charset; if encoding fails, the exception is
					// only printed and the entity is returned without the "switch" part.
					entity.addPart("switch",
							new StringBody(switch_type, Charset
									.defaultCharset()));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (content instanceof File) {
				entity.addPart("content", new FileBody((File) content));
			}
			return entity;
		}
	}
}
