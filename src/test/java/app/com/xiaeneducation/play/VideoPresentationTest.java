/*
 * Checks video in two settings: a whole lesson of video-only presentations run by PlayActivity,
 * and the HVideoView widget on its own. The first test waits for the last prefetched file, then
 * follows one PlayVideoFullFragment from the first video's completion into the second
 * presentation, which plays the cached lesson.mp4. The second test sets ShadowMediaPlayer
 * durations per source and an IOException for one path. It makes every media player assert on
 * calls in an invalid state, then drives the widget through its controls, surface changes, source
 * changes, a seek and the end of playback.
 */
package app.com.xiaeneducation.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.SeekBar;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;

import com.quanozo.video.HVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

/** J22: video-only presentations play the cached file, move on at completion and reuse the page. */
public class VideoPresentationTest extends AppTest {
    @Test
    public void playsTheCachedVideosOnOnePageThenTheScore() {
        PlayRun.mediaPlayer(1000);
        PlayActivity play = PlayRun.play(PlayRun.lesson(4)).get(); // b32u4: two videos, then a slide without video
        AppRun.until(() -> new File(play.getCacheDir(), "blue.png").exists()); // the last prefetch
        PlayVideoFullFragment page = PlayRun.top(play, PlayVideoFullFragment.class);
        assertEquals("a1", page.presentation.getRid());
        // After 300 ms the first video has started and the index is still 0.
        PlayRun.run(300);
        assertEquals(ShadowMediaPlayer.State.STARTED, PlayRun.player(page).getState());
        assertEquals(0, play.currentIndex);
        AppRun.until(() -> play.currentIndex == 1); // at its completion
        assertSame(page, play.getCurrentFragment());
        assertEquals("a2", page.presentation.getRid());
        // The second presentation is expected to play the copy in the cache directory, not a
        // remote address.
        DataSource cached = DataSource.toDataSource(new File(play.getCacheDir(), "lesson.mp4").getPath());
        AppRun.until(() -> PlayRun.player(page).getState() == ShadowMediaPlayer.State.STARTED); // slid out and in
        assertEquals(cached, PlayRun.player(page).getDataSource());
        PlayRun.top(play, PlayScoreFragment.class);
    }

    /** The video page's view: controls before a video, the source set last, its duration, a drag back and the end. */
    @Test
    public void videoViewFollowsItsSource() {
        // b.mp4 reports 2000 ms and every other source 1000 ms, which is how the duration checks
        // tell b from a.
        DataSource b = DataSource.toDataSource("/sdcard/b.mp4");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ds.equals(b) ? 2000 : 1000, 0));
        // ASSERT makes each shadow player throw on any call made in the wrong state, so misordered
        // player calls inside HVideoView fail the test.
        ShadowMediaPlayer.setCreateListener((p, s) -> s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // Setting gone.mp4 as a data source throws this IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/gone.mp4"), new IOException("gone"));
        HVideoView v = new HVideoView(Robolectric.buildActivity(Activity.class).setup().get());
        // The four controls are pressed before any source is set, and none of them may fail.
        v.toStart();
        v.toEnd();
        v.toForward();
        v.toNext();
        v.setVideoPath("/sdcard/gone.mp4");
        AppRun.surface(v.getSurfaceView(), true);
        // With only the failing path set, creating the surface leaves no player behind.
        assertNull(ReflectionHelpers.getField(v, "player"));
        v.setVideoUrl(Uri.parse("file:///sdcard/a.mp4"));
        // A URI is set and then a path, and the path set last is the one expected to play.
        v.setVideoPath("/sdcard/b.mp4");
        // The surface is destroyed and created again before play, and b is still the source
        // afterwards.
        AppRun.surface(v.getSurfaceView(), false);
        AppRun.surface(v.getSurfaceView(), true);
        v.play();
        PlayRun.run(100);
        MediaPlayer player = ReflectionHelpers.getField(v, "player");
        assertEquals(b, shadowOf(player).getDataSource());
        assertEquals(2000, v.getVideoDuration());
        v.setVideoPath("/sdcard/a.mp4");
        v.play();
        PlayRun.run(500);
        assertEquals(1000, v.getVideoDuration());
        // After 500 ms of the 1000 ms video, the position is at least 400, which leaves slack for
        // timer steps.
        assertTrue(v.getPosition() >= 400);
        SeekBar bar = ReflectionHelpers.getField(v, "seekBar");
        bar.setProgress(100);
        // The seek only happens when tracking stops, so the listener's onStopTrackingTouch is
        // called after the progress is set.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        PlayRun.run(20);
        assertTrue(v.getPosition() < 400);
        // Running another 1000 ms passes the end of the 1000 ms video, so the play button is no
        // longer selected.
        PlayRun.run(1000);
        assertFalse(v.findViewById(hannah.com.hannahlib.R.id.but_play).isSelected()); // shows play at the end
        v.onPause();
        // After onPause, play starts again and the button shows as playing.
        v.play();
        PlayRun.run(100);
        assertTrue(v.findViewById(hannah.com.hannahlib.R.id.but_play).isSelected());
        // With the surface destroyed, play creates no player.
        AppRun.surface(v.getSurfaceView(), false);
        v.play();
        assertNull(ReflectionHelpers.getField(v, "player"));
    }
}
