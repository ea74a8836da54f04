// Stand-in for the live-class SDK's com.lanberio.callback.DBOnlinePlayback (vendor jar): a room callback that also hears of finished seeks.
package com.lanberio.callback;

public interface DBOnlinePlayback extends DBCallback {
    void seekOverCallback();
}
