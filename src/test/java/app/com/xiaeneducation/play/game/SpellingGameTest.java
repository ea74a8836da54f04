/*
 * Robolectric tests that play the spelling questions of a lesson through the letter buttons and
 * the answer slots. Each test opens a lesson with Games.play, waits for a GameSpellingFragment,
 * taps letter buttons found by tag through type, and checks slot images, slot colours, sounds
 * played and the lesson's score. The first test fills and clears slots, scores a right answer and
 * shows a wrong one in red. The second changes the next question's answer to one with a space,
 * then checks replay after a pause and the deleting of letters around that space. drawn renders a
 * view onto a Robolectric canvas so that the drawables it drew can be read back as text.
 */
package app.com.xiaeneducation.play.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.play.PlayActivity;
import app.com.xiaeneducation.play.PlayScoreFragment;
import app.com.xiaeneducation.play.object.Spelling;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** J28: spelling a heard word with the letter buttons. */
public class SpellingGameTest extends AppTest {
    @Test
    public void lettersFillSlotsLastSlotDeletesWrongShowsAnswer() {
        PlayActivity play = Games.play("b33u5");
        GameSpellingFragment cat = Games.shown(play, GameSpellingFragment.class);
        Uri sound = Uri.parse("http://127.0.0.1:8765/files/audio/tone.wav");
        // Waits until some recorded player loaded with the question's sound URI has reached
        // PLAYBACK_COMPLETED.
        AppRun.until(() -> Games.PLAYERS.stream().anyMatch(p -> sound.equals(p.getSourceUri()) && p.getState() == State.PLAYBACK_COMPLETED));
        TableRow slots = cat.getView().findViewById(R.id.tableRowAaswer);
        // One slot per character of the answer, here three.
        assertEquals(3, slots.getChildCount());
        type(cat, "x");
        // The trailing space keeps "b_x" from also matching a longer drawable name that starts
        // with it.
        assertTrue(drawn(slots.getChildAt(0)).contains("drawable/b_x "));
        // Tapping a filled slot clears its image, so the next typed letter goes back into slot 0.
        slots.getChildAt(0).performClick();
        assertEquals(null, ((LineWordView) slots.getChildAt(0)).getImage());
        type(cat, "cat");
        assertTrue(drawn(slots.getChildAt(0)).contains("drawable/b_c "));
        // "cat" fills all three slots correctly, and the score goes from 0 to 10.
        AppRun.until(() -> play.score == 10);

        GameSpellingFragment dog = Games.shown(play, GameSpellingFragment.class, cat);
        type(dog, "dig");
        // "dig" is wrong, and pressing next plays the wrong sound once.
        dog.getView().findViewById(R.id.but_next).performClick();
        AppRun.until(() -> Games.played(R.raw.game_wrong) == 1);
        ViewGroup answer = dog.getView().findViewById(R.id.tableRowAaswer);
        // Each slot then shows the expected letter of "dog" as red text with its image cleared.
        for (int i = 0; i < 3; i++) {
            LineWordView slot = (LineWordView) answer.getChildAt(i);
            assertEquals("dog".substring(i, i + 1), slot.getText().toString());
            assertTrue(slot.getCurrentTextColor() == Color.RED && slot.getImage() == null);
        }
        Games.shown(play, PlayScoreFragment.class);
        // The wrong answer added nothing, so the score page still finds 10.
        assertEquals(10, play.score);
    }

    @Test
    public void replayAfterPauseAndDeletesAroundASpace() {
        PlayActivity play = Games.play("b33u5");
        GameSpellingFragment cat = Games.shown(play, GameSpellingFragment.class);
        ((Spelling) play.courseContentJson.getActivitieArr()[play.currentIndex + 1]).setAnswer("a dog");
        type(cat, "cat");
        GameSpellingFragment dog = Games.shown(play, GameSpellingFragment.class, cat);
        // The host pauses the lesson (the question's player is let go); continue, then replay the question.
        Games.controller.pause().resume();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Counts players before the tap, so the player made by the replay is at index made.
        long made = Games.PLAYERS.size();
        dog.getView().findViewById(R.id.image_audio).performClick();
        AppRun.until(() -> Games.PLAYERS.size() > made && Games.PLAYERS.get((int) made).getState() == State.STARTED);

        ViewGroup slots = dog.getView().findViewById(R.id.tableRowAaswer);
        // "a" lands in slot 0, and tapping slot 0 empties it again.
        type(dog, "a");
        slots.getChildAt(0).performClick();
        assertEquals(null, ((LineWordView) slots.getChildAt(0)).getImage());
        // "a" goes to slot 0, and "d" skips the space and goes to slot 2; tapping slot 2 then
        // clears "d".
        type(dog, "ad");
        slots.getChildAt(2).performClick();
        // "d" refills slot 2 and "o" fills slot 3, while the space slot 1 stays without an image.
        type(dog, "do");
        assertTrue(((LineWordView) slots.getChildAt(1)).getImage() == null && ((LineWordView) slots.getChildAt(3)).getImage() != null);
        // "g" fills slot 4 and completes "a dog", adding 10 to reach 20.
        type(dog, "g");
        AppRun.until(() -> play.score == 20);
    }

    /**
     * Each character is looked up as a view tag, so a letter without a button gives null and the
     * click throws.
     */
    private static void type(GameSpellingFragment game, String letters) {
        for (char c : letters.toCharArray())
            game.getView().findViewWithTag(String.valueOf(c)).performClick();
    }

    private static String drawn(View v) {
        // The bitmap takes the view's laid-out size, so the view must already have a non-zero
        // width and height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        // The shadow canvas records draw calls as text, and the tests look for drawable resource
        // names in it.
        return shadowOf(c).getDescription();
    }
}
