/*
 * Uploads an avatar image to /user/avatar_upload and parses the returned "data" into a User. The
 * constructor sets needUploadFile, and the request adds its file to the multipart entity the base
 * class builds, under the part name "avatar".
 */
package com.jalvovik.weimi.task.user;

import android.app.Activity;
import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.User;

import java.io.File;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

/**
 * api: /user/avatar_upload
 **/
public final class UserAvatarUploadTask extends AbsTask<User> {

	public UserAvatarUploadTask(Activity activity, UserAvatarUploadRequest request, OnTaskCompleteListener<User> completeListener) {
		super(activity, request, completeListener);
		needUploadFile = true;
		needToast = true;
		loadingText = "上传图片...";
	}

	@Override
	protected String getApiMethodName() {
		return "/user/avatar_upload";
	}

	@Override
	protected User praseJson(JSONObject jsonObject) {
		return User.init(jsonObject.optJSONObject("data"));
	}

	public static final class UserAvatarUploadRequest extends AbsRequest {
		public File avatar;

		public UserAvatarUploadRequest(File file) {
			this.avatar = file;
		}

		/**
		 * Leaves avatar null, so getMultipartEntity adds no avatar part unless the field is set
		 * before the task runs.
		 */
		public UserAvatarUploadRequest() {
		}

		@Override
		public MultipartEntity getMultipartEntity(Context context) {
			MultipartEntity multipartEntity = super.getMultipartEntity(context);
			// A null avatar is skipped, so no FileBody is ever built from null.
			if (avatar != null) {
				multipartEntity.addPart("avatar", new FileBody(avatar));
			}
			return multipartEntity;
		}
	}

}
