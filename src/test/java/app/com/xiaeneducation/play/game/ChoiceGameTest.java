/*
 * Plays unit b33u2's two choice games and then checks ChoiceGroup on its own. In the single word
 * choice, a wrong pick gets the wrong background, stays unselected and plays click_wrong, while
 * the right pick scores 10. In the multiple picture choice, one card stays selected beside a wrong
 * one, and a wrong card's background resets when another card is tapped. The second test shows
 * that a view added as preselected is unselected when another view in a single-choice group is
 * clicked, and is selected again on its own click.
 */
package app.com.xiaeneducation.play.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.play.PlayActivity;
import app.com.xiaeneducation.play.PlayScoreFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J25: word choice (single, text question and options), picture choice (multiple, image question and options), time-out. */
public class ChoiceGameTest extends AppTest {
    @Test
    public void wrongPicksAreUndoneRightPicksWinTimeLoses() {
        PlayActivity play = Games.play("b33u2");
        GameWordChoiceFragment words = Games.shown(play, GameWordChoiceFragment.class);
        assertEquals("Which one is a cat?", ((TextView) words.getView().findViewById(R.id.textView)).getText().toString());
        LinearLayout options = words.getView().findViewById(R.id.choiceLayout);
        assertEquals(3, options.getChildCount());
        View dog = options.getChildAt(1);
        assertEquals("dog", ((TextView) dog).getText().toString());
        dog.performClick();
        // A wrong word option gets share_game_wrong_bg and is left unselected, and exactly one
        // click_wrong player was made.
        assertEquals(R.drawable.share_game_wrong_bg, Games.background(dog));
        assertTrue(!dog.isSelected() && Games.played(R.raw.click_wrong) == 1);
        options.getChildAt(0).performClick();
        // The score is reached after the game ends, so the test waits for it.
        AppRun.until(() -> play.score == 10);

        // Both games are GameWordChoiceFragment, so the first one is passed in to make the wait
        // skip it.
        GameWordChoiceFragment pictures = Games.shown(play, GameWordChoiceFragment.class, words);
        View question = pictures.getView().findViewById(R.id.questImageView);
        // The picture game shows an image question and hides the text question.
        assertTrue(question.getVisibility() == View.VISIBLE && pictures.getView().findViewById(R.id.textView).getVisibility() != View.VISIBLE);
        LinearLayout cards = pictures.getView().findViewById(R.id.choiceLayout);
        assertTrue(cards.getChildAt(0) instanceof GameChoiceButton);
        cards.getChildAt(0).performClick();
        cards.getChildAt(1).performClick();
        assertEquals(R.drawable.share_game_choice_wrong_bg, Games.background(cards.getChildAt(1)));
        // In multiple choice the right card 0 stays selected, while wrong card 1 shows the
        // choice-wrong background and is not selected.
        assertTrue(cards.getChildAt(0).isSelected() && !cards.getChildAt(1).isSelected());
        cards.getChildAt(2).performClick();
        // Tapping card 2 puts card 1 back to share_game_choice_nor_bg.
        assertEquals(R.drawable.share_game_choice_nor_bg, Games.background(cards.getChildAt(1)));
        AppRun.until(() -> play.score == 20);

        Games.shown(play, PlayScoreFragment.class);
        // Over the whole unit, one game_wrong player was made while the score stayed at 20.
        assertEquals(1, Games.played(R.raw.game_wrong));
        assertEquals(20, play.score);
    }

    @Test
    public void preselectedViewTakesPartInItsGroup() {
        ChoiceGroup group = new ChoiceGroup(ChoiceGroup.SING, RuntimeEnvironment.getApplication());
        View a = new View(RuntimeEnvironment.getApplication()), b = new View(RuntimeEnvironment.getApplication());
        group.addView(a);
        // The true flag adds b already selected, but clicking a still takes the selection from it.
        group.addView(b, true);
        a.performClick();
        assertTrue(a.isSelected() && !b.isSelected());
        b.performClick();
        // getSelectIndex counts in order of adding, so b is index 1.
        assertTrue(b.isSelected() && !a.isSelected() && group.getSelectIndex() == 1);
    }
}
