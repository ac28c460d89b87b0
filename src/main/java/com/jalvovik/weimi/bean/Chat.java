package com.jalvovik.weimi.bean;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * 聊天消息实体类
 * 
 */
public final class Chat implements Serializable {

	public String id;
	public int type;//1:文字 2:图片 3:语音 4:开关灯 5:表情
	public String content;
	public long time;//秒
	public User user;
	public int audio_seconds;
	public String switch_type;//on/off
	public boolean success;//是否已发送成功
	public File temp;//未上传的本地文件

	/**
	 * Chats from the server count as sent, so success is true.
	 */
	public static Chat init(JSONObject json) {
		Chat chat = new Chat();
		chat.id = json.optString("id");
		chat.type = json.optInt("type");
		chat.content = json.optString("content");
		chat.time = json.optLong("time");
		if (!json.isNull("user")) {
			chat.user = User.init(json.optJSONObject("user"));
		}
		chat.audio_seconds = json.optInt("audio_seconds");
		chat.switch_type = json.isNull("switch") ? null : json.optString("switch");
		chat.success = true;
		return chat;
	}

}
