/*
 * GridView that shows an array of titles as text cells and acts as a single-choice selector.
 * setTitles stores the colors and titles, installs an adapter over the array, and registers a
 * click listener. A click records the position as selectedIndex, refreshes the adapter so every
 * visible cell recolors, then forwards the position to the optional OnClickItemListener. The inner
 * adapter reads titles, selectedIndex and the two colors straight from the outer view, so those
 * fields are shared state.
 */
package com.quanozo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

public class HSwitchView extends GridView {
    /**
     * Returns 0 before setTitles, then defSelected until the first click.
     */
    public int getSelectedIndex(){
        return selectedIndex;
    }

    private int normalColor;
    private int selectedColor;
    private int selectedIndex;

    private Adapter adapter;
    /**
     * Receives the clicked position after the selection and the colors have been updated.
     */
    public interface OnClickItemListener {
        void onItemClick(int position);
    }

    private OnClickItemListener onClickItemListener;

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    private String[] titles;
    public HSwitchView(Context context) {
        super(context);
    }

    public HSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HSwitchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sets the adapter and click handling, so it must run before items can show. titles must not
     * be null. A defSelected outside the titles leaves every item in normalColor.
     */
    public void setTitles(String titles[], int normalColor, int selectedColor,int defSelected){
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.titles = titles;
        adapter = new Adapter();
        setAdapter(adapter);
        this.selectedIndex = defSelected;
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // Makes the grid call getView again for the visible cells, so the old selection
                // turns normalColor and the new one turns selectedColor.
                adapter.notifyDataSetChanged();
                if (onClickItemListener!=null){
                    onClickItemListener.onItemClick(position);
                }
            }
        });
    }


    /**
     * Builds one centred TextView per title, using the position as the item id.
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int i) {
            return titles[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            String txt = titles[i];
            TextView titleTxt = null;
            // A new TextView is made only when the grid has no view to recycle. Text and color are
            // set again below on every call, so a recycled cell does not keep its old title or
            // color.
            if (view==null){
                view = new TextView(viewGroup.getContext());
                titleTxt = (TextView) view;
                titleTxt.setText(txt);
                titleTxt.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            }
            titleTxt = (TextView) view;
            titleTxt.setTag(txt);
            titleTxt.setText(txt);
            // Example: with selectedIndex 2, only the third cell is drawn in selectedColor.
            titleTxt.setTextColor(i==selectedIndex ? selectedColor:normalColor);
            return view;
        }
    }
}
