/*
 * Plays unit b33u4, whose choice runs as GameScreenFragment. It waits for the countdown to show a
 * positive number below 30 and then to drop by one. Pressing next then reaches the score page with
 * one game_wrong player made and a score of 0.
 */
package app.com.xiaeneducation.play.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.play.PlayActivity;
import app.com.xiaeneducation.play.PlayScoreFragment;

import org.junit.Test;

/** J27: a choice of another question type runs as the plain screen game: question, countdown, next. */
public class ScreenGameTest extends AppTest {
    @Test
    public void countsDownAndNextGoesOn() {
        PlayActivity play = Games.play("b33u4");
        GameScreenFragment game = Games.shown(play, GameScreenFragment.class);
        TextView time = game.getView().findViewById(R.id.tvTime);
        AppRun.until(() -> Integer.parseInt(time.getText().toString()) > 0);
        int left = Integer.parseInt(time.getText().toString());
        assertTrue(left < 30);
        // Waiting for exactly one step lower shows that the timer ticks down by one rather than
        // just holding its first value.
        AppRun.until(() -> Integer.parseInt(time.getText().toString()) == left - 1);
        game.getView().findViewById(R.id.but_next).performClick();
        Games.shown(play, PlayScoreFragment.class);
        assertEquals(1, Games.played(R.raw.game_wrong));
        assertEquals(0, play.score);
    }
}
