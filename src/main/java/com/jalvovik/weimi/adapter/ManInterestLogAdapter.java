/*
 * Shows the Interest entries of one category as a flat list, with a trailing add-button row
 * labelled from the Interest_info passed to the constructor. The extra row exists because getCount
 * reports one more than the base count, and getItemViewType marks that last position as type 1.
 * Entry rows show name, agree count, voted state and reason lines. Reason TextViews are reused
 * through a soft-reference pool shared by all rows.
 */
package com.jalvovik.weimi.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.abs.AbsAdapter;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Interest;
import com.jalvovik.weimi.bean.Man;
import com.jalvovik.weimi.bean.ManReason;
import com.jalvovik.weimi.util.DipUtil;

import java.lang.ref.SoftReference;
import java.util.LinkedList;

public final class ManInterestLogAdapter extends AbsAdapter<Interest> {

    /**
     * Reason views detached from rebound rows, held softly so the garbage collector may reclaim
     * them; takes check for a cleared referent.
     */
    private LinkedList<SoftReference<TextView>> reasonViews = new LinkedList<SoftReference<TextView>>();
    /**
     * Colour and 5dp margin used only when a reason view has to be created, looked up once in the
     * constructor.
     */
    private int item_content;
    private int margin;
    /**
     * Source of the label shown on the add row.
     */
    private Man.Interest_info info;

    public ManInterestLogAdapter(Man.Interest_info info) {
        this.info = info;
        this.item_content = WeimiApplication.getInstance().getResources().getColor(R.color.item_content);
        this.margin = DipUtil.getIntDip(5);
    }

    @Override
    public int getCount() {
        // One extra position past the data is the add row; with three entries, positions 0 to 2
        // are entries and 3 is the add row.
        return super.getCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 1) {
            TextView textView;
            if (convertView == null)
                convertView = textView = (TextView) View.inflate(parent.getContext(), R.layout.gf_btn_add, null);
            else
                textView = (TextView) convertView;
            // The text is set on every bind, and info.label is read at that moment.
            textView.setText("+添加" + info.label);
        } else {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.gf_child_item, null);
                holder = new Holder();
                holder.imageView = (ImageView) convertView.findViewById(android.R.id.button1);
                holder.txtName = (TextView) convertView.findViewById(android.R.id.text1);
                holder.txtCount = (TextView) convertView.findViewById(android.R.id.text2);
                holder.reasonLay = (ViewGroup) convertView.findViewById(R.id.reasonLay);
                holder.txtName.getPaint().setFakeBoldText(true);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Interest interest = getItem(position);
            holder.txtName.setText(interest.name);
            holder.txtCount.setText("(" + interest.count + "人赞同)");
            // Set on both paths so a recycled row does not keep the previous entry's selected
            // state.
            if (interest.voted) {
                holder.imageView.setSelected(true);
            } else {
                holder.imageView.setSelected(false);
            }
            // keep the old reason views for reuse
            int i = 0, size = holder.reasonLay.getChildCount();
            // Old reason views are pooled before removeAllViews clears the layout. The removal
            // detaches them, which addView requires when they are reused.
            for (; i < size; i++) {
                reasonViews.add(new SoftReference<TextView>((TextView) holder.reasonLay.getChildAt(i)));
            }
            holder.reasonLay.removeAllViews();
            if (interest.reasons != null) {
                for (ManReason manReason : interest.reasons) {
                    TextView textView = null;
                    // Drops cleared references from the front of the pool until a live view is
                    // found or the pool is empty.
                    while (!reasonViews.isEmpty() && textView == null) {
                        SoftReference<TextView> softReference = reasonViews.pollFirst();
                        if (softReference != null && softReference.get() != null) {
                            textView = softReference.get();
                        }
                    }
                    // Styling happens only on creation; pooled views carry the styling from when
                    // they were first built.
                    if (textView == null) {
                        textView = new TextView(parent.getContext());
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        textView.setTextColor(item_content);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.topMargin = margin;
                        textView.setLayoutParams(params);
                    }
                    textView.setText(manReason.anonyname + "：" + manReason.desc);
                    holder.reasonLay.addView(textView);
                }
            }

        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list makes every position the add row; otherwise only the position equal to the
        // list size is the add row.
        return list == null || list.size() == position ? 1 : 0;
    }

    private static final class Holder {

        TextView txtName;
        TextView txtCount;
        ImageView imageView;
        ViewGroup reasonLay;

    }

}
