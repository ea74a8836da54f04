// Stand-in for the live-class SDK's com.lanberio.callback.WebPlaybackCallback (vendor jar): events for a web-page courseware in a playback.
package com.lanberio.callback;

public interface WebPlaybackCallback {
    void loadSildUrl(String hostUid, String slideURL);

    void coursewareSeek(String respData);

    void initClientStatusSet(String statusSet);
}
