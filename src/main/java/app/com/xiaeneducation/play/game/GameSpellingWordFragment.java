/*
 * Runs a spelling round in which the player taps letter buttons in the same order as the answer.
 * loadData casts the game mode to a MultipleChoice and converts the button size and margin to
 * pixels. loadGame relies on choice from loadData and choiceLayout from loadGameView. It builds
 * one image button per option, adds each button to both the row and a ChoiceGroup, and gives the
 * choice a fresh answer array. The click listener then fills that array one slot at a time as
 * answerIndex advances.
 */
package app.com.xiaeneducation.play.game;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.play.object.MultipleChoice;

import com.quanozo.util.BitmapTools;
import com.quanozo.util.Tools;

import java.util.Timer;

public class GameSpellingWordFragment extends GameFragment {
    private MultipleChoice choice;
    protected Timer timer;
    private LinearLayout choiceLayout;
    private int ballW;
    private int ballLeft;
    private ImageView image_msg;
    protected String[] anwsers;
    /**
     * Next slot of anwsers to fill, which is also the number of letters accepted so far; it runs
     * from 0 up to anwsers.length.
     */
    protected int answerIndex = 0;
    private ChoiceGroup choiceGroup;

    @Override
    public void loadData(@Nullable Bundle savedInstanceState) {
        super.loadData(savedInstanceState);
        choice = (MultipleChoice) gameMode;
        // The 30 dp square size and 5 dp side margin are converted once here and reused by every
        // button that getButton builds.
        ballW = Tools.dip2px(getContext(), 30);
        ballLeft = Tools.dip2px(getContext(), 5);
    }

    @Override
    protected void loadGameView(View view) {
        choiceLayout = view.findViewById(R.id.choiceLayout);

    }

    @Override
    protected void loadGame() {
        // Group type MULTIPLE must match the value the click listener checks below, or every click
        // is ignored.
        choiceGroup = new ChoiceGroup(ChoiceGroup.MULTIPLE, getContext());
        for (int i = 0; i < choice.getOptions().length; i++) {
            ImageButton ball = getButton(choice.getOptions()[i]);
            choiceLayout.addView(ball);
            choiceGroup.addView(ball);
        }
        // The array starts with one null slot per answer letter, and the click listener later
        // writes accepted letters into this same array.
        anwsers = new String[choice.getAnswer().length];
        choice.setUserAnswer(anwsers);
        choiceGroup.setOnChoiceGroupClick(new ChoiceGroup.OnChoiceGroupClick() {
            @Override
            public void doOnChoiceGroupClick(boolean[] optionsChecked, int index, View lastChoicedView, View choicedView, int GroupType) {
                if (GroupType == ChoiceGroup.MULTIPLE) {
                    // letters must be picked in the order of the answer; once the word is spelled
                    // every tap counts as wrong
                    if (answerIndex < anwsers.length && checkAtIndex(index, answerIndex)) {
                        anwsers[answerIndex] = choice.getOptions()[index];
                        answerIndex++;
                    } else {
                        // Clears the tapped view's selected state, so a wrong or extra tap does
                        // not stay marked.
                        choicedView.setSelected(false);
                    }
                }
            }
        });
    }

    private ImageButton getButton(String name) {
        ImageButton imageButton = new ImageButton(getContext());
        // Images are looked up by name: an option "a" uses drawable "b_a" when normal and "bp_a"
        // when pressed, combined into one selector.
        Drawable normal = getContext().getDrawable(BitmapTools.getDrawableResourceId("b_" + name, getContext()));
        Drawable pressed = getContext().getDrawable(BitmapTools.getDrawableResourceId("bp_" + name, getContext()));
        Drawable selector = BitmapTools.getSelector(normal, pressed);
        imageButton.setBackground(selector);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ballW, ballW);
        lp.leftMargin = ballLeft;
        lp.rightMargin = ballLeft;
        imageButton.setLayoutParams(lp);
        imageButton.setLayoutParams(lp);
        return imageButton;
    }

    /**
     * Compares the option text with the answer letter at that position. For example, with answer
     * {"c","a","t"} and answerIndex 1, only an option equal to "a" passes, and any option with
     * that text matches.
     */
    protected boolean checkAtIndex(int optionIndex, int answerIndex) {
        String select = choice.getOptions()[optionIndex];
        String anwser = choice.getAnswer()[answerIndex];
        return anwser.equals(select);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_game_word_choice;
    }

    @Override
    protected void nextOnClick() {

    }


}
