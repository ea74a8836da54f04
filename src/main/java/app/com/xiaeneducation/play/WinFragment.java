/*
 * Plays the win sound once when the view loads. When the sound ends, it shows PlayScoreFragment if
 * PlayActivity reports the playlist is over, and otherwise runs the next activity.
 */
package app.com.xiaeneducation.play;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import app.com.xiaeneducation.R;

import com.quanozo.navfragment.HFragment;

import java.util.Timer;

public class WinFragment extends HFragment {
    private Timer timer;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_win;
    }

    @Override
    public void loadData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void loadView(View view) {
        MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.win);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is released before moving on because loadView creates a new one on
                // every load.
                mp.release();
                toNext();
            }
        });
        mp.start();
    }
    @MainThread
    private void toNext() {
        // The host navigation activity must be a PlayActivity, or this cast throws.
        PlayActivity playActivity = (PlayActivity) navigationFragmentActivity;
        if (playActivity.isOver()) {
            popupFragment(new PlayScoreFragment());
        } else {
            playActivity.runActivitie();
        }
    }
}
