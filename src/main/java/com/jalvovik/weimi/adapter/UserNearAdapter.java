/*
 * Binds User items to user_near_item rows: the avatar through the base class's loadImage, then
 * name, sign and a distance line. A Holder in the view tag caches the four child views between
 * recycles.
 */
package com.jalvovik.weimi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.bean.User;

/**
 * Nearby users: avatar, name, sign and "distance | last_active" as UserDetailActivity shows them.
 */
public final class UserNearAdapter extends AbsAdapter<User> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.user_near_item, null);
			holder = new Holder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sign = (TextView) convertView.findViewById(R.id.txtSign);
			holder.distance = (TextView) convertView.findViewById(R.id.txtDistance);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		User user = list.get(position);
		loadImage(holder.avatar, position, user.avatar);
		holder.name.setText(user.name);
		holder.sign.setText(user.sign);
		// last_active is appended after " | " only when it is non-null and non-empty. For example,
		// distance "X" with last_active "Y" gives "X | Y". Otherwise the distance is shown alone,
		// with no trailing separator.
		if (user.last_active != null && user.last_active.length() > 0)
			holder.distance.setText(user.distance + " | " + user.last_active);
		else
			holder.distance.setText(user.distance);
		return convertView;
	}

	private static final class Holder {
		ImageView avatar;
		TextView name;
		TextView sign;
		TextView distance;
	}
}
