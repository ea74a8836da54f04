package app.com.xiaeneducation.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.user.Host;
import stub.server.StubServer;

/** J3: asking for a code checks the phone, has the SMS gateway send the code the app made and counts down. */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeTest {
    @After
    public void tearDown() {
        AppRun.stop();
    }

    @Test
    public void sendsTheCodeAndCountsDown() throws Exception {
        AppRun.start(null);
        LoginActivity a = AppRun.show(Robolectric.buildActivity(LoginActivity.class));
        AppRun.until(() -> Share.getAppInitJson(a) != null);
        TextView butCode = a.findViewById(R.id.butCode);
        ((EditText) a.findViewById(R.id.etPhone)).setText("1380000000");
        butCode.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.lastSms("1380000000"));

        ((EditText) a.findViewById(R.id.etPhone)).setText(AppRun.PHONE);
        butCode.performClick();
        AppRun.until(() -> AppRun.lastSms(AppRun.PHONE) != null && butCode.getText().toString().matches("\\d+"));
        String code = ReflectionHelpers.getField(a.getCurrentFragment(), "verificationCode");
        assertTrue(code, code.matches("\\d{6}"));
        assertEquals("Your verification code is " + code, AppRun.lastSms(AppRun.PHONE));
        int left = Integer.parseInt(butCode.getText().toString());
        assertTrue("" + left, left > 50 && left <= 60);
        AppRun.until(() -> Integer.parseInt(butCode.getText().toString()) < left);
    }

    /** Offline, the init data is missing: asking for a code says so. A phone the gateway refuses: its status is shown, not the code. */
    @Test
    public void noInitDataAndARefusedSend() throws Exception {
        AppRun.start(null);
        StubServer.stop();
        LoginActivity off = AppRun.show(Robolectric.buildActivity(LoginActivity.class));
        AppRun.until(() -> "初始化失败！".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        ((EditText) off.findViewById(R.id.etPhone)).setText(AppRun.PHONE);
        off.findViewById(R.id.butCode).performClick();
        assertEquals("初始化失败！", ShadowToast.getTextOfLatestToast());

        StubServer.start(8765);
        LoginActivity a = AppRun.show(Robolectric.buildActivity(LoginActivity.class));
        AppRun.until(() -> Share.getAppInitJson(a) != null);
        ((EditText) a.findViewById(R.id.etPhone)).setText("138-0000000");
        a.findViewById(R.id.butCode).performClick();
        AppRun.until(() -> ShadowToast.shownToastCount() > 1);
        assertEquals("Faild", ShadowToast.getTextOfLatestToast());
        // the cover's load ends here, not in the next test (the image loader would join the later load to this one)
        AppRun.until(() -> ((ImageView) a.findViewById(R.id.imageViewBg)).getDrawable() != null);
    }
}
