/*
 * Binds a list of Man records to two row layouts: records whose virtual flag is set get the
 * detailed row, and the rest get a shorter row with an add button. The detailed row shows stats,
 * up to four tags, a five-heart rating and a new-content marker. getItemViewType picks the layout,
 * and getView inflates it once per recycled view and caches its children in a Holder kept as the
 * view tag. It then rebinds every field on each call. All add buttons share one lazily created
 * listener that turns a tap into an item click on the owning ListView, so a tap on the button
 * reaches the same handler as a tap on the row.
 */
package com.jalvovik.weimi.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.Tag;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ManAdapter extends AbsAdapter<Man> {

    /**
     * Created on the first bind of an add-button row and reused for every later one; it reads the
     * row from the tapped button's tag rather than from its own state.
     */
    private MyOnClickListener onClickListener;

    public ManAdapter() {
    }

    public ManAdapter(ArrayList<Man> list) {
        super(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getViewTypeCount reports two types, so the ListView only hands back a convertView
        // inflated for the same type, and the Holder read from its tag has the fields this type
        // fills.
        int type = getItemViewType(position);
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            switch (type) {
                case 0: {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.man_item, null);
                    holder.txtContent = (TextView) convertView
                            .findViewById(R.id.txtContent);
                    holder.labelsTextView[0] = (TextView) convertView
                            .findViewById(R.id.label1);
                    holder.labelsTextView[1] = (TextView) convertView
                            .findViewById(R.id.label2);
                    holder.labelsTextView[2] = (TextView) convertView
                            .findViewById(R.id.label3);
                    holder.labelsTextView[3] = (TextView) convertView
                            .findViewById(R.id.label4);
                    holder.stars[0] = (ImageView) convertView
                            .findViewById(R.id.star_1);
                    holder.stars[1] = (ImageView) convertView
                            .findViewById(R.id.star_2);
                    holder.stars[2] = (ImageView) convertView
                            .findViewById(R.id.star_3);
                    holder.stars[3] = (ImageView) convertView
                            .findViewById(R.id.star_4);
                    holder.stars[4] = (ImageView) convertView
                            .findViewById(R.id.star_5);
                    holder.prompt = convertView.findViewById(R.id.prompt);
                    holder.txtScore = (TextView) convertView
                            .findViewById(R.id.txtScore);
                    break;
                }
                case 1: {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.man_create_item, null);
                    holder.btn_add = (TextView) convertView.findViewById(R.id.btn_add);
                    // The parent is cast to ListView here, so this adapter must be attached to a
                    // ListView; the cast happens once, on the first add-button row inflated.
                    if (onClickListener == null) {
                        onClickListener = new MyOnClickListener((ListView) parent);
                    }
                    holder.btn_add.setOnClickListener(onClickListener);
                    break;
                }
            }
            // Both layouts contain imageView and txtName, so these lookups are shared after the
            // type-specific ones.
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.imageView);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Man item = list.get(position);
        // The avatar goes through the base class's loadImage for both row types, together with the
        // row position.
        loadImage(holder.imageView, position, item.avatar);
        switch (type) {
            case 0: {
                holder.txtName.setText(item.name);
                // The summary line puts gf_count, the sum of scoreCount and baoliaoCount, and
                // viewCount between fixed text; for example gf_count 2, scoreCount 3, baoliaoCount
                // 4 and viewCount 50 produce a line with 2, 7 and 50.
                StringBuilder sb = new StringBuilder(32);
                sb.append("交往过");
                sb.append(item.gf_count);
                sb.append("人 | ");
                sb.append(item.scoreCount + item.baoliaoCount);
                sb.append("条点评，");
                sb.append("浏览");
                sb.append(item.viewCount);
                sb.append("次");
                holder.txtContent.setText(sb.toString());
                int i = 0;
                int tagSize = item.tags.size();
                // Walks all four label slots on every bind. The first tags.size() slots get text
                // of the form name(supportCount) and the rest are hidden, so a recycled row never
                // keeps labels from a previous item. Tags past the fourth are not shown, and
                // visibility is changed only when it differs.
                for (; i < 4; i++) {
                    if (i < tagSize) {
                        Tag tag = item.tags.get(i);
                        if (holder.labelsTextView[i].getVisibility() != View.VISIBLE) {
                            holder.labelsTextView[i].setVisibility(View.VISIBLE);
                        }
                        sb = new StringBuilder(16);
                        sb.append(tag.name);
                        sb.append("(");
                        sb.append(tag.supportCount);
                        sb.append(")");
                        holder.labelsTextView[i].setText(sb.toString());
                    } else {
                        if (holder.labelsTextView[i].getVisibility() == View.VISIBLE) {
                            holder.labelsTextView[i].setVisibility(View.GONE);
                        }
                    }
                }
                int color;
                Drawable drawable_num;
                // A negative score shows a fixed label instead of the number.
                if (item.score >= 0) {
                    holder.txtScore.setText(String.valueOf(item.score));
                } else {
                    holder.txtScore.setText("负分");
                }
                float star = item.getStar();
                int drawable_num_half;
                int drawable_num_total;
                // One tier sets both the heart images and the score colour, and the thresholds are
                // strict, so a whole-number rating falls to the lower tier: star 4.0 uses heart_4
                // and score4, while 4.5 uses heart_5 and score5. Any star of 1 or less, including
                // zero or negative, uses tier 1.
                if (star > 4) {
                    drawable_num_half = R.drawable.heart_5_half;
                    drawable_num_total = R.drawable.heart_5;
                    color = R.color.score5;
                } else if (star > 3) {
                    drawable_num_half = R.drawable.heart_4_half;
                    drawable_num_total = R.drawable.heart_4;
                    color = R.color.score4;
                } else if (star > 2) {
                    drawable_num_half = R.drawable.heart_3_half;
                    drawable_num_total = R.drawable.heart_3;
                    color = R.color.score3;
                } else if (star > 1) {
                    drawable_num_half = R.drawable.heart_2_half;
                    drawable_num_total = R.drawable.heart_2;
                    color = R.color.score2;
                } else {
                    drawable_num_half = R.drawable.heart_1_half;
                    drawable_num_total = R.drawable.heart_1;
                    color = R.color.score1;
                }
                holder.txtScore.setTextColor(parent.getResources().getColor(color));
                Drawable drawable_num_half_img = parent.getResources().getDrawable(drawable_num_half);
                drawable_num = parent.getResources().getDrawable(drawable_num_total);
                // Slots below the integer part of star get the full drawable. The slot at the
                // integer part gets the half drawable only when the fraction is exactly 0.5, and
                // the rest are cleared. For star 3.5, slots 0 to 2 are full, slot 3 is half and
                // slot 4 is empty; for 3.3 slot 3 is empty too.
                for (i = 0; i < 5; i++) {
                    if (i < (int) star) {
                        holder.stars[i].setImageDrawable(drawable_num);
                    } else if (i == (int) star && star % 1 == 0.5f) {
                        holder.stars[i].setImageDrawable(drawable_num_half_img);
                    } else {
                        holder.stars[i].setImageDrawable(null);
                    }
                }
                // The prompt view is visible only while has_new is set and GONE otherwise;
                // visibility is only written when it changes.
                if (item.has_new) {
                    if (holder.prompt.getVisibility() != View.VISIBLE)
                        holder.prompt.setVisibility(View.VISIBLE);
                } else {
                    if (holder.prompt.getVisibility() == View.VISIBLE)
                        holder.prompt.setVisibility(View.GONE);
                }
                break;
            }
            case 1: {
                // Falls back to name when show_name is null or empty.
                if (item.show_name != null && item.show_name.length() > 0) {
                    holder.txtName.setText(item.show_name);
                } else {
                    holder.txtName.setText(item.name);
                }
                // MyOnClickListener reads this position on tap. It is rewritten on every bind
                // because the button view is recycled across positions.
                holder.btn_add.setTag(position);
                break;
            }
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0, the detailed layout, is for records with virtual set, and type 1 is for the
        // others; values must stay below getViewTypeCount.
        return list.get(position).virtual ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Caches the child views of one inflated row; only the fields for that row's type are filled,
     * and the others stay null.
     */
    private static final class Holder {

        TextView txtName;
        TextView[] labelsTextView = new TextView[4];
        TextView txtContent;
        ImageView[] stars = new ImageView[5];
        ImageView imageView;
        View prompt;
        TextView txtScore;
        TextView btn_add;
    }

    /**
     * Forwards add-button taps to the list as an item click. The ListView is held weakly so the
     * shared listener does not keep the list alive, and a tap after the list is collected does
     * nothing.
     */
    private static final class MyOnClickListener implements View.OnClickListener {

        private WeakReference<ListView> listView;

        public MyOnClickListener(ListView listView) {
            this.listView = new WeakReference<ListView>(listView);
        }

        @Override
        public void onClick(View v) {
            ListView list = listView.get();
            if (list != null) {
                // ListView positions count header views before adapter items, so the header count
                // is added to turn the adapter position into a list position; the item id passed
                // is 0.
                int position = (Integer) v.getTag();
                list.performItemClick(list, list.getHeaderViewsCount() + position, 0);
            }
        }

    }

}
