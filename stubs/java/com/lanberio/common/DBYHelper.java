// Stand-in for the live-class SDK's com.lanberio.common.DBYHelper (vendor jar): keeps the app's package and version for the SDK's reports.
package com.lanberio.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class DBYHelper {
    public static String packagename;
    public static String mVersionName;
    private static final DBYHelper INSTANCE = new DBYHelper();

    public static DBYHelper getInstance() {
        return INSTANCE;
    }

    /** The two flags are for the native engine (not loaded here) and are not used. */
    public void initDBY(Context context, boolean log, boolean hardCode) {
        packagename = context.getPackageName();
        try {
            mVersionName = context.getPackageManager().getPackageInfo(packagename, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mVersionName = "";
        }
    }

    /** Java heap in use, in MB. */
    public int getMemUsed() {
        Runtime r = Runtime.getRuntime();
        return (int) ((r.totalMemory() - r.freeMemory()) >> 20);
    }
}
