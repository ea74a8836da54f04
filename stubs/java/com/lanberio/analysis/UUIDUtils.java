// Stand-in for the live-class SDK's com.lanberio.analysis.UUIDUtils (vendor jar): a session id, from the helper library's Tools.
package com.lanberio.analysis;

import com.quanozo.util.Tools;

public class UUIDUtils {
    public static String getUUID() {
        return Tools.getUUID();
    }
}
