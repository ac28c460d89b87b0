/*
 * Task that uploads up to two photos to "/couple_rate/check" and wraps the response's data object
 * in a CoupleRateResult. The request adds the pictures on top of the multipart fields the base
 * request builds. The task is cancelable and shows a loading text.
 */
package com.jalvovik.weimi.task;

import android.app.Activity;
import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.result.CoupleRateResult;

import java.io.File;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

public final class CoupleRateTask extends AbsTask<CoupleRateResult> {
	
	public static final class CoupleRateRequest extends AbsRequest {
		
		public File male_pic, female_pic;
		
		@Override
		public MultipartEntity getMultipartEntity(Context context) {
			// Starting from the base entity keeps its fields. Each picture is attached only if
			// set, so a null file simply leaves that part out.
			MultipartEntity multipartEntity = super.getMultipartEntity(context);
			if (male_pic != null) {
				multipartEntity.addPart("male_pic", new FileBody(male_pic));
			}
			if (female_pic != null) {
				multipartEntity.addPart("female_pic", new FileBody(female_pic));
			}
			return multipartEntity;
		}
		
	}

	public CoupleRateTask(Activity context, CoupleRateRequest request,
			OnTaskCompleteListener<CoupleRateResult> completeListener) {
		super(context, request, completeListener);
		needToast = true;
		// Set together with the multipart override above, since this request carries files.
		needUploadFile = true;
		loadingText = "计算中";
		cancelable = true;
	}
	
	@Override
	protected String getApiMethodName() {
		return "/couple_rate/check";
	}

	@Override
	protected CoupleRateResult praseJson(JSONObject root) {
		// optJSONObject returns null when data is missing or not an object, and init then receives
		// null.
		return CoupleRateResult.init(root.optJSONObject("data"));
	}

}
