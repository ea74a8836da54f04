/*
 * Plays unit b33u3, whose first game asks its question as a sound, and follows the media players
 * made for that sound by their source URI. After checking the prompt, the hidden question image
 * and an option's text, it waits for the first player to complete. It presses the audio button and
 * checks that the old player is released and a second one starts. Pausing the activity through
 * Games.controller then releases the second player.
 */
package app.com.xiaeneducation.play.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.play.PlayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** J26: a choice whose question is a sound: it plays, replays on its button and is released on pause. */
public class AudioChoiceGameTest extends AppTest {
    @Test
    public void questionSoundPlaysReplaysAndIsReleasedOnPause() {
        PlayActivity play = Games.play("b33u3");
        GameAudioChoiceQuestionFragment game = Games.shown(play, GameAudioChoiceQuestionFragment.class);
        View root = game.getView();
        assertEquals("Listen and choose", ((TextView) root.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.questImageView).getVisibility());
        LinearLayout options = root.findViewById(R.id.choiceLayout);
        assertEquals("goodbye", ((TextView) options.getChildAt(1)).getText().toString());
        // Players are told apart by this URI on the local test server, not by the order in which
        // they were made.
        Uri url = Uri.parse("http://127.0.0.1:8765/files/audio/tone.wav");
        ShadowMediaPlayer first = question(url, 1);
        AppRun.until(() -> first.getState() == State.PLAYBACK_COMPLETED);

        root.findViewById(R.id.image_audio).performClick();
        ShadowMediaPlayer again = question(url, 2);
        // END means the first player was released when the replay made a new one.
        assertEquals(State.END, first.getState());
        AppRun.until(() -> again.getState() == State.STARTED);
        Games.controller.pause();
        assertEquals(State.END, again.getState());
    }

    /** The n-th player made for the question's sound. */
    private static ShadowMediaPlayer question(Uri url, int n) {
        // The wait is for exactly n matching players, so a count that jumps past n never satisfies
        // it; skip(n - 1) then picks the newest of them.
        AppRun.until(() -> Games.PLAYERS.stream().filter(p -> url.equals(p.getSourceUri())).count() == n);
        return Games.PLAYERS.stream().filter(p -> url.equals(p.getSourceUri())).skip(n - 1).findFirst().get();
    }
}
