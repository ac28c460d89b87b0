/*
 * Carries four fields across a Binder call by writing them to a Parcel and reading them back in
 * the same order.
 */
package com.jalvovik.weimi.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State shared with WeimiService: the logged-in user, quiet hours and the chat or group now open.
 */
public class AidlBean implements Parcelable {

	public String user_id;
	public boolean time_ignore;
	public String chat_id;
	public String group_id;

	public AidlBean() {
	}

	private AidlBean(Parcel in) {
		user_id = in.readString();
		// The boolean travels as an int: writeToParcel sends 1 or 0, and any non-zero value reads
		// back as true.
		time_ignore = in.readInt() != 0;
		chat_id = in.readString();
		group_id = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(user_id);
		dest.writeInt(time_ignore ? 1 : 0);
		dest.writeString(chat_id);
		dest.writeString(group_id);
	}

	public static final Parcelable.Creator<AidlBean> CREATOR = new Parcelable.Creator<AidlBean>() {
		@Override
		public AidlBean createFromParcel(Parcel in) {
			return new AidlBean(in);
		}

		@Override
		public AidlBean[] newArray(int size) {
			return new AidlBean[size];
		}
	};
}
