/*
 * Sends "/imgroup/invite" with a list of user ids and parses the returned "data" object into an
 * ImGroup. ImgroupInviteRequest builds its own form body: the user ids joined by underscores, plus
 * "id" only when one was given. The two constructors differ only in whether id is set, so the body
 * either names a group or leaves "id" out entirely.
 */
package com.jalvovik.weimi.task.imgroup;

import android.content.Context;

import com.jalvovik.weimi.abs.AbsRequest;
import com.jalvovik.weimi.abs.AbsTask;
import com.jalvovik.weimi.bean.ImGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class ImgroupInviteTask extends AbsTask<ImGroup> {

	public ImgroupInviteTask(Context cont, ImgroupInviteRequest quest,
			OnTaskCompleteListener<ImGroup> listener) {
		super(cont, quest, listener);

		needToast = true;
		loadingText = "提交中";
		// Together with needToast and loadingText, this turns off cancelable for the task.
		cancelable = false;
	}

	@Override
	protected String getApiMethodName() {
		return "/imgroup/invite";
	}

	@Override
	protected ImGroup praseJson(JSONObject response) {
		return ImGroup.init(response.optJSONObject("data"));
	}

	public static final class ImgroupInviteRequest extends AbsRequest {
		public String id;
		public ArrayList<String> user_ids;

		public ImgroupInviteRequest(String id, ArrayList<String> user_ids) {
			this.id = id;
			this.user_ids = user_ids;
		}

		/**
		 * id stays null here, so getBody sends only "user_ids".
		 */
		public ImgroupInviteRequest(ArrayList<String> user_ids) {
			this.user_ids = user_ids;
		}

		@Override
		public List<NameValuePair> getBody(Context context) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();

			StringBuilder sb = new StringBuilder();
			// user_ids must be non-null; an empty list sends an empty "user_ids" value.
			final int size = user_ids.size();
			for (int i = 0; i < size; i++) {
				sb.append(user_ids.get(i));
				// Separators go only between items: ["7", "9", "12"] becomes "7_9_12", with no
				// trailing underscore.
				if (i < size - 1) {
					sb.append("_");
				}
			}

			if (id != null) {
				list.add(new BasicNameValuePair("id", id));
			}

			list.add(new BasicNameValuePair("user_ids", sb.toString()));

			return list;
		}

	}
}
