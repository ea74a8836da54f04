/*
 * Checks the timetable tab in several ways. An error reply must not stick, the calendar must mark
 * each day that has a lesson, and the list must show today's and another day's lessons. Tapping a
 * lesson row opens that unit's player, and tapping a course row opens the unit list. The touch and
 * pick helpers tap the month grid with synthetic touch events, computing the cell position from a
 * Sunday-first layout.
 */
package app.com.xiaeneducation.classSchedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.subject.HSubjectFragment;
import app.com.xiaeneducation.subjectSetting.CurrentLessonTest;
import app.com.xiaeneducation.subjectSetting.CurrentPlayFragment;
import app.com.xiaeneducation.subjectSetting.Screen;
import app.com.xiaeneducation.subjectSetting.UnitListFragment;

import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Map;
import java.util.TreeSet;

import stub.server.Api;

public class TimetableTest extends AppTest {
    static void touch(View v, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up share a start time and are 50 ms apart. Equal x values make a tap, while
        // different ones make a horizontal swipe.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /** Taps the day in the month view (paging to its month first), as the grid places it: Sunday-first weeks. */
    static void pick(CalendarView cal, LocalDate day) {
        // A swipe from 90% to 10% of the width pages forward one month. Only a day in a later
        // month is reached this way.
        if (day.getMonth() != LocalDate.now().getMonth()) touch(cal, cal.getWidth() * .9f, cal.getWidth() * .1f, cal.getHeight() / 2f);
        LocalDate first = day.withDayOfMonth(1).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        // Example: if the 1st falls on a Wednesday, first is the Sunday three days before it, so
        // the 10th has i = 12. That gives column 5 and row 1.
        int i = (int) ChronoUnit.DAYS.between(first, day), h = (int) cal.getResources().getDimension(R.dimen.calendar_item_height);
        // The tap lands at the centre of column i % 7, and its y is h/2 plus (row + 0.5) item
        // heights below the top.
        touch(cal, cal.getWidth() * (i % 7 + .5f) / 7, cal.getWidth() * (i % 7 + .5f) / 7, h / 2f + h * (i / 7 + .5f));
    }

    @Test
    public void marksClassDaysListsADayAndOpensItsLessonOrCourse() {
        HSubjectActivity home = AppRun.home(AppRun.PHONE);
        Screen.top(home, HSubjectFragment.class);
        AppRun.until(() -> Screen.list(home).getCount() > 0);
        // An error reply (the server does not know the user for a moment) is shown, not kept for the next visit.
        Api.User user = Api.USERS.remove(AppRun.PHONE);
        home.findViewById(R.id.butPlay).performClick();
        AppRun.until(() -> "用户不存在，请先登录".equals(ShadowToast.getTextOfLatestToast()));
        Api.USERS.put(AppRun.PHONE, user);
        // Leaving for the books tab and returning later forces a new load, which shows the error
        // reply was not kept.
        Screen.top(home, HClassschedulefragment.class).getView().findViewById(R.id.butBook).performClick();
        AppRun.activate("b11", "s1", "b11u1");
        Map<String, LocalDateTime> lessons = Api.USERS.get(AppRun.PHONE).lessons;
        // Truncating to minutes lets LocalTime.toString print HH:mm, since it drops zero seconds,
        // so the time matches tvTime.
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        lessons.put("b11u1", now);
        Screen.top(home, HSubjectFragment.class);
        home.findViewById(R.id.butPlay).performClick();
        View page = Screen.top(home, HClassschedulefragment.class).getView();
        // Five rows appear once the reply for the activated course has been applied.
        AppRun.until(() -> Screen.list(home).getCount() == 5);
        CalendarView cal = page.findViewById(R.id.calendarView);
        TreeSet<String> days = new TreeSet<>();
        for (LocalDateTime t : lessons.values()) days.add(t.format(DateTimeFormatter.BASIC_ISO_DATE));
        // The calendar's private schemes map is keyed by yyyyMMdd, the BASIC_ISO_DATE form, so its
        // keys must equal the set of lesson days.
        assertEquals(days, new TreeSet<>(((Map<String, ?>) ReflectionHelpers.getField(cal, "schemes")).keySet()));
        assertEquals("今日课程", Screen.text(Screen.row(home, 0), R.id.textView));
        assertEquals("Hello, Friends", Screen.text(Screen.row(home, 1), R.id.tvTitle));
        assertEquals(now.toLocalTime().toString(), Screen.text(Screen.row(home, 1), R.id.tvTime));
        assertEquals("我的课程", Screen.text(Screen.row(home, 2), R.id.textView));
        assertEquals("Hello, Friends", Screen.text(Screen.row(home, 3), R.id.tvTitle));

        CalendarLayout layout = page.findViewById(R.id.calendarLayout);
        // Each monthBar click toggles the calendar layout, first collapsing it and then expanding
        // it again.
        page.findViewById(R.id.monthBar).performClick();
        assertFalse(layout.isExpand());
        page.findViewById(R.id.monthBar).performClick();
        assertTrue(layout.isExpand());

        LocalDateTime next = lessons.get("b11u2");
        pick(cal, next.toLocalDate());
        assertEquals(next.getYear() + "年" + next.getMonthValue() + "月", Screen.text(page, R.id.textViewDate));
        // After picking the next lesson's day, row 1 shows that lesson at 18:00 instead of
        // today's.
        assertEquals("18:00", Screen.text(Screen.row(home, 1), R.id.tvTime));

        Screen.tap(home, 1);
        View lesson = Screen.top(home, CurrentPlayFragment.class).getView();
        AppRun.until(() -> Screen.text(lesson, R.id.tvSubTitle).equals("Unit 2 My Name"));
        home.onBackPressed();
        Screen.top(home, HClassschedulefragment.class);
        // Back from the player, row 1 again holds today's lesson, so the same tap now opens Unit
        // 1.
        Screen.tap(home, 1);
        View today = Screen.top(home, CurrentPlayFragment.class).getView();
        AppRun.until(() -> Screen.text(today, R.id.tvSubTitle).equals("Unit 1 Hello!"));
        assertEquals(0xFFFFB300, CurrentLessonTest.cell(today, 0));
        home.onBackPressed();
        Screen.top(home, HClassschedulefragment.class);
        // Row 3 is the course row, which opens the unit list rather than a lesson.
        Screen.tap(home, 3);
        Screen.top(home, UnitListFragment.class);
    }
}
