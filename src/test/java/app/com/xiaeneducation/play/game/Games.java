package app.com.xiaeneducation.play.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.play.PlayActivity;
import app.com.xiaeneducation.subjectSetting.object.UnitsJson;

import com.quanozo.navfragment.HFragment;
import com.quanozo.util.FileReader;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helpers for the games: the host's media player, a unit of a book played as the lesson's play button starts it. */
final class Games {
    /** Every media player the app made on the host, in order. */
    static final List<ShadowMediaPlayer> PLAYERS = new CopyOnWriteArrayList<>();
    /** Every source given to the host's players, in order. */
    static final List<DataSource> SOURCES = new CopyOnWriteArrayList<>();
    /** The play screen's lifecycle, as the host drives it. */
    static ActivityController<PlayActivity> controller;

    /** A new user with the unit's book activated; the host's player plays any source for 300 ms; PlayActivity runs the unit. */
    static PlayActivity play(String unitRid) {
        PLAYERS.clear();
        SOURCES.clear();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            SOURCES.add(ds);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> PLAYERS.add(shadow));
        AppRun.home(AppRun.PHONE);
        String book = unitRid.substring(0, 3);
        AppRun.activate(book, "s1", book + "u1");
        Conn conn = new Conn();
        conn.setHeaders(new HashMap<>(Collections.singletonMap("Auth", Share.getUserInfo(RuntimeEnvironment.getApplication()).getAESPhone())));
        UnitsJson[] units = new UnitsJson[1];
        conn.get(Share.getServiceUrl("course?id=" + book, RuntimeEnvironment.getApplication()), false, null, new ConnDataProcessor() {
            public void doConnDataProcessor(InputStream in) {
                units[0] = UnitsJson.read(FileReader.readInStream(in), UnitsJson.class);
            }

            public boolean doConnErrProcessor(Exception e) {
                return false;
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
        intent.putExtra("book", units[0].getCourse());
        intent.putExtra("unit", units[0].get(unitRid));
        intent.putExtra("needRecordScreen", true);
        controller = Robolectric.buildActivity(PlayActivity.class, intent);
        return AppRun.show(controller);
    }


    /** Runs until the play screen shows a fragment of that type, other than the one given, fully faded in. */
    @SuppressWarnings("unchecked")
    static <T extends HFragment> T shown(PlayActivity a, Class<T> type, HFragment not) {
        AppRun.until(() -> type.isInstance(a.getCurrentFragment()) && a.getCurrentFragment() != not && a.getCurrentFragment().getView() != null
                && a.getCurrentFragment().getView().getAlpha() == 1);
        return (T) a.getCurrentFragment();
    }

    static <T extends HFragment> T shown(PlayActivity a, Class<T> type) {
        return shown(a, type, null);
    }

    /** The drawable resource the view's background was made from. */
    static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** How many players the app made for that raw sound. */
    static long played(int raw) {
        return PLAYERS.stream().filter(p -> p.getSourceResId() == raw).count();
    }

    /** A finger trace on the view through the centres of the given views. */
    static void trace(View on, View... cells) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = cells[i].getLeft() + cells[i].getWidth() / 2f, y = cells[i].getTop() + cells[i].getHeight() / 2f;
            on.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) on.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
    }
}
