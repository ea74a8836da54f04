/*
 * Runs app startup: clears the Activitie cache, logs a fixed version name, starts crash reporting
 * with the app id from resources, initialises DBYHelper and registers the WeChat SDK with the
 * application context. super.onCreate runs last, after all of these.
 */
package app.com.xiaeneducation;

import android.app.Application;
import android.util.Log;

import app.com.xiaeneducation.play.object.Activitie;
import app.com.xiaeneducation.wxShare.VideoResult;

import com.lanberio.common.DBYHelper;
import com.tencent.bugly.crashreport.CrashReport;

public class XiaEnEducationApplication extends Application {

    public static VideoResult videoResult;

    @Override
    public void onCreate() {

        Activitie.ClearCash(this);
        String versionName = "3.6.39";
        Log.e("云之声版本--",""+versionName);

        String appId = getResources().getString(R.string.bugly_appid);
        CrashReport.initCrashReport(getApplicationContext(), appId, true);
        DBYHelper.getInstance().initDBY(this,false,true);

        WXShareHelper.getInstance(getApplicationContext()).regToWX();

        super.onCreate();
    }


}
