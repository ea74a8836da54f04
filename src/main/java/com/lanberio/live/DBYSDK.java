/*
 * A singleton bridge between the two native libraries loaded when the class initializes and
 * app-registered listeners: native methods start, stop, seek and send messages for live or
 * playback sessions, and Java methods relay events to the matching listener. The four listener
 * references are static fields, so each setter replaces the one listener shared by every caller of
 * the class. Most relay methods check their listener for null and then do nothing or return a
 * fixed default, so events arriving before a listener is set are dropped. Line-drawing data is the
 * one relay with state: frames accumulate in a static map until a call with finish set hands the
 * map to the listener and clears it.
 */
package com.lanberio.live;

import android.util.Log;

import com.lanberio.analysis.CppStatusLogUtils;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.callback.AdminCallback;
import com.lanberio.callback.DBCallback;
import com.lanberio.callback.DBOnlinePlayback;
import com.lanberio.callback.WebCallback;
import com.lanberio.callback.WebPlaybackCallback;
import com.lanberio.common.DBYHelper;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.Constants;
import com.lanberio.util.log.LogUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class DBYSDK {

    private static final String TAG = Constants.DBYTEST;

    static {
        // The static block runs once when the class is first initialized; dbyAudioUtil loads
        // first, so if it fails DBYSdk is never attempted, and the error is only logged, so the
        // class still loads and any native method called later throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("dbyAudioUtil");
            System.loadLibrary("DBYSdk");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "static initializer: UnsatisfiedLinkError");
            e.printStackTrace();
        }
    }

    /**
     * The holder class is initialized only on the first getInstance call, so the instance is
     * created lazily, and the JVM's class-initialization locking makes that creation happen once
     * even with concurrent callers.
     */
    private static class SDKLoaderHolder {
        private static DBYSDK instance = new DBYSDK();
    }

    /**
     * Static rather than per-instance, so setCallback and the other setters overwrite the listener
     * for all users; passing null makes the matching relays skip their events.
     */
    private static DBCallback cb;
    private static WebCallback webCallback;
    private static AdminCallback adminCallback;
    private static WebPlaybackCallback webPlaybackCallback;


    private DBYSDK() {
    }

    public static DBYSDK getInstance() {
        return SDKLoaderHolder.instance;
    }

    /**
     * Only stored and returned here; the value is neither checked nor used by the rest of this
     * class.
     */
    private String joinRoomType;

    public String getJoinRoomType() {
        return joinRoomType;
    }

    public void setJoinRoomType(String joinRoomType) {
        this.joinRoomType = joinRoomType;
    }

    public void setCallback(DBCallback cb) {
        DBYSDK.cb = cb;
    }

    public void setWebCallback(WebCallback webCallback) {
        DBYSDK.webCallback = webCallback;
    }

    public void setWebPlaybackCallback(WebPlaybackCallback webPlaybackCallback) {
        DBYSDK.webPlaybackCallback = webPlaybackCallback;
    }

    public void setAdminCallback(AdminCallback adminCallback) {
        DBYSDK.adminCallback = adminCallback;
    }

    //cpp 开发的状态数据保存
    public void statusLogCallback(String msg) {
        // Unlike the other relays this needs no listener; every message goes straight to
        // CppStatusLogUtils.
        CppStatusLogUtils.sendLog2Server(msg);
    }


    private long avCTimeLast = 0;

    // 空实现
    public void avCaton(String beginUid, String devId, double behindS) {
    }


    private void showChatMessageUserNamebyte(ArrayList<HashMap<String, byte[]>> mapList, boolean isBroadcast) {
        // The maps are forwarded untouched with their byte[] values, so decoding the user names is
        // left to the listener.
        if (cb != null) {
            cb.showMessage(mapList, isBroadcast);
        }
    }


    /**
     * Public and static, so it is one map for the whole process that any code can read or change
     * between the frame calls that fill it.
     */
    public static HashMap<String, String> tempLineInfo = new HashMap<>();

    // 累积每帧的画线数据，finish 时一并回调并清空
    private void presentationDrawLine(HashMap<String, String> eachFrameLineInfo, boolean finish) {

        // Later frames overwrite earlier ones for the same key: frames {a=1} then {a=2, b=3} with
        // finish set reach the listener as {a=2, b=3}.
        for (String key : eachFrameLineInfo.keySet()) {
            tempLineInfo.put(key, eachFrameLineInfo.get(key));
        }
        if (finish) {
            if (cb != null) {
                Log.d(TAG, "presentationDrawLine: plininfo");
                cb.drawLine(tempLineInfo);
            }
            // The listener receives the shared map itself, which is emptied as soon as drawLine
            // returns, so a listener must copy entries it needs later; the clear also runs with no
            // listener, discarding the batch.
            tempLineInfo.clear();
        }

    }

    // 白板滚动 回调
    private void presentationSlideScroll(double scale) {
        if (cb != null) {
            cb.presentationSlideScroll(scale);
        }
    }

    /***
     * 白板清屏回调
     */
    private void presentationClean() {
        if (cb != null) {
            cb.presentationClean();
        }
    }


    private void presentationOff() {
        if (cb != null) {
            cb.presentationOff();
        }
    }


    private void presentationSlideChanged(int slide) {
        if (cb != null) {
            cb.pptSlideChange(slide);
        }
    }

    private void presentationDrawText(byte[] content, int slide, int index, int x, int y, boolean finish) {
        if (cb != null) {
            try {
                // UTF-8 is a charset every Java platform must support, so the catch below only
                // satisfies the checked exception of this String constructor.
                String text = new String(content, "utf-8");
                // The bean gets the text's position; the slide comes through pptSlideChange.
                DrawTextBean drawTextBean = new DrawTextBean(x, y, text);
                cb.drawText(drawTextBean);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns whatever string the listener supplies, or the fixed value "self_pcm_record" when no
     * listener is set.
     */
    private String initRecordPcm() {
        if (cb != null) {
            return cb.initRecordPcm();
        }
        return "self_pcm_record";
    }

    /***
     * 回调状态码
     * @param statusCode 状态码
     */
    private void statusCodeCallBack(int statusCode) {
        if (cb != null) {
            cb.statusCode(statusCode);
        }
    }

    /**
     * Same as the one-argument form but passes an accompanying message through to the listener's
     * two-argument statusCode.
     */
    private void statusCodeCallBack(int statusCode, String msg) {
        if (cb != null) {
            cb.statusCode(statusCode, msg);
        }
    }

    //被踢下线
    private void clientkickOff() {
        if (cb != null) {
            cb.clientkickOff();
        }
    }

    private void seekOverCallback() {
        // Only a listener that also implements DBOnlinePlayback hears about a finished seek; any
        // other DBCallback is skipped silently.
        if (cb != null && (cb instanceof DBOnlinePlayback)) {
            ((DBOnlinePlayback) cb).seekOverCallback();
        }
    }

    /**
     * The uid1 bytes are ignored; the listener's id is returned, or -1 when no listener is set.
     */
    private int initVideoPlay(String uid, byte[] uid1) {
        if (cb != null) {
            return cb.initVideoPlay(uid);
        }
        return -1;
    }

    private void destroyVideoPlayer(int id) {
        if (cb != null) {
            cb.destroyVideoPlayer(id);
        }
    }

    /**
     * Single-buffer form; the three-plane overload below passes separate Y, U and V buffers to the
     * listener instead.
     */
    private void pushVideoData(int id, ByteBuffer data, int length, int wxl, int number) {
        if (cb != null) {
            cb.pushVideoDatabuffer(id, data, length, wxl, number);
        }
    }

    /**
     * Same shape as the three-plane pushVideoData but routed to pushLocalVideoDatabuffer, keeping
     * local frames apart from remote ones.
     */
    private void pushLocalVideoData(int id, ByteBuffer dataY, ByteBuffer dataU, ByteBuffer dataV, int length, int wxl, int number) {
        if (cb != null) {
            cb.pushLocalVideoDatabuffer(id, dataY, dataU, dataV, length, wxl, number);
        }
    }

    private void pushVideoData(int id, byte[] data, int length, int wxl, int start) {
    }

    private void pushVideoData(int id, ByteBuffer dataY, ByteBuffer dataU, ByteBuffer dataV, int length, int wxl, int number) {
        if (cb != null) {
            cb.pushVideoDatabuffer(id, dataY, dataU, dataV, length, wxl, number);
        }
    }

    private int initAudioPcm(String uid) {
        if (cb != null) {
            return cb.initAudioPcm(uid);
        }
        return -1;
    }

    private void destroyPcmPlayer(int id) {
        if (cb != null) {
            cb.destroyPcmPlayer(id);
        }
    }


    /**
     * Returns the listener's result, or 0 when no listener is set.
     */
    private int pushPcmData(int id, byte[] data, int ty) {
        if (cb != null) {
            return cb.pushPcmData(id, data, ty);
        }
        return 0;
    }

    private String initVideoRecord() {
        if (cb != null) {
            return cb.initVideoRecord();
        }
        // Fixed fallback when no listener is set, as in initRecordPcm.
        return "self_record";
    }


    /***
     * 请求学生打开摄像头回调
     */
    public void studentShouldOpenVideoCallback(String beUid) {
        // Public, unlike most relays here, and forwards beUid unchanged to
        // requestStudentOpenCamera.
        if (cb != null) {
            cb.requestStudentOpenCamera(beUid);
        }
    }

    private void removeAudioUserByuid(String uid) {
    }

    private void TeacherStatus(boolean online, byte[] roomid) {
        if (cb != null) {
            try {
                // The room id arrives as raw bytes and is decoded as UTF-8 before being passed
                // with the online flag.
                String roomId = new String(roomid, "utf-8");
                cb.teacherStatus(online, roomId);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private void OnlineUserCount(int num) {
        if (cb != null) {
            cb.onlineUsers(num);
        }
    }

    private void clientCanChat(boolean canChat) {
        if (cb != null) {
            cb.clientCanChat(canChat);
        }
    }

    // 有 web 回调时加载课件地址，否则走原生 PPT 初始化
    private void initPresentation(String hostUid, int id1, int id2, int num, String slideURL, String param) {
        // Nothing happens without cb, even on the web path; with webCallback set only a non-null
        // slideURL is loaded and initPPT is never called, so webCallback set with a null URL does
        // nothing; num is unused.
        if (cb != null) {
            if (webCallback != null) {
                if (slideURL != null) {
                    webCallback.loadslideurl(hostUid, slideURL, param);
                }
            } else {
                cb.initPPT(hostUid, id1, id2);
            }
        }
    }

    /**
     * Same choice as initPresentation but keyed on webPlaybackCallback, and slideURL is passed on
     * even when null; num is unused.
     */
    private void initPlaybackPresentation(String hostUid, int id1, int id2, int num, String slideURL) {
        if (cb != null) {
            if (webPlaybackCallback != null) {
                webPlaybackCallback.loadSildUrl(hostUid, slideURL);
            } else {
                cb.initPPT(hostUid, id1, id2);
            }
        }
    }

    private void showPrettyLog(String level, String msg) {
        // Always logged at error level whatever the level argument says; the level only appears
        // inside the text.
        LogUtils.e("TYPE : c底层 level: " + level + ",msg : " + msg);

    }

    // live Web callBack  status_set
    private void clientStatusSet(String status_set) {
        // Without a webCallback the event is dropped, as in the two methods below.
        if (webCallback != null) {
            webCallback.sendclientStatusSet(status_set);
        }
    }

    // live Web callBack  broadcast event
    private void clientBroadcastEvent(String broadcastData) {
        if (webCallback != null) {
            webCallback.sendclientBroadcastEvent(broadcastData);
        }
    }

    // live Web callBack  retrieve status
    private void clientRetrieveStatus(String clientStatusSet) {
        if (webCallback != null) {
            webCallback.sendclientRetrieveStatus(clientStatusSet);
        }
    }

    /**
     * Public, forwarding a seek response to the web playback listener if one is set.
     */
    public void coursewareSeek(String respData) {
        if (webPlaybackCallback != null) {
            webPlaybackCallback.coursewareSeek(respData);
        }
    }

    public void initClientStatusSet(String statusSet) {
       // Forwards the initial status set to the web playback listener; dropped when none is set.
       if (webPlaybackCallback != null) {
           webPlaybackCallback.initClientStatusSet(statusSet);
       }
    }

    public void unregisteredFunCallBack(String event, String message) {
        // The two listeners are checked independently: the admin listener only gets events equal
        // to Constants.FUCFILTER, while the web listener gets every event, so a filter event can
        // reach both.
        if (adminCallback != null) {
            if (Constants.FUCFILTER.equals(event)) {
                adminCallback.showAdminMessage(event, message);
            }
        }
        if (webCallback != null) {
            webCallback.sendWebMessage(event, message);
        }
    }

    private void clientBroadcast(HashMap<String, String> message) {
        if (cb != null) {
            cb.clientBroadcast(message);
        }
    }


    /***
     * 直播间活动策略回调
     */
    private void initRoomActivityPolicy(HashMap<String, String> policy) {
        if (cb != null) {
            cb.initRoomActivityPolicy(policy);
        }
    }


    /**
     * Package-private; the user name arrives as bytes and is decoded as UTF-8 before the uid, name
     * and micEnabled flag are passed on.
     */
    void clientOnLine(String uid, byte[] name, int micEnabled) {
        if (cb != null) {
            try {
                String userName = new String(name, "utf-8");
                cb.clientOnline(uid, userName, micEnabled);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    void clientOffLine(String uid) {
        if (cb != null) {
            cb.clientOffline(uid);
        }
    }


    private void destroyVideoRecord() {
        if (cb != null) {
            cb.destoryVideoRecord();
        }
    }

    private void destroyRecordPcm() {
        if (cb != null) {
            cb.destroyRecordPcm();
        }
    }

    private void setclientDownHand(String uid) {
        if (cb != null) {
            cb.clientDownHand(uid);
        }
    }

    /***
     * 请求打开mic 回调
     */
    private void setMicAuditReqCallback(boolean requestMyOpenMic, int micAuditResp) {
        if (cb != null) {
            cb.setMicAuditReqCallback(requestMyOpenMic, micAuditResp);
        }
    }

    /**
     * The four playback timing relays below share this pattern: package-private, forwarding the
     * value unchanged and doing nothing without a listener.
     */
    void totalTimeCallBack(long timestamp) {
        if (cb != null) {
            cb.totalTimeCallBack(timestamp);
        }
    }

    void durationCallBack(long timestamp) {
        if (cb != null) {
            cb.durationCallBack(timestamp);
        }
    }

    void startTimestampCallBack(long timestamp) {
        if (cb != null) {
            cb.startTimestampCallBack(timestamp);
        }
    }

    void playEndCallBack() {
        if (cb != null) {
            cb.playEndCallBack();
        }
    }

    /**
     * Every native method below depends on the libraries loaded by the static block; if loading
     * failed, each call throws UnsatisfiedLinkError.
     */
    public native int getRoleByUid(String roomId, boolean isLive);

    public native void sendBroadcast(String message);

    public native boolean requestCloseLocalAudioVideo(String beUserId);

    public native void requestWebrtcAudioMicPermission(String beUid, boolean status);

    public native void transformLocalVideo(byte[] data, int size, int width, int height, int length);

    public native String getApiUid();

    public native String getCppVersion();

    public native int setPlaySpeed(float speed);

    public native void playBackSwitchToDev(int dev);

    public native void recordVideoData(byte[] data, int size, int width, int height, int flag);

    public native void recordH264VideoData(byte[] data, int size, boolean end);

    public native void recordAudioData(byte[] data, int size);

    public native int startDBYURL(String url, int cppBack);

    public native int startDBYPBURL(String url, String uid, int cppBack, int p2pSize, int cameraNumber, int f);

    public native int stopDBY();

    public native int stopDBYPB();

    public native int sendStatusSet( String messageStr);

    public native int sendRetrieveStatus( String messageStr);

    public native int sendBroadcastEvent(String msg);

    /***
     * 设置jar版本名和版本号
     */
    public native void setVersion(String versionName, String versionNum);

    /***
     * 设置是否要打日志
     * @param log true false
     */
    public native void setLogPath(String basePath, boolean log);


    public native int startDBYPBAuthInfo(String partnerId, int managerKey, int hostUid, int signature, String authInfo, int zeroDawn);

    public native int startDBYPBBYCode(String partnerId, String appVersion, String client, int managerKey, int hostUid, String authInfo, int h264, int playbackZeroTime);

    public native int startDBYByAuthInfo(String authInfo, int port);

    public native int startDBYCode(String managerKey, String managerKey1, int codeId);

    public native int startDBYPB(String managerKey, String managerKey1, String managerKey2, String hostUid, int beginKey, int webPort, int width, int height, int zeroDawn);

    public native int startDBY(String userName, String userName2, String hostUid, int beginKey, int managerKey);

    public native int initPartnerIdAndAppKey(String partnerId, String appKey);

    /**
     * Marked deprecated, so callers get a compiler warning, but the native method remains
     * callable.
     */
    @Deprecated
    public native void setPlayType(boolean remote);

    public native int seekTo(int time);

    public native void setisHardCode(boolean hardCode);

    public String getDevInfo() {
        // Plain Java delegation; it needs no native library, unlike the surrounding methods.
        return CommonUtils.getDevInfo();
    }

    public native void switchToDev(int dev);

    public native void setOnlinePlaylocalPath(String path);

    public native void setUsingOpensslPlayer(boolean log);

    public native void setUsingOpensslRecord(boolean log);

    public native void sendMicRequest(boolean share);

    public native int recoveryApi();

    public native int pauseApi();

    public native int recoveryPBApi();

    public native int onlineplaybackplay();

    public native int onlineplaybackpause();

    public native int pausePBApi();

    public native String getRoomId();

    public native long getBeginTime();

    public native long getEndTime();

    public native void sendCamReq(boolean openCam);

    public native void sendMicReq(boolean openMic);

    public native void sendReceivedVideoReq(boolean closeCam);

    public native Object getUserInfoByUid(String teacherUid, int roleTeacher);

    public native int sendMsgByJson(String sk, String msgJson);

    public native int sendTextMsg(String send);

    public native void publicDrawLineMsg(float[] lastPoint, int size);

    public native void publicLineCleanMsg();

    public native int raiseHand();

    public native int sendanswerbroadcast(int answerId);

    public native void setUsingUdp(boolean b);

    public native String getOnlineUserInfo();

    public native void switchProtocol(boolean isUdp);

    public native void setSeekTimeoutCount(int number);

    public native void switchDomain(boolean isIP);

    private void initH264VideoRecord() {
    }


    public    native String getUid();




    /***
     * 上层获取底层使用内存数
     */
    public   int getUsingMemory() {
        // Plain Java, read from the DBYHelper singleton rather than through a native call.
        return DBYHelper.getInstance().getMemUsed();
    }
}
