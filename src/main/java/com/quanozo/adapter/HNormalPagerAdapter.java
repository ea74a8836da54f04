/*
 * Feeds a ViewPager with pages built by one DataViewItem class and tracks a single selected index.
 * Views removed in destroyItem are pooled in bufferViews and handed back by instantiateItem, which
 * rebinds them with load and fillData. A click on any view wired to the shared listener sets
 * selectedIndex from that view's tag. getItemPosition returning POSITION_NONE then makes
 * notifyDataSetChanged rebuild every page so the new selection shows.
 */
package com.quanozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import hannah.com.hannahlib.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class HNormalPagerAdapter<T> extends PagerAdapter {


    /**
     * load runs on every instantiateItem, recycled views included, so it must tolerate repeats;
     * the listener it gets should go on views that carry their Integer index under R.id.tag_index.
     */
    public interface DataViewItem {
        void load(View view, Context context, View.OnClickListener onClickListener);

        /**
         * @param data        当前的数据
         * @param index       当前的位置
         * @param selectIndex 选中的位置
         */
        void fillData(Object data, int index, int selectIndex);

        int getResLayoutId();
    }

    private Context context;
    private ArrayList<T> datas;
    private Class<? extends DataViewItem> dataViewItemClass;
    /**
     * Pool of page views whose binder sits in their R.id.tag_item tag.
     */
    private LinkedList<View> bufferViews = new LinkedList<>();
    private int selectedIndex;

    /**
     * Returned unchanged for every page; PagerAdapter reads it as a fraction of the pager's width.
     */
    private float pageWidth;

    public interface OnClickListener {
        void doOnClick(int index);
    }

    private OnClickListener clickListener;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This adapter never sets tag_index itself, so the DataViewItem must set it before a
            // click can unbox it.
            int index = (int) v.getTag(R.id.tag_index);
            selectedIndex = index;
            notifyDataSetChanged();
            if (clickListener != null)
                clickListener.doOnClick(selectedIndex);
        }
    };

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Does not redraw; call notifyDataSetChanged afterwards for pages to show the new selection.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public float getPageWidth(int position) {
        return pageWidth;
    }


    public HNormalPagerAdapter(Context context, ArrayList<T> datas, Class<? extends DataViewItem> dataViewItemClass, float pageWidth) {
        this.context = context;
        this.datas = datas;
        this.dataViewItemClass = dataViewItemClass;
        this.pageWidth = pageWidth;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DataViewItem dataViewItem;
        View view;
        if (bufferViews != null && bufferViews.size() > 0) {
            // Takes the oldest pooled view; any page can use it because all pages share one binder
            // class.
            view = bufferViews.getFirst();
            bufferViews.removeFirst();
            dataViewItem = (DataViewItem) view.getTag(R.id.tag_item);
        } else {
            try {
                dataViewItem = dataViewItemClass.newInstance();
            } catch (IllegalAccessException e) {
                dataViewItem = null;
                e.printStackTrace();
            } catch (InstantiationException e) {
                dataViewItem = null;
                e.printStackTrace();
            }
            view = LayoutInflater.from(container.getContext()).inflate(dataViewItem.getResLayoutId(), container, false);
            view.setTag(R.id.tag_item, dataViewItem);
        }
        dataViewItem.load(view, context, onClickListener);
        dataViewItem.fillData(datas.get(position), position, selectedIndex);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View itemView = (View) object;
        container.removeView(itemView);
        if (object != null)
            bufferViews.addLast(itemView);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page stale, so notifyDataSetChanged destroys and re-instantiates the live
        // pages, whose views pass back through bufferViews.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
