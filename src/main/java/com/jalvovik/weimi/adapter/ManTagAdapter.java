/*
 * Lists tags with their support counts, and shows one centered hint row when there are no tags.
 * getCount reports at least one row, so the list still asks for position 0 when it is empty.
 * getView returns the hint TextView for that position. Otherwise it reuses or inflates the
 * add_tag_item layout and fills it from the tag.
 */
package com.jalvovik.weimi.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.bean.Tag;
import com.jalvovik.weimi.util.DipUtil;

import java.util.ArrayList;

public final class ManTagAdapter extends AbsAdapter<Tag> {

	public ManTagAdapter() {
		super();
	}

	public ManTagAdapter(ArrayList<Tag> list) {
		super(list);
	}

	@Override
	public int getCount() {
		// An empty list still yields a count of 1, which is the hint row. For example, zero tags
		// gives 1 and three tags gives 3.
		int count = super.getCount();
		if (count == 0) {
			count = 1;
		}
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// with no tags, the first row is a hint instead of a tag item
		if ((list == null || list.size() == 0)
				&& position == 0) {
			Context context = parent.getContext();
			TextView txt = new TextView(context);
			txt.setTextColor(context.getResources().getColor(
					R.color.item_hint));
			txt.setText("他还没有标签,给他加一个吧~");
			txt.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			txt.setGravity(Gravity.CENTER);
			int pad = DipUtil.getIntDip(20);
			txt.setPadding(pad, pad, pad, pad);
			convertView = txt;
		} else {
			Holder holder;
			// The hint TextView has no holder set as its tag, so the tag check keeps it from being
			// reused as a tag row. A view without a tag is replaced by a freshly inflated one.
			if (convertView != null && convertView.getTag() != null) {
				holder = (Holder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.add_tag_item, null);
				holder = new Holder();
				holder.txtName = (TextView) convertView
						.findViewById(android.R.id.text1);
				holder.btnAdd = (ImageView) convertView
						.findViewById(android.R.id.button1);

				convertView.setTag(holder);
			}
			Tag tag = list.get(position);
			holder.txtName.setText(tag.name + "(" + tag.supportCount + ")");
			if (tag.supported) {
				holder.btnAdd.setSelected(true);
			} else {
				holder.btnAdd.setSelected(false);
			}

		}

		return convertView;
	}

	private final static class Holder {
		TextView txtName;
		ImageView btnAdd;
	}

}
