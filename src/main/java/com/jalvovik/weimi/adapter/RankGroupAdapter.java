/*
 * Binds an expandable list of rank groups. Each group header is a bold, single-line TextView with
 * the group name. A group's children are rank rows, followed by an extra row naming the group when
 * the group has more. getChildrenCount adds that extra slot and getChildType marks it as type 1.
 * getChildView picks the layout by type, so the list recycles the two kinds of row separately.
 * Rank rows load images by flat list position rather than by child index.
 */
package com.jalvovik.weimi.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsExpandableListAdapter;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Rank;
import com.jalvovik.weimi.bean.RankGroup;
import com.jalvovik.weimi.util.DipUtil;
import com.jalvovik.weimi.util.PreferencesUtil;

import java.util.ArrayList;

public final class RankGroupAdapter extends AbsExpandableListAdapter<RankGroup, Rank> {

	@Override
	public int getChildTypeCount() {
		// There are two child kinds: 0 for a rank row and 1 for the trailing more row.
		// getChildType must only return values below this count.
		return 2;
	}
	
	// the slot after the last rank is the "more" row
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return childPosition == super.getChildrenCount(groupPosition) ? 1 : 0;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no ranks reports no children, even when has_more is set. Otherwise has_more
		// adds one: 4 ranks with has_more gives 5 children, and the fifth is the more row.
		int count = super.getChildrenCount(groupPosition);
		if (count == 0) {
			count = 0;
		} else {
			RankGroup rankGroup = getGroup(groupPosition);
			if (rankGroup.has_more) {
				count++;
			}
		}
		return count;
	}
	
	@Override
	public TextView getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView txt;
		// Styling happens only when a header is created. Recycled headers keep their styling and
		// only get new text.
		if (convertView == null) {
			txt = new TextView(parent.getContext());
			txt.setBackgroundColor(Color.parseColor("#e7dfd2"));
			txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			txt.setSingleLine();
			txt.setTextColor(parent.getResources().getColor(R.color.item_content));
			txt.getPaint().setFakeBoldText(true);
			int pad = DipUtil.getIntDip(8);
			txt.setPadding(DipUtil.getIntDip(10), pad, pad, pad);
		} else {
			txt = (TextView) convertView;
		}
		RankGroup group = getGroup(groupPosition);
		txt.setText(group.name);

		return txt;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		switch (getChildType(groupPosition, childPosition)) {
		case 0:
			ChildHolder holder;
			if (convertView == null) {
				holder = new ChildHolder();
				convertView = View.inflate(parent.getContext(),
						R.layout.rank_item_child, null);
				holder.imgBig = (ImageView) convertView.findViewById(R.id.imgBig);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.prompt = convertView.findViewById(R.id.prompt);
				holder.avatars[0] = (ImageView) convertView.findViewById(R.id.avatar1);
				holder.avatars[1] = (ImageView) convertView.findViewById(R.id.avatar2);
				holder.avatars[2] = (ImageView) convertView.findViewById(R.id.avatar3);
				holder.avatars[3] = (ImageView) convertView.findViewById(R.id.avatar4);
				holder.avatars[4] = (ImageView) convertView.findViewById(R.id.avatar5);
				holder.folds[0] = convertView.findViewById(R.id.fold1);
				holder.folds[1] = convertView.findViewById(R.id.fold2);
				holder.folds[2] = convertView.findViewById(R.id.fold3);
				holder.folds[3] = convertView.findViewById(R.id.fold4);
				holder.folds[4] = convertView.findViewById(R.id.fold5);
				
				convertView.setTag(holder);

			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			Rank rank = getChild(groupPosition, childPosition);
			holder.name.setText(rank.name);
			// The parent must be an ExpandableListView. The group and child are packed, mapped to
			// a flat position, and header views are subtracted, so loadImage gets an index that
			// counts every row above. For example, with no headers and an expanded first group of
			// two children, the second group's third child gets 6.
			ExpandableListView expandableListView = (ExpandableListView) parent;
			int pos = expandableListView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
			pos -= expandableListView.getHeaderViewsCount();
			loadImage(holder.imgBig, pos, rank.big);

			int avatarLen = holder.avatars.length;
			int imgLen = rank.small.length;
			// Slots beyond the length of rank.small are cleared and hidden, so a recycled row
			// shows only this rank's avatars.
			for (int i = 0; i < avatarLen; i++) {
				ImageView img = holder.avatars[i];
				View fold = holder.folds[i];
				if (i < imgLen) {
					loadImage(img, pos, rank.small[i]);
					if(fold.getVisibility() != View.VISIBLE){
						fold.setVisibility(View.VISIBLE);
						img.setVisibility(View.VISIBLE);
					}
				} else {
					img.setImageDrawable(null);
					if(fold.getVisibility() == View.VISIBLE){
						fold.setVisibility(View.INVISIBLE);
						img.setVisibility(View.INVISIBLE);
					}
				}
			}
			
			if (WeimiApplication.userLoopResult != null) {
				if (WeimiApplication.userLoopResult.ranks.containsKey(rank.id) && PreferencesUtil.isShowRankPrompt(rank.id, WeimiApplication.userLoopResult.ranks
						.get(rank.id).longValue())) {
					// Here the prompt is made visible directly rather than through
					// MyAnimationUtil.show.
					if (holder.prompt.getVisibility() != View.VISIBLE) {
						holder.prompt.setVisibility(View.VISIBLE);
					}
				} else {
					if (holder.prompt.getVisibility() == View.VISIBLE) {
						holder.prompt.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 1:
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.rank_item_child_more, null);

			}
			// The text is read from the first child of the rank_item_child_more layout, so that
			// layout must hold a TextView at index 0.
			TextView more = (TextView) ((ViewGroup)convertView).getChildAt(0);
			RankGroup group = getGroup(groupPosition);
			more.setText("查看更多" + group.name);
			break;
		}
		return convertView;
	}
	
	private final static class ChildHolder {
		ImageView imgBig;
		TextView name;
		ImageView avatars[] = new ImageView[5];
		View folds[] = new View[5];
		View prompt;
	}

	@Override
	public ArrayList<Rank> getChildList(RankGroup group) {
		return group.ranks;
	}

}
