/*
 * Walks the phone home screen through six bottom-tab taps and checks the result of each one. After
 * every tap the container must hold exactly one page of the expected class, and that page must be
 * the only back-stack entry, so Back then finishes the activity. The shown helper polls until the
 * container holds a laid-out, fully opaque page of the wanted class. Only then does the test click
 * or assert.
 */
package app.com.xiaeneducation.XiaEn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.classSchedule.HClassschedulefragment;
import app.com.xiaeneducation.subject.HSubjectFragment;
import app.com.xiaeneducation.user.UserCenterFragment;
import app.com.xiaeneducation.user.Host;

/** J9: on each tab screen the bottom tabs switch between books, timetable and "me", each as the new root. */
@RunWith(RobolectricTestRunner.class)
public class BottomTabsTest {
    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void switchesTabsAsNewRoots() throws Exception {
        AppRun.start(null);
        HSubjectActivity home = AppRun.home(AppRun.PHONE);
        shown(home, HSubjectFragment.class);
        // Taps and pages pair up by index. The six moves go books to timetable to me to books to
        // me to timetable to books, which covers every ordered pair of distinct tabs once.
        int[] taps = {R.id.butPlay, R.id.butUser, R.id.butBook, R.id.butUser, R.id.butPlay, R.id.butBook};
        Class<?>[] pages = {HClassschedulefragment.class, UserCenterFragment.class, HSubjectFragment.class,
                UserCenterFragment.class, HClassschedulefragment.class, HSubjectFragment.class};
        for (int i = 0; i < taps.length; i++) {
            // The tab buttons are looked up inside the page just shown, so the click uses that
            // page's own bar.
            shown(home, null).getView().findViewById(taps[i]).performClick();
            shown(home, pages[i]);
            assertEquals(1, home.sizeFragments());
            // One fragment and one back-stack entry after every tap show that each tab replaces
            // the root instead of stacking on it.
            assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        }
        // With a single root entry, Back finishes the activity rather than returning to an earlier
        // tab.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** The page in the container once it has loaded (of the given class, when one is given). */
    private static Fragment shown(HSubjectActivity a, Class<?> type) {
        AppRun.until(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Alpha 1 means any fade-in has ended. A null type accepts whatever page is there.
            return f != null && (type == null || type.isInstance(f)) && f.getView() != null && f.getView().getAlpha() == 1f;
        });
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
