// Stand-in for the live-class SDK's com.lanberio.callback.DBCallback (vendor jar): the room events DBYSDK passes on.
package com.lanberio.callback;

import com.lanberio.bean.DrawTextBean;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public interface DBCallback {
    void showMessage(ArrayList<HashMap<String, byte[]>> mapList, boolean isBroadcast);

    void drawLine(HashMap<String, String> lineInfo);

    void presentationSlideScroll(double scale);

    void presentationClean();

    void presentationOff();

    void pptSlideChange(int slide);

    void drawText(DrawTextBean drawTextBean);

    String initRecordPcm();

    void statusCode(int statusCode);

    void statusCode(int statusCode, String msg);

    void clientkickOff();

    int initVideoPlay(String uid);

    void destroyVideoPlayer(int id);

    void pushVideoDatabuffer(int id, ByteBuffer data, int length, int wxl, int number);

    void pushVideoDatabuffer(int id, ByteBuffer dataY, ByteBuffer dataU, ByteBuffer dataV, int length, int wxl, int number);

    void pushLocalVideoDatabuffer(int id, ByteBuffer dataY, ByteBuffer dataU, ByteBuffer dataV, int length, int wxl, int number);

    int initAudioPcm(String uid);

    void destroyPcmPlayer(int id);

    int pushPcmData(int id, byte[] data, int ty);

    String initVideoRecord();

    void requestStudentOpenCamera(String beUid);

    void teacherStatus(boolean online, String roomId);

    void onlineUsers(int num);

    void clientCanChat(boolean canChat);

    void initPPT(String hostUid, int id1, int id2);

    void clientBroadcast(HashMap<String, String> message);

    void initRoomActivityPolicy(HashMap<String, String> policy);

    void clientOnline(String uid, String name, int micEnabled);

    void clientOffline(String uid);

    void destoryVideoRecord();

    void destroyRecordPcm();

    void clientDownHand(String uid);

    void setMicAuditReqCallback(boolean requestMyOpenMic, int micAuditResp);

    void totalTimeCallBack(long timestamp);

    void durationCallBack(long timestamp);

    void startTimestampCallBack(long timestamp);

    void playEndCallBack();
}
