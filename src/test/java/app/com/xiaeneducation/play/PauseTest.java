/*
 * Plays the unit at row 4 of book b32 with a media player whose sources last 5000 ms, and checks
 * three ways out of playback. The home button pauses the player and shows the pause dialog, whose
 * positive button resumes play. Pausing the activity shows a second pause dialog, whose negative
 * button finishes the activity. On a fresh play screen, the first back press only shows a toast
 * and the second finishes. pauseDialog is shared by the first two paths.
 */
package app.com.xiaeneducation.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.subjectSetting.CurrentPlayFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

/** J32: the home button and going to the background pause with continue and quit; back twice within 3 s leaves. */
public class PauseTest extends AppTest {
    @Test
    public void pauseContinueQuitAndBackTwice() {
        PlayRun.mediaPlayer(5000);
        CurrentPlayFragment lesson = PlayRun.lesson(4); // b32u4: videos
        ActivityController<PlayActivity> c = PlayRun.play(lesson);
        PlayVideoFullFragment page = PlayRun.top(c.get(), PlayVideoFullFragment.class);
        // MediaPlayer can pause only from the started state, so the test waits for STARTED before
        // pressing home; otherwise the PAUSED check would have nothing to pause.
        AppRun.until(() -> PlayRun.player(page).getState() == State.STARTED);
        page.getView().findViewById(R.id.butHome).performClick();
        AlertDialog pause = pauseDialog();
        assertEquals(State.PAUSED, PlayRun.player(page).getState());
        assertEquals("继续", pause.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        pause.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.until(() -> PlayRun.player(page).getState() == State.STARTED);

        // Sending the activity to the background must open a new dialog, not reuse the one from
        // the home button.
        c.pause();
        AlertDialog background = pauseDialog();
        assertNotSame(pause, background);
        c.resume();
        assertEquals("退出", background.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        background.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The activity finishes after the click has been handled, so the test waits for it rather
        // than asserting at once.
        AppRun.until(() -> c.get().isFinishing());

        // A new play screen is built from the same lesson page for the back press check.
        PlayActivity again = PlayRun.play(lesson).get();
        PlayRun.top(again, PlayVideoFullFragment.class);
        again.onBackPressed();
        assertEquals("再返回一次退出课程", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        // The second press follows the first at once, inside the time window, so the activity
        // finishes.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    /**
     * Returns the most recent alert dialog after asserting that it is showing and carries the
     * pause title. Callers then check its buttons.
     */
    private static AlertDialog pauseDialog() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("课程暂停中！", shadowOf(d).getTitle().toString());
        return d;
    }
}
