/*
 * Extends ManAdapter with an expired mode: while isExpired is true, the list shows a single
 * man_head row whose tap opens IndexActivity, and otherwise rows come from ManAdapter.
 */
package com.jalvovik.weimi.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.jalvovik.weimi.R;
import com.jalvovik.weimi.activity.IndexActivity;

public final class ManDianpingAdapter extends ManAdapter {

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), IndexActivity.class);
            // CLEAR_TOP brings back an existing IndexActivity in the task and closes what sits
            // above it instead of stacking another; the extra "type" is false.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("type", false);
            v.getContext().startActivity(intent);
        }
    };
    public boolean isExpired;

    @Override
    public int getCount() {
        return isExpired ? 1 : super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // In expired mode the head view is inflated anew on each call, and convertView is not
        // reused.
        if (isExpired) {
            View view = View.inflate(parent.getContext(), R.layout.man_head, null);
            view.setOnClickListener(onClickListener);
            return view;
        } else {
            return super.getView(position, convertView, parent);
        }
    }


}
