package app.com.xiaeneducation.play;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.activatSubject1.ActivatedBooksFragment;
import app.com.xiaeneducation.subject.HSubjectFragment;
import app.com.xiaeneducation.subjectSetting.CurrentPlayFragment;
import app.com.xiaeneducation.subjectSetting.Screen;
import app.com.xiaeneducation.subjectSetting.UnitListFragment;
import app.com.xiaeneducation.user.UserCenterFragment;

import com.quanozo.navfragment.HFragment;
import com.quanozo.navfragment.HNavigationFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helpers for playing a unit: the host's media player and video surface, and the way to a lesson of book b32. */
final class PlayRun {
    /** Every source the host's media player was given. */
    static final List<DataSource> SOURCES = new CopyOnWriteArrayList<>();

    /** The host's media player: any source plays for the given time once prepared. */
    static void mediaPlayer(int ms) {
        SOURCES.clear();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            SOURCES.add(ds);
            return new ShadowMediaPlayer.MediaInfo(ms, 0);
        });
    }

    /** The host's media player behind a video page's view (null before it has a surface). */
    static ShadowMediaPlayer player(PlayVideoFullFragment page) {
        MediaPlayer mp = ReflectionHelpers.getField(page.videoView, "player");
        return mp == null ? null : shadowOf(mp);
    }

    static DataSource raw(int id) {
        return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + id);
    }

    /** A new user with book b32 activated, on the current lesson page of the unit at that row (1 = first unit). */
    static CurrentPlayFragment lesson(int row) {
        HSubjectActivity home = AppRun.home(AppRun.PHONE);
        AppRun.activate("b32", "s2", "b32u1");
        top(home, HSubjectFragment.class);
        home.findViewById(R.id.butUser).performClick();
        top(home, UserCenterFragment.class);
        Screen.tap(home, 2);
        top(home, ActivatedBooksFragment.class);
        AppRun.until(() -> Screen.list(home).getCount() == 1);
        Screen.tap(home, 0);
        top(home, UnitListFragment.class);
        AppRun.until(() -> Screen.list(home).getCount() > row);
        Screen.tap(home, row);
        return top(home, CurrentPlayFragment.class);
    }

    /** Presses play on the lesson page; the host starts the play screen the app asked for. */
    static ActivityController<PlayActivity> play(CurrentPlayFragment lesson) {
        lesson.getView().findViewById(R.id.butPlay).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlayActivity.class, intent).setup();
    }

    /** The page of that class once shown on top, with the host's video surface made for a video page. */
    @SuppressWarnings("unchecked")
    static <T extends HFragment> T top(HNavigationFragmentActivity a, Class<T> type) {
        AppRun.until(() -> type.isInstance(a.getCurrentFragment()) && a.getCurrentFragment().getView() != null
                && a.getCurrentFragment().getView().getAlpha() == 1);
        T f = (T) a.getCurrentFragment();
        if (f instanceof PlayVideoFullFragment) AppRun.surface(((PlayVideoFullFragment) f).videoView.getSurfaceView(), true);
        return f;
    }


    /** Lets that much time pass on the main looper, with the worker threads running. */
    static void run(int ms) {
        for (int t = 0; t < ms; t += 20) step(20);
    }

    private static void step(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
