/*
 * Feeds an expandable list from a ManInterestResult whose groups follow the order of
 * ManInterestResult.keys: group n looks up result.interests by keys[n]. Each group lists its
 * Interest entries followed by one add-button child, and both the header and the add-button text
 * are built from the key. Entry rows show name, agree count, voted state and reason lines. Reason
 * TextViews removed from a row on rebind go into a soft-reference pool shared across rows and are
 * reused before new ones are built. With no result set there are no groups.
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
import com.jalvovik.weimi.result.ManInterestResult;
import com.jalvovik.weimi.util.DipUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;

public final class ManInterestAdapter extends BaseExpandableListAdapter {

    /**
     * Detached reason views waiting for reuse. Soft references let the garbage collector clear
     * them, so each take checks for null.
     */
    private LinkedList<SoftReference<TextView>> reasonViews = new LinkedList<SoftReference<TextView>>();
    /**
     * Colour and 5dp top margin for reason views that have to be created, looked up once in the
     * constructor.
     */
    private int item_content;
    private int margin;

    public ManInterestAdapter() {
        this.item_content = WeimiApplication.getInstance().getResources().getColor(R.color.item_content);
        this.margin = DipUtil.getIntDip(5);
    }

    /**
     * Set from outside. Apart from the null check in getGroupCount, every lookup assumes a
     * non-null result, which holds while the group count is zero without one.
     */
    public ManInterestResult result;

    @Override
    public int getGroupCount() {
        // The group count comes from the size of interests, but keys come from the keys array, so
        // keys must have at least as many entries as interests.
        return result == null ? 0 : result.interests.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Adds one child for the add button after the entries; a group with two entries has three
        // children.
        return getGroup(groupPosition).size() + 1;
    }

    @Override
    public ArrayList<Interest> getGroup(int groupPosition) {
        return result.interests.get(getType(groupPosition));
    }

    public String getType(int groupPosition) {
        // The group position indexes the static keys array directly, so positions at or past its
        // length throw.
        return ManInterestResult.keys[groupPosition];
    }

    @Override
    public Interest getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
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
        // The header is the key wrapped between a fixed pronoun prefix and a trailing ellipsis.
        textView.setText("他" + getType(groupPosition) + "...");
        return textView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        int type = getChildType(groupPosition, childPosition);
        // The add-button text is rebuilt on every bind because a recycled view may come from
        // another group. The key follows a fixed prefix, and groups after the first also get a
        // fixed suffix.
        if (type == 1) {
            TextView textView;
            if (convertView == null)
                convertView = textView = (TextView) View.inflate(parent.getContext(), R.layout.gf_btn_add, null);
            else
                textView = (TextView) convertView;

            StringBuilder sb = new StringBuilder();
            sb.append("+添加他");
            sb.append(getType(groupPosition));
            if (groupPosition > 0)
                sb.append("的事情或东西");

            textView.setText(sb.toString());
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
            Interest interest = getChild(groupPosition, childPosition);
            holder.txtName.setText(interest.name);
            holder.txtCount.setText("(" + interest.count + "人赞同)");
            // Written in both branches so a recycled row's selected state matches this entry's
            // voted flag.
            if (interest.voted) {
                holder.imageView.setSelected(true);
            } else {
                holder.imageView.setSelected(false);
            }
            // keep the old reason views for reuse
            int i = 0, size = holder.reasonLay.getChildCount();
            // Children are pooled before removeAllViews empties the layout. The removal detaches
            // them so they can be added to another row's layout without a parent conflict.
            for (; i < size; i++) {
                reasonViews.add(new SoftReference<TextView>((TextView) holder.reasonLay.getChildAt(i)));
            }
            holder.reasonLay.removeAllViews();
            if (interest.reasons != null) {
                for (ManReason manReason : interest.reasons) {
                    TextView textView = null;
                    // Pops from the front, skipping cleared references, until a live view turns up
                    // or the pool is empty.
                    while (!reasonViews.isEmpty() && textView == null) {
                        SoftReference<TextView> softReference = reasonViews.pollFirst();
                        if (softReference != null && softReference.get() != null) {
                            textView = softReference.get();
                        }
                    }
                    // A new view is styled once here; reused views already have the same text
                    // size, colour and top margin.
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
                    // Each reason line joins anonyname and desc with a colon.
                    textView.setText(manReason.anonyname + ":" + manReason.desc);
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
        // The child at index equal to the group size is the add button (type 1), and lower indices
        // are entries (type 0).
        return childPosition == getGroup(groupPosition).size() ? 1 : 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child, including the add button, is selectable, so child-click listeners fire for
        // all of them.
        return true;
    }

    private static final class ChildHolder {

        TextView txtName;
        TextView txtCount;
        ImageView imageView;
        ViewGroup reasonLay;

    }

}
