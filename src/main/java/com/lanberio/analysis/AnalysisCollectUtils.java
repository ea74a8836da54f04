/*
 * Records which spans of a course a viewer watched and posts them, along with PPT, stutter,
 * media-load and status-code events, as JSON to a data-collection service. Player-facing methods
 * such as seek, pause, resume and setCurrentTime run on the caller's thread and write into shared
 * lists under the instance lock. start() queues a message that re-posts itself every 30 s (live)
 * or 60 s (playback). SendCallback handles these messages on a private HandlerThread: it copies
 * and clears the lists, turns them into "range" arrays on the course clock, and posts them.
 * Instances come from Builder, and stop() removes queued messages and ends the thread, after which
 * new messages are dropped.
 */
package com.lanberio.analysis;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.lanberio.analysis.bean.TimeRange;
import com.lanberio.common.DBYHelper;
import com.lanberio.util.Constants;
import com.lanberio.util.OkhttpUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <strong>收集播放器播放期间的seek时间段和直播暂停恢复的时间段并上报到服务器</strong>
 * <p>
 * 1.回放
 *
 * <li>回放时在seek方法里记录用户走过的路径(from,to),其中可能包含快进或者后退的行为;
 * <li>每隔一分钟上报一次range;
 * <li>range上报的[from,to]都是在课程开始的时间戳上加上播放进度;
 * <li>每次上报完range就清空,重新记录新的range段
 * <p>
 * 2.直播
 * <li>直播每隔30秒上报一次range;
 * <li>暂停和恢复会把直播拆分成多段,恢复时记录一段从恢复时间开始的seek段,最后一段的to为当前时间
 */
public class AnalysisCollectUtils {
    /**
     * Message what-codes that SendCallback dispatches on; a NATIVE_STATUS message sends one
     * pending status code.
     */
    private static final int NATIVE_STATUS = 444;
    private String os = "android";
    private String platform = "native";
    private String apiId;
    private String client;
    private String clientVer;
    private String roomId;
    private String sid;
    private String sysId;
    private String courseType;
    /**
     * Spans recorded by seek (playback) or doLiveAnalysis (live) since the last send; the send
     * thread copies and clears it while holding the instance lock.
     */
    private volatile List<TimeRange> rangeList = new ArrayList<>();
    private boolean isPause = false;
    private int seekCount = 0;  //这个是seek的次数记录
    private long oldCurrentTime = 0;//因为每次时间上报都是相对于当前开始时间,所以要记录本次的上报距离上一次的上报的开始点
    /**
     * Playback progress in ms from setCurrentTime; it ends the last seek span and becomes the next
     * window's start (oldCurrentTime) after each send.
     */
    private long currentTime = 0;

    /**
     * Local wall-clock time of the latest pause; doLiveAnalysis uses it as the end of the span
     * before a resume.
     */
    private long pauseCurrentTime = 0;
    private long resumeCurrentTime = 0;

    private long courseLocalStartTime = 0;//课程本地开始时间
    /**
     * Limits the live "continue" span to one per send window; sendLiveAnalysis resets it to 0.
     */
    private int backCount = 0;
    /**
     * Counts resumes and live sends; it stays 0 only until the first of either, which makes the
     * first early resume add a span from course start.
     */
    private volatile int first = 0;
    /**
     * Milliseconds from course start to the end of the last reported live range; the next window's
     * "continue" span starts there.
     */
    private long liveTime = 0;
    /**
     * Local pause times; the live send ends each middle range at one of these.
     */
    private List<Long> puaseList = new ArrayList<>();
    private boolean shouldPause = false;
    private SendCallback mCallback;
    private float playSpeed;
    /**
     * True from start() until the first live send; while set, resume adds no "continue" span.
     */
    private boolean isFirstSend = false;
    private Handler sendHandler;
    private HandlerThread sendHandlerThread;
    /**
     * Payload rebuilt by initNormalProperty at the start of every send; only the send thread
     * touches it.
     */
    private JSONObject mJsonObject;
    private int live;
    private int role;
    private long startTime;
    private long courseStartTime;
    /**
     * Report intervals in ms: status codes wait 1 s, playback windows are 60 s, live windows are
     * 30 s.
     */
    private final int STATUSCODE_DIFF_TIME = 1000;
    private final int PlAY_DIFF_TIME = 60000;
    private final int LIVE_PlAY_DIFF_TIME = 30000;
    private static final int LIVE = 222;
    private static final int PLAYBACK = 333;
    /**
     * Course start minus local clock at start(); adding it maps local times onto the course clock.
     * Example: course start 1,000,000 and local start 400,000 give 600,000, so a pause at local
     * 430,000 is reported as 1,030,000.
     */
    private long mTimeDiff;
    /**
     * Pending status codes keyed by code; a repeated code overwrites its older info, and each put
     * schedules one send.
     */
    private Map<Integer, String> mStatusCodeInfoMap = new ConcurrentHashMap<>();
    private static final String PPT_LOAD = "pptloadtime";
    private static final String PPT_FAIL = "pptfail";
    private static final int PPT_LOAD_FAIL = 555; //ppt加载失败
    private static final int PPT_LOAD_TIME = 556; //ppt加载时长
    private static final int AVSTUTTER = 666; //AV卡顿
    private static final int MEDIALOADFAILED = 668; //AV加载失败
    private static final int MEDIALOAD_TIME = 667; //AV加载时长
    private static final int AVSTUTTER_TIME = 665; //AV卡顿数据总时长

    /**
     * Package-private, so callers go through Builder. startTime is fixed here and sent in every
     * payload; the send thread starts at once, so stop() is needed to release it.
     */
    AnalysisCollectUtils(String sysId, String apiId, String roomId, int role, int live, String courseType, long courseStartTime) {
        this.sysId = sysId;
        this.apiId = apiId;
        this.roomId = roomId;
        this.role = role;
        this.live = live;
        this.courseType = courseType;
        os = "android";
        platform = "native";
        client = DBYHelper.packagename;
        clientVer = DBYHelper.mVersionName;
        sid = UUIDUtils.getUUID();
        this.courseStartTime = courseStartTime;
        startTime = System.currentTimeMillis();
        initHandlerThread();
    }

    /**
     * Call once after building: each call queues another self-repeating message. A live value
     * other than 0 or 1 schedules nothing, but Builder only produces those two.
     */
    public void start() {
        courseLocalStartTime = System.currentTimeMillis();
        mTimeDiff = courseStartTime - courseLocalStartTime;
        isFirstSend = true;
        if (live == 1) {
            sendAnalysisMessageDelayed(LIVE, 0, 0, null, LIVE_PlAY_DIFF_TIME);
        } else if (live == 0) {
            sendAnalysisMessageDelayed(PLAYBACK, 0, 0, null, PlAY_DIFF_TIME);
        }
    }

    public synchronized void seek(long from, long to) {
        // The first seek of a window closes the span played before it, from the window start
        // oldCurrentTime to the point the seek left.
        if (seekCount == 0) {
            TimeRange timeRange = new TimeRange(oldCurrentTime, from, "continue");
            seekCount = seekCount + 1;
            rangeList.add(timeRange);
        }
        // The "to" stored here is only the progress at call time. The send ends this span at the
        // next entry's "to" (where the next seek left off), or at currentTime for the last entry.
        TimeRange timeRange = new TimeRange(to, currentTime, "seek");
        rangeList.add(timeRange);
    }

    public void setPlaySpeed(float playSpeed) {
        this.playSpeed = playSpeed;
    }

    /**
     * In live mode the resume splits the stream into ranges; in playback it only clears the pause
     * flag.
     */
    public synchronized void resume() {
        isPause = false;
        resumeCurrentTime = System.currentTimeMillis();
        if (live == 1) {
            doLiveAnalysis();
        }
    }

    /**
     * Info must be JSON object text, because the send parses it into a JSONObject.
     */
    public void collectCodeStatusInfo(int code, String Info) {
        if (mStatusCodeInfoMap != null) {
            mStatusCodeInfoMap.put(code, Info);
            sendAnalysisMessageDelayed(NATIVE_STATUS, 0, 0, null, STATUSCODE_DIFF_TIME);
        }
    }

    /**
     * Runs only from resume, under its lock. Example with first == 0, course start S, pause at
     * local P and resume at local R: the list gains [seek S..P+diff] and the open [seek
     * R+diff..0].
     */
    private void doLiveAnalysis() {
        if (first == 0) {
            TimeRange timeRange = new TimeRange(courseStartTime, pauseCurrentTime + mTimeDiff, "seek");
            rangeList.add(timeRange);
            puaseList.add(pauseCurrentTime);
            shouldPause = true;
        }
        // After the first live send, the first resume in a window adds a "continue" span from
        // where the last report ended (course start plus liveTime) to the pause.
        if (!isFirstSend && first != 0 && backCount == 0) {
            TimeRange timeRange = new TimeRange(courseStartTime + liveTime, pauseCurrentTime + mTimeDiff, "continue");
            backCount = backCount + 1;
            rangeList.add(timeRange);
            shouldPause = true;
        }
        // The 0 end is a placeholder; sendLiveAnalysis ends this span at a later pause time or at
        // the send time.
        TimeRange timeRange = new TimeRange(resumeCurrentTime + mTimeDiff, 0, "seek");
        rangeList.add(timeRange);
        first = first + 1;
    }

    public synchronized void pause() {
        isPause = true;
        pauseCurrentTime = System.currentTimeMillis();
        // Pause times are kept only after doLiveAnalysis has set shouldPause (it keeps the first
        // pause itself); they mark where middle live ranges end.
        if (shouldPause) {
            puaseList.add(pauseCurrentTime);
        }
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * Once sendHandler is null, sendAnalysisMessageDelayed returns early, so event calls after
     * stop are dropped. quitSafely is used on API 18 and later, where it exists; older versions
     * use quit.
     */
    public void stop() {
        if (mCallback != null) {
            mCallback = null;
        }
        if (sendHandler != null) {
            sendHandler.removeCallbacksAndMessages(null);
            sendHandler = null;
        }
        if (sendHandlerThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                sendHandlerThread.quitSafely();
            } else {
                sendHandlerThread.quit();
            }
            sendHandlerThread = null;
        }
    }

    /**
     * The Handler is bound to the new thread's looper, so all JSON building and posting runs off
     * the caller's thread.
     */
    private void initHandlerThread() {
        sendHandlerThread = new HandlerThread("sendThread");
        sendHandlerThread.start();
        mCallback = new SendCallback();
        sendHandler = new Handler(sendHandlerThread.getLooper(), mCallback);
    }

    private void sendAnalysisMessage(int what, int arg1, int arg2, Object object) {
        sendAnalysisMessageDelayed(what, arg1, arg2, object, 0);
    }

    private void sendAnalysisMessageDelayed(int what, int arg1, int arg2, Object object, int timeDiff) {
        // Reads the field once so that a concurrent stop() nulling it between the check and the
        // send cannot cause a NullPointerException.
        Handler sendHandler = this.sendHandler;
        if (sendHandler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = object;
        // A delay of zero or less sends at once.
        if (timeDiff > 0) {
            sendHandler.sendMessageDelayed(msg, timeDiff);
        } else {
            sendHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on sendThread. inRangeList and inPauseList are scratch copies reused by every send, so
     * building never reads the shared lists outside the lock.
     */
    private class SendCallback implements Handler.Callback {
        public String url;
        List<TimeRange> inRangeList = new ArrayList<>();
        List<Long> inPauseList = new ArrayList<>();

        {
            url = Constants.DATA_CENTER_URL + "collect";
        }

        @Override
        public boolean handleMessage(Message msg) {
            // LIVE and PLAYBACK queue themselves again after sending, which forms the periodic
            // loop; the loop ends when stop() nulls the handler.
            switch (msg.what) {
                case NATIVE_STATUS:
                    sendNativeCodeStatus();
                    break;
                case LIVE:
                    sendLiveAnalysis();
                    sendAnalysisMessageDelayed(LIVE, 0, 0, null, LIVE_PlAY_DIFF_TIME);
                    break;
                case PLAYBACK:
                    sendPlaybackAnalysis();
                    sendAnalysisMessageDelayed(PLAYBACK, 0, 0, null, PlAY_DIFF_TIME);
                    break;

                case PPT_LOAD_FAIL:
                    send_PPTEvent(PPT_FAIL, msg.arg1, msg.arg2, (String) msg.obj);
                    break;
                case PPT_LOAD_TIME:
                    send_PPTEvent(PPT_LOAD, msg.arg1, msg.arg2, (String) msg.obj);
                    break;
                case AVSTUTTER:
                    sendAVstutter("stutter", msg.arg2, (JSONObject) msg.obj);
                    break;
                case MEDIALOAD_TIME:
                    sendAVstutter("medialoadtime", msg.arg2, (JSONObject) msg.obj);
                    break;
                case MEDIALOADFAILED:
                    sendAVstutter("medialoadfailed", msg.arg2, (JSONObject) msg.obj);
                    break;
                case AVSTUTTER_TIME:
                    sendAVstutter("stuttertime", msg.arg2, (JSONObject) msg.obj);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too; a plain Handler does
            // nothing there.
            return false;
        }

        /**
         * Posts to collect-event; value comes from msg.arg2, which the public event methods fill
         * with totalTime.
         */
        private void sendAVstutter(String type, int value, JSONObject object) {
            if (!initNormalProperty()) {
                return;
            }
            String urlEvents = Constants.DATA_CENTER_URL + "collect-event";
            try {
                mJsonObject.put("type", type);
                mJsonObject.put("value", value);
                mJsonObject.put("info", object);
                OkhttpUtils.getInstance().postJson(urlEvents, mJsonObject.toString(), new DefaultCallback());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The arguments come from the message: value is arg1 (totalTime), pageNum is arg2 and
         * docID is obj.
         */
        private void send_PPTEvent(String type, int value, int pageNum, String docID) {
            if (!initNormalProperty()) {
                return;
            }
            try {
                String urlEvents = Constants.DATA_CENTER_URL + "collect-event";
                JSONObject info = new JSONObject();
                info.put("docId", docID);
                info.put("pageNumber", pageNum);
                mJsonObject.put("type", type);
                mJsonObject.put("value", value);
                mJsonObject.put("info", info);
                OkhttpUtils.getInstance().postJson(urlEvents, mJsonObject.toString(), new DefaultCallback());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void sendLiveAnalysis() {
            if (!initNormalProperty()) {
                return;
            }
            try {
                // Copy and clear the shared lists under the lock that seek, pause and resume hold,
                // so the report is built from inRangeList and inPauseList.
                synchronized (AnalysisCollectUtils.this) {
                    backCount = 0;
                    first = first + 1;
                    isFirstSend = false;
                    inRangeList.clear();
                    inRangeList.addAll(rangeList);
                    inPauseList.clear();
                    inPauseList.addAll(puaseList);
                    puaseList.clear();
                    rangeList.clear();
                }
                // Index 0 is sent as stored, and the last entry ends at the send time on the
                // course clock. Middle entries end at inPauseList[index+1], skipping pause 0,
                // which ended the stored first span. A middle entry with no matching pause stays
                // empty and is left out by the length check. Example: ranges [S..P1+d, R1+d..0,
                // R2+d..0] with pauses [P1, P2] give [S, P1+d], [R1+d, P2+d] and [R2+d, now+d].
                if (inRangeList != null && inRangeList.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    int index = 0;
                    for (int i = 0; i <= inRangeList.size() - 1; i++) {
                        JSONObject jsonObject = new JSONObject();
                        if (i == 0) {
                            jsonObject.put("from", inRangeList.get(i).getFrom());
                            jsonObject.put("to", inRangeList.get(i).getTo());
                            jsonObject.put("type", inRangeList.get(i).getType());
                        } else if (i == inRangeList.size() - 1) {
                            jsonObject.put("from", inRangeList.get(i).getFrom());
                            jsonObject.put("to", System.currentTimeMillis() + mTimeDiff);
                            jsonObject.put("type", inRangeList.get(i).getType());
                        } else {
                            if (inPauseList.size() > 1 && index < inPauseList.size() - 1) {
                                jsonObject.put("from", inRangeList.get(i).getFrom());
                                jsonObject.put("to", inPauseList.get(index + 1) + mTimeDiff);
                                jsonObject.put("type", inRangeList.get(i).getType());
                                index++;
                            }
                        }
                        if (jsonObject.length() > 0) {
                            jsonArray.put(jsonObject);
                        }
                    }
                    // Records the course-clock position reached, so the next window's "continue"
                    // span starts here.
                    liveTime = System.currentTimeMillis() + mTimeDiff - courseStartTime;
                    mJsonObject.put("range", jsonArray);
                } else {
                    // A window with no pause or resume reports the next fixed 30 s after liveTime.
                    // Only the first span, which ends at 30000, is labelled "seek". Example:
                    // liveTime 0 sends [S, S+30000] as seek, and the next window sends [S+30000,
                    // S+60000] as continue.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("from", courseStartTime + liveTime);
                    liveTime = liveTime + LIVE_PlAY_DIFF_TIME;
                    jsonObject.put("to", courseStartTime + liveTime);
                    jsonObject.put("type", liveTime <= LIVE_PlAY_DIFF_TIME ? "seek" : "continue");
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(jsonObject);
                    mJsonObject.put("range", jsonArray);
                }
                // As in playback, the lists were cleared before the isPause check, so the ranges of
                // a window that ends while paused are never sent.
                if (isPause) {
                    return;
                }
                // The post result is ignored; a failed window is not retried.
                OkhttpUtils.getInstance().postJson(url, mJsonObject.toString(), new OkhttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onFail(Exception e) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void sendPlaybackAnalysis() {
            if (!initNormalProperty()) {
                return;
            }
            try {
                synchronized (AnalysisCollectUtils.this) {
                    seekCount = 0;
                    inRangeList.clear();
                    inRangeList.addAll(rangeList);
                    rangeList.clear();
                }
                shouldPause = false;
                // The detailed ranges are used whenever the list has entries; an empty list falls
                // back to one "continue" span. Example: course start S,
                // oldCurrentTime 0, seek(30000, 90000), then currentTime 120000. The list is
                // [continue 0-30000, seek from 90000], which gives [S, S+30000] and [S+90000,
                // S+120000].
                if (inRangeList.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i <= inRangeList.size() - 1; i++) {
                        JSONObject jsonObject = new JSONObject();
                        // A "continue" span starts where the previous entry's stored "to" ends, or
                        // at the window start oldCurrentTime when it is first.
                        if (inRangeList.get(i).getType().equals("continue")) {
                            if (i == 0) {
                                jsonObject.put("from", courseStartTime + oldCurrentTime);
                            } else {
                                jsonObject.put("from", courseStartTime + inRangeList.get(i - 1).getTo());
                            }
                            jsonObject.put("to", courseStartTime + inRangeList.get(i).getTo());
                            jsonObject.put("type", inRangeList.get(i).getType());
                        } else {
                            if (i == inRangeList.size() - 1) {
                                jsonObject.put("from", courseStartTime + inRangeList.get(i).getFrom());
                                jsonObject.put("to", courseStartTime + currentTime);
                                jsonObject.put("type", inRangeList.get(i).getType());
                            } else {
                                jsonObject.put("from", courseStartTime + inRangeList.get(i).getFrom());
                                jsonObject.put("to", courseStartTime + inRangeList.get(i + 1).getTo());
                                jsonObject.put("type", inRangeList.get(i).getType());
                            }
                        }
                        jsonArray.put(jsonObject);
                    }
                    mJsonObject.put("range", jsonArray);
                } else {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("from", courseStartTime + oldCurrentTime);
                    jsonObject.put("to", courseStartTime + currentTime);
                    jsonObject.put("type", "continue");
                    jsonArray.put(jsonObject);
                    mJsonObject.put("range", jsonArray);
                }
                // The list was cleared and the cursor is moved before the isPause check, so a window
                // that ends while paused is dropped, not carried into the next one.
                oldCurrentTime = currentTime;
                seekCount = 0;

                if (isPause) {
                    return;
                }

                // Playback windows post to the "collect" endpoint and log the outcome under the
                // "analysis" tag.
                OkhttpUtils.getInstance().postJson(url, mJsonObject.toString(), new OkhttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        Log.e("analysis", "onFail: " + o);
                    }

                    @Override
                    public void onFail(Exception e) {
                        Log.e("analysis", "onFail: " + e.getLocalizedMessage());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void sendNativeCodeStatus() {
            if (!initNormalProperty()) {
                return;
            }
            int errorType;
            // Status codes go to a separate error endpoint, with the code sent as a string.
            String errorUrl = Constants.DATA_CENTER_URL + "collect-event/error";
            try {
                // Each scheduled send reports one code, taken in the map's iteration order, and
                // removes it. An empty map makes next() throw, and the catch returns. A value that
                // is not JSON object text also returns before the remove, so that entry stays in
                // the map.
                Iterator<Integer> iterator = mStatusCodeInfoMap.keySet().iterator();
                errorType = iterator.next();
                JSONObject info = new JSONObject(mStatusCodeInfoMap.get(errorType));
                mJsonObject.put("errorType", errorType + "");
                mJsonObject.put("info", info);
                mStatusCodeInfoMap.remove(errorType);
            } catch (Exception e) {
                return;
            }
            // The entry was already removed, so a failed post loses that code.
            OkhttpUtils.getInstance().postJson(errorUrl, mJsonObject.toString(), new OkhttpUtils.ResultCallback() {
                @Override
                public void onSuccess(Object o) {

                }

                @Override
                public void onFail(Exception e) {

                }
            });
        }

        /**
         * Ignores both outcomes, so events are fire-and-forget.
         */
        private class DefaultCallback implements OkhttpUtils.ResultCallback {

            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onFail(Exception e) {

            }
        }

        /**
         * A fresh object for each send keeps keys from an earlier event, such as range, errorType
         * or info, out of the next payload. Any exception here makes the caller skip its send.
         */
        private boolean initNormalProperty() {
            mJsonObject = new JSONObject();
            try {
                mJsonObject.put("sessionId", sid);
                mJsonObject.put("systemId", sysId);
                mJsonObject.put("apiId", apiId);
                mJsonObject.put("roomId", roomId);
                mJsonObject.put("role", role);
                mJsonObject.put("live", live);
                mJsonObject.put("courseType", courseType);
                mJsonObject.put("os", os);
                mJsonObject.put("platform", platform);
                mJsonObject.put("client", client);
                mJsonObject.put("clientVer", clientVer);
                mJsonObject.put("startTime", startTime);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Fields left unset keep Java defaults; live stays 0 (playback) unless setLive(true) is
     * called.
     */
    public static class Builder {
        private String sysId;
        private String apiId;
        private String roomId;
        private int live;
        private int role;
        private String courseType;
        private long courseStartTime;

        public Builder setSysId(String sysId) {
            this.sysId = sysId;
            return this;
        }

        public Builder setApiId(String apiId) {
            this.apiId = apiId;
            return this;
        }

        public Builder setRoomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder setRole(int role) {
            this.role = role;
            return this;
        }

        public Builder setCourseType(String courseType) {
            this.courseType = courseType;
            return this;
        }

        public Builder setCourseStartTime(long courseStartTime) {
            this.courseStartTime = courseStartTime;
            return this;
        }

        public Builder setLive(boolean isLive) {
            if (isLive) {
                this.live = 1;
            } else {
                this.live = 0;
            }
            return this;
        }

        public AnalysisCollectUtils build() {
            return new AnalysisCollectUtils(sysId, apiId, roomId, role, live, courseType, courseStartTime);
        }
    }

    /**
     * pageNum is parsed on the caller's thread, so non-numeric text throws NumberFormatException
     * to the caller. totalTime travels in arg1 and is sent as value.
     */
    public void sendPPTFail(String docID, String pageNum, int totalTime) {
        sendAnalysisMessage(PPT_LOAD_FAIL, totalTime, Integer.valueOf(pageNum), docID);
    }

    public void sendPPTLoadTime(String docID, String pageNum, int totalTime) {
        sendAnalysisMessage(PPT_LOAD_TIME, totalTime, Integer.valueOf(pageNum), docID);
    }

    /**
     * 0 selects the "stutter" event and any other value selects "stuttertime". totalTime goes in
     * arg2 and becomes value; the handler does not read arg1.
     */
    public void sendStutterEvent(int isMoreStutter, int totalTime, JSONObject object) {
        sendAnalysisMessage(isMoreStutter == 0 ? AVSTUTTER : AVSTUTTER_TIME, isMoreStutter, totalTime, object);
    }

    /**
     * 0 reports a load time and any other value a load failure; totalTime in arg2 becomes value.
     */
    public void sendMediaLoadEvent(int isFailed, int totalTime, JSONObject object) {
        sendAnalysisMessage(isFailed == 0 ? MEDIALOAD_TIME : MEDIALOADFAILED, 0, totalTime, object);
    }
}
