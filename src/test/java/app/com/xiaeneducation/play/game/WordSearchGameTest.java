/*
 * Tests for the word-search game and Order The Word, both drawn on a GestureLockViewGroup of
 * letter cells. Games.trace drags across the given cells in order. found reads whether a word's
 * list row is selected, letters joins the texts of chosen cells, and red joins the texts of the
 * cells now coloured red, which mark traced words or the shown answer. The first test finds both
 * listed words, then leaves the next Order The Word untouched until it shows its answer. The
 * second jumps to a lesson's last activity and traces its words.
 */
package app.com.xiaeneducation.play.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.play.PlayActivity;
import app.com.xiaeneducation.play.PlayScoreFragment;

import com.quanozo.GestureLock.GestureLockViewGroup;

import org.junit.Test;

/** J29: word search and Order The Word, traced on the letter grid. */
public class WordSearchGameTest extends AppTest {
    @Test
    public void tracedWordsAreFoundThenTimeShowsTheAnswer() {
        PlayActivity play = Games.play("b33u6");
        GameWordSearchFragment search = Games.shown(play, GameWordSearchFragment.class);
        GestureLockViewGroup grid = search.getView().findViewById(R.id.gestureLockViewGroup);
        ListView words = search.getView().findViewById(R.id.listView);
        // Waits for the last cell to be laid out and both word rows to exist, so the traces hit
        // real cell positions.
        AppRun.until(() -> grid.getChildAt(8) != null && grid.getChildAt(8).getWidth() > 0 && words.getChildCount() == 2);
        assertEquals("COW", ((TextView) words.getChildAt(1).findViewById(R.id.textView)).getText().toString());
        // Read row by row, the nine cells form CAT / OXE / WYN, three to a row.
        assertEquals("CATOXEWYN", letters(grid, 0, 1, 2, 3, 4, 5, 6, 7, 8));

        // Traced right to left, the cells spell TAC, which is not in the list.
        Games.trace(grid, grid.getChildAt(2), grid.getChildAt(1), grid.getChildAt(0)); // TAC: no word
        Games.trace(grid, grid.getChildAt(0), grid.getChildAt(1), grid.getChildAt(2)); // CAT
        AppRun.until(() -> found(words, 0));
        assertEquals("CAT", red(grid));
        // Only one word sound has played after both traces, so the TAC trace played none.
        assertEquals(1, Games.played(R.raw.search_word));
        assertTrue(!found(words, 1) && play.getCurrentFragment() == search);

        // Cells 0, 3 and 6 run down the first column: C, O, W.
        Games.trace(grid, grid.getChildAt(0), grid.getChildAt(3), grid.getChildAt(6)); // COW: all found
        AppRun.until(() -> play.getCurrentFragment() != search);
        assertEquals(1, Games.played(R.raw.win));
        assertEquals(10, play.score);

        GameWordSearchFragment order = Games.shown(play, GameWordSearchFragment.class);
        GestureLockViewGroup line = order.getView().findViewById(R.id.gestureLockViewGroup);
        // Nothing is traced here; after the wrong sound the answer cells turn red.
        AppRun.until(() -> Games.played(R.raw.game_wrong) == 1);
        assertEquals("Ilikecats", red(line));
        Games.shown(play, PlayScoreFragment.class);
        // The unanswered Order The Word added nothing to the 10 from the search.
        assertEquals(10, play.score);
    }

    @Test
    public void sentenceTracedFromWordToNeighbouringWordWins() {
        PlayActivity play = Games.play("b11u1"); // its last activity, a11: I like / red cats, answer "Ilikeredcats"
        AppRun.until(() -> play.currentIndex == 0);
        play.currentIndex = play.courseContentJson.getActivitieArr().length - 2; // as the activity before it moves on
        play.runActivitie();
        GameWordSearchFragment order = Games.shown(play, GameWordSearchFragment.class);
        GestureLockViewGroup grid = order.getView().findViewById(R.id.gestureLockViewGroup);
        AppRun.until(() -> grid.getChildAt(3) != null && grid.getChildAt(3).getWidth() > 0);
        // The four cells hold the words I, like, red and cats.
        assertEquals("Ilikeredcats", letters(grid, 0, 1, 2, 3));

        Games.trace(grid, grid.getChildAt(0), grid.getChildAt(2), grid.getChildAt(1), grid.getChildAt(3)); // I red like cats
        // Out of order, the trace marks no cell red.
        assertEquals("", red(grid));
        Games.trace(grid, grid.getChildAt(0), grid.getChildAt(1), grid.getChildAt(2), grid.getChildAt(3));
        assertEquals("Ilikeredcats", red(grid));
        AppRun.until(() -> play.getCurrentFragment() != order);
        assertEquals(1, Games.played(R.raw.win));
        assertEquals(10, play.score);
    }

    /**
     * A found word is shown by the selected state of its row's text view.
     */
    private static boolean found(ListView words, int row) {
        return words.getChildAt(row).findViewById(R.id.textView).isSelected();
    }

    private static String letters(GestureLockViewGroup grid, int... cells) {
        StringBuilder sb = new StringBuilder();
        for (int i : cells) sb.append(((TextView) grid.getChildAt(i)).getText());
        return sb.toString();
    }

    /**
     * Collects, in child order, the text of each cell whose colour is exactly Color.RED.
     */
    private static String red(GestureLockViewGroup grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((TextView) grid.getChildAt(i)).getCurrentTextColor() == Color.RED) sb.append(((TextView) grid.getChildAt(i)).getText());
        return sb.toString();
    }
}
