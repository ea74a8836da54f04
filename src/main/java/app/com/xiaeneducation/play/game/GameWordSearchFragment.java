/*
 * Runs a word-search round: a letter grid in a gesture view, next to a list of the words to find.
 * synLoadView rounds the list's corners, flattens the grid for the gesture view and registers the
 * gesture listener. loadGame relies on the listView and wordSearch set there to fill the list with
 * one GameWordItem per answer word. Each finished swipe joins its letters and looks up the
 * matching word. A match marks that word found in the list and in the answers array given to the
 * model, lights the path, and calls checkGame once the model reports right.
 */
package app.com.xiaeneducation.play.game;

import android.graphics.Outline;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ListView;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.play.PlayActivity;
import app.com.xiaeneducation.play.object.WordSearch;

import com.quanozo.GestureLock.GestureLockViewGroup;
import com.quanozo.adapter.HGroupListAdapter;

import java.util.ArrayList;

public class GameWordSearchFragment extends GameFragment{

    private static final int what_show_answer = 100002;

    private WordSearch wordSearch;
    private boolean[] answers;

    private GestureLockViewGroup gestureLockViewGroup;
    private ListView listView;
    private HGroupListAdapter adapter;
    private ArrayList<HGroupListAdapter.GroupItem> words;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_game_word_search;
    }

    @Override
    protected void loadGameView(View view) {

    }

    @Override
    protected void nextOnClick() {

    }

    @Override
    protected void synLoadView(View view) {
        super.synLoadView(view);
        listView = view.findViewById(R.id.listView);
        listView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Corners use a quarter of Share.view_corner, and setClipToOutline clips the
                // list's content to that shape.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), Share.view_corner/4.0F);
            }
        });
        listView.setClipToOutline(true);
        gestureLockViewGroup = view.findViewById(R.id.gestureLockViewGroup);
        wordSearch = (WordSearch) gameMode;
        if (wordSearch == null) return;
        // One flag per answer word, in the same index order as getAnswer and as the list rows
        // built in loadGame.
        answers = new boolean[wordSearch.getAnswer().length];
        wordSearch.setUserAnswer(answers);
        int rows = wordSearch.getOptionvs().size();
        // Columns come from the first row, so every row must be that long; for example, 4 rows of
        // 5 give 20 cells, with row r, column c at index r*5+c.
        int colums = wordSearch.getOptionvs().get(0).length;
        // flatten the letter grid row by row
        String[] options_all = new String[rows * colums];
        int index = 0;
        for (String[] option : wordSearch.getOptionvs()) {
            for (String s : option) {
                options_all[index] = s;
                index++;
            }
        }
        gestureLockViewGroup.setValues(options_all,null,rows,colums);
        gestureLockViewGroup.setOptions(wordSearch.getOptionvs());
        gestureLockViewGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
            @Override
            public void onBlockSelected(int cId, String values) {


            }

            @Override
            public void onGestureEvent(boolean matched, String[] values) {

                int index = checkAnswer(values) ;
                Log.e("-----",index+">>>");
                if(index>-1){
                    PlayActivity.playWordSearchSound(getActivity());
                    ((GameWordItem)words.get(index)).setSelected(true);
                    answers[index] = true;
                    adapter.notifyDataSetChanged();
                    StringBuffer sb = new StringBuffer();
                    for (String str : values) {
                        sb.append(str);
                    }
                    // The path is lit by its joined letters, the same string form that doGameWrong
                    // uses for every answer.
                    gestureLockViewGroup.setLight(sb.toString());
                    gestureLockViewGroup.updateStates();
                    if(wordSearch.isRight()){
                        checkGame(false);
                    }
                }

            }

            @Override
            public void onUnmatchedExceedBoundary() {


            }
        });
    }

    @Override
    protected void loadGame() {

        words = new ArrayList<HGroupListAdapter.GroupItem>();
        for (String str : wordSearch.getAnswer()) {
            words.add(new GameWordItem(str, R.layout.item_game_word));
        }
        adapter = new HGroupListAdapter(getContext(), words);
        listView.setAdapter(adapter);

    }

    /**
     * Joins the swiped letters in swipe order and returns the index of the first equal answer, or
     * -1 for null, empty or unmatched input. For example, {"C","A","T"} matches "CAT", but a
     * reverse swipe gives "TAC".
     */
    private int checkAnswer(String[] words) {
        if (words == null || words.length < 1)
            return -1;
        StringBuffer sb = new StringBuffer();
        for (String str : words) {
            sb.append(str);
        }
        String answer = sb.toString();
        String[] str_answers = wordSearch.getAnswer();
        int win = -1;
        for (int i = 0; i < str_answers.length; i++) {
            if (str_answers[i].equals(answer)) {
                win = i;
                return win;
            }
        }
        return win;
    }

    @Override
    protected boolean doGameWrong(boolean dismiss) {


        // Lights every answer word to reveal the solution before the base class handles the wrong
        // result.
        for (String s : wordSearch.getAnswer()) {
            gestureLockViewGroup.setLight(s);
        }
        gestureLockViewGroup.updateStates();
        return super.doGameWrong(dismiss);
    }
}
