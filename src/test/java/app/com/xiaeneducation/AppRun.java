package app.com.xiaeneducation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import app.com.xiaeneducation.activatSubject1.Object.ActivateQuest;
import app.com.xiaeneducation.login.LoginActivity;
import app.com.xiaeneducation.login.object.UserInfo;

import com.quanozo.util.HJsonHelper;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.StubServer;

/** Runs the app in the tests as a person does: a fresh process state, the backend stand-in, the host's permissions. */
public final class AppRun {
    public static final String PHONE = "13800000001";
    private static ActivityController<?> shown;

    /** A new process (Share's caches empty) against a new backend stand-in serving the given init Version (null: the seed's). */
    public static void start(String version) throws Exception {
        for (String f : new String[]{"appInitJson", "userInfo", "userSetting"}) ReflectionHelpers.setStaticField(Share.class, f, null);
        ReflectionHelpers.setStaticField(UserInfo.class, "appContext", null);
        shown = null;
        StubServer.start(8765, version);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.INTERNET);
    }

    /** The host leaves the app: every resumed activity is paused (the login page stops its countdown thread, which
     *  would otherwise post into the next test); then the stand-in stops. */
    public static void stop() {
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        StubServer.stop();
    }

    /** The host's surface of a video view is made (or destroyed), as the window would. */
    public static void surface(SurfaceView view, boolean created) {
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : h.getCallbacks())
            if (created) cb.surfaceCreated(h); else cb.surfaceDestroyed(h);
    }

    /** Runs the main looper, its clock moving on 20 ms a round, until the condition holds, letting the app's worker
     *  threads answer (20 s at most). */
    public static void until(BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.nanoTime() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity the app started, created and shown; the one shown before is paused, as the system does.
     *  Fails if it is not of that class. */
    public static <T extends Activity> T next(Class<T> type) {
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return show(Robolectric.buildActivity(type, intent));
    }

    /** Shows an activity (created, started, resumed) and pauses the one shown before it. */
    public static <T extends Activity> T show(ActivityController<T> controller) {
        if (shown != null) shown.pause();
        shown = controller;
        return controller.setup().get();
    }

    /** The last text the SMS stand-in holds for the phone. */
    public static String lastSms(String phone) {
        List<String> texts = StubServer.SMS.get(phone);
        return texts == null ? null : texts.get(texts.size() - 1);
    }

    /** Starts the app and logs in with the code the SMS stand-in received; returns the login screen. */
    public static LoginActivity login(String phone) {
        LoginActivity login = show(Robolectric.buildActivity(LoginActivity.class));
        until(() -> Share.getAppInitJson(login) != null);
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        login.findViewById(R.id.butCode).performClick();
        until(() -> lastSms(phone) != null);
        Matcher m = Pattern.compile("\\d{6}").matcher(lastSms(phone));
        assertTrue(m.find());
        ((EditText) login.findViewById(R.id.etCode)).setText(m.group());
        login.findViewById(R.id.but_login).performClick();
        return login;
    }

    /** Activates a course for the logged-in user with a code the test adds to the stand-in, posting what the confirm
     *  page posts (ActivatFragment4); the stand-in then builds the timesheet from the schedule and first unit. */
    public static void activate(String courseId, String scheduleId, String unitId) {
        StubServer.CODES.add("TEST-" + courseId);
        ActivateQuest q = new ActivateQuest();
        q.setCode("TEST-" + courseId);
        q.setId(courseId);
        q.setScheduleId(scheduleId);
        q.setUnitId(unitId);
        Conn conn = new Conn();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Auth", Share.getUserInfo(RuntimeEnvironment.getApplication()).getAESPhone());
        conn.setHeaders(headers);
        String[] reply = new String[1];
        conn.post(Share.getServiceUrl("course/active", RuntimeEnvironment.getApplication()), HJsonHelper.toJSON(q), false, null,
                new ConnDataProcessor() {
                    public void doConnDataProcessor(InputStream in) {
                        reply[0] = com.quanozo.util.FileReader.readInStream(in);
                    }

                    public boolean doConnErrProcessor(Exception e) {
                        return false;
                    }
                });
        assertTrue(reply[0], reply[0] != null && reply[0].contains("success"));
    }

    /** A new user logs in, skips the profile form and lands on the books screen. */
    public static HSubjectActivity home(String phone) {
        login(phone);
        Activity form = next(app.com.xiaeneducation.user.InputUserMsgActivity.class);
        until(() -> form.findViewById(R.id.butNext) != null);
        form.findViewById(R.id.butNext).performClick();
        return next(HSubjectActivity.class);
    }
}
