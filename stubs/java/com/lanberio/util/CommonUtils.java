// Stand-in for the live-class SDK's com.lanberio.util.CommonUtils (vendor jar): the device description the native layer reads.
package com.lanberio.util;

import android.os.Build;

public class CommonUtils {
    public static String getDevInfo() {
        return Build.MANUFACTURER + ";" + Build.MODEL + ";Android " + Build.VERSION.RELEASE + ";" + Build.VERSION.SDK_INT;
    }
}
