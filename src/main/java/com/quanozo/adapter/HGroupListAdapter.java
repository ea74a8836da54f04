/*
 * Flattens a list of groups into one ListView sequence: each group gives a header row when
 * getGroupViewItemClass is non-null, followed by one row per child. getItem and getGroupItem walk
 * the groups with the same counting, so a position maps to an item and its owning group. getView
 * builds or reuses a row through the ViewItem class the group names, and the listener installed by
 * setOnGroupItemClickListener turns a flat position back into a group index and a child index. The
 * row count is cached in itemCount and recounted while it is zero, which notifyDataSetChanged
 * forces.
 */
package com.quanozo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import hannah.com.hannahlib.R;

import java.util.ArrayList;

/**
 * 分组列表的适配器
 */

public class HGroupListAdapter extends BaseAdapter {
    /**
     * Receives clicks already split into group terms: groupIndex is the group's index in groups
     * and itemPosition is the child's index within that group's children.
     */
    public interface OnGroupItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, HGroupListAdapter adapter, int groupIndex, int itemPosition, long id, Object clickObject);

        void onGroupClick(AdapterView<?> parent, View view, HGroupListAdapter adapter, int groupIndex, long id, GroupItem group);
    }

    /**
     * Row binder made by reflection for each new row view: load runs once after inflation to find
     * subviews, fillData runs on every bind, and getResLayoutId is compared with the group's
     * layout ids to decide whether a recycled view fits.
     */
    public interface ViewItem {
        void load(View view, Context context);

        void fillData(Object object);

        int getResLayoutId();
    }

    public interface GroupItem {
        Object getObject();

        <T> ArrayList<T> getChilds();

        int getResLayoutId();

        int getChildCount();

        int getChildResLayoutId();

        Class<? extends ViewItem> getGroupViewItemClass();

        Class<? extends ViewItem> getChildViewItemClass();
    }

    private ArrayList<GroupItem> groups; //分组
    /**
     * Cached row count; zero means not yet counted.
     */
    private int itemCount;
    private Context context;

    /**
     * Header views kept by group index for the four-argument getGroupView.
     */
    private ArrayList<View> groupViews; //保存组件布局

    public ArrayList<GroupItem> getGroups() {
        return groups;
    }

    private HGroupListAdapter.OnGroupItemClickListener onGroupItemClickListener;


    /**
     * Replaces any item click listener already on listView; positions are read against this
     * adapter's getItem and getGroupItem.
     */
    public void setOnGroupItemClickListener(ListView listView, HGroupListAdapter.OnGroupItemClickListener onGroupItemClickListener) {
        this.onGroupItemClickListener = onGroupItemClickListener;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("presss", position + "  ");
                Object clickItem = getItem(position);
                GroupItem parentItem = getGroupItem(position);
                if (HGroupListAdapter.this.onGroupItemClickListener != null) {
                    // indexOf uses equals, so with duplicate equal groups or children the first
                    // match wins.
                    int groupIndex = groups.indexOf(parentItem);
                    int itemPosition = -1;
                    if (parentItem.getChilds() != null) {
                        itemPosition = parentItem.getChilds().indexOf(clickItem);
                    }
                    // The header row is not in its group's child list, so it lands here as a group
                    // click. Example: groups A (header, 2 children) and B (header, 3 children);
                    // position 4 is B's first child, giving groupIndex 1 and itemPosition 0, while
                    // position 3 is B's header and goes to onGroupClick.
                    if (itemPosition > -1)
                        HGroupListAdapter.this.onGroupItemClickListener.onItemClick(parent, view, HGroupListAdapter.this, groupIndex, itemPosition, id, clickItem);
                    else
                        HGroupListAdapter.this.onGroupItemClickListener.onGroupClick(parent, view, HGroupListAdapter.this, groupIndex, id, parentItem);
                }
                // Marks the row's R.id.panel view selected whether or not a listener is set.
                View panelView = view.findViewById(R.id.panel);
                if (panelView != null) {
                    panelView.setSelected(true);
                }
            }
        });
    }

    /**
     * 主要适用于全部是组
     */
    public HGroupListAdapter(Context context, GroupItem group) {
        this.context = context;
        ArrayList<GroupItem> g = new ArrayList<>();
        g.add(group);
        this.groups = g;
        groupViews = new ArrayList<>(groups.size());
    }

    public HGroupListAdapter(Context context, ArrayList<GroupItem> groups) {
        this.context = context;
        this.groups = groups;
        groupViews = new ArrayList<>(groups.size());
    }

    @Override
    public int getCount() {
        // An empty data set also counts to zero, so it is recounted on every call.
        if (itemCount == 0) {
            int itemCount = 0;
            for (GroupItem group : groups) {
                itemCount += group.getChildCount();
                // A header row counts only when the group names a header class, matching getItem.
                if (group.getGroupViewItemClass() != null) {
                    itemCount++;
                }
            }
            this.itemCount = itemCount;
        }
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        // Example with groups A (header, 2 children) and B (header, 3 children): for position 4,
        // A's header moves index to 1, 4 is not below 3 so index becomes 3; B's header moves it to
        // 4, and 4 < 7 returns B's child 0.
        int index = 0;
        for (GroupItem group : groups) {
            if (group.getGroupViewItemClass() != null) {
                if (position == index)
                    return group;
                index++;
            }
            if (position < index + group.getChildCount()) {
                return group.getChilds().get(position - index);
            }
            index += group.getChildCount();
        }
        // Positions past the last row return null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        // Only the default single view type is declared, so convertView may come from a header or
        // a child row; the helpers compare its ViewItem's layout id before reusing it.
        if (item instanceof GroupItem) {//为组
            ViewItem cacheItem = null;
            if (convertView != null) {
                cacheItem = (ViewItem) convertView.getTag(R.id.tag_item);
            }
            return getGroupView(position, convertView, parent, (GroupItem) item, cacheItem);
        } else {
            ViewItem cacheItem = null;
            if (convertView != null) {
                cacheItem = (ViewItem) convertView.getTag(R.id.tag_item);
            }
            return getChildView(position, convertView, parent, getGroupItem(position), item, cacheItem);
        }
    }

    /**
     * Keeps each group's header view in groupViews and returns it on later calls, ignoring
     * convertView. A group index below groupViews' size counts as already built, so groups must be
     * first requested in index order for a cached view to belong to its group.
     */
    public View getGroupView(int position, View convertView, ViewGroup parent, GroupItem group) {
        ViewItem item = null;
        int groupIndex = groups.indexOf(group);
        if (groupIndex < groupViews.size()) {//已经加载存在缓存
            convertView = groupViews.get(groupIndex);
            item = (ViewItem) convertView.getTag(R.id.tag_item);
        } else {
            //占用资源严重，需要解析view，而且需要缓存布局
            try {
                item = group.getGroupViewItemClass().newInstance();
                convertView = LayoutInflater.from(parent.getContext()).inflate(item.getResLayoutId(), parent, false);
                convertView.setTag(R.id.tag_item, item);
                item.load(convertView, this.context);
                groupViews.add(convertView);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        item.fillData(group);
        Log.e("convertView", convertView.toString());
        return convertView;
    }

    public View getGroupView(int position, View convertView, ViewGroup parent, GroupItem group, ViewItem viewItem) {
        // Builds a new binder and view when nothing is cached or the cached binder's layout
        // differs from the group's. The view is inflated from group.getResLayoutId(), so that id
        // should equal the binder's getResLayoutId or the check rebuilds on every recycle.
        if (viewItem == null || (viewItem.getResLayoutId() != group.getResLayoutId())) {
            try {
                viewItem = group.getGroupViewItemClass().newInstance();
                convertView = LayoutInflater.from(parent.getContext()).inflate(group.getResLayoutId(), parent, false);
                convertView.setTag(R.id.tag_item, viewItem);
                viewItem.load(convertView, this.context);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        viewItem.fillData(group);
        Log.e("convertView", convertView.toString());
        return convertView;
    }

    /**
     * @param parentGroup 此pos 的父
     * @param child       本身
     */
    public View getChildView(int position, View convertView, ViewGroup parent, GroupItem parentGroup, Object child, ViewItem viewItem) {
        // A child row is reused only when the binder's layout equals the parent group's
        // getChildResLayoutId; a new view is inflated from the binder's own layout id.
        if (viewItem == null || (viewItem.getResLayoutId() != parentGroup.getChildResLayoutId())) {
            try {
                viewItem = parentGroup.getChildViewItemClass().newInstance();
                convertView = LayoutInflater.from(parent.getContext()).inflate(viewItem.getResLayoutId(), parent, false);
                convertView.setTag(R.id.tag_item, viewItem);
                viewItem.load(convertView, this.context);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        viewItem.fillData(child);
        return convertView;
    }

    /**
     * Returns the group owning a position, the group itself for its header row, or null past the
     * end.
     */
    public GroupItem getGroupItem(int position) {
        int index = 0;
        for (GroupItem group : groups) {
            // 与 getItem 一致：没有组布局的组不占位置
            if (group.getGroupViewItemClass() != null) {
                if (position == index) {
                    return group;
                }
                index++;
            }
            if (position < index + group.getChildCount()) {
                return group;
            }
            index += group.getChildCount();
        }
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing the cache before notifying makes getCount recount when the list asks again.
        itemCount = 0;
        super.notifyDataSetChanged();
    }

    /**
     * Sizes listView to show every row at once: each row is built with a null convertView and
     * measured with an unspecified size, then padding and one divider per gap between rows are
     * added. Example: three rows of 40 px, a 2 px divider and 8 px of padding give 120 + 8 + 4 =
     * 132.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);  //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
        }

        int totalPaddingHeight = listView.getPaddingBottom() + listView.getPaddingTop();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + totalPaddingHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));//listView.getDividerHeight()获取子项间分隔符占用的高度
        listView.setLayoutParams(params);
    }
}
