package app.com.xiaeneducation.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** J22: video-only presentations play the cached file, move on at completion and reuse the page. */
public class VideoPresentationTest extends AppTest {
    @Test
    public void playsTheCachedVideosOnOnePageThenTheScore() {
        PlayRun.mediaPlayer(1000);
        PlayActivity play = PlayRun.play(PlayRun.lesson(4)).get(); // b32u4: two videos, then a slide without video
        AppRun.until(() -> new File(play.getCacheDir(), "blue.png").exists()); // the last prefetch
        PlayVideoFullFragment page = PlayRun.top(play, PlayVideoFullFragment.class);
        assertEquals("a1", page.presentation.getRid());
        PlayRun.run(300);
        assertEquals(ShadowMediaPlayer.State.STARTED, PlayRun.player(page).getState());
        assertEquals(0, play.currentIndex);
        AppRun.until(() -> play.currentIndex == 1); // at its completion
        assertSame(page, play.getCurrentFragment());
        assertEquals("a2", page.presentation.getRid());
        DataSource cached = DataSource.toDataSource(new File(play.getCacheDir(), "lesson.mp4").getPath());
        AppRun.until(() -> PlayRun.player(page).getState() == ShadowMediaPlayer.State.STARTED); // slid out and in
        assertEquals(cached, PlayRun.player(page).getDataSource());
        PlayRun.top(play, PlayScoreFragment.class);
    }
}
