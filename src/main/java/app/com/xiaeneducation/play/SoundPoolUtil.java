/*
 * Keeps one process-wide SoundPool with three short sounds loaded from raw resources. getInstance
 * creates it lazily; release frees it and clears the singleton, so the next getInstance builds and
 * loads a fresh pool. Callers pass the public static ids to play.
 */
package app.com.xiaeneducation.play;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import app.com.xiaeneducation.R;

public class SoundPoolUtil {
    private SoundPool soundPool;
    /**
     * Initial values only; the constructor replaces them with the ids returned by SoundPool.load.
     */
    public static int sound_click = 1;
    public static int sound_click_wrong = 4;
    public static int sound_word_search = 5;
    private static SoundPoolUtil soundPoolUtil;

    public static SoundPoolUtil getInstance(Context context) {
        if (soundPoolUtil == null) {
            soundPoolUtil = new SoundPoolUtil(context);
        }
        return soundPoolUtil;
    }

    @SuppressWarnings("deprecation")
    private SoundPoolUtil(Context context) {
        // A single stream, so starting a new sound stops the one still playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        sound_click = soundPool.load(context, R.raw.click, 1);
        sound_click_wrong = soundPool.load(context, R.raw.click_wrong, 1);
        sound_word_search = soundPool.load(context, R.raw.search_word, 1);
    }

    public void play(int sound) {
        // Plays at full volume on both channels, without looping, at normal rate; loading is
        // asynchronous, so a call made right after creation may be silent.
        soundPool.play(sound, 1, 1, 0, 0, 1);
    }

    public void release() {
        soundPool.release();
        soundPoolUtil = null;
    }
}
