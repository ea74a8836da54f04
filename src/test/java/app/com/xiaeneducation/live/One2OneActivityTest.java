package app.com.xiaeneducation.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lanberio.live.DBYSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.live.bean.LiveInfo;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class One2OneActivityTest {
    @Test
    public void joinChatAndLeave() throws Exception {
        StubServer.start(8765);
        long now = System.currentTimeMillis();
        String auth = "roomId=room-7&uid=13800000001&userRole=2&start=" + (now - 60000) + "&end=" + (now + 3600000) + "&sign=ab12";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), One2OneActivity.class)
                .putExtra("liveInfo", new LiveInfo("13800000001", "room-7", "直播", true, "", "Tom", true))
                .putExtra("liveAuthInfo", auth);
        ActivityController<One2OneActivity> c = Robolectric.buildActivity(One2OneActivity.class, intent).setup();
        One2OneActivity a = c.get();
        assertEquals("已进入课堂", text(a, R.id.liveStatus));
        assertEquals("老师在线", text(a, R.id.liveTeacher));
        assertEquals("在线人数：2", text(a, R.id.liveOnline));

        ((EditText) a.findViewById(R.id.liveMsg)).setText("Hello 老师");
        a.findViewById(R.id.butLiveSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800000001：Hello 老师\n", text(a, R.id.liveChat));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        String room = "\"roomId\":\"room-7\"";
        for (int i = 0; i < 100 && !StubServer.COLLECTED.toString().contains(room); i++) Thread.sleep(50);
        assertTrue(StubServer.COLLECTED.toString().contains(room));

        c.pause().stop().destroy();
        assertEquals("已离开课堂", text(a, R.id.liveStatus));
        assertNull(DBYSDK.getInstance().getRoomId());
        StubServer.stop();
    }

    private static String text(One2OneActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
