/*
 * Tests the unit list of activated course b11. Lesson times are set on the server for the first
 * two units, and the test checks the header row, three unit rows with a state text each and the
 * last row. Tapping a unit row opens the lesson page at that unit. A plain UnitAdpater built by
 * hand must show the unit name in its row.
 */
package app.com.xiaeneducation.subjectSetting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import stub.server.Api;

public class UnitListTest extends AppTest {
    @Test
    public void showsUnitsWithTheirStateAndOpensTheLessonAtTheTappedUnit() {
        HSubjectActivity home = Screen.activatedCourses();
        // The user's lesson times on the server, keyed by unit id; b11u3's time is read back from
        // this map.
        Map<String, LocalDateTime> lessons = Api.USERS.get(AppRun.PHONE).lessons;
        lessons.put("b11u1", LocalDateTime.now().minusDays(1));
        lessons.put("b11u2", LocalDateTime.now().minusMinutes(10));
        Screen.tap(home, 0);
        Screen.top(home, UnitListFragment.class);
        AppRun.until(() -> Screen.list(home).getCount() == 5);
        View head = Screen.row(home, 0);
        assertEquals("Hello, Friends", Screen.text(head, R.id.tvTitle));
        assertEquals("课程设置", Screen.text(head, R.id.tvDetail));
        // A past lesson, a live one, and a future one shown as its start time.
        String[] states = {"直播结束", "正在上课", lessons.get("b11u3").format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))};
        for (int i = 0; i < 3; i++) {
            // Row i + 1, because row 0 is the header.
            View row = Screen.row(home, i + 1);
            assertEquals("Unit " + (i + 1), Screen.text(row, R.id.tvUnit));
            assertEquals(states[i], Screen.text(row, R.id.tvState));
        }
        assertEquals("Goodbye!", Screen.text(Screen.row(home, 4), R.id.tvTitle));
        // Position 2 is Unit 2.
        Screen.tap(home, 2);
        CurrentPlayFragment lesson = Screen.top(home, CurrentPlayFragment.class);
        assertEquals("Unit 2 My Name", Screen.text(lesson.getView(), R.id.tvSubTitle));

        // The plain unit adapter's rows show the unit names.
        View row = new UnitAdpater(home, new ArrayList<>(Arrays.asList(new Unit("Unit 1")))).getView(0, null, new ListView(home));
        assertEquals("Unit 1", Screen.text(row, R.id.textView));
    }
}
