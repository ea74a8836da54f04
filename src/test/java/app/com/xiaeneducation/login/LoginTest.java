package app.com.xiaeneducation.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.user.InputUserMsgActivity;
import app.com.xiaeneducation.user.Host;
import stub.server.Api;

/** J4: the code is checked, a new phone goes to the profile form, a known one to the books, and a start within 180 days logs in by itself. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void logsInWithTheTextedCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.start(null);
        LoginActivity a = AppRun.show(Robolectric.buildActivity(LoginActivity.class));
        AppRun.until(() -> Share.getAppInitJson(a) != null);
        ((EditText) a.findViewById(R.id.etPhone)).setText(AppRun.PHONE);
        a.findViewById(R.id.butCode).performClick();
        AppRun.until(() -> AppRun.lastSms(AppRun.PHONE) != null);
        String code = AppRun.lastSms(AppRun.PHONE).replaceAll("\\D", "");
        ((EditText) a.findViewById(R.id.etCode)).setText(code.charAt(0) == '9' ? "1" + code.substring(1) : "9" + code.substring(1));
        a.findViewById(R.id.but_login).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
        // No built-in phone and code pass without a texted code.
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.etPhone)).setText("12300000000");
        ((EditText) a.findViewById(R.id.etCode)).setText("555501");
        a.findViewById(R.id.but_login).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.etPhone)).setText(AppRun.PHONE);

        ((EditText) a.findViewById(R.id.etCode)).setText(code);
        a.findViewById(R.id.but_login).performClick();
        AppRun.next(InputUserMsgActivity.class);
        assertTrue(Api.USERS.containsKey(AppRun.PHONE));

        // A second start within 180 days logs the known phone in by itself.
        LoginActivity again = AppRun.show(Robolectric.buildActivity(LoginActivity.class));
        AppRun.next(HSubjectActivity.class);
        assertTrue(again.isFinishing());

        // 181 days later, in a new process, another phone logs in: every call then carries that phone.
        Share.getUserSetting(app).setLastLoginTime(System.currentTimeMillis() - 181L * 24 * 3600 * 1000);
        Share.getUserSetting(app).save(app);
        for (String f : new String[]{"appInitJson", "userInfo", "userSetting"}) ReflectionHelpers.setStaticField(Share.class, f, null);
        AppRun.login("13900000002");
        AppRun.next(InputUserMsgActivity.class);
        assertTrue(Api.USERS.containsKey("13900000002"));
        assertEquals("13900000002", Share.getUserInfo(app).getPhone());
    }
}
