/*
 * Runs unit b33u1's speaking game while Robolectric's AudioRecord shadow feeds each recording a
 * 440 Hz tone for a set time and then silence, so the score follows how long the microphone hears
 * voice. The first test gives 40 ms and then 300 ms of tone. It checks that clip "e" plays and
 * keeps playing through the home dialog, and that exactly two recordings are made. It also checks
 * the final score of 3, one speaking_right sound, and clips "e" then "b" in order. The second test
 * denies RECORD_AUDIO as the activity is created and checks the dialog shown after a denied
 * request; it also checks that ArsSpeechEngine takes its score from the JSON given to onStop.
 */
package app.com.xiaeneducation.play.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.TextView;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.play.PlayActivity;
import app.com.xiaeneducation.play.PlayScoreFragment;
import app.com.xiaeneducation.speech.ArsSpeechEngine;
import app.com.xiaeneducation.subject.Book;

import com.quanozo.video.HVideoView;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;

import androidx.test.runner.lifecycle.ActivityLifecycleCallback;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/** J24: speaking, scored by the speech stand-in from what the host's microphone hears. */
@RunWith(RobolectricTestRunner.class)
public class SpeakingGameTest {
    @Before
    public void setUp() throws Exception {
        // This class has no AppTest base, so it starts and stops AppRun itself.
        AppRun.start(null);
    }

    @After
    public void tearDown() {
        AppRun.stop();
        // The source provider is static in the shadow, so it is cleared to keep it from reaching
        // later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void lowScoreRetriesOnceThenStarsAndClipFollowTheScore() {
        // "Hello" is two syllables (600 ms); with the init's coefficient 1.3, 40 ms of voice scores 8.7, 300 ms 65
        int[] voiceMs = {40, 300};
        // Each new recording takes the next entry of voiceMs, so a third recording would index
        // past the array and throw.
        AtomicInteger attempt = new AtomicInteger();
        // Keying by AudioRecord means repeated lookups for one recorder reuse its source instead
        // of advancing the attempt.
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sessions = new ConcurrentHashMap<>();
        ShadowAudioRecord.setSourceProvider(rec -> sessions.computeIfAbsent(rec, r -> microphone(voiceMs[attempt.getAndIncrement()])));
        PlayActivity play = Games.play("b33u1");
        GameSpeakingFragment game = Games.shown(play, GameSpeakingFragment.class);
        assertEquals("Hello", ((TextView) game.getView().findViewById(R.id.tvWord)).getText().toString());
        HVideoView video = game.getView().findViewById(R.id.videoView);
        ShadowSurfaceView surface = shadowOf(video.getSurfaceView());
        // Every callback the video view registered is told the surface was created, so the view
        // can attach its player.
        for (SurfaceHolder.Callback cb : surface.getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(surface.getFakeSurfaceHolder());
        // Paused while the teacher's clip for the low score plays: continuing goes on with the clip.
        AppRun.until(() -> Games.SOURCES.contains(clip(play, "e")) && state(video) == State.STARTED);
        game.getView().findViewById(R.id.butHome).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the home dialog and idling the main looper leaves the clip's player in
        // STARTED.
        assertEquals(State.STARTED, state(video));

        Games.shown(play, PlayScoreFragment.class);
        // Exactly two recordings were made, the low-score attempt and its retry.
        assertEquals(2, attempt.get());
        assertEquals(3, play.score);
        assertEquals("3", ((TextView) game.getView().findViewById(R.id.tvScore)).getText().toString());
        assertEquals(1, Games.played(R.raw.speaking_right));
        DataSource e = clip(play, "e"), b = clip(play, "b");
        // Filtering keeps only the two clips' sources, so the list proves that each played once,
        // with "e" before "b".
        assertEquals(List.of(e, b), Games.SOURCES.stream().filter(d -> d.equals(e) || d.equals(b)).collect(Collectors.toList()));
    }

    @Test
    public void deniedMicrophoneAsksAgainAndEngineScoresWithoutDelegate() {
        // The microphone is taken back once logged in, as the lesson opens.
        ActivityLifecycleCallback deny = (a, stage) -> {
            // Denying at CREATED leaves the permission granted during the earlier login and
            // removes it just as the lesson opens.
            if (a instanceof PlayActivity && stage == Stage.CREATED) shadowOf(a.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        };
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(deny);
        PlayActivity play = Games.play("b33u1");
        ActivityLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(deny);
        Games.shown(play, GameSpeakingFragment.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(play).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        // Each requested permission is answered: RECORD_AUDIO is denied and all the others are
        // granted, which yields the dialog asserted next.
        for (int i = 0; i < results.length; i++)
            results[i] = Manifest.permission.RECORD_AUDIO.equals(asked.requestedPermissions[i]) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        play.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        assertEquals("应用需要麦克风和读写权限，请允许获取权限。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ArsSpeechEngine engine = new ArsSpeechEngine(play);
        // The engine is built without a delegate and still takes 65.0 from the JSON result as its
        // score.
        engine.onStop(null, "{\"score\":65.0}", true, null, IOralEvalSDK.EndReason.VoiceEnd);
        assertEquals(65f, engine.getScore(), 0);
    }

    private static State state(HVideoView video) {
        MediaPlayer mp = ReflectionHelpers.getField(video, "player");
        // Null means the view has no player right now.
        return mp == null ? null : shadowOf(mp).getState();
    }

    private static DataSource clip(PlayActivity play, String level) {
        // The level key picks the teacher clip from the book's map, and the expected source is
        // that file's absolute path.
        return DataSource.toDataSource(Book.getTeacherPath(play.getBook().getTeacherMap().get(level), play).getAbsolutePath());
    }

    /** The host's microphone, in real time: a loud tone for the given time, then silence. */
    private static ShadowAudioRecord.AudioRecordSource microphone(int voiceMs) {
        // The samples are 16-bit mono at 16000 Hz, which is 32 bytes per millisecond; 40 ms of
        // voice is therefore the first 1280 bytes.
        return new ShadowAudioRecord.AudioRecordSource() {
            int at;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2, at += 2) {
                    // at / 2 is the sample index n, giving 8000 * sin(2π·440·n/16000), a 440 Hz
                    // tone at amplitude 8000.
                    short s = at < voiceMs * 32 ? (short) (8000 * Math.sin(at / 2 * 2 * Math.PI * 440 / 16000)) : 0;
                    // Each sample is written low byte first, as little-endian PCM.
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                try {
                    // Sleeping size / 32 ms keeps reads in real time; for example, 3200 bytes take
                    // 100 ms.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    // The interrupt flag is set again so the recording thread can still see it.
                    Thread.currentThread().interrupt();
                }
                // The full size is reported even when the loop stops one byte short on an odd
                // size.
                return size;
            }
        };
    }
}
