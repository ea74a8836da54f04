/*
 * Opens the activated-courses list and checks its first row. The row must show the course title
 * and an expiry one year after today, and tapping it must push the unit list, whose first row
 * carries the same title.
 */
package app.com.xiaeneducation.activatSubject1;

import static org.junit.Assert.assertEquals;

import android.view.View;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.subjectSetting.Screen;
import app.com.xiaeneducation.subjectSetting.UnitListFragment;

import org.junit.Test;

import java.time.LocalDate;

public class ActivatedCoursesTest extends AppTest {
    @Test
    public void listsActivatedCoursesWithExpiryAndOpensUnits() {
        HSubjectActivity home = Screen.activatedCourses();
        View row = Screen.row(home, 0);
        assertEquals("Hello, Friends", Screen.text(row, R.id.tvTitle));
        // LocalDate.toString gives yyyy-MM-dd, so the expected text is the label followed by
        // today's date plus one year in that form.
        assertEquals("有效期至:" + LocalDate.now().plusYears(1), Screen.text(row, R.id.tvLine));
        Screen.tap(home, 0);
        Screen.top(home, UnitListFragment.class);
        assertEquals("Hello, Friends", Screen.text(Screen.row(home, 0), R.id.tvTitle));
    }
}
