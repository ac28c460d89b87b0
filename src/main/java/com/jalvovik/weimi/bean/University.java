/*
 * Holds a school's id and name from JSON, plus a province name that the caller supplies because it
 * comes from a separate object.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * 学校信息
 * 
 */
public final class University implements Serializable {

	public String id, name, province;

	public static University init(JSONObject json, String province) {
		University university = new University();
		university.id = json.optString("id");
		university.name = json.optString("name");
		university.province = province;
		return university;
	}
}
