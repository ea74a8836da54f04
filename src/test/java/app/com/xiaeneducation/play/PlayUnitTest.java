/*
 * Plays the unit at row 2 of book b32 twice. First, the stub server's activation date for b32 is
 * set to yesterday, so the play screen stays on its download page with the progress bar and a
 * refusal toast. Then the activation is moved a year ahead. A new play screen fetches the lesson
 * video and slide into the cache and the teacher video into files/basedata, each matching its stub
 * server file in size. After that, activity a1 plays as a video page, and when it ends at 1000 ms,
 * index 1 shows the speaking game a2.
 */
package app.com.xiaeneducation.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.play.game.GameSpeakingFragment;
import app.com.xiaeneducation.subjectSetting.CurrentPlayFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;

import stub.server.Api;

/** J21: play a unit from the current lesson: download page, media prefetch, activities in order; refused when not activated. */
public class PlayUnitTest extends AppTest {
    @Test
    public void downloadsThenPlaysTheActivitiesInOrder() {
        PlayRun.mediaPlayer(1000);
        CurrentPlayFragment lesson = PlayRun.lesson(2); // b32u2: every activity type
        // An end date of yesterday makes the activation already expired when play is pressed.
        Api.USERS.get(AppRun.PHONE).actives.put("b32", LocalDate.now().minusDays(1));
        PlayActivity refused = PlayRun.play(lesson).get();
        AppRun.until(() -> "课程未激活或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(refused.getCurrentFragment() instanceof PlayDowlanFragment);
        assertEquals(View.VISIBLE, refused.findViewById(R.id.progressBar).getVisibility());

        Api.USERS.get(AppRun.PHONE).actives.put("b32", LocalDate.now().plusYears(1));
        PlayActivity play = PlayRun.play(lesson).get();
        File video = new File(play.getCacheDir(), "lesson.mp4"), slide = new File(play.getCacheDir(), "yellow.png");
        File teacher = new File(play.getFilesDir(), "basedata/teacher.mp4");
        // The slide is the last file fetched, so once its size matches, the other two files are
        // complete and are compared directly.
        AppRun.until(() -> slide.length() == new File("stubs/server/files/img/yellow.png").length()); // the last prefetch
        assertEquals(new File("stubs/server/files/video/lesson.mp4").length(), video.length());
        assertEquals(new File("stubs/server/files/video/teacher.mp4").length(), teacher.length());

        PlayVideoFullFragment first = PlayRun.top(play, PlayVideoFullFragment.class);
        assertEquals("a1", first.presentation.getRid());
        // Each source lasts 1000 ms, so the video ends and play moves on to the next index by
        // itself.
        AppRun.until(() -> play.currentIndex == 1); // at the end of the video
        GameSpeakingFragment second = PlayRun.top(play, GameSpeakingFragment.class);
        assertEquals("a2", second.presentation.getRid());
    }
}
