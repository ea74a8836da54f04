package app.com.xiaeneducation.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import stub.server.Api;
import stub.server.StubServer;

/** J6: from the "me" tab the user changes the name, then only the avatar. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void editsTheProfile() throws Exception {
        AppRun.start(null);
        HSubjectActivity home = AppRun.home(AppRun.PHONE);
        home.findViewById(R.id.butUser).performClick();
        Host.row(Host.page(home, UserCenterFragment.class), 1);
        View v = Host.page(home, ChangeUserMsgFragment.class).getView();
        assertEquals("修改资料", ((TextView) v.findViewById(R.id.toolbar_title)).getText().toString());

        ((EditText) v.findViewById(R.id.etName)).setText("Tom");
        v.findViewById(R.id.etBirthdy).performClick();
        Host.pickDate(2014, 0, 20);
        v.findViewById(R.id.butSure).performClick();
        Api.User u = Api.USERS.get(AppRun.PHONE);
        AppRun.until(() -> "更新成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Tom", u.name);
        assertEquals("2014-01-20", u.birthday);
        assertNull(u.avatar);

        // Only the avatar changes: the profile is not posted again (the server's name stays as it is).
        u.name = "Tom (server)";
        ShadowToast.reset();
        v.findViewById(R.id.butCamera).performClick();
        Host.avatar(home, 0, 30, 50, Color.BLUE);
        v.findViewById(R.id.butSure).performClick();
        AppRun.until(() -> "更新成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(u.avatar);
        assertEquals("Tom (server)", u.name);

        // A new name and picture; the server goes away after taking the name: the avatar's failure is
        // shown and the wait dialog closes. Offline, a profile change also closes it.
        v.findViewById(R.id.butCamera).performClick();
        Host.avatar(home, 0, 30, 50, Color.RED);
        ((EditText) v.findViewById(R.id.etName)).setText("Tim");
        v.findViewById(R.id.butSure).performClick();
        while (!"Tim".equals(u.name)) Thread.sleep(10);
        StubServer.stop();
        AppRun.until(() -> "头像更新失败！".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) v.findViewById(R.id.etName)).setText("Tam");
        v.findViewById(R.id.butSure).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppRun.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
