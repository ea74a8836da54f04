/*
 * Tests the unit score page, opened from the lesson page and on its own through alone. With scores
 * 5 and 10 stored for b11u1, the page shows a total row and one percentage row per activity type.
 * An unknown unit gives a toast, and the toolbar's button then finishes the activity. With the
 * app's server stopped, loading a unit gives the connection error toast.
 */
package app.com.xiaeneducation.subjectSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.play.ScoreLineActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stub.server.Api;

public class ScoreLineTest extends AppTest {
    /**
     * Builds ScoreLineActivity with a Unit that has only a rid and waits for its score page.
     */
    static ScoreLineActivity alone(String unitId) {
        Unit unit = new Unit();
        unit.setRid(unitId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreLineActivity.class).putExtra("unit", unit);
        ScoreLineActivity a = Robolectric.buildActivity(ScoreLineActivity.class, intent).setup().get();
        Screen.top(a, ScoreLineFragment.class);
        return a;
    }

    @Test
    public void showsTheUnitScoreByTypeAndItsErrors() {
        HSubjectActivity home = Screen.activatedCourses();
        Api.USERS.get(AppRun.PHONE).scores.put("b11u1", new HashMap<>(Map.of("a3", 5, "a4", 10)));
        Screen.tap(home, 0);
        Screen.top(home, UnitListFragment.class);
        AppRun.until(() -> Screen.list(home).getCount() == 5);
        Screen.tap(home, 1);
        Screen.top(home, CurrentPlayFragment.class).getView().findViewById(R.id.butScore).performClick();
        View page = Screen.top(home, ScoreLineFragment.class).getView();
        assertEquals("当前积分", Screen.text(page, R.id.toolbar_title));
        // Three rows: the total, then two rows by type.
        AppRun.until(() -> Screen.list(home).getCount() == 3);
        assertEquals("17", Screen.text(Screen.row(home, 0), R.id.textView));
        Map<String, String> rows = new HashMap<>();
        // Rows 1 and 2 are keyed by name, so their order does not matter.
        for (int i = 1; i < 3; i++) rows.put(Screen.text(Screen.row(home, i), R.id.tvName), Screen.text(Screen.row(home, i), R.id.tvScore));
        assertEquals(Map.of("Speaking", "100%", "Vocabulary", "12%"), rows);

        ScoreLineActivity a = alone("nope");
        AppRun.until(() -> "没有这个单元".equals(ShadowToast.getTextOfLatestToast()));
        Toolbar bar = Screen.shown(a).getView().findViewById(R.id.mTitle);
        // Clicks each ImageButton in the toolbar, which includes its navigation button.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        assertTrue(a.isFinishing());

        // Stops the server, so the next load fails with a connection error.
        AppRun.stop();
        alone("b11u1");
        AppRun.until(() -> a.getString(R.string.conn_err).equals(ShadowToast.getTextOfLatestToast()));
    }
}
