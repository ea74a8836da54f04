/*
 * Walks the settings page reached through the settings button in the header row of the "me" tab.
 * Row 0 clears the cache, row 1 checks the server's version and row 2 logs out. Before clearing,
 * three files are created in the day cache, the user root and the cache directory. The version
 * check runs three times while StubServer's static version field is changed between runs. Logging
 * out finishes the home activity and starts LoginActivity, after which a different phone's login
 * becomes the stored user.
 */
package app.com.xiaeneducation.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.login.LoginActivity;
import stub.server.StubServer;

/** J8: settings clear the cache, check for a new version and log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void clearsChecksAndLogsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.start(null);
        HSubjectActivity home = AppRun.home(AppRun.PHONE);
        home.findViewById(R.id.butUser).performClick();
        ListView l = Host.page(home, UserCenterFragment.class).getView().findViewById(R.id.contentListView);
        // The list gets its rows after the page appears, so the header row is awaited before its
        // button is pressed.
        AppRun.until(() -> l.getChildCount() > 0);
        l.getChildAt(0).findViewById(R.id.but_setting).performClick();

        File[] cached = {Share.getDayCashFile(home, "day.json"), new File(Share.getUserRoot(home), "head.jpg"), new File(home.getCacheDir(), "img")};
        // createNewFile returns false for a file that already exists, so this also proves each
        // path was absent before the clear.
        for (File f : cached) assertTrue(f.createNewFile());
        Host.row(Host.page(home, SettingFragment.class), 0);
        // The toast is read right after the tap with no wait, so the clearing is expected to
        // finish within the click itself.
        assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());
        for (File f : cached) assertFalse(f.getPath(), f.exists());

        Host.row(Host.page(home, SettingFragment.class), 1);
        // With the server's version left unchanged, the check reports the app's 3.6 as current and
        // opens no dialog.
        AppRun.until(() -> "3.6已是最新版！".equals(ShadowToast.getTextOfLatestToast()));
        ReflectionHelpers.setStaticField(StubServer.class, "version", "9.9"); // a newer version is published
        Host.row(Host.page(home, SettingFragment.class), 1);
        // Before any alert has been shown the latest alert dialog can be null, hence the null
        // check in this first wait.
        AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "新版本9.9已发布，是否马上更新！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Compared as text, 3.10 sorts before 3.6. Compared part by part, 10 > 6, and only that
        // comparison makes the update dialog appear.
        ReflectionHelpers.setStaticField(StubServer.class, "version", "3.10"); // newer than 3.6, part by part
        Host.row(Host.page(home, SettingFragment.class), 1);
        AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "新版本3.10已发布，是否马上更新！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        Host.row(Host.page(home, SettingFragment.class), 2);
        assertTrue(home.isFinishing());
        // The login screen's intent is read from the application's shadow list of started
        // activities.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A login is required: another phone logs in, and from then on the app speaks as that phone.
        AppRun.login("13900000002");
        // 13900000002 has no stored user, so its login opens the profile form. Share then holds
        // that phone as the user.
        AppRun.next(InputUserMsgActivity.class);
        assertEquals("13900000002", Share.getUserInfo(app).getPhone());
    }
}
