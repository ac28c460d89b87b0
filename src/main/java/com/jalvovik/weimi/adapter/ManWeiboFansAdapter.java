/*
 * Shows Weibo users, each with an invite button, and keeps a multi-selection capped at 10. getView
 * binds each row and stores the row position on the button. One shared click listener reads that
 * position to toggle the user's selected flag and update the public selected list. It then
 * notifies the hosting AnonInviteActivity through setSelected.
 */
package com.jalvovik.weimi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.activity.AnonInviteActivity;
import com.jalvovik.weimi.bean.WeiboUser;
import com.jalvovik.weimi.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public final class ManWeiboFansAdapter extends AbsAdapter<WeiboUser>{
	/**
	 * Positions of the selected users, kept in step with each user's selected flag by the click
	 * listener.
	 */
	public List<Integer> selected = new ArrayList<Integer>();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weibo_user_item, null);
			holder = new Holder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.btn = (TextView) convertView.findViewById(R.id.btn);
			holder.invited = convertView.findViewById(R.id.invited);
			convertView.setTag(holder);
			holder.btn.setOnClickListener(onClickListener);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		WeiboUser u = list.get(position);
		loadImage(holder.avatar, position, u.avatar);
		holder.name.setText(u.name);
		// The position is stored on the button so the shared listener knows which user was
		// clicked, even after the row is recycled.
		holder.btn.setTag(position);
		if(u.invited){
			holder.btn.setVisibility(View.GONE);
			holder.invited.setVisibility(View.VISIBLE);
		}else{
			holder.btn.setVisibility(View.VISIBLE);
			holder.invited.setVisibility(View.GONE);
			if(u.selected){
				holder.btn.setText("已选");
			}else{
				holder.btn.setText("邀请");
			}
		}
		holder.btn.setSelected(u.selected);
		
		
		return convertView;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int p = (Integer) v.getTag();
			WeiboUser u = list.get(p);
			if(u.invited){
				// already invited users cannot be toggled
			}else if(u.selected){
				((TextView)v).setText("邀请");
				v.setSelected(false);
				u.selected = false;
				// indexOf boxes p to find the matching entry, and remove(int) then drops the entry
				// at that index, not by value.
				selected.remove(selected.indexOf(p));
				((AnonInviteActivity) v.getContext()).setSelected();				
			}else{
				// With 10 positions already chosen, an eleventh pick only shows an error toast and
				// changes nothing.
				if(selected.size()>=10){
					ToastUtil.showErrorToast("最多要求10个好友");
				}else{
					((TextView)v).setText("已选");
					v.setSelected(true);
					u.selected = true;
					selected.add(p);
					((AnonInviteActivity) v.getContext()).setSelected();
				}
			}
		}
	};
	
	private static final class Holder{
		ImageView avatar;
		TextView name;
		TextView btn;
		View invited;
	}
}
