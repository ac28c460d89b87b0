/*
 * Builds a Man record from a server JSON object, fills nested Tag, University and Interest_info
 * records, and derives a star rating and a share payload from the parsed fields. Man.init is the
 * entry point: it reads the flat fields first, then hands tags to initTags, the university object
 * to University.init and each interest entry to Interest_info.init. getStar maps the numeric score
 * onto half-star steps. getShareDocument turns the name, score, first tags, id and avatar into a
 * map of share keys. Instances are plain mutable holders that can pass through Java serialization.
 */
package com.jalvovik.weimi.bean;

import android.content.Context;

import com.jalvovik.weimi.util.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 男神实体类
 * 
 */
public final class Man implements Serializable {

	public String id;
	public String name,show_name,weiboName;
	public String avatarBig;
	public String avatar;
	public int birthYear,birthMonth,birthDay;//出生日期
	public double score;
	public int scoreCount;
	/**
	 * Starts empty and is filled only by initTags, so callers can iterate it even when the JSON
	 * has no tags.
	 */
	public ArrayList<Tag> tags = new ArrayList<Tag>();
	public String constellation;
	public int baoliaoCount;
	public int followCount;
	public int viewCount;
	public int commentCount;
	public boolean followed;
	public boolean rated;
	public boolean feeded;
	public String flatform_id,flatform,weibourl;
	public boolean virtual;
	public University university;
	public String gf_status;
	public int gf_count;
	public String gf_info;
	/**
	 * Stays null unless the JSON carries an interest_info array, unlike tags, which is never null.
	 */
	public ArrayList<Interest_info> interest_infos;
	public int interest_count;
	public boolean has_new;

	public static Man init(JSONObject json) {
		Man man = new Man();
		man.id = json.optString("id");
		man.name = json.optString("name");
		man.show_name = json.optString("show_name");
		// isNull is true both for a JSON null and for a missing key, so either case leaves
		// weiboName null instead of an empty string.
		man.weiboName=json.isNull("weibo_name")?null:json.optString("weibo_name");
		man.avatarBig=json.optString("avatarBig");
		man.avatar=json.optString("avatar");
		// Without a birth object the three date fields keep their default of 0.
		if(json.optJSONObject("birth")!=null){
			JSONObject birth=json.optJSONObject("birth");
			man.birthYear=birth.optInt("year");
			man.birthMonth=birth.optInt("month");
			man.birthDay=birth.optInt("day");
		}
		// A null or missing score becomes 0, while a present non-numeric value gives NaN from
		// optDouble.
		man.score = json.isNull("score")?0:json.optDouble("score");
		man.scoreCount = json.optInt("score_count");
		man.constellation = json.isNull("constellation") ? null : json.optString("constellation");
		man.baoliaoCount = json.optInt("baoliao_count");
		man.followCount=json.optInt("follow_count");
		man.viewCount = json.optInt("view_count");
		man.commentCount = json.optInt("comment_count");
		man.followed = json.optBoolean("followed");
		man.rated = json.optBoolean("rated");
		man.feeded = json.optBoolean("feeded");
		man.flatform_id=json.optString("flatform_id");
		man.flatform=json.optString("flatform");
		man.virtual= json.optBoolean("virtual");
		man.weibourl = json.optString("weibourl");
		
		man.gf_status = json.optString("gf_status");
		man.gf_count = json.optInt("gf_count");
		man.gf_info = json.optString("gf_info");
		man.interest_count = json.optInt("interest_count");
		man.has_new = json.optBoolean("has_new");
		if (json.optJSONArray("tags") != null) {
			// initTags appends to the existing list, so calling it again on the same Man adds the
			// tags a second time.
			man.initTags(json.optJSONArray("tags"));
		}
		if(json.optJSONObject("university")!=null){
			JSONObject university=json.optJSONObject("university");
			JSONObject province=university.optJSONObject("province");
			// When the university has no province object, an empty string is passed as the
			// province name.
			man.university=University.init(university, province==null?"":province.optString("name"));
		}
		if(json.optJSONArray("interest_info")!=null){
			JSONArray jsonArray = json.optJSONArray("interest_info");
			man.interest_infos = new ArrayList<Man.Interest_info>();
			for (int i = 0, length = jsonArray.length(); i < length; i++) {
				man.interest_infos.add(Interest_info.init(jsonArray.optJSONObject(i)));
			}
		}
		return man;
	}

	public void initTags(JSONArray jsonArray) {
		for (int i = 0, length = jsonArray.length(); i < length; i++) {
			tags.add(Tag.init(jsonArray.optJSONObject(i)));
		}
	}

	/**
	 * Checks lower bounds from the top down in one-point steps: 7.5 passes score >= 7 and gives
	 * 4.0, and 1.2 falls through to score >= 0 and gives 1.0. Scores from -10 up to just below 0
	 * give 0.5, and anything lower, including NaN, fails every check and gives 0.
	 */
	public static float getStar(double score) {
		if (score >= 9) {
			return 5.0f;
		}
		if (score >= 8) {
			return 4.5f;
		}
		if (score >= 7) {
			return 4.0f;
		}
		if (score >= 6) {
			return 3.5f;
		}
		if (score >= 5) {
			return 3.0f;
		}
		if (score >= 4) {
			return 2.5f;
		}
		if (score >= 3) {
			return 2.0f;
		}
		if (score >= 2) {
			return 1.5f;
		}
		if (score >= 0) {
			return 1.0f;
		}
		if (score >= -10) {
			return 0.5f;
		}
		return 0;
	}

	public float getStar() {
		// Uses the parsed score, so a Man built from JSON without a score rates 1.0, because 0
		// passes score >= 0.
		return getStar(score);
	}
	
	/**
	 * Builds share data: text with the bracketed name, the average score and up to three tag
	 * names, a title, a page url ending in id, the avatar url, the given imagePath, and a local
	 * avatar filename from FileUtil.urlToFilename.
	 */
	public HashMap<String, String> getShareDocument(Context context,String imagePath) {
		HashMap<String, String> document = new HashMap<String, String>();
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("【");
		sBuilder.append(name);
		sBuilder.append("】");
		sBuilder.append("平均分");
		sBuilder.append(score);
		sBuilder.append("分。");
		if(tags.size()>0){
			sBuilder.append("标签：");
			int max=3;
			// Writes at most three tags; the third is followed by an ellipsis and the earlier ones
			// by a full-width comma, so with two tags the text ends in a comma just before the
			// suffix.
			for(int i=0,l=tags.size();i<l&&i<max;i++){
				Tag tag=tags.get(i);
				sBuilder.append(tag.name);
				if(i==max-1){
					sBuilder.append("...");
				}else{
					sBuilder.append("，");
				}
			}
		}
		sBuilder.append(" | 更多八卦爆料…");
		document.put("text", sBuilder.toString());
		document.put("title", "姑娘们对 " + name + " 的点评八卦");
		document.put("url", "http://www.site.example/man/" + id);
		document.put("image_url", avatar);
		document.put("image_path", imagePath); // File
		
		String avatarPath = FileUtil.urlToFilename(avatar);
		document.put("avatar_path", avatarPath); // File
		return document;
	}

	/**
	 * Holds one entry of the interest_info array; missing keys read as empty strings and a missing
	 * count as 0.
	 */
	public static class Interest_info implements Serializable{
		
		public String label;
		public String type;
		public int count;
		public String data;
		
		public static Interest_info init(JSONObject json) {
			Interest_info interest_info = new Interest_info();
			interest_info.label = json.optString("label");
			interest_info.type = json.optString("type");
			interest_info.count = json.optInt("count");
			interest_info.data = json.optString("data");
			return interest_info;
		}
		
	}

}
