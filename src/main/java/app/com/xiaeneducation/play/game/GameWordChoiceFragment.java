/*
 * Runs a choice round that has either one correct option or a set of correct options, shown as
 * text buttons or picture cards. loadData keeps the mode as a ChoiceGame and also as singleChoice
 * or multipleChoice, depending on its runtime kind. It also picks the normal and wrong backgrounds
 * from the option type. loadGame builds one view per option into both choiceLayout and a
 * ChoiceGroup. The group's click listener writes each pick into the model, sets answered, swaps
 * backgrounds and plays the right or wrong sound.
 */
package app.com.xiaeneducation.play.game;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.play.PlayActivity;
import app.com.xiaeneducation.play.object.ChoiceGame;
import app.com.xiaeneducation.play.object.GameMode;
import app.com.xiaeneducation.play.object.MultipleChoice;
import app.com.xiaeneducation.play.object.SingleChoice;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.quanozo.util.ClassUtil;
import com.quanozo.util.Tools;

import java.io.File;

public class GameWordChoiceFragment extends GameFragment {
    protected ChoiceGroup choiceGroup;
    protected SingleChoice singleChoice;
    protected ChoiceGame choiceGame;
    protected MultipleChoice multipleChoice;
    protected LinearLayout choiceLayout;
    protected int lastSelectedIndex = -1;
    protected int type;
    private int wrong_bg;
    private int normal_bg;
    private boolean isImageOption;

    @Override
    public void loadData(@Nullable Bundle savedInstanceState) {
        super.loadData(savedInstanceState);
        // With no mode, every field below keeps its default value.
        if (gameMode == null) return;
        choiceGame = (ChoiceGame) gameMode;
        if (ClassUtil.isKind(gameMode, SingleChoice.class)) {
            this.singleChoice = (SingleChoice) gameMode;
        } else if (ClassUtil.isKind(gameMode, MultipleChoice.class)) {
            this.multipleChoice = (MultipleChoice) gameMode;
        }
        // Only the exact option type "Image" selects the card backgrounds; any other value,
        // including null, selects the text-button pair.
        isImageOption = "Image".equals(choiceGame.getOptionType());
        wrong_bg = (isImageOption) ? R.drawable.share_game_choice_wrong_bg : R.drawable.share_game_wrong_bg;
        normal_bg = (isImageOption) ? R.drawable.share_game_choice_nor_bg : R.drawable.game_choice_but_bg;
    }

    @Override
    protected void loadGameView(View view) {
        choiceLayout = view.findViewById(R.id.choiceLayout);
    }

    @Override
    protected void loadGame() {
        // Any mode that is not a SingleChoice is run as MULTIPLE, which uses multipleChoice in the
        // listener.
        type = singleChoice != null ? ChoiceGroup.SING : ChoiceGroup.MULTIPLE;
        choiceGroup = new ChoiceGroup(type, getContext());
        String[] options = choiceGame.getOptions();
        if (options == null || options.length < 1)
            return;
        // Only the first option is checked, and every option is then built as the same kind of
        // view.
        if (options[0].contains("http")) {
            //卡片选项
            for (int i = 0; i < options.length; i++) {
                GameChoiceButton imageView = getImageCheckView(options[i]);
                choiceGroup.addView(imageView);
            }
        } else {
            //文字选项
            for (int i = 0; i < options.length; i++) {
                GameWordButton item = getGameWordButton(options[i]);
                choiceGroup.addView(item);
            }
        }

        choiceGroup.setOnChoiceGroupClick(new ChoiceGroup.OnChoiceGroupClick() {
            @Override
            public void doOnChoiceGroupClick(boolean[] optionsChecked, int index, View lastChoicedView, View choicedView, int GroupType) {
                // Reset on every click, so a later wrong or undone pick clears an earlier correct
                // state; only a right result sets it again.
                answered = false;
                // The previous pick's background is restored, so at most the current pick shows
                // wrong_bg.
                if (lastChoicedView != null) {
                    lastChoicedView.setBackgroundResource(normal_bg);
                }
                if (GroupType == ChoiceGroup.SING) {
                    // A negative index carries no option, so nothing is recorded and
                    // lastSelectedIndex is left unchanged.
                    if (index < 0) {
                        return;
                    }
                    singleChoice.setUserAnswer(singleChoice.getOptions()[index]);
                    if (singleChoice.isRight()) {
                        PlayActivity.playClickSound(getActivity());
                        choicedView.setBackgroundResource(normal_bg);
                        answered = true;
                    } else {
                        // A wrong single pick is unselected and painted with wrong_bg, and
                        // answered stays false.
                        choicedView.setSelected(false);
                        choicedView.setBackgroundResource(wrong_bg);
                        PlayActivity.playClickWrongSound(getActivity());
                    }

                } else if (GroupType == ChoiceGroup.MULTIPLE) {
                    // The same index as the last click, with the view now unselected, is treated
                    // as undoing that pick: its flag is cleared and the state is written back to
                    // the model.
                    if (lastSelectedIndex == index && !choicedView.isSelected()) {
                        //重复取消的选项
                        choicedView.setSelected(false);
                        optionsChecked[index] = false;
                        multipleChoice.setOptionsState(optionsChecked);
                    } else {
                        // A pick is kept only if its text appears in the answer, and answered
                        // turns true once the model reports the whole set right.
                        if (multipleChoice.containsValue(multipleChoice.getOptions()[index])) {
                            multipleChoice.setOptionsState(optionsChecked);
                            if (multipleChoice.isRight()) {
                                answered = true;
                            }
                            PlayActivity.playClickSound(getActivity());
                            choicedView.setBackgroundResource(normal_bg);
                        } else {
                            // For a pick not in the answer, the selection and its flag are cleared
                            // before the state is stored, so optionsChecked never keeps a wrong
                            // pick.
                            choicedView.setSelected(false);
                            optionsChecked[index] = false;
                            multipleChoice.setOptionsState(optionsChecked);
                            choicedView.setBackgroundResource(wrong_bg);
                            PlayActivity.playClickWrongSound(getActivity());
                        }
                    }
                }
                // Recorded after every click that gets this far, wrong picks included, and used by
                // the undo check above on the next click.
                lastSelectedIndex = index;
            }
        });

    }

    private GameWordButton getGameWordButton(String option) {
        GameWordButton item = new GameWordButton(getContext());
        item.setText(option);
        item.setTextSize(16);
        item.setAllCaps(false);
        // Divides the screen width among the options plus one spare share, for example 1080 px
        // with 3 options gives 270 px per button.
        float w = Tools.getScreenWidth(getContext()) / (choiceGame.getOptions().length + 1);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) w, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Tools.dip2px(getContext(), 5);
        lp.rightMargin = Tools.dip2px(getContext(), 5);
        item.setLayoutParams(lp);
        item.setBackgroundResource(R.drawable.game_choice_but_bg);
        // Adds the button to the row itself, so the caller only registers it with the group.
        choiceLayout.addView(item);
        return item;
    }

    private GameChoiceButton getImageCheckView(String option) {
        GameChoiceButton imageView = new GameChoiceButton(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        // Cards are a fixed 80 dp tall and wrap their width, and adjustViewBounds lets the width
        // follow the image's aspect ratio.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Tools.dip2px(getContext(), 80));
        lp.leftMargin = Tools.dip2px(getContext(), 5);
        lp.rightMargin = Tools.dip2px(getContext(), 5);
        int padding = Tools.dip2px(getContext(), 5);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setLayoutParams(lp);
        imageView.setBackgroundResource(normal_bg);
        choiceLayout.addView(imageView);
        // The option string is used both as the cache key and as the remote URI, and the cached
        // file is used when it exists.
        File f = GameMode.getCashPath(getContext(), option);
        Glide.with(getContext()).load(f.exists() ? Uri.fromFile(f) : Uri.parse(option)).override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).into(imageView);
        return imageView;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_game_word_choice;
    }

    @Override
    protected void nextOnClick() {

    }


}
