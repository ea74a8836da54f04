/*
 * Gives its pages the shared layout HSetting.fragment_nav_layout and a default toolbar found by
 * R.id.mTitle, with HSetting.backImage as the back icon that pops the page.
 */
package com.quanozo.navfragment;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.quanozo.HSetting;

import hannah.com.hannahlib.R;

/**
 * 有 toolbar的 fragment  必须继承此类，并实现其中的抽象方法
 * loadView 页面还原用
 * loadData 数据加载用
 */

public abstract class HNavFragment extends HFragment {

    @Override
    protected int getFragmentLayoutId() {
        return HSetting.fragment_nav_layout;
    }

    @Override
    public Toolbar getToolbar(View root){
        return getDefaultToolbar(root, R.id.mTitle, HSetting.backImage);
    }


}
