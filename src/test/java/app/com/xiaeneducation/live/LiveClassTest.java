/*
 * Tests the live-class button, the live room and the playback reports. setUp shifts the default
 * time zone so the device clock reads about noon, then activates course b11 and waits until the
 * live button has a listener. Each test puts the b11u1 lesson at a chosen time to pick a branch of
 * the button. Reports are found among the bodies the StubServer collected, after the system clock
 * is advanced past a report window. tearDown restores the saved time zone.
 */
package app.com.xiaeneducation.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanberio.analysis.AnalysisCollectUtils;
import com.lanberio.live.DBYSDK;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TimeZone;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.XiaEn.HBottomToolFragment;
import stub.server.Api;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveClassTest {
    private HSubjectActivity home;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        // the class day is the device's day: the device is put in a time zone where it is about noon
        zone = TimeZone.getDefault();
        // Example: at 20:00 UTC the offset is 12 − 20 = −8, making local time 12:00. Lessons up to
        // an hour either side then stay on today's date.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).getHour())));
        AppRun.start(null);
        home = AppRun.home(AppRun.PHONE);
        AppRun.activate("b11", "s1", "b11u1");
        // Waiting for the listener ensures the bar has loaded before any test clicks the button.
        AppRun.until(() -> home.findViewById(R.id.butLive) != null && home.findViewById(R.id.butLive).hasOnClickListeners());
    }

    @After
    public void tearDown() {
        AppRun.stop();
        TimeZone.setDefault(zone);
    }

    /** J35: the live button logs in, fetches the room's authinfo and opens the live room, which joins, chats and leaves. */
    @Test
    public void joinTodaysLiveClass() throws Exception {
        classAt(LocalDateTime.now().minusMinutes(5));
        home.findViewById(R.id.butLive).performClick();
        AppRun.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(One2OneActivity.class.getName(), intent.getComponent().getClassName());
        // The home activity finishes when it hands off to the live room.
        assertTrue(home.isFinishing());
        // The room is built from the captured intent, so it receives the same extras the button
        // produced.
        ActivityController<One2OneActivity> c = Robolectric.buildActivity(One2OneActivity.class, intent).setup();
        One2OneActivity room = c.get();
        assertEquals("直播", room.getTitle());
        assertEquals("已进入课堂", text(room, R.id.liveStatus));
        assertEquals("老师在线", text(room, R.id.liveTeacher));
        assertEquals("在线人数：2", text(room, R.id.liveOnline));

        ((EditText) room.findViewById(R.id.liveMsg)).setText("Hello 老师");
        room.findViewById(R.id.butLiveSend).performClick();
        AppRun.until(() -> text(room, R.id.liveChat).equals(AppRun.PHONE + "：Hello 老师\n"));

        // the player pauses and resumes three times in the first report window: four spans on the course clock
        AnalysisCollectUtils analysis = ReflectionHelpers.getField(room, "analysis");
        for (int i = 0; i < 3; i++) {
            analysis.pause();
            analysis.resume();
        }
        // Advancing the clock by 30 s closes the first report window, which sends the range
        // report.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        // The room id starts with the lesson key, so this prefix ties the collected report to
        // b11u1.
        String roomId = "\"roomId\":\"room-b11u1-";
        AppRun.until(() -> StubServer.COLLECTED.toString().contains(roomId) && StubServer.COLLECTED.toString().contains("range"));
        String report = StubServer.COLLECTED.stream().map(m -> (String) m.get("body")).filter(b -> b.contains("range")).findFirst().get();
        JSONArray range = new JSONObject(report).getJSONArray("range");
        assertEquals(4, range.length());
        for (int i = 0; i < 4; i++) {
            // The last span has no successor, so Long.MAX_VALUE leaves only its own from ≤ to to
            // check.
            long next = i < 3 ? range.getJSONObject(i + 1).getLong("from") : Long.MAX_VALUE;
            assertTrue(report, range.getJSONObject(i).getLong("from") <= range.getJSONObject(i).getLong("to") && range.getJSONObject(i).getLong("to") <= next);
        }

        // Leaving the room through its full lifecycle should update the status and clear the SDK's
        // room id.
        c.pause().stop().destroy();
        assertEquals("已离开课堂", text(room, R.id.liveStatus));
        assertNull(DBYSDK.getInstance().getRoomId());
    }

    /** A replay's two seeks in one report window are reported as the three spans watched. */
    @Test
    public void replayReportsEachSeek() throws Exception {
        // Each span is the course start plus a player position: 0–30 000 before the first seek
        // gives 1 000 000–1 030 000. Positions 90 000–100 000 and 200 000–220 000 give the two
        // seek spans.
        AnalysisCollectUtils replay = new AnalysisCollectUtils.Builder().setRoomId("replay").setLive(false).setCourseStartTime(1_000_000).build();
        replay.start();
        replay.setCurrentTime(30_000);
        replay.seek(30_000, 90_000);
        replay.setCurrentTime(100_000);
        replay.seek(100_000, 200_000);
        replay.setCurrentTime(220_000);
        // Sixty seconds passes a report window, so the replay's spans are sent.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        AppRun.until(() -> StubServer.COLLECTED.toString().contains("\"roomId\":\"replay\""));
        String report = StubServer.COLLECTED.stream().map(m -> (String) m.get("body")).filter(b -> b.contains("replay")).findFirst().get();
        assertEquals("[{\"from\":1000000,\"to\":1030000,\"type\":\"continue\"},{\"from\":1090000,\"to\":1100000,\"type\":\"seek\"},"
                + "{\"from\":1200000,\"to\":1220000,\"type\":\"seek\"}]", new JSONObject(report).getJSONArray("range").toString());
        replay.stop();
    }

    /** No class today shows the stand-in's info; a later class shows its time; the vendor's status 1 and 3 are told. */
    @Test
    public void liveButtonBranches() throws Exception {
        assertEquals("您今天没有直播课", clickLive());

        LocalDateTime later = LocalDateTime.now().plusMinutes(30);
        classAt(later);
        assertEquals("您今日的直播课尚未开始，" + later.format(DateTimeFormatter.ofPattern("HH:mm")) + "请准时上课。", clickLive());

        // A lesson 61 minutes ago already counts as ended.
        classAt(LocalDateTime.now().minusMinutes(61));
        assertEquals("您今日的直播课已结束", clickLive());

        // the vendor's room opens later than the backend's class time
        classAt(LocalDateTime.now().minusMinutes(5));
        HBottomToolFragment bar = (HBottomToolFragment) home.getCurrentFragment();
        // Clearing the result lets the loop below detect the reply from this click.
        bar.loginLiveResult = null;
        ShadowToast.reset();
        home.findViewById(R.id.butLive).performClick();
        // Waits at most 250 × 20 ms, five seconds, for the login reply before the rooms are moved.
        for (int i = 0; i < 250 && bar.loginLiveResult == null; i++) Thread.sleep(20);
        Map<String, LocalDateTime> rooms = ReflectionHelpers.getStaticField(StubServer.class, "rooms");
        // Moving every vendor room an hour later makes the room lookup report a start that has not
        // come yet.
        rooms.replaceAll((k, v) -> v.plusHours(1));
        assertEquals("课程还未开始", toast());
    }

    private static void classAt(LocalDateTime t) {
        Api.USERS.get(AppRun.PHONE).lessons.put("b11u1", t);
    }

    private String clickLive() {
        // Resetting first makes toast() wait for the toast from this click, not an earlier one.
        ShadowToast.reset();
        home.findViewById(R.id.butLive).performClick();
        return toast();
    }

    private static String toast() {
        AppRun.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(One2OneActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
