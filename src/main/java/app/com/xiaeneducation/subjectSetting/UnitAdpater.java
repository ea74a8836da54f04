/*
 * A list adapter that shows each Unit's name in an item_but row. It uses the view-holder pattern:
 * a new row is inflated once with a GideViewItem stored in its tag, and recycled rows reuse that
 * holder, so fillData is the only work done per position.
 */
package app.com.xiaeneducation.subjectSetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.com.xiaeneducation.R;

import java.util.ArrayList;

/**
 * 描述：UnitAdpater adapter适配器
 */
public class UnitAdpater extends BaseAdapter {

    private ArrayList<Unit> datas;
    private Context context;

    public UnitAdpater(Context context, ArrayList<Unit> datas) {
        this.datas = datas;
        this.context = context;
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
        // The position is used as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Unit data = datas.get(position);
        View view;
        GideViewItem holder;
        // A null convertView means there is no row to recycle; the holder is tagged before load so
        // that later recycling can find it.
        if (convertView == null) {
            holder = new GideViewItem();
            view = LayoutInflater.from(parent.getContext()).inflate(holder.getResLayoutId(), parent, false);
            view.setTag(holder);
            holder.load(view, context);
        } else {
            // Recycled rows always come from this adapter, so the tag is always a GideViewItem.
            holder = (GideViewItem) convertView.getTag();
            view = convertView;
        }
        holder.fillData(data);
        return view;
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter.
     */
    public class GideViewItem {
        private TextView textView;

        public void load(View view, Context context) {
            textView = view.findViewById(R.id.textView);
        }

        public void fillData(Object object) {
            textView.setText(((Unit) object).getName());
        }

        public int getResLayoutId() {
            return R.layout.item_but;
        }
    }

}
