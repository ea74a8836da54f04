/*
 * Runs a cold start of the app up to the login form under Robolectric. It first checks what the
 * application's onCreate does: it clears a file from the cache directory, copies the package name
 * into DBYHelper and registers a receiver for the WeChat refresh action. It then starts the AppRun
 * environment and denies every listed permission, so LoginActivity opens on its permission page.
 * The test answers the permission request twice, first in part and then in full. Only after the
 * full grant is the init data awaited and the phone and code form checked.
 */
package app.com.xiaeneducation.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.XiaEnEducationApplication;
import app.com.xiaeneducation.user.Host;

import com.lanberio.common.DBYHelper;
import com.quanozo.navfragment.HFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @After
    public void tearDown() {
        // Ends the environment that each test starts with AppRun.start, so no server or state
        // carries into the next test.
        AppRun.stop();
    }

    /** J1: the process starts, the permission page comes first, and once the host grants them the login goes on. */
    @Test
    public void startsOnTheLoginScreen() throws Exception {
        // The later checks rely on onCreate of the app's own application class, so the runtime
        // application must be that class.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof XiaEnEducationApplication);
        // A file made in the cache directory before onCreate runs must be gone afterwards, which
        // shows that onCreate clears old cache files.
        File old = new File(app.getCacheDir(), "old");
        assertTrue(old.createNewFile());
        app.onCreate();
        assertFalse(old.exists());
        assertEquals(app.getPackageName(), DBYHelper.packagename);
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getIntentFilter().hasAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")));

        AppRun.start(null);
        String[] all = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.INTERNET};
        // Every permission is denied on the host, so the activity cannot skip its permission page.
        shadowOf(app).denyPermissions(all);
        LoginActivity a = AppRun.show(Robolectric.buildActivity(LoginActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("我需要以下权限", ((TextView) a.findViewById(R.id.textView)).getText().toString());
        a.findViewById(R.id.butGet).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(all)));
        // A new int array holds zeros, and zero is PERMISSION_GRANTED; for five permissions the
        // fill leaves {0, -1, -1, -1, -1}.
        int[] partly = new int[asked.requestedPermissions.length]; // the first granted, the others denied
        Arrays.fill(partly, 1, partly.length, PackageManager.PERMISSION_DENIED);
        HFragment page = a.getCurrentFragment();
        // The partial answer goes straight to the page fragment, so the activity's own dispatch is
        // not involved here.
        page.onRequestPermissionsResult(0, asked.requestedPermissions, partly);
        shadowOf(Looper.getMainLooper()).idle();
        // A partial grant must keep the same permission page on top.
        assertSame(page, a.getCurrentFragment());
        // The host grants the permissions before the answer arrives, so any check the page makes
        // against the host then passes.
        shadowOf(app).grantPermissions(all);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The full answer goes through the activity with the request code it actually used.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        // The form is shown only once the init JSON has arrived, so the test waits for it before
        // checking any views.
        AppRun.until(() -> Share.getAppInitJson(a) != null);
        assertTrue(a.findViewById(R.id.etPhone).isShown());
        assertTrue(a.findViewById(R.id.etCode).isShown());
        assertEquals("获取验证码", ((TextView) a.findViewById(R.id.butCode)).getText().toString());
        assertEquals("3.6", ((TextView) a.findViewById(R.id.tvVersion)).getText().toString());
    }
}
