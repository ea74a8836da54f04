/*
 * Tests the current-lesson page of activated course b11. The user's lesson times and scores are
 * set on the server before the unit list loads. The test then opens the first unit and checks the
 * titles, score, cover, homework button and the colours of the unit grid cells, picks other units,
 * and checks the book and unit passed to the play screen. cell reads a grid cell's background
 * colour through the adapter, and pick taps a cell.
 */
package app.com.xiaeneducation.subjectSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.play.PlayActivity;
import app.com.xiaeneducation.subject.Book;

import org.junit.Test;

import java.time.LocalDateTime;
import java.util.HashMap;

import stub.server.Api;

public class CurrentLessonTest extends AppTest {
    /** The colour of grid cell i: selected, open or not yet open. */
    public static int cell(View lesson, int i) {
        GridView grid = lesson.findViewById(R.id.gridView);
        // The cell's background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView).getBackground()).getColor();
    }

    static void pick(View lesson, int i) {
        GridView grid = lesson.findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

    @Test
    public void showsTheUnitPicksOpenUnitsAndPlays() {
        HSubjectActivity home = Screen.activatedCourses();
        Api.User user = Api.USERS.get(AppRun.PHONE);
        // b11u1 ended yesterday, and b11u2 started ten minutes ago.
        user.lessons.put("b11u1", LocalDateTime.now().minusDays(1));
        user.lessons.put("b11u2", LocalDateTime.now().minusMinutes(10));
        user.scores.put("b11u1", new HashMap<>(java.util.Map.of("a3", 5, "a4", 10)));
        Screen.tap(home, 0);
        Screen.top(home, UnitListFragment.class);
        // Five rows: one header row followed by the unit rows.
        AppRun.until(() -> Screen.list(home).getCount() == 5);
        // Position 1 is the first unit, just below the header.
        Screen.tap(home, 1);
        View lesson = Screen.top(home, CurrentPlayFragment.class).getView();
        assertEquals("直播结束", Screen.text(lesson, R.id.toolbar_title));
        assertEquals("Hello, Friends", Screen.text(lesson, R.id.tvTitle));
        assertEquals("Unit 1 Hello!", Screen.text(lesson, R.id.tvSubTitle));
        assertEquals("17", Screen.text(lesson, R.id.tvScore));
        AppRun.until(() -> Screen.coverLoaded(lesson.findViewById(R.id.imageHead)));
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.butHomework).getVisibility());
        // The current unit's cell has the selected colour.
        assertEquals(0xFFFFB300, cell(lesson, 0));
        // Cell 2, a unit not yet open, leaves the page on Unit 1.
        pick(lesson, 2);
        assertEquals("Unit 1 Hello!", Screen.text(lesson, R.id.tvSubTitle));
        pick(lesson, 1);
        // Unit 2 is live, and its page hides the homework button.
        assertEquals("直播中", Screen.text(lesson, R.id.toolbar_title));
        assertEquals("Unit 2 My Name", Screen.text(lesson, R.id.tvSubTitle));
        assertEquals(View.GONE, lesson.findViewById(R.id.butHomework).getVisibility());
        assertEquals(0xFFFFF59D, cell(lesson, 0));
        // The selected colour moves to cell 1, and cell 0 takes the colour of an open unit.
        assertEquals(0xFFFFB300, cell(lesson, 1));
        lesson.findViewById(R.id.butPlay).performClick();
        // The play screen gets the book and the unit as serializable extras.
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("b11", ((Book) play.getSerializableExtra("book")).getRid());
        assertEquals("b11u2", ((Unit) play.getSerializableExtra("unit")).getRid());
    }
}
