/*
 * Page with a toolbar and a list: loadData takes an HGroupListAdapter from getAdapter, and
 * loadView binds it to contentListView. The adapter is kept in a field, so a rebuilt view reuses
 * it without calling getAdapter again.
 */
package com.quanozo.navfragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.quanozo.HSetting;
import com.quanozo.adapter.HGroupListAdapter;

import hannah.com.hannahlib.R;

public abstract class HNavListFragment extends HNavFragment {

    @Override
    protected int getFragmentLayoutId() {
        return HSetting.fragment_nav_list_layout;
    }

    protected ListView contentListView;

    @Override
    protected void loadView(View root) {
        contentListView = root.findViewById(R.id.contentListView);
        // levelAdapter is still null if loadView runs before any loadData, and the list is then
        // left without an adapter.
        if(levelAdapter!=null){
            contentListView.setAdapter(levelAdapter);
        }
    }

    protected HGroupListAdapter levelAdapter;

    @Override
    public void loadData(@Nullable Bundle savedInstanceState) {
        levelAdapter = getAdapter();
    }

    protected abstract HGroupListAdapter getAdapter();
}
