/*
 * A GridView that shows a row of text titles and marks one of them as selected. setTitles stores
 * the titles and both colors, then installs the inner Adapter and an item-click handler. The
 * Adapter draws each title as a centered TextView and colors it by whether its position equals
 * selectedIndex. A click updates selectedIndex, calls notifyDataSetChanged so every cell is
 * recolored, then passes the position to the optional OnClickItemListener.
 */
package com.velveto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

public class HSwitchView extends GridView {

    private int normalColor;
    private int selectedColor;
    private String[] titles;
    private int selectedIndex;
    private OnClickItemListener onClickItemListener;
    private Adapter adapter;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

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
     * Call this before the grid shows any items, because the Adapter reads titles directly. Each
     * call replaces the adapter and the click handler. setAdapter only asks for a layout, so
     * selectedIndex, which is set after it, is already in place when getView first runs.
     */
    public void setTitles(String[] titles, int normalColor, int selectedColor, int selectedIndex) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.titles = titles;
        adapter = new Adapter();
        this.setAdapter(adapter);
        this.selectedIndex = selectedIndex;
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is updated before the refresh, so the rebind paints the clicked
                // cell in selectedColor and the old one back in normalColor.
                HSwitchView.this.selectedIndex = position;
                adapter.notifyDataSetChanged();
                if (onClickItemListener != null) {
                    onClickItemListener.onItemClick(position);
                }
            }
        });
    }


    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String title = titles[position];
            // Only a newly made TextView gets centered alignment here; a recycled one keeps what
            // it had. Text and color are set on every bind, because a recycled view may have shown
            // another position. With titles {"A","B"} and selectedIndex 1, cell 0 gets normalColor
            // and cell 1 gets selectedColor.
            if (convertView == null) {
                TextView textView = new TextView(parent.getContext());
                convertView = textView;
                textView.setText(title);
                textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            }

            TextView textView = (TextView) convertView;
            textView.setTag(title);
            textView.setText(title);
            textView.setTextColor(position == selectedIndex ? selectedColor : normalColor);
            return convertView;
        }
    }

    public interface OnClickItemListener {
        void onItemClick(int position);
    }
}
