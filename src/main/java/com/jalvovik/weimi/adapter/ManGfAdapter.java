/*
 * Feeds an expandable list from a ManGfResult: group 0 is keyed "now" and each later group by a
 * year counted down from result.year. Each group lists its Interest entries followed by one extra
 * add-button child. Entry rows show name, agree count, voted state and a column of reason lines.
 * Reason TextViews taken out of rows being rebound go into a pool of soft references shared by all
 * rows of this adapter, and later binds take from that pool before creating new views. Until
 * result is set the list has no groups.
 */
package com.jalvovik.weimi.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.application.WeimiApplication;
import com.jalvovik.weimi.bean.Interest;
import com.jalvovik.weimi.bean.ManReason;
import com.jalvovik.weimi.result.ManGfResult;
import com.jalvovik.weimi.util.DipUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;

public final class ManGfAdapter extends BaseExpandableListAdapter {

    /**
     * Pool of detached reason views. The garbage collector may clear entries under memory
     * pressure, so every take checks for a null referent.
     */
    private LinkedList<SoftReference<TextView>> reasonViews = new LinkedList<SoftReference<TextView>>();
    /**
     * Text colour, and below it a 5dp top margin, applied only to newly created reason views; both
     * are resolved once in the constructor.
     */
    private int item_content;
    private int margin;

    public ManGfAdapter() {
        this.item_content = WeimiApplication.getInstance().getResources().getColor(R.color.item_content);
        this.margin = DipUtil.getIntDip(5);
    }

    /**
     * Assigned from outside. Only getGroupCount checks it for null; the other lookups assume it is
     * set, which holds because the list asks for groups only when the count is above zero.
     */
    public ManGfResult result;

    @Override
    public int getGroupCount() {
        return result == null ? 0 : result.gfs.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The extra child is the add button at index size; three entries give four children, with
        // indices 0 to 2 for entries and 3 for the button.
        return getGroup(groupPosition).size() + 1;
    }

    @Override
    public ArrayList<Interest> getGroup(int groupPosition) {
        return result.gfs.get(getYear(groupPosition));
    }

    public String getYear(int groupPosition) {
        // Group 0 maps to the key "now", and group n maps to result.year + 1 - n, so group 1 is
        // result.year itself and group 2 the year before it.
        return groupPosition == 0 ? "now" : String.valueOf(result.year + 1 - groupPosition);
    }

    @Override
    public Interest getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are constant and hasStableIds is false, so the list does not use ids to track groups
        // or children.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null)
            textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.gf_group_item, null);
        else
            textView = (TextView) convertView;
        // Group 0 gets a fixed heading, and other groups put their year key in front of fixed
        // text; the text is reset on each bind because header views are recycled.
        if (groupPosition == 0) {
            textView.setText("现在正在交往...");
        } else {
            textView.setText(getYear(groupPosition) + "年交往过...");
        }
        return textView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        int type = getChildType(groupPosition, childPosition);
        // The add-button child binds no data, so a recycled view is returned as it is.
        if (type == 1) {
            convertView = convertView == null ? View.inflate(parent.getContext(), R.layout.gf_btn_add, null) : convertView;
        } else {
            ChildHolder holder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.gf_child_item, null);
                holder = new ChildHolder();
                holder.imageView = (ImageView) convertView.findViewById(android.R.id.button1);
                holder.txtName = (TextView) convertView.findViewById(android.R.id.text1);
                holder.txtCount = (TextView) convertView.findViewById(android.R.id.text2);
                holder.reasonLay = (ViewGroup) convertView.findViewById(R.id.reasonLay);
                holder.txtName.getPaint().setFakeBoldText(true);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            Interest gf = getChild(groupPosition, childPosition);
            holder.txtName.setText(gf.name);
            holder.txtCount.setText("(" + gf.count + "人赞同)");
            // Selected state follows voted and is written in both branches so a recycled row does
            // not keep the previous entry's state.
            if (gf.voted) {
                holder.imageView.setSelected(true);
            } else {
                holder.imageView.setSelected(false);
            }
            // keep the old reason views for reuse
            int i = 0, size = holder.reasonLay.getChildCount();
            // Children are copied into the pool before removeAllViews, because afterwards the
            // layout has none. The removal also detaches them, and addView needs a view without a
            // parent.
            for (; i < size; i++) {
                reasonViews.add(new SoftReference<TextView>((TextView) holder.reasonLay.getChildAt(i)));
            }
            holder.reasonLay.removeAllViews();
            if (gf.reasons != null) {
                for (ManReason manReason : gf.reasons) {
                    TextView textView = null;
                    // Takes from the front of the pool and drops references whose views were
                    // collected, until a live view is found or the pool runs out.
                    while (!reasonViews.isEmpty() && textView == null) {
                        SoftReference<TextView> softReference = reasonViews.pollFirst();
                        if (softReference != null && softReference.get() != null) {
                            textView = softReference.get();
                        }
                    }
                    // Only new views are styled; pooled views keep the size, colour and margin
                    // they were given when created.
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
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The child whose index equals the group size is the add button (type 1), and all lower
        // indices are entries (type 0).
        return childPosition == getGroup(groupPosition).size() ? 1 : 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static final class ChildHolder {

        TextView txtName;
        TextView txtCount;
        ImageView imageView;
        ViewGroup reasonLay;

    }

}
