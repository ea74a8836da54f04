/*
 * Tests of the buy-code button on the code page of the book "My Family". The class does not extend
 * AppTest, so it starts the app itself in codePage and stops it in tearDown. Without the
 * stub.payUrl system property, the button opens a form that posts the buyer and the book, and the
 * test checks the one purchase the server records. With the property set, the button opens that
 * URL in a browser instead.
 */
package app.com.xiaeneducation.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.activatSubject1.ActivationTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stub.server.Api;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BuyCodeTest {
    @After
    public void tearDown() {
        System.clearProperty("stub.payUrl");
        AppRun.stop();
    }

    /** J12: without a pay URL the purchase form posts the buyer and the book; the stand-in records it and issues no code. */
    @Test
    public void buysThroughTheForm() throws Exception {
        HSubjectActivity home = codePage();
        home.findViewById(R.id.butBuyCode).performClick();
        AppRun.until(() -> home.getCurrentFragment() instanceof BuyCodeFragment && home.findViewById(R.id.etAddress) != null);
        ((EditText) home.findViewById(R.id.etName)).setText("王芳");
        ((EditText) home.findViewById(R.id.etPhone)).setText("13900000002");
        ((EditText) home.findViewById(R.id.etAddress)).setText("北京市海淀区1号");
        home.findViewById(R.id.butSure).performClick();
        // Waits until the reply dialog is an AlertDialog that is showing.
        AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("购买信息上传成功！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(1, StubServer.PURCHASES.size());
        Map<String, Object> p = StubServer.PURCHASES.get(0);
        // The recorded fields, joined by spaces: buyer, phone, address, book id b12 and the
        // logged-in user.
        assertEquals("王芳 13900000002 北京市海淀区1号 b12 " + AppRun.PHONE,
                p.get("purchaser") + " " + p.get("phone") + " " + p.get("address") + " " + p.get("id") + " " + p.get("user"));
        // Recording the purchase issues no code and activates nothing.
        assertTrue(StubServer.CODES.isEmpty() && Api.USERS.get(AppRun.PHONE).actives.isEmpty());
    }

    /** J12: with PayInfo enabled and a URL, the button opens the URL in a browser. */
    @Test
    public void opensThePayUrl() throws Exception {
        // Set before codePage starts the app.
        System.setProperty("stub.payUrl", "http://127.0.0.1:8765/pay?book");
        HSubjectActivity home = codePage();
        home.findViewById(R.id.butBuyCode).performClick();
        // No form opens; the button starts an ACTION_VIEW intent for the URL.
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8765/pay?book", view.getDataString());
    }

    /** A new user opens the book "My Family" and goes on from its detail to the code page. */
    private static HSubjectActivity codePage() throws Exception {
        // The app is started here with null, since the class does not extend AppTest.
        AppRun.start(null);
        HSubjectActivity home = AppRun.home(AppRun.PHONE);
        ActivationTest.codePage(home, "My Family");
        return home;
    }
}
