/*
 * Shows each University's name in a province_university_item row, inflating a row only when none
 * is recycled.
 */
package com.jalvovik.weimi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.bean.University;

/**
 * Universities of one province (or a search) in the university picker.
 */
public final class UniversityAdapter extends AbsAdapter<University> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(parent.getContext(), R.layout.province_university_item, null);
		// No holder is kept, so findViewById runs on every bind to find the name view again.
		University item = list.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(item.name);
		return convertView;
	}
}
