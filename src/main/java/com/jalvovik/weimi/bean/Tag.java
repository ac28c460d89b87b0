/*
 * Represents a tag parsed from JSON that can move between Android components through Parcelable
 * and be stored or passed through Java serialization.
 */
package com.jalvovik.weimi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * 标签实体类
 * 
 */
public final class Tag implements Serializable, Parcelable {

	private static final long serialVersionUID = 7889642079962876893L;
	public String id;
	public String name;
	public int supportCount;
	public boolean supported;

	public static Tag init(JSONObject json) {
		Tag tag = new Tag();
		tag.id = json.optString("id");
		tag.name = json.optString("name");
		tag.supportCount = json.optInt("support_count");
		tag.supported = json.optBoolean("supported");
		return tag;
	}

	@Override
	public String toString() {
		// Wraps the name in double quotes, so a tag named abc prints as "abc".
		return "\"" + name + "\"";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes id, name and supportCount, then supported as a one-element boolean array;
	 * createFromParcel must read them back in exactly this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(supportCount);
		dest.writeBooleanArray(new boolean[] { supported });
	}

	/**
	 * The field is static, so it is never part of serialized state, and transient has no effect
	 * here.
	 */
	public static final transient Creator<Tag> CREATOR = new Creator<Tag>() {

		@Override
		public Tag createFromParcel(Parcel source) {
			Tag tag = new Tag();
			tag.id = source.readString();
			tag.name = source.readString();
			tag.supportCount = source.readInt();
			// readBooleanArray fills an existing array whose length must match the written one,
			// hence the one-element array.
			boolean[] b = new boolean[1];
			source.readBooleanArray(b);
			tag.supported = b[0];
			return tag;
		}

		@Override
		public Tag[] newArray(int size) {
			return new Tag[size];
		}
	};
}
