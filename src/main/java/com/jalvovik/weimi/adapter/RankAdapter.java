/*
 * Binds rank rows. Each row shows a name, a big image, up to five small avatars each paired with a
 * fold view, and a prompt view. The prompt follows WeimiApplication.userLoopResult.ranks and
 * PreferencesUtil.isShowRankPrompt. It is left untouched whenever userLoopResult is null.
 */
package com.jalvovik.weimi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Rank;
import com.jalvovik.weimi.util.MyAnimationUtil;
import com.jalvovik.weimi.util.PreferencesUtil;

public final class RankAdapter extends AbsAdapter<Rank> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		if (convertView == null) {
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
			holder.folds[0] =  convertView.findViewById(R.id.fold1);
			holder.folds[1] =  convertView.findViewById(R.id.fold2);
			holder.folds[2] =  convertView.findViewById(R.id.fold3);
			holder.folds[3] =  convertView.findViewById(R.id.fold4);
			holder.folds[4] =  convertView.findViewById(R.id.fold5);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		Rank rank = getItem(position);
		
		holder.name.setText(rank.name);
		loadImage(holder.imgBig, position, rank.big);
		
		// The five slots are filled from rank.small in order, and images past the fifth are
		// ignored. For example, with three small images, slots 0 to 2 load and show, while slots 3
		// and 4 are cleared and made invisible. This way a recycled row never keeps an earlier
		// rank's avatars.
		int avatarLen = holder.avatars.length;
		int imgLen = rank.small.length;
		for (int i = 0; i < avatarLen; i++) {
			ImageView img = holder.avatars[i];
			View fold = holder.folds[i];
			if (i < imgLen) {
				loadImage(img, position, rank.small[i]);
				// Visibility changes only when the fold's state differs, and the avatar is always
				// set together with its fold, so the two stay in step.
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
			if (WeimiApplication.userLoopResult.ranks.containsKey(rank.id)
					&& PreferencesUtil.isShowRankPrompt(rank.id,
							WeimiApplication.userLoopResult.ranks.get(rank.id).longValue())) {
				// The prompt is passed to MyAnimationUtil.show only when it is not already
				// visible, so a row whose prompt is already showing is not shown again.
				if (holder.prompt.getVisibility() != View.VISIBLE) {
					MyAnimationUtil.show(holder.prompt);
				}
			} else {
				if (holder.prompt.getVisibility() == View.VISIBLE) {
					holder.prompt.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}
	
	private final static class Holder{
		ImageView imgBig;
		TextView name;
		ImageView avatars[] = new ImageView[5];
		View folds[] = new View[5];
		View prompt;
	}

}
