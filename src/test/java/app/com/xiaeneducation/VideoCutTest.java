/*
 * Robolectric tests of the video cut screen and its player. The first test plays a 70 s clip,
 * drags the seek bar's range, shares the cut to WeChat two ways and checks the written file's
 * length, folder and first frame; the second drives the player through source changes, seeks, the
 * end of playback and surface loss. Both register media durations and errors with Robolectric's
 * player and retriever shadows beforehand, and tearDown empties FileProvider's static root cache
 * after each test.
 */
package app.com.xiaeneducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.quanozo.video.SVideoView;
import com.quanozo.video.clip.TrimVideoUtils;
import com.quanozo.video.clip.VideoSeekBar;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXVideoFileObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoCutTest {
    /** WeChat as the host has it installed: its package with the signature the SDK checks. */
    public static void installWeChat() throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // The signature is read from the SDK's own constant, so its check matches whatever value
        // that constant holds.
        wx.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    @After
    public void tearDown() {
        // FileProvider keeps the roots it found (this test's folders) in a static cache; a new process has none.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void cutsAndSharesToMomentsAndChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installWeChat();
        // A 70 s video another app hands over; the host's player and retriever know it.
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        video.getParentFile().mkdirs();
        // A real MP4 is copied so the cut can be trimmed and measured; the shadow calls below give
        // the player and retriever its length and one frame.
        Files.copy(Paths.get("stubs/server/files/video/long.mp4"), video.toPath());
        String path = video.getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(70000, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "70000");
        ShadowMediaMetadataRetriever.addFrame(path, 1000, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));

        VideoCutActivity a = Robolectric.buildActivity(VideoCutActivity.class,
                new Intent(app, VideoCutActivity.class).putExtra("videoPath", path)).setup().get();
        VideoSeekBar bar = a.findViewById(R.id.cutVideSeekBar);
        // The seek bar's end time turns positive once the screen has the video's duration; until
        // runs the main looper until then.
        AppRun.until(() -> bar.getEndTime() > 0);
        assertTrue(((SVideoView) a.findViewById(R.id.videoView)).isPlaying());
        // Dragging the range's right edge to the end keeps it at 9.6 s.
        float x = bar.getWidth() * 9600f / 70000;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth(), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth(), 10, 0));
        assertEquals(0, bar.getStartTime(), 0);
        assertEquals(9600, bar.getEndTime(), 0);
        // A touch in the middle of the range moves it whole, here to the end of the video.
        x = bar.getWidth() * 4800f / 70000;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth(), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth(), 10, 0));
        // The range keeps its 9600 ms length and stops at the video's end: start = 70000 - 9600 =
        // 60400.
        assertEquals(60400, bar.getStartTime(), 0);
        assertEquals(70000, bar.getEndTime(), 0);

        pick(a, "分享到朋友圈");
        AppRun.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The SDK's send goes out as an activity start to the WeChat package, and the request is
        // rebuilt from that intent's extras.
        Intent toWx = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWx.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWx.getExtras());
        assertEquals(1, req.scene);
        String cut = ((WXVideoFileObject) req.message.mediaObject).filePath;
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Movies").getAbsolutePath(), new File(cut).getParent());
        assertTrue(cut.endsWith("_sub.mp4"));
        // The length may run up to 1 s over 9.6 s because the cut begins at an earlier key frame,
        // here 60 s instead of 60.4 s.
        long d = TrimVideoUtils.getVideoTime(cut);
        assertTrue("cut " + d + " ms", d >= 9600 && d <= 10600);
        // The cut starts at the key frame before 60.4 s: the source's frame at 60 s.
        assertEquals(MovieCreator.build(path).getTracks().get(0).getSamples().get(60).asByteBuffer(),
                MovieCreator.build(cut).getTracks().get(0).getSamples().get(0).asByteBuffer());

        // The chat share goes out as an ACTION_SEND with a content URI rather than as an SDK
        // request.
        pick(a, "分享到聊天");
        AppRun.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getPackage());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.xiaen.provider", uri.getAuthority());
        File sent = File.createTempFile("sent", ".mp4");
        // Reading the URI back through the content resolver resolves it via FileProvider, whose
        // root cache tearDown clears.
        Files.copy(app.getContentResolver().openInputStream(uri), sent.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        d = TrimVideoUtils.getVideoTime(sent.getAbsolutePath());
        assertTrue("sent " + d + " ms", d >= 9600 && d <= 10600);
    }

    /** The cut screen's player: the source set last, its duration, seeks and stops, and a player only with a surface. */
    @Test
    public void playerFollowsItsSourceAndSurface() {
        // Every source reports 1000 ms except b.mp4 at 2000 ms, so the duration shows which source
        // the player took.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ds.equals(DataSource.toDataSource("/sdcard/b.mp4")) ? 2000 : 1000, 0));
        // ASSERT makes any call that the player's current state does not allow fail the test.
        ShadowMediaPlayer.setCreateListener((p, s) -> s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/gone.mp4"), new IOException("gone"));
        SVideoView v = new SVideoView(Robolectric.buildActivity(Activity.class).setup().get());
        // A source whose loading throws leaves no player even once the surface exists.
        v.setVideoPath("/sdcard/gone.mp4");
        AppRun.surface(v.getSurfaceView(), true);
        assertNull(ReflectionHelpers.getField(v, "player"));
        // Two sources are set in a row; only the last, b.mp4, must reach the player after the
        // surface is destroyed and made again.
        v.setVideoUrl(Uri.parse("file:///sdcard/a.mp4"));
        v.setVideoPath("/sdcard/b.mp4");
        AppRun.surface(v.getSurfaceView(), false);
        AppRun.surface(v.getSurfaceView(), true);
        v.play();
        idle(100);
        assertEquals(DataSource.toDataSource("/sdcard/b.mp4"), shadowOf((MediaPlayer) ReflectionHelpers.getField(v, "player")).getDataSource());
        assertEquals(2000, v.getVideoDuration());
        v.setVideoPath("/sdcard/a.mp4");
        v.play();
        // After 500 ms of a 1000 ms source the position is at least 400.
        idle(500);
        assertEquals(1000, v.getVideoDuration());
        assertTrue(v.getPosition() >= 400);
        // The seek back to 100 ms shows on the next idle, before the clock moves.
        v.seekTo(100);
        idle(0);
        assertTrue(v.getPosition() < 400);
        // 1000 ms more runs past the end of the 1000 ms source.
        idle(1000);
        assertFalse(v.isPlaying()); // at the end
        v.onPause();
        v.play();
        idle(100);
        assertTrue(v.isPlaying());
        // Without a surface, play creates no player.
        AppRun.surface(v.getSurfaceView(), false);
        v.play();
        assertNull(ReflectionHelpers.getField(v, "player"));
    }


    /**
     * Moves the main looper's clock on by ms and runs what falls due; idle(0) runs only what is
     * due now.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Opens the share sheet and clicks each child whose text matches; every child is cast to
     * Button, and if none matches nothing is started, so the caller's wait fails after 20 s.
     */
    private static void pick(VideoCutActivity a, String item) {
        a.findViewById(R.id.butShare).performClick();
        LinearLayout sheet = ShadowDialog.getLatestDialog().findViewById(hannah.com.hannahlib.R.id.contentLinearLayout);
        for (int i = 0; i < sheet.getChildCount(); i++)
            if (item.equals(((Button) sheet.getChildAt(i)).getText().toString())) sheet.getChildAt(i).performClick();
    }
}
