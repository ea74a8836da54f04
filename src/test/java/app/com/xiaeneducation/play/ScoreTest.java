/*
 * Plays the unit at row 6 of book b32, which holds two single choice games of 10 points each. Each
 * round taps one choice and waits for the win page. The score screen must then show 20 in the
 * app's score typeface and upload 10 for each activity under the unit's id. Its next button
 * finishes play and opens the score line. A result delivered to the lesson page then makes it show
 * the new score.
 */
package app.com.xiaeneducation.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.play.game.GameWordChoiceFragment;
import app.com.xiaeneducation.subjectSetting.CurrentPlayFragment;
import app.com.xiaeneducation.subjectSetting.ScoreLineFragment;

import org.junit.Test;

import java.util.Map;

import stub.server.Api;

/** J31: after the last activity the score screen shows and uploads the score; next opens the score line; the lesson shows the new score. */
public class ScoreTest extends AppTest {
    @Test
    public void showsAndUploadsTheScore() {
        PlayRun.mediaPlayer(1000);
        CurrentPlayFragment lesson = PlayRun.lesson(6); // b32u6: two single choice games of 10 points
        PlayActivity play = PlayRun.play(lesson).get();
        for (int right = 0; right < 2; right++) {
            GameWordChoiceFragment game = PlayRun.top(play, GameWordChoiceFragment.class);
            ((LinearLayout) game.getView().findViewById(R.id.choiceLayout)).getChildAt(right).performClick();
            PlayRun.top(play, WinFragment.class);
        }
        PlayScoreFragment score = PlayRun.top(play, PlayScoreFragment.class);
        TextView total = score.getView().findViewById(R.id.tvScore);
        assertEquals("20", total.getText().toString());
        assertSame(Share.getScoreTypeface(play), total.getTypeface());
        View next = score.getView().findViewById(R.id.butNext);
        // The next button is awaited first, and the server's stored scores are checked only after
        // it shows.
        AppRun.until(() -> next.getVisibility() == View.VISIBLE);
        assertEquals(Map.of("a1", 10, "a2", 10), Api.USERS.get(AppRun.PHONE).scores.get("b32u6"));

        next.performClick();
        assertTrue(play.isFinishing());
        ScoreLineActivity line = AppRun.next(ScoreLineActivity.class);
        PlayRun.top(line, ScoreLineFragment.class);
        // Even a canceled result refreshes the lesson page; with 20 of 20 points scored it shows
        // 100.
        shadowOf(lesson.getActivity()).receiveResult(new Intent(lesson.getActivity(), PlayActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals("100", ((TextView) lesson.getView().findViewById(R.id.tvScore)).getText().toString());
    }
}
