/*
 * Header binder that shows a group's getObject() text in the title layout's R.id.textView.
 */
package com.quanozo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import hannah.com.hannahlib.R;

public class HNormalGroupTitleView implements HGroupListAdapter.ViewItem {
    private TextView textView;

    @Override
    public void load(View view, Context context) {
         textView = view.findViewById(R.id.textView);
    }

    @Override
    public void fillData(Object object) {
        // The object must be a GroupItem with a non-null getObject, which for HGroup is its name.
        HGroupListAdapter.GroupItem itemTitle = (HGroupListAdapter.GroupItem) object;
        textView.setText(itemTitle.getObject().toString());
    }

    @Override
    public int getResLayoutId() {
        return R.layout.item_title;
    }
}
