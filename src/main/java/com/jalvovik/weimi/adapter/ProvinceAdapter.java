/*
 * Binds each province name from the adapter's list into the name view of a
 * province_university_item row; a row is inflated only when none is recycled, and its text is set
 * every time.
 */
package com.jalvovik.weimi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;

/**
 * Province names of the university picker.
 */
public final class ProvinceAdapter extends AbsAdapter<String> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(parent.getContext(), R.layout.province_university_item, null);
		String item = list.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(item);
		return convertView;
	}
}
