/*
 * Tests screen recording during a lesson, with its own setup: AppRun starts before each test and
 * stops after it. lesson opens unit row 1 of course b11 and builds the play screen from the intent
 * that play started. record taps the record button, accepts the screen capture consent and binds
 * ScreenRecordService. It then delivers a projection token and starts the service. Each test
 * copies a long MP4 to the recording path as the recorder's output. The tests then check the
 * delayed stop, the share panel on the score screen, and WeChat sharing that uploads once and
 * reuses the returned page.
 */
package app.com.xiaeneducation.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.compat.Compatibility;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.view.View;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.VideoCutTest;
import app.com.xiaeneducation.service.ScreenRecordService;
import app.com.xiaeneducation.subjectSetting.CurrentPlayFragment;
import app.com.xiaeneducation.subjectSetting.Screen;
import app.com.xiaeneducation.subjectSetting.UnitListFragment;

import com.quanozo.video.clip.TrimVideoUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by record, so it stays null in any test that never records, hence the null check in
     * tearDown.
     */
    private ServiceController<ScreenRecordService> service;

    @Before
    public void setUp() throws Exception {
        AppRun.start(null);
    }

    @After
    public void tearDown() {
        // record sets a compatibility override, and clearing it here keeps the override out of
        // later tests.
        Compatibility.clearOverrides();
        if (service != null) service.destroy();
        AppRun.stop();
    }

    @Test
    public void recordsTheLessonIntoTheAlbum() throws Exception {
        ActivityController<PlayActivity> c = lesson();
        PlayActivity play = c.get();
        record(play);
        String path = ScreenRecordService.getVideoPath();
        // The recording must go under an album folder named 夏恩贝贝 and be an .mp4 file.
        assertTrue(path, path.contains("/夏恩贝贝/") && path.endsWith(".mp4"));
        // The recorder is read from the service's private field, so its state can be followed
        // after the activity stops.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(service.get(), "mMediaRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(path, recorder.getOutputPath());
        assertEquals(MediaRecorder.VideoSource.SURFACE, recorder.getVideoSource());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(720, recorder.getVideoWidth());
        assertTrue(play.findViewById(R.id.butRecord).isSelected());
        // The host's recorder writes the file.
        Files.copy(Paths.get("stubs/server/files/video/long.mp4"), Paths.get(path));

        // Leaving the lesson stops the recording 20 s later.
        long left = System.currentTimeMillis();
        // Pausing and stopping the activity schedules the stop of the recording; the loop below
        // polls for up to 25 s until the record button is no longer selected.
        c.pause().stop();
        View button = play.findViewById(R.id.butRecord);
        while (button.isSelected() && System.currentTimeMillis() - left < 25000) AppRun.until(() -> true);
        // At least 20 s must pass before the button clears, so the stop is delayed and not
        // immediate.
        assertTrue(System.currentTimeMillis() - left >= 20000);
        // A stopped recorder returns to its initial state.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder.getState());
        // The activity is brought back to the foreground before the score screen is opened.
        c.restart().resume();

        View panel = toScoreScreen(play).getView().findViewById(R.id.sharePanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The path outlives the stop, so the score screen can still share the file.
        assertEquals(path, ScreenRecordService.getVideoPath());
    }

    @Test
    public void sharesTheRecordingToWeChat() throws Exception {
        VideoCutTest.installWeChat();
        ActivityController<PlayActivity> c = lesson();
        PlayActivity play = c.get();
        record(play);
        c.pause().resume(); // a stop 20 s on is set
        Files.copy(Paths.get("stubs/server/files/video/long.mp4"), Paths.get(ScreenRecordService.getVideoPath()));
        // Going to the score screen ends the recording without waiting out the 20 s scheduled by
        // the pause.
        View score = toScoreScreen(play).getView();
        // The recording has stopped before the panel can be used; the service is let go (stopped and unbound).
        assertEquals(View.VISIBLE, score.findViewById(R.id.sharePanel).getVisibility());
        MediaRecorder recorder = ReflectionHelpers.getField(service.get(), "mMediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(recorder).getState());
        assertFalse(play.findViewById(R.id.butRecord).isSelected());
        assertEquals(ScreenRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(play));
        // A null timer shows that the scheduled delayed stop was cleared as well.
        assertNull(ReflectionHelpers.getField(service.get(), "timer"));

        score.findViewById(R.id.butShareScene1).performClick();
        SendMessageToWX.Req req = wxRequest();
        // In the WeChat SDK, scene 1 is the timeline and scene 0 is a chat, matching the two share
        // buttons.
        assertEquals(1, req.scene);
        assertEquals(1, StubServer.UPLOADS.size());
        // The upload carries the logged-in phone as its mobile field.
        assertEquals(AppRun.PHONE, StubServer.UPLOADS.get(0).get("mobile"));
        String page = (String) StubServer.UPLOADS.get(0).get("url");
        // The shared page is the URL from the upload reply.
        assertEquals(page, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The stored video is the recording's last 60 s: whole MP4 boxes and nothing after them.
        byte[] stored;
        try (InputStream in = new URL(page).openStream()) {
            stored = in.readAllBytes();
        }
        int at = 0;
        while (at + 8 <= stored.length && ByteBuffer.wrap(stored, at, 4).getInt() >= 8) at += ByteBuffer.wrap(stored, at, 4).getInt();
        assertEquals(stored.length, at);
        File file = File.createTempFile("stored", ".mp4");
        Files.write(file.toPath(), stored);
        // The stored clip must last 60000 ms, give or take 500 ms.
        assertEquals(60000, TrimVideoUtils.getVideoTime(file.getAbsolutePath()), 500);

        // The reply is kept: sharing to a chat sends the same page without a new upload.
        score.findViewById(R.id.butShareScene0).performClick();
        req = wxRequest();
        assertEquals(0, req.scene);
        assertEquals(page, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Still one upload, so the second share reused the first reply.
        assertEquals(1, StubServer.UPLOADS.size());
    }

    /** The request the WeChat SDK sent to WeChat's entry activity. */
    private SendMessageToWX.Req wxRequest() {
        // The SDK may start WeChat after the click returns, so the test waits for a started
        // activity.
        AppRun.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent toWx = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWx.getComponent().getPackageName());
        // The request is rebuilt from the intent extras, the same way the receiving side reads it.
        return new SendMessageToWX.Req(toWx.getExtras());
    }

    /** The lesson the current lesson's play button starts (course b11, unit 1). */
    private ActivityController<PlayActivity> lesson() {
        HSubjectActivity home = Screen.activatedCourses();
        Screen.tap(home, 0);
        Screen.top(home, UnitListFragment.class);
        // All five units must be listed before row 1 is tapped.
        AppRun.until(() -> Screen.list(home).getCount() == 5);
        Screen.tap(home, 1);
        Screen.top(home, CurrentPlayFragment.class).getView().findViewById(R.id.butPlay).performClick();
        // Every source is given 1000 ms before the play activity is built.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<PlayActivity> c = Robolectric.buildActivity(PlayActivity.class, shadowOf(app).getNextStartedActivity());
        AppRun.show(c);
        // A non-negative index means the play screen has started an activity.
        AppRun.until(() -> c.get().currentIndex >= 0);
        return c;
    }

    /** Taps record; the host asks for consent, answers with a projection token, then creates, binds and starts the service. */
    private void record(PlayActivity play) {
        play.findViewById(R.id.butRecord).performClick();
        // The consent intent is kept because receiveResult below matches the answer to this
        // request.
        Intent consent = shadowOf(play).getNextStartedActivityForResult().intent;
        assertEquals(((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent()
                .getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        // The host asks for a projection callback only from apps targeting API 34; this one targets 28.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(),
                Collections.singleton((Long) ReflectionHelpers.getStaticField(MediaProjection.class, "MEDIA_PROJECTION_REQUIRES_CALLBACK"))));
        service = Robolectric.buildService(ScreenRecordService.class).create();
        // Binding to this component then returns the service's own binder, so the activity gets
        // the real service on bind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecordService.class), service.get().onBind(null));
        Binder token = new Binder();
        // The token answers queryLocalInterface with a null proxy of IMediaProjection, so the app
        // can read it as a projection; the proxy's methods return defaults.
        token.attachInterface(ReflectionHelpers.createNullProxy(IMediaProjection.class), IMediaProjection.class.getName());
        Bundle granted = new Bundle();
        granted.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        shadowOf(play).receiveResult(consent, Activity.RESULT_OK, new Intent().putExtras(granted));
        // The service runs the start intent the activity sent, with flags 0 and start id 1.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        // A non-null video path marks that the recording has begun.
        AppRun.until(() -> ScreenRecordService.getVideoPath() != null);
    }

    /** The lesson played to its end (J21-J31 play the activities) shows the score screen. */
    private static PlayScoreFragment toScoreScreen(PlayActivity play) {
        // Jumps to the last index, for example 4 when there are five activities, and runs it, so
        // the next step after it is the score screen.
        play.currentIndex = play.courseContentJson.getActivitieArr().length - 1;
        play.runActivitie();
        AppRun.until(() -> play.getCurrentFragment() instanceof PlayScoreFragment && play.getCurrentFragment().getView() != null);
        return (PlayScoreFragment) play.getCurrentFragment();
    }
}
