/*
 * Holds a list of named scores and shows each one as a ScoreSeeker. The list is seeded from
 * WeimiApplication.scoretags, or from a built-in set of seven names when those are null or empty.
 * The delete listener removes a row after a confirm dialog and refreshes the list. The selection
 * listener writes the chosen value back into the Score and asks a ManScoreActivity host to
 * recalculate.
 */
package com.jalvovik.weimi.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.activity.ManScoreActivity;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Score;
import com.jalvovik.weimi.view.ScoreSeeker;

import java.util.ArrayList;

public final class ScoreAdapter extends AbsAdapter<Score> {

	public ScoreAdapter() {
		super();
		list = new ArrayList<Score>();
		if (WeimiApplication.scoretags != null
				&& WeimiApplication.scoretags.length > 0) {
			String[] names = WeimiApplication.scoretags;
			for (String name : names) {
				list.add(new Score(name));
			}
		} else {
			list.add(new Score("脸"));
			list.add(new Score("身材"));
			list.add(new Score("风度"));
			list.add(new Score("幽默"));
			list.add(new Score("专一度"));
			list.add(new Score("潜力"));
			list.add(new Score("床风"));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScoreSeeker seeker;
		if (convertView == null) {
			seeker = new ScoreSeeker(parent.getContext());
			seeker.setOnDeleteListener(onDeleteListener);
			seeker.setOnSelectionChangedListener(onSelectionChangedListener);
		} else {
			seeker = (ScoreSeeker) convertView;
		}
		// The tag is set on every bind, recycled seekers included, so it always matches the row
		// now shown.
		seeker.setTag(position);

		Score score = list.get(position);
		seeker.setName(score.name);
		seeker.moveToPosition(score.score);

		return seeker;
	}

	private ScoreSeeker.OnDeleteListener onDeleteListener = new ScoreSeeker.OnDeleteListener() {
		@Override
		public void onDelete(Context context, final int position) {
			Dialog dialog = new AlertDialog.Builder(context)
			.setMessage("确认删除?")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							// The captured position is used when the button is pressed, so it
							// removes whatever score sits at that index at that moment.
							// notifyDataSetChanged then rebinds the rows and their tags.
							list.remove(position);
							notifyDataSetChanged();
						}
					})
			.setNegativeButton("取消", null)
			.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	};
	private ScoreSeeker.OnSelectionChangedListener onSelectionChangedListener = new ScoreSeeker.OnSelectionChangedListener() {

		@Override
		public void onSelectionChanged(Context context,
				final int position, String value) {
			Score score = list.get(position);
			score.score = value;
			// The total is recalculated only when the context is a ManScoreActivity; in any other
			// host the value is just stored.
			if (context instanceof ManScoreActivity) {
				((ManScoreActivity) context).calculateScore();

			}
		}
	};
}
