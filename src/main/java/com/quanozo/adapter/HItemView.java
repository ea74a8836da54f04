/*
 * Shows any object's toString in the R.id.textView of the title layout; a null object leaves the
 * previous text in place, which matters on recycled rows.
 */
package com.quanozo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import hannah.com.hannahlib.R;

public class HItemView implements HGroupListAdapter.ViewItem {

    private TextView textView;

    @Override
    public int getResLayoutId() {
        return R.layout.item_title;
    }

    @Override
    public void load(View view, Context context) {
        textView = view.findViewById(R.id.textView);
    }

    @Override
    public void fillData(Object object) {
        if (object != null)
            textView.setText(object.toString());
    }
}
