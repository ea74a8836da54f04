/*
 * Row view for one lesson in the day's course list. load looks up the time and title text views in
 * item_today_course. fillData, given a TimeSheet, puts the course name in the title and the start
 * time beside it.
 */
package app.com.xiaeneducation.classSchedule;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.classSchedule.object.TimeSheet;

import com.quanozo.adapter.HGroupListAdapter;

/**
 * 今日课程
 */
public class HTodayCourseChildViewItem implements HGroupListAdapter.ViewItem {
    private TextView tvTime,tvTitle;

    @Override
    public int getResLayoutId() {
        return R.layout.item_today_course;
    }

    @Override
    public void load(View itemView, Context context) {
        tvTime = itemView.findViewById(R.id.tvTime);
        tvTitle =itemView.findViewById(R.id.tvTitle);
    }

    @Override
    public void fillData(Object data) {
        // data must be a TimeSheet; the cast throws for anything else.
        TimeSheet timeSheet=(TimeSheet) data;
        tvTitle.setText(timeSheet.getCourseName());
        tvTime.setText(timeSheet.getStartTime());
    }
}
