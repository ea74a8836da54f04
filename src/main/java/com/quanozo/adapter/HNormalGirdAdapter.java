/*
 * Adapts a flat list to an AdapterView where every cell uses one GideViewItem class. New cells are
 * inflated from a fresh instance, later ones reuse the instance stored as the view's tag, and each
 * bind gets the item plus the adapter-wide tag object.
 */
package com.quanozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class HNormalGirdAdapter extends BaseAdapter {

    /**
     * fillData receives the item and the shared tag, so a setTag change reaches every cell on its
     * next bind.
     */
    public interface GideViewItem {
        void load(View view, Context context);

        void fillData(Object object, Object tag);

        int getResLayoutId();
    }


    private ArrayList datas;
    private Context context;
    private Class<? extends GideViewItem> gridViewItemClass;
    private Object tag;

    public ArrayList getDatas() {
        return datas;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * datas must be non-null, since getCount and getItem read it directly.
     */
    public HNormalGirdAdapter(Context context, ArrayList datas, Class<? extends GideViewItem> gridViewItemClass, Object tag) {
        this.datas = datas;
        this.context = context;
        this.gridViewItemClass = gridViewItemClass;
        this.tag = tag;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object data = getItem(position);
        GideViewItem gridViewItem = null;
        // Every cell uses the same class, so any recycled convertView fits and its stored binder
        // is reused without a layout check.
        if (convertView == null) {
            try {
                gridViewItem = gridViewItemClass.newInstance();
                convertView = LayoutInflater.from(parent.getContext()).inflate(gridViewItem.getResLayoutId(), parent, false);
                // The unkeyed tag is what the reuse branch reads back.
                convertView.setTag(gridViewItem);
                gridViewItem.load(convertView, context);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        } else {
            gridViewItem = (GideViewItem) convertView.getTag();
        }
        gridViewItem.fillData(data, tag);
        return convertView;
    }
}
