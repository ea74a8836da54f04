// Stand-in for the live-class SDK's com.lanberio.callback.AdminCallback (vendor jar): admin messages of a room.
package com.lanberio.callback;

public interface AdminCallback {
    void showAdminMessage(String event, String msg);
}
