/*
 * Checks the "me" tab's header against values seeded into the stub server's user before a second
 * login: the name, a score summed over one key's entries, the ranking and a JPEG avatar. The
 * avatar is expected to be saved once to the user's head file. Rows 1 to 3 and the settings button
 * are then tapped in turn. Each opened page is awaited through Host.page and left with back, so
 * the header comes back from the list each time.
 */
package app.com.xiaeneducation.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.activatSubject1.ActivatedBooksFragment;
import app.com.xiaeneducation.login.LoginActivity;
import app.com.xiaeneducation.msg.MsgFragment;
import stub.server.Api;

/** J7: the "me" tab shows the login reply's name, score and ranking and the avatar; its rows and the settings button open their pages. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void showsTheUserAndOpensTheRows() throws Exception {
        AppRun.start(null);
        AppRun.home(AppRun.PHONE);
        Api.User u = Api.USERS.get(AppRun.PHONE);
        u.name = "Lily";
        // Two entries of 10 under one key give the expected score of 20. The HashMap copy makes
        // Map.of's immutable map changeable.
        u.scores.put("b11u1", new HashMap<>(Map.of("a4", 10, "a5", 10)));
        Bitmap green = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        green.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The saved head file must have exactly this many bytes, showing the JPEG is written as
        // received.
        u.avatar = jpeg.toByteArray();

        // The seeded values are read by a fresh login, so LoginActivity is shown again and the
        // home activity it opens is used.
        AppRun.show(Robolectric.buildActivity(LoginActivity.class));
        HSubjectActivity home = AppRun.next(HSubjectActivity.class);
        home.findViewById(R.id.butUser).performClick();
        View head = header(home);
        assertEquals("Lily", text(head, R.id.tvName));
        assertEquals("20", text(head, R.id.tvScore));
        assertEquals("1", text(head, R.id.tvRanking));
        AppRun.until(() -> ((ImageView) head.findViewById(R.id.imageHead)).getDrawable() instanceof BitmapDrawable);
        File file = new File(Share.getUserInfo(home).getHeadPath(home));
        assertEquals(u.avatar.length, file.length());

        // With the server's avatar cleared, a header shown again after back can only take its
        // bitmap from the saved file.
        u.avatar = null; // fetched once: from now on the header reads the file
        Host.row(Host.page(home, UserCenterFragment.class), 1);
        Host.page(home, ChangeUserMsgFragment.class);
        home.onBackPressed();
        // This is checked at once, without waiting, so the header's bitmap from the file must
        // already be set after back.
        assertTrue(((ImageView) header(home).findViewById(R.id.imageHead)).getDrawable() instanceof BitmapDrawable);
        Host.row(Host.page(home, UserCenterFragment.class), 2);
        Host.page(home, ActivatedBooksFragment.class);
        home.onBackPressed();
        Host.row(Host.page(home, UserCenterFragment.class), 3);
        Host.page(home, MsgFragment.class);
        home.onBackPressed();
        header(home).findViewById(R.id.but_setting).performClick();
        Host.page(home, SettingFragment.class);
    }

    /** The header row of the "me" tab as the list shows it. */
    private static View header(HSubjectActivity home) {
        ListView l = Host.page(home, UserCenterFragment.class).getView().findViewById(R.id.contentListView);
        // The list gets its rows after the page shows, so the first child is awaited before it is
        // returned.
        AppRun.until(() -> l.getChildCount() > 0);
        return l.getChildAt(0);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
