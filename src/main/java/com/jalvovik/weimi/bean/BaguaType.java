/*
 * Reads id, name and gps with opt getters, so missing keys become 0, an empty string and false.
 */
package com.jalvovik.weimi.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 八卦类型实体类
 * 
 */
public final class BaguaType implements Serializable {

	public int id;
	public String name;
	public boolean gps;//是否需要定位

	public static BaguaType init(JSONObject json) {
		BaguaType type = new BaguaType();
		type.id = json.optInt("id");
		type.name = json.optString("name");
		type.gps = json.optBoolean("gps");
		return type;
	}

}
