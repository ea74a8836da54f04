/*
 * Starts the app with server version 9.9 and opens the login screen. The first run must show the
 * downloaded cover, save the init reply and cover.png, and offer the update in a dialog whose
 * positive button opens the update address in a browser. After a login the test starts the login
 * screen again. The same offer appears, and the negative button goes straight on to the home
 * activity.
 */
package app.com.xiaeneducation.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.user.Host;

/** J2: the first run fetches and saves the init reply and the cover, then checks the version. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void fetchesInitCoverAndOffersTheUpdate() throws Exception {
        AppRun.start("9.9");
        LoginActivity a = AppRun.show(Robolectric.buildActivity(LoginActivity.class));
        ImageView bg = a.findViewById(R.id.imageViewBg);
        // Both the cover bitmap and the dialog arrive asynchronously, so one poll waits for both.
        AppRun.until(() -> bg.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) bg.getDrawable()).getBitmap() != null
                && dialog() != null);
        String saved = new String(Files.readAllBytes(Share.getBaseDataPath(a, "AppInitJson").toPath()), "UTF-8");
        assertTrue(saved, saved.contains("\"Version\":\"9.9\""));
        assertTrue(new File(a.getFilesDir(), "cover.png").length() > 0);

        AlertDialog d = dialog();
        assertEquals("English for Kids", shadowOf(d).getTitle().toString());
        assertEquals("新版本9.9已发布，是否马上更新！", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The update intent is looked for on the application's shadow, where the started activity
        // is recorded.
        AppRun.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1:8765/update", open.getDataString());

        // Back from the browser the person logs in; on the next start "取消" goes on with the remembered login.
        AppRun.login(AppRun.PHONE);
        AppRun.next(app.com.xiaeneducation.user.InputUserMsgActivity.class);
        LoginActivity again = AppRun.show(Robolectric.buildActivity(LoginActivity.class));
        // The remembered login does not skip the version check, so the dialog appears again.
        AppRun.until(() -> dialog() != null);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.next(HSubjectActivity.class);
        assertTrue(again.isFinishing());
    }

    /** The update dialog, not the progress dialog (also an AlertDialog). */
    private static AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed or untitled dialog gives null, so the polling loops keep waiting.
        return d != null && d.isShowing() && shadowOf(d).getTitle() != null ? d : null;
    }
}
