/*
 * Live one-to-one classroom screen. onCreate reads the room info and auth string from the
 * launching intent and binds the status, teacher, online count and chat views. It then registers
 * itself as the live SDK's callback and starts the session with the auth string. The analytics
 * collector is built from the SDK's room data and started only when that start returns 0. Each
 * callback that changes the screen posts its update to the UI thread through show. onDestroy stops
 * analytics and the session, then unregisters the callback.
 */
package app.com.xiaeneducation.live;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanberio.analysis.AnalysisCollectUtils;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.callback.DBCallback;
import com.lanberio.live.DBYSDK;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.live.bean.LiveInfo;

/** 直播课堂 */
public class One2OneActivity extends Activity implements DBCallback {
    private LiveInfo liveInfo;
    private String liveAuthInfo;
    private DBYSDK sdk;
    private AnalysisCollectUtils analysis;
    private TextView statusView, teacherView, onlineView, chatView;
    private EditText msgEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry a serialized LiveInfo under "liveInfo"; its title becomes the
        // activity title right away.
        liveInfo = (LiveInfo) getIntent().getSerializableExtra("liveInfo");
        liveAuthInfo = getIntent().getStringExtra("liveAuthInfo");
        setTitle(liveInfo.getTitle());
        setContentView(R.layout.activity_one2one);
        statusView = findViewById(R.id.liveStatus);
        teacherView = findViewById(R.id.liveTeacher);
        onlineView = findViewById(R.id.liveOnline);
        chatView = findViewById(R.id.liveChat);
        msgEdit = findViewById(R.id.liveMsg);
        findViewById(R.id.butLiveSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = msgEdit.getText().toString().trim();
                // Sends only non-empty trimmed text and clears the box only when the SDK returns
                // 0, so a send that fails leaves the text in place to try again.
                if (text.length() > 0 && sdk.sendTextMsg(text) == 0) {
                    msgEdit.setText("");
                }
            }
        });
        sdk = DBYSDK.getInstance();
        sdk.setCallback(this);
        sdk.initPartnerIdAndAppKey(Share.DBY_PARTNER_ID, Share.APPKEY);
        // Analytics is set up only on a 0 return; otherwise analysis stays null, which onDestroy
        // checks before stopping it.
        if (sdk.startDBYByAuthInfo(liveAuthInfo, 0) == 0) {
            // Reports this client with role 2 as a live "1v1" course, using the user id, room id
            // and begin time the SDK holds after the successful start.
            analysis = new AnalysisCollectUtils.Builder().setSysId(Share.DBY_PARTNER_ID).setApiId(sdk.getApiUid())
                    .setRoomId(sdk.getRoomId()).setRole(2).setLive(true).setCourseType("1v1")
                    .setCourseStartTime(sdk.getBeginTime()).build();
            analysis.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (analysis != null) {
            analysis.stop();
        }
        // Ends the session and detaches this activity as the callback, so the SDK has no reference
        // to the destroyed screen.
        sdk.stopDBY();
        sdk.setCallback(null);
        super.onDestroy();
    }

    /**
     * Runs the change on the UI thread. append=true adds to the existing text, which the chat
     * uses; false replaces it, as the status lines do.
     */
    private void show(final TextView view, final CharSequence text, final boolean append) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (append) view.append(text);
                else view.setText(text);
            }
        });
    }

    @Override
    public void statusCode(int statusCode) {
        // Code 1 shows the entered text and 0 the left text; any other value shows the failure
        // text with the code, e.g. -3 gives "(-3)".
        show(statusView, statusCode == 1 ? "已进入课堂" : statusCode == 0 ? "已离开课堂" : "进入课堂失败(" + statusCode + ")", false);
    }

    @Override
    public void statusCode(int statusCode, String msg) {
        // Shows the SDK's own message in place of the coded status text.
        show(statusView, msg, false);
    }

    @Override
    public void teacherStatus(boolean online, String roomId) {
        show(teacherView, online ? "老师在线" : "老师未上线", false);
    }

    @Override
    public void onlineUsers(int num) {
        show(onlineView, "在线人数：" + num, false);
    }

    @Override
    public void showMessage(ArrayList<HashMap<String, byte[]>> mapList, boolean isBroadcast) {
        StringBuilder s = new StringBuilder();
        // Each entry decodes its "uid" and "msg" bytes as UTF-8 into one "uid：msg" line, so a
        // batch of two messages appends two lines in a single update.
        for (HashMap<String, byte[]> m : mapList) {
            s.append(new String(m.get("uid"), StandardCharsets.UTF_8)).append("：")
                    .append(new String(m.get("msg"), StandardCharsets.UTF_8)).append('\n');
        }
        show(chatView, s, true);
    }

    /**
     * The remaining callbacks do nothing here. Those that must return a value give -1 or null for
     * player and recorder setup and 0 for pushed audio data.
     */
    public void drawLine(HashMap<String, String> lineInfo) {}
    public void presentationSlideScroll(double scale) {}
    public void presentationClean() {}
    public void presentationOff() {}
    public void pptSlideChange(int slide) {}
    public void drawText(DrawTextBean drawTextBean) {}
    public String initRecordPcm() { return null; }
    public void clientkickOff() {}
    public int initVideoPlay(String uid) { return -1; }
    public void destroyVideoPlayer(int id) {}
    public void pushVideoDatabuffer(int id, ByteBuffer data, int length, int wxl, int number) {}
    public void pushVideoDatabuffer(int id, ByteBuffer dataY, ByteBuffer dataU, ByteBuffer dataV, int length, int wxl, int number) {}
    public void pushLocalVideoDatabuffer(int id, ByteBuffer dataY, ByteBuffer dataU, ByteBuffer dataV, int length, int wxl, int number) {}
    public int initAudioPcm(String uid) { return -1; }
    public void destroyPcmPlayer(int id) {}
    public int pushPcmData(int id, byte[] data, int ty) { return 0; }
    public String initVideoRecord() { return null; }
    public void requestStudentOpenCamera(String beUid) {}
    public void clientCanChat(boolean canChat) {}
    public void initPPT(String hostUid, int id1, int id2) {}
    public void clientBroadcast(HashMap<String, String> message) {}
    public void initRoomActivityPolicy(HashMap<String, String> policy) {}
    public void clientOnline(String uid, String name, int micEnabled) {}
    public void clientOffline(String uid) {}
    public void destoryVideoRecord() {}
    public void destroyRecordPcm() {}
    public void clientDownHand(String uid) {}
    public void setMicAuditReqCallback(boolean requestMyOpenMic, int micAuditResp) {}
    public void totalTimeCallBack(long timestamp) {}
    public void durationCallBack(long timestamp) {}
    public void startTimestampCallBack(long timestamp) {}
    public void playEndCallBack() {}
}
