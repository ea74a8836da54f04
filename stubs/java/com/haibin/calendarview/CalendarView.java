// Stand-in for com.haibin.calendarview.CalendarView (CalendarView library): a month grid with marked (scheme) days, day selection and month paging.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.DAY_OF_WEEK;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

public class CalendarView extends View {
    public interface OnCalendarSelectListener {
        /**
         * This stub has no date range and never calls onCalendarOutOfRange; the library calls it
         * when a day outside its configured range is chosen.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private static final String WEEK = "日一二三四五六";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final java.util.Calendar today = java.util.Calendar.getInstance();
    private java.util.Calendar selected = (java.util.Calendar) today.clone();
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthListener;
    private int itemHeight;
    private boolean weekMode;
    private float downX;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (46 * context.getResources().getDisplayMetrics().density);
    }

    public void setCalendarItemHeight(int height) {
        itemHeight = height;
        requestLayout();
        invalidate();
    }

    /** The listener learns the shown month at once and on every month change. */
    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
        if (listener != null)
            listener.onMonthChange(selected.get(YEAR), selected.get(MONTH) + 1);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    /** Keys are Calendar.toString() (yyyyMMdd); those days get a dot in their scheme colour. */
    public void setSchemeDate(Map<String, Calendar> map) {
        schemes = map == null ? new HashMap<String, Calendar>() : new HashMap<>(map);
        invalidate();
    }

    void setWeekMode(boolean weekMode) {
        this.weekMode = weekMode;
        requestLayout();
        invalidate();
    }

    boolean isWeekMode() {
        return weekMode;
    }

    private int header() {
        return itemHeight / 2;
    }

    /** The Sunday that starts the grid: of the selected day's week, or of the month's first week. */
    private java.util.Calendar firstCell() {
        java.util.Calendar c = (java.util.Calendar) selected.clone();
        if (!weekMode)
            c.set(DAY_OF_MONTH, 1);
        c.add(DAY_OF_MONTH, 1 - c.get(DAY_OF_WEEK));
        return c;
    }

    private static boolean sameDay(java.util.Calendar a, java.util.Calendar b) {
        return a.get(YEAR) == b.get(YEAR) && a.get(MONTH) == b.get(MONTH) && a.get(DAY_OF_MONTH) == b.get(DAY_OF_MONTH);
    }

    private static Calendar of(java.util.Calendar c) {
        Calendar d = new Calendar();
        d.setYear(c.get(YEAR));
        d.setMonth(c.get(MONTH) + 1);
        d.setDay(c.get(DAY_OF_MONTH));
        return d;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                header() + (weekMode ? 1 : 6) * itemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(itemHeight / 3f);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++)
            canvas.drawText(WEEK.substring(i, i + 1), cw * (i + .5f), header() * .7f, paint);
        java.util.Calendar c = firstCell();
        for (int i = 0; i < (weekMode ? 7 : 42); i++, c.add(DAY_OF_MONTH, 1)) {
            float x = cw * (i % 7 + .5f), y = header() + itemHeight * (i / 7 + .5f);
            boolean sel = sameDay(c, selected);
            if (sel) {
                paint.setColor(0xFF3F8EFC);
                canvas.drawCircle(x, y, itemHeight * .4f, paint);
            }
            Calendar scheme = schemes.get(of(c).toString());
            if (scheme != null) {
                paint.setColor(scheme.getSchemeColor());
                canvas.drawCircle(x, y + itemHeight * .28f, itemHeight / 14f, paint);
            }
            paint.setColor(sel ? Color.WHITE : c.get(MONTH) != selected.get(MONTH) ? Color.LTGRAY
                    : sameDay(c, today) ? Color.RED : Color.BLACK);
            canvas.drawText(String.valueOf(c.get(DAY_OF_MONTH)), x, y + paint.getTextSize() / 3, paint);
        }
    }

    /** A tap selects the day under it; a horizontal swipe pages a month (a week when shrunk). */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // This stub pages at once on release after a swipe wider than a quarter of the view,
        // whereas the library pages months through a ViewPager.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            float dx = e.getX() - downX;
            java.util.Calendar c;
            if (Math.abs(dx) > getWidth() / 4f) {
                c = (java.util.Calendar) selected.clone();
                if (weekMode) {
                    c.add(DAY_OF_MONTH, dx < 0 ? 7 : -7);
                } else {
                    c.set(DAY_OF_MONTH, 1);
                    c.add(MONTH, dx < 0 ? 1 : -1);
                    if (c.get(YEAR) == today.get(YEAR) && c.get(MONTH) == today.get(MONTH))
                        c = (java.util.Calendar) today.clone();
                }
                select(c, false);
            } else if (e.getY() >= header()) {
                c = firstCell();
                c.add(DAY_OF_MONTH, (int) ((e.getY() - header()) / itemHeight) * 7 + Math.min(6, (int) (e.getX() * 7 / getWidth())));
                select(c, true);
            }
        }
        return true;
    }

    private void select(java.util.Calendar c, boolean isClick) {
        boolean monthChanged = c.get(YEAR) != selected.get(YEAR) || c.get(MONTH) != selected.get(MONTH);
        selected = c;
        invalidate();
        if (monthChanged && monthListener != null)
            monthListener.onMonthChange(c.get(YEAR), c.get(MONTH) + 1);
        if (selectListener != null)
            selectListener.onCalendarSelect(of(c), isClick);
    }
}
