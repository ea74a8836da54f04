/*
 * Row for a SubjectStartTime choice: it shows the date and time, grays out rows whose schedule is
 * not active, and highlights the selected row only when its schedule is active. The fields are
 * protected so SubjectStartUnitItem can reuse this binding.
 */
package app.com.xiaeneducation.activatSubject1;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.com.xiaeneducation.R;

import com.quanozo.adapter.HGroupListAdapter;

public class SubjectStartTimeItem implements HGroupListAdapter.ViewItem{

    protected TextView tvTitle;
    protected TextView tvDetail;
    protected View panel;

    @Override
    public void load(View panel, Context context) {
        tvTitle = panel.findViewById(R.id.tvTitle);
        tvDetail = panel.findViewById(R.id.tvDetail);
        // The field is the inner R.id.panel view, not the row root passed in, so backgrounds
        // change only that inner area.
        this.panel = panel.findViewById(R.id.panel);
    }

    @Override
    public void fillData(Object data) {
        SubjectStartTime subjectStartTime = (SubjectStartTime) data;
        tvTitle.setText(subjectStartTime.getDate());
        tvDetail.setText(subjectStartTime.getTime());

        // An active schedule gives black text and an inactive one gray, for both lines.
        int color = subjectStartTime.schedule.isActived() ? Color.BLACK : Color.GRAY;
        tvDetail.setTextColor(color);
        tvTitle.setTextColor(color);

        // Selection is shown only for active schedules; an inactive row always gets the normal
        // background, even when selected is true.
        if(subjectStartTime.schedule.isActived()){
            panel.setBackgroundResource(subjectStartTime.selected ? R.drawable.shape_but_r_selected : R.drawable.shape_but_r_normal);
        }else{
            panel.setBackgroundResource(R.drawable.shape_but_r_normal);
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.item_subject_start_time;
    }
}
