// Stand-in for the live-class SDK's com.lanberio.callback.WebCallback (vendor jar): events for a web-page courseware in a live room.
package com.lanberio.callback;

public interface WebCallback {
    void loadslideurl(String hostUid, String url, String param);

    void sendclientStatusSet(String statusSet);

    void sendclientBroadcastEvent(String broadcastData);

    void sendclientRetrieveStatus(String clientStatusSet);

    void sendWebMessage(String event, String msg);
}
