package app.com.xiaeneducation.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.play.game.GameWordChoiceFragment;

import org.junit.Test;

/** J30: a won game shows the win page with its sound, adds the game's score and goes on; a lost one plays the wrong sound and goes on. */
public class WinLoseTest extends AppTest {
    @Test
    public void winThenLose() {
        PlayRun.mediaPlayer(1000);
        PlayActivity play = PlayRun.play(PlayRun.lesson(6)).get(); // b32u6: two single choice games of 10 points
        GameWordChoiceFragment game = PlayRun.top(play, GameWordChoiceFragment.class);
        LinearLayout options = game.getView().findViewById(R.id.choiceLayout);
        assertEquals("sun", ((TextView) options.getChildAt(0)).getText().toString());
        options.getChildAt(0).performClick(); // "Which one is hot?"
        PlayRun.top(play, WinFragment.class);
        assertTrue(PlayRun.SOURCES.contains(PlayRun.raw(R.raw.win)));
        assertEquals(10, play.score);

        GameWordChoiceFragment next = PlayRun.top(play, GameWordChoiceFragment.class); // once the win sound ends
        assertNotSame(game, next);
        assertEquals(1, play.currentIndex);
        ((LinearLayout) next.getView().findViewById(R.id.choiceLayout)).getChildAt(0).performClick(); // "Which one is cold?"
        next.getView().findViewById(R.id.but_next).performClick();
        AppRun.until(() -> PlayRun.SOURCES.contains(PlayRun.raw(R.raw.game_wrong)));
        assertEquals(next, play.getCurrentFragment());
        assertEquals(10, play.score);
        PlayRun.top(play, PlayScoreFragment.class); // once the wrong sound ends
    }
}
