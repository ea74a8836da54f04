// Stand-in for com.haibin.calendarview.CalendarLayout (CalendarView library): stacks its CalendarView over a content view and shows the month (expanded) or only the selected week (shrunk).
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {
    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private CalendarView calendarView() {
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) instanceof CalendarView)
                return (CalendarView) getChildAt(i);
        return null;
    }

    public boolean isExpand() {
        CalendarView v = calendarView();
        return v == null || !v.isWeekMode();
    }

    public void expand() {
        CalendarView v = calendarView();
        if (v != null)
            v.setWeekMode(false);
    }

    public void shrink() {
        CalendarView v = calendarView();
        if (v != null)
            v.setWeekMode(true);
    }
}
