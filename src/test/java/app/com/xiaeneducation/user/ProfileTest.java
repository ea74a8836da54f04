/*
 * Drives the first-profile form against the stub server. A first login creates the phone's user
 * with no name. Removing that user from Api.USERS makes the next LoginActivity start land on
 * InputUserMsgActivity. The form's checks are hit in order, empty name and then missing birthday.
 * The birthday is then filled through the date picker and the avatar through Host.avatar's album
 * path. After submitting, the values the server stored are read back from Api.USERS.
 */
package app.com.xiaeneducation.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.login.LoginActivity;
import stub.server.Api;

/** J5: a new user skips the profile, or fills in name, birthday and an avatar from the album. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void fillsInTheProfile() throws Exception {
        AppRun.start(null);
        AppRun.home(AppRun.PHONE);
        assertTrue(Api.USERS.containsKey(AppRun.PHONE));
        // The first login leaves the user stored with a null name, which the removal below relies
        // on to make the phone look new again.
        assertNull(Api.USERS.get(AppRun.PHONE).name);

        // The stand-in forgets the user: on the next start the remembered login finds the phone new and the form opens.
        Api.USERS.remove(AppRun.PHONE);
        AppRun.show(Robolectric.buildActivity(LoginActivity.class));
        Activity form = AppRun.next(InputUserMsgActivity.class);
        AppRun.until(() -> form.findViewById(R.id.butSure) != null);
        View sure = form.findViewById(R.id.butSure);
        EditText name = form.findViewById(R.id.etName);
        // The button starts disabled. The name is then typed and cleared, so the field is empty
        // after having held text when the click should produce the first toast.
        assertFalse(sure.isEnabled());
        name.setText("L");
        name.setText("");
        sure.performClick();
        assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
        name.setText("Lily");
        sure.performClick();
        assertEquals("请输入您的生日", ShadowToast.getTextOfLatestToast());
        // The month passed to the picker is zero-based, so 2 means March. The field shows
        // 2015年3月7日 and the server later stores 2015-03-07.
        form.findViewById(R.id.image_birthdy).performClick();
        Host.pickDate(2015, 2, 7);
        assertEquals("2015年3月7日", ((EditText) form.findViewById(R.id.etBirthdy)).getText().toString());

        form.findViewById(R.id.imageHead).performClick();
        // Item 1 takes the album path. A 60 x 40 red photo is written, Host.avatar cuts its
        // centred 40 x 40 square, and scales it to the crop intent's outputX by outputY.
        Host.avatar(form, 1, 60, 40, Color.RED);
        Bitmap shown = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.imageHead)).getDrawable()).getBitmap();
        // Both the preview and the uploaded avatar are expected at the image_head_height dimension
        // in pixels.
        int size = (int) form.getResources().getDimension(R.dimen.image_head_height);
        assertEquals(size, shown.getWidth());

        sure.performClick();
        AppRun.next(HSubjectActivity.class);
        Api.User u = Api.USERS.get(AppRun.PHONE);
        assertEquals("Lily", u.name);
        assertEquals("2015-03-07", u.birthday);
        Bitmap avatar = BitmapFactory.decodeByteArray(u.avatar, 0, u.avatar.length);
        assertEquals(size, avatar.getWidth());
        // The centre pixel is checked against ranges rather than an exact colour; it must stay
        // strongly red with little blue.
        int px = avatar.getPixel(size / 2, size / 2);
        assertTrue(Color.red(px) > 200 && Color.blue(px) < 50);
    }
}
