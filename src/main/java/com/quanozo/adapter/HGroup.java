/*
 * Describes one section of a grouped list and also draws that section's header. As a group it
 * supplies its header and child layouts, its children and the row classes that HGroupListAdapter
 * instantiates. As a view item it binds a TextView to a group's name. A null name makes
 * getGroupViewItemClass return null, so the adapter gives the group no header row. The
 * name-and-layout constructors leave the child list null, which getChildCount reports as zero.
 */
package com.quanozo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import hannah.com.hannahlib.R;

import java.util.ArrayList;

public class HGroup implements HGroupListAdapter.GroupItem, HGroupListAdapter.ViewItem {
    private int resLayoutId;
    private String name;
    private ArrayList<Object> childs;
    private int childResLayoutId;
    private Class<? extends HGroupListAdapter.ViewItem> childViewItemClass;

    protected TextView textView;

    public String getName() {
        return name;
    }

    /**
     * Uses the title layout and HItemView for children, and HItemView's getResLayoutId returns
     * that same layout, so getChildView can reuse recycled child rows.
     */
    public HGroup(String name, ArrayList<Object> childs) {
        this(name, childs, R.layout.item_title, HItemView.class);
    }

    /**
     * 只有资源布局，标题为空
     */
    public HGroup(int resLayoutId) {
        this.resLayoutId = resLayoutId;
        // An empty rather than null name keeps the header row, since getGroupViewItemClass only
        // drops the header for a null name.
        this.name = "";
    }

    /**
     * 默认的标题布局
     */
    public HGroup(String name, int resLayoutId) {
        this.name = name;
        this.resLayoutId = resLayoutId;
    }

    public HGroup(String name, ArrayList<Object> childs, int childResLayoutId, Class<? extends HGroupListAdapter.ViewItem> childViewItemClass) {
        this.name = name;
        this.childs = childs;
        this.childResLayoutId = childResLayoutId;
        this.childViewItemClass = childViewItemClass;
        this.resLayoutId = R.layout.item_title;
    }

    /**
     * Leaves name null, so a group built this way has no header row.
     */
    public HGroup() {
    }

    @Override
    public int getChildCount() {
        return childs == null ? 0 : childs.size();
    }

    @Override
    public ArrayList<Object> getChilds() {
        return childs;
    }

    @Override
    public Object getObject() {
        return name;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getGroupViewItemClass() {
        // Returns the runtime class, so a subclass is used for its own header; the adapter creates
        // it with newInstance, which needs a public no-argument constructor such as this class
        // has.
        return name == null ? null : getClass();
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getChildViewItemClass() {
        return childViewItemClass;
    }

    @Override
    public int getChildResLayoutId() {
        return childResLayoutId;
    }

    @Override
    public int getResLayoutId() {
        return resLayoutId;
    }

    @Override
    public void load(View view, Context context) {
        textView = view.findViewById(R.id.textView);
    }

    @Override
    public void fillData(Object object) {
        // textView stays null until load has run, or if the layout has no R.id.textView; the
        // object must be an HGroup or the cast throws.
        if (textView != null) {
            HGroup itemTitle = (HGroup) object;
            textView.setText(itemTitle.getName());
        }
    }
}
