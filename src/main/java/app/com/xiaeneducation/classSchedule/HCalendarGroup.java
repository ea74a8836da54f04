/*
 * A list group that shows a collapsible calendar and has no child rows: every child-related method
 * returns zero or null, and its header view item is this same class. When load runs on the
 * inflated item_calendar_group view, it finds the calendar layout and view. It then wires the open
 * button to toggle the layout between expanded and shrunk. fillData ignores its data, so nothing
 * here fills the calendar's content.
 */
package app.com.xiaeneducation.classSchedule;

import android.content.Context;
import android.view.View;

import app.com.xiaeneducation.R;

import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.quanozo.adapter.HGroupListAdapter;

import java.util.ArrayList;

/**
 * 日历组
 */
public class HCalendarGroup implements HGroupListAdapter.GroupItem,HGroupListAdapter.ViewItem {
    private CalendarLayout calendarLayout;
    private CalendarView calendarView;

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public ArrayList<Object> getChilds() {
        return null;
    }

    @Override
    public Object getObject() {
        return null;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getGroupViewItemClass() {
        // The header's view item class is this class itself, which is why it also implements
        // ViewItem and supplies load and fillData below.
        return HCalendarGroup.class;
    }

    @Override
    public int getChildResLayoutId() {
        return 0;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getChildViewItemClass() {
        return null;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.item_calendar_group;
    }

    @Override
    public void load(View itemView, Context context) {
        calendarLayout=itemView.findViewById(R.id.calendarLayout);
        calendarView=itemView.findViewById(R.id.calendarView);
        itemView.findViewById(R.id.butOpen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch follows the layout's current state, so repeated taps alternate
                // between expand and shrink.
                if (!calendarLayout.isExpand())
                    calendarLayout.expand();
                else
                    calendarLayout.shrink();
            }
        });
    }

    @Override
    public void fillData(Object data) {

    }
}
