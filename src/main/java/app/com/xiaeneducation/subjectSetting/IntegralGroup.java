/*
 * Group row for the score list and the data behind it. As a GroupItem it supplies the child list,
 * the header layout and the child renderer IntegralItemView. As a ViewItem it binds the header.
 * Its percent appears both as a number and as a ring. The adapter may reuse one instance to render
 * another, so fillData reads from the item it is given rather than from its own fields.
 */
package app.com.xiaeneducation.subjectSetting;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;

import com.quanozo.adapter.HGroupListAdapter;
import com.quanozo.widget.HRingPath;

import java.util.ArrayList;

/**
 * 描述：IntegralGroup
 */
public class IntegralGroup implements HGroupListAdapter.GroupItem, HGroupListAdapter.ViewItem {
    private ArrayList<Object> list;
    /**
     * Filled by ScoreLineFragment from the server response; percent is expected in the range 0 to
     * 100.
     */
    public int score;
    public int percent;
    public ArrayList<Object> getList() {
        return list;
    }
    public void setList(ArrayList<Object> list) {
        this.list = list;
    }

    public IntegralGroup() {
    }

    public IntegralGroup(ArrayList<Object> list, int score) {
        this.list = list;
        this.score = score;
    }

    private TextView textView;
    private HRingPath ringPath;
    @Override
    public void load(View view, Context context) {
        textView = view.findViewById(R.id.textView);
        // The views are cached here so that fillData can bind any group item without looking them
        // up again.
        textView.setTypeface(Share.getScoreTypeface(context));
        ringPath = view.findViewById(R.id.ringPath);
        ringPath.setRingWidth(context.getResources().getDimension(R.dimen.score_ring_progress_w));
    }

    @Override
    public void fillData(Object item) {
        IntegralGroup data = (IntegralGroup)item;
        textView.setText(data.percent + "");
        // Scales the percent to a 0 to 1 progress value, for example a percent of 75 shows "75"
        // and a progress of 0.75.
        float progress = data.percent / 100.0f;
        ringPath.setProgress(progress);
    }

    @Override
    public int getChildCount() {
        // A null list counts as zero children instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public ArrayList<Object> getChilds() {
        return list;
    }

    @Override
    public Object getObject() {
        // Boxes score, so the group's identity object is an Integer.
        return score;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getGroupViewItemClass() {
        return IntegralGroup.class;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getChildViewItemClass() {
        return IntegralItemView.class;
    }

    @Override
    public int getChildResLayoutId() {
        return R.layout.item_integral_item;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.group_integral;
    }
}
