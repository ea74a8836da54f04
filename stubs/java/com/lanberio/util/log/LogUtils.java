// Stand-in for the live-class SDK's com.lanberio.util.log.LogUtils (vendor jar).
package com.lanberio.util.log;

import android.util.Log;

import com.lanberio.util.Constants;

public class LogUtils {
    public static void e(String msg) {
        Log.e(Constants.DBYTEST, msg);
    }
}
