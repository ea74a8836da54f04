/*
 * Adds sound to the word choice game, where the question field holds an audio address. Loading a
 * game starts playback and the audio button restarts it. Each play first releases the previous
 * player, so at most one exists at a time. The player is also released when the fragment pauses or
 * is destroyed.
 */
package app.com.xiaeneducation.play.game;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.play.object.GameMode;

import java.io.File;
import java.io.IOException;

/**
 * Listening choice game: plays the question's audio and offers the choices of the word/picture
 * choice game. The audio button replays it.
 */
public class GameAudioChoiceQuestionFragment extends GameWordChoiceFragment {
    private MediaPlayer mediaPlayer;

    @Override
    protected void loadGameView(View view) {
        super.loadGameView(view);
        view.findViewById(R.id.image_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });
    }

    @Override
    protected void loadGame() {
        super.loadGame();
        playAudio();
    }

    /** Plays the cached file of the question if there is one, otherwise its URL. */
    private void playAudio() {
        // Releasing first means repeated taps restart the audio instead of playing several copies
        // on top of each other.
        destroyMediaPlayer();
        File file = GameMode.getCashPath(getContext(), gameMode.getQuestion());
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(getContext(), file.exists() ? Uri.fromFile(file) : Uri.parse(gameMode.getQuestion()));
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Prepares in the background and starts only in onPrepared. If a pause releases the
            // player before preparation finishes, nothing plays.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the field makes any further calls do nothing until a new player is made.
     */
    protected void destroyMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        destroyMediaPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyMediaPlayer();
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_game_audio_choice;
    }
}
