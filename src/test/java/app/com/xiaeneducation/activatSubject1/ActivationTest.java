/*
 * Runs the whole activation flow from the books list through the course detail, code page, weekly
 * time, first unit, confirmation and success pages. It then checks the lessons the server booked
 * and the return home. Every step's page reuses the butSure id, so each click first waits for the
 * next fragment and its view. The two public helpers wait on the same signals, so other tests can
 * reach the detail and code pages.
 */
package app.com.xiaeneducation.activatSubject1;

import static app.com.xiaeneducation.subject.BooksTest.clickRow;
import static app.com.xiaeneducation.subject.BooksTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.subject.BooksTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import stub.server.Api;
import stub.server.StubServer;

@Config(qualifiers = "h1600dp")
public class ActivationTest extends AppTest {
    /** J11: course detail, code check (empty, unknown, held), weekly time, first unit, confirm, success, then home and timesheet. */
    @Test
    public void activatesACourse() {
        HSubjectActivity home = AppRun.home(AppRun.PHONE);
        AppRun.until(() -> shown(home).contains("Hello, Friends"));
        BooksTest.openBook(home, "Hello, Friends");
        AppRun.until(() -> detailCame(home));
        assertTrue(shown(home).contains("授课老师：Miss Amy"));
        assertTrue(shown(home).contains("Say hello, tell your name and meet new friends in short songs and games."));
        home.findViewById(R.id.butSure).performClick();
        // The fragment type can be current before its view exists. Waiting for etCode too makes
        // the next click reach this page's button.
        AppRun.until(() -> home.getCurrentFragment() instanceof ActivatFragment1 && home.findViewById(R.id.etCode) != null);
        home.findViewById(R.id.butSure).performClick();
        // No wait is used here: the empty-code prompt must already be visible right after the
        // click.
        assertTrue(shown(home).contains("请先输入激活码"));
        ((EditText) home.findViewById(R.id.etCode)).setText("NO-SUCH-CODE");
        home.findViewById(R.id.butSure).performClick();
        // An unknown code is rejected only after the asynchronous check, so the toast is polled
        // for.
        AppRun.until(() -> "激活码无效或已被使用".equals(ShadowToast.getTextOfLatestToast()));

        // The code passes the check only once it is added to StubServer.CODES, so the same click
        // now moves on to the time step.
        StubServer.CODES.add("CODE-B11");
        ((EditText) home.findViewById(R.id.etCode)).setText("CODE-B11");
        home.findViewById(R.id.butSure).performClick();
        AppRun.until(() -> home.getCurrentFragment() instanceof ActivatFragment2 && shown(home).contains("周六、周日"));
        ActivatFragment2 times = (ActivatFragment2) home.getCurrentFragment();
        // The page preselects row 0. Row 2 is not active, so tapping it leaves the index at 0,
        // while row 1 moves it to 1.
        assertEquals(0, times.selectedIndex); // 周一、周三、周五 18:00, the first active one
        clickRow(home, 2); // 周六、周日: not active
        assertEquals(0, times.selectedIndex);
        clickRow(home, 1);
        assertEquals(1, times.selectedIndex);
        home.findViewById(R.id.butSure).performClick();
        AppRun.until(() -> home.getCurrentFragment() instanceof ActivatFragment3 && shown(home).contains("My Name"));
        // Choosing Unit 2 as the first unit means no lesson is booked for Unit 1.
        clickRow(home, 1); // Unit 2
        home.findViewById(R.id.butSure).performClick();
        AppRun.until(() -> home.getCurrentFragment() instanceof ActivatFragment4 && home.findViewById(R.id.tvMsg) != null);
        // The confirmation text is read before confirming because the page is replaced by the
        // success page afterwards.
        String confirm = ((TextView) home.findViewById(R.id.tvMsg)).getText().toString();
        home.findViewById(R.id.butSure).performClick();
        AppRun.until(() -> home.getCurrentFragment() instanceof ActivatSuccFragment && home.findViewById(R.id.button) != null);

        Map<String, LocalDateTime> lessons = Api.USERS.get(AppRun.PHONE).lessons;
        // Exactly three lessons and none for b11u1 means booking starts at the chosen unit. The
        // key set is printed if the check fails.
        assertTrue(lessons.keySet().toString(), lessons.size() == 3 && !lessons.containsKey("b11u1"));
        LocalDateTime first = lessons.get("b11u2");
        // DayOfWeek numbers Monday as 1, so Tuesday (2) and Thursday (4) pass the even check. The
        // 09:00 hour matches the row 1 schedule chosen above.
        assertTrue(first.getDayOfWeek().getValue() % 2 == 0 && first.getHour() == 9 && lessons.get("b11u3").isAfter(first));
        // The date pattern has no zero padding, so the 5th of March shows as 3月5日 after the year.
        assertTrue(confirm, confirm.contains("周二、周四 09:00") && confirm.contains(first.format(DateTimeFormatter.ofPattern("yyyy年M月d日")))
                && confirm.contains("Unit 2"));

        home.findViewById(R.id.button).performClick();
        AppRun.until(() -> home.getCurrentFragment() instanceof ActivatedBooksFragment && shown(home).contains("Hello, Friends"));
        Toolbar bar = home.findViewById(R.id.mTitle);
        // The toolbar's navigation button is an ImageButton child, so clicking every such child
        // leaves the activated list.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        AppRun.until(() -> shown(home).contains("\n进入学习>"));

        // A check reply without schedules: the time step opens with none to choose.
        times.courseLineJson.setSchedules(null);
        // A fresh time page is pushed with the earlier page's own book, course line, code and
        // quest, so only the cleared schedules differ.
        home.push(ActivatFragment2.newInstance(times.book, times.courseLineJson, "CODE-B11", times.activateQuest));
        AppRun.until(() -> home.getCurrentFragment() instanceof ActivatFragment2 && home.findViewById(R.id.butSure) != null);
        home.findViewById(R.id.butSure).performClick();
        // With no schedule there is nothing selected, so confirming gives the choose-a-time toast
        // and stays on the page.
        assertEquals("请选择开始上课时间", ShadowToast.getTextOfLatestToast());
    }

    /** The course detail came from the server: its cover is set (placeholder first) only then. */
    public static boolean detailCame(HSubjectActivity home) {
        return home.getCurrentFragment() instanceof SubjectLineFragment && ((ImageView) home.findViewById(R.id.imageHead)).getDrawable() != null;
    }

    /** Opens a book not activated, waits for its course detail and goes on to the code page. */
    public static void codePage(HSubjectActivity home, String book) {
        AppRun.until(() -> shown(home).contains(book));
        BooksTest.openBook(home, book);
        AppRun.until(() -> detailCame(home));
        home.findViewById(R.id.butSure).performClick();
        // Waiting for the buy-code button as well as the fragment type ensures the page's view is
        // inflated before callers use it.
        AppRun.until(() -> home.getCurrentFragment() instanceof ActivatFragment1 && home.findViewById(R.id.butBuyCode) != null);
    }
}
