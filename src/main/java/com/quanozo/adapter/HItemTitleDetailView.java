/*
 * A row binder that only supplies the title-detail layout; it finds no views and binds no data.
 */
package com.quanozo.adapter;

import android.content.Context;
import android.view.View;

import hannah.com.hannahlib.R;

public class HItemTitleDetailView implements HGroupListAdapter.ViewItem {

    @Override
    public void load(View view, Context context) {

    }

    @Override
    public void fillData(Object object) {

    }

    @Override
    public int getResLayoutId() {
        return R.layout.item_title_detail_view;
    }
}
