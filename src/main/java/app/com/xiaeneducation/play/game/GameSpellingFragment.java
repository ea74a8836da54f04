package app.com.xiaeneducation.play.game;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableRow;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.play.PlayActivity;
import app.com.xiaeneducation.play.object.Spelling;

import com.quanozo.util.BitmapTools;
import com.quanozo.util.Tools;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Spelling game fragment class.
 */
public class GameSpellingFragment extends GameFragment implements View.OnClickListener {

    /**
     * Spelling game: the player taps letters from two rows of buttons to fill one slot for each
     * character of the answer.
     */
    private Spelling spelling;
    private MediaPlayer mediaPlayer;
    private boolean prepared;

    private TableRow tableRow1;
    private TableRow tableRow2;
    private TableRow tableRowAaswer;

    private int ballLeft;
    private int ballW;
    private ArrayList<LineWordView> lineWordViews;
    private ArrayList<String> userAnswers;

    @Override
    protected void loadView(View view) {
        super.loadView(view);
        if (gameMode == null) return;
        tableRow1 = view.findViewById(R.id.tableRow1);
        tableRow2 = view.findViewById(R.id.tableRow2);
        String[] wordLetters1 = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m"};
        String[] wordLetters2 = {"n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
        // Row 1 holds a–m and row 2 holds n–z, 13 buttons each, matching the 13 used for the width
        // in loadGameView.
        for (int i = 0; i < 13; i++) {
            {
                ImageButton imageButton = getButton(wordLetters1[i]);
                tableRow1.addView(imageButton);
            }
            {
                ImageButton imageButton = getButton(wordLetters2[i]);
                tableRow2.addView(imageButton);
            }
        }
    }

    /**
     * Load game view components
     *
     * @param view
     */
    @Override
    protected void loadGameView(View view) {
        ballLeft = Tools.dip2px(getContext(), 5);
        // Each row holds 13 squares with a ballLeft margin on both sides, giving 26 margins. With
        // a width of 1080 px at density 3: (1080 - 150 - 26*15) / 13 = 41 px.
        ballW = (Tools.getScreenWidth(getContext()) - Tools.dip2px(getContext(), 50) - ballLeft * 26) / 13;
        spelling = (Spelling) gameMode;
        // Load audio button.
        View audioButton = view.findViewById(R.id.image_audio);
        // Replays the question audio. The player exists only after loadGame and until the next
        // pause or destroy; after a pause a tap makes it again, and it plays once prepared.
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) loadGame();
                else if (prepared) mediaPlayer.start();
            }
        });
        tableRowAaswer = view.findViewById(R.id.tableRowAaswer);
        userAnswers = new ArrayList<>();
        // The list is handed to spelling before any letter is added.
        spelling.setUserAnswer(userAnswers);
        lineWordViews = new ArrayList<>();
        {
            // One slot is made for every answer character, spaces included. Space slots are
            // invisible but keep their place, so slot index equals character index.
            for (int i = 0, len = spelling.getAnswer().length(); i < len; i++) {
                LineWordView lineTextView = getLineTextView(null);
                lineTextView.setTag(R.id.tag_index, i);
                lineWordViews.add(lineTextView);
                tableRowAaswer.addView(lineTextView);
                if (spelling.getAnswer().charAt(i) == ' ') {
                    lineTextView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Loading game
     */
    @Override
    protected void loadGame() {
        spelling = (Spelling) gameMode;
        mediaPlayer = new MediaPlayer();
        prepared = false;
        try {
            // The question is the audio URI. Preparing is asynchronous and playback starts
            // automatically once it is ready.
            mediaPlayer.setDataSource(getContext(), Uri.parse(gameMode.getQuestion()));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    mp.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get a new generic button,for choose word letter
     *
     * @param word current button word,eg:a
     * @return current button view
     */
    private ImageButton getButton(String word) {
        ImageButton imageButton = new ImageButton(getContext());
        // Normal and pressed images come from the drawables "b_" + letter and "bp_" + letter.
        imageButton.setBackground(
                BitmapTools.getSelector(getContext().getDrawable(BitmapTools.getDrawableResourceId("b_" + word, getContext())), getContext().getDrawable(BitmapTools.getDrawableResourceId("bp_" + word, getContext()))
                )
        );
        imageButton.setLayoutParams(getLayoutParams(0));
        imageButton.setOnClickListener(this);
        imageButton.setTag(word);
        return imageButton;
    }

    /**
     * Get a new generic line word view
     *
     * @param word current view word,eg:a
     * @return current line word view
     */
    private LineWordView getLineTextView(String word) {
        LineWordView lineWordView = new LineWordView(getContext());
        lineWordView.setLayoutParams(getLayoutParams(Tools.dip2px(getContext(), 6)));
        if (word != null) {
            lineWordView.setWord(word, getContext());
        }
        lineWordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteWord(v);
            }
        });
        return lineWordView;
    }

    /**
     * Get a new generic layout params
     *
     * @param padding size added to width and height, in pixels
     * @return layout params
     */
    private TableRow.LayoutParams getLayoutParams(int padding) {
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.leftMargin = ballLeft;
        params.rightMargin = ballLeft;
        params.topMargin = ballLeft;
        params.bottomMargin = ballLeft;
        params.width = ballW + padding;
        params.height = ballW + padding;
        return params;
    }

    /**
     * Common event of clicking a letter button
     *
     * @param v current button view
     */
    @Override
    public void onClick(View v) {
        PlayActivity.playClickSound(getActivity());
        String tag = (String) v.getTag();
        // Letters beyond the answer length are ignored. The new letter's image goes into the slot
        // for its position.
        if (userAnswers.size() < spelling.getAnswer().length()) {
            userAnswers.add(tag);
            lineWordViews.get(userAnswers.size() - 1).setImage(getContext().getDrawable(BitmapTools.getDrawableResourceId("b_" + tag, getContext())));
        }
        // auto to skip break
        int i = userAnswers.size();
        // If the next position is a space, a " " placeholder is added so the next tap lands after
        // it.
        if (i < spelling.getAnswer().length()) {
            if (spelling.getAnswer().charAt(i) == ' ') {
                userAnswers.add(" ");
            }
        }
        if (i >= userAnswers.size() - 1) {
            if (spelling.isRight()) {
                answered = true;
            }
        }
    }

    /**
     * Remove a saved word
     * @param view view of the image to be removed
     */
    private void deleteWord(View view) {
        // Only the last filled slot can be cleared. A space placeholder just after it is removed
        // first, so the letter before a space can be cleared; one just before it stays, so the
        // next letter still lands after the space.
        int index = (int) view.getTag(R.id.tag_index);
        if (index == userAnswers.size() - 2) {
            if (spelling.getAnswer().charAt(index + 1) == ' ') {
                userAnswers.remove(index + 1);
            }
        }
        if (index == userAnswers.size() - 1) {
            userAnswers.remove(index);
            lineWordViews.get(index).setImage(null);
        }
    }

    /**
     * Answer wrong,Show current word on the view
     */
    @Override
    protected boolean doGameWrong(boolean is) {
        int index = 0;
        // Every slot's image is replaced with the answer character in bold red. Space slots get a
        // space but stay invisible.
        for (LineWordView lineWordView : lineWordViews) {
            lineWordView.setWord(null, getContext());
            lineWordView.setTextColor(Color.RED);
            lineWordView.setTextSize(26);
            lineWordView.getPaint().setFakeBoldText(true);
            lineWordView.setText("" + spelling.getAnswer().charAt(index));
            index++;
        }
        return super.doGameWrong(is);
    }

    /**
     * Destroy media player
     */
    protected void destroyMediaPlayer() {
        // The player is set to null afterwards, so a second call on pause and then destroy does
        // nothing.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyMediaPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        destroyMediaPlayer();
    }

    @Override
    protected void nextOnClick() {
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_game_spelling;
    }

}
