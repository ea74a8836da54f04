// Stand-in for the live-class SDK's com.lanberio.util.Constants (vendor jar); the data center is the local stand-in server.
package com.lanberio.util;

public class Constants {
    public static final String DBYTEST = "DBYSDK";
    /** the unregistered native event that goes to the AdminCallback */
    public static final String FUCFILTER = "admin";
    /** path part of online playback file downloads */
    public static final String ONLINE_PLAY_BACK_LAST_NAME = "/playback/";
    public static final String DATA_CENTER_URL = "http://127.0.0.1:8765/";
}
