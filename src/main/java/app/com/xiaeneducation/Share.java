/*
 * Holds process-wide state and helpers: user info, user settings and app-init data cached in
 * static fields, file locations under the app's private files directory, a six-digit code
 * generator, a grade-to-level mapping and a version check. The get methods load each cached object
 * from storage on first use. checkVersion and GetScoreCoefficient read the init field directly, so
 * getAppInitJson or setAppInitJson must run before them. clearCash removes the day cache, the
 * current user's folder and the platform cache directory.
 */
package app.com.xiaeneducation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;

import app.com.xiaeneducation.XiaEn.object.UserSetting;
import app.com.xiaeneducation.login.object.AppInitJson;
import app.com.xiaeneducation.login.object.UserInfo;

import com.quanozo.util.DeviceTools;
import com.quanozo.util.FileTools;

import java.io.File;
import java.security.SecureRandom;
import java.util.Random;

public class Share {
    public static final boolean isTesting = false;

    public static final String DBY_PARTNER_ID = "YOUR_DBY_PARTNER_ID";
    public static final String APPKEY = "YOUR_APP_KEY";
    public static final String WX_APP_ID="YOUR_WX_APP_ID";

    private static AppInitJson appInitJson;
    private static UserInfo userInfo;
    private static UserSetting userSetting;
    public static final int requestCode_score = 10002;

    /**
     * Starts at -1 and is public and mutable, so any class can set or reset it;
     * currentUnitPercentScore below follows the same pattern.
     */
    public static int currentUnitScore = -1;

    private static Typeface scoreTypeface;

    public static float view_corner;
    /**
     * The font is loaded from assets on the first call and kept for the rest of the process; later
     * calls ignore the context argument.
     */
    public static Typeface getScoreTypeface(Context context) {
        if (scoreTypeface == null) {
            scoreTypeface = Typeface.createFromAsset(context.getAssets(), "font/scorefont.ttf");
        }
        return scoreTypeface;
    }

    /**
     * Seven weekday labels, Monday first, indexed 0 to 6.
     */
    public static final String[] weeks = new String[]{"周一", "周二", "周三",
            "周四", "周五", "周六", "周日"};
    public static int currentUnitPercentScore = -1;

    public static boolean recoredPOPShowed = false;

    public static boolean needUpdateSubjects;

    public static void Log(String tag,String msg){
    }

    /**
     * Each stored object is read once and then cached. Later calls return the same instance, even
     * if the stored data changes, until the process restarts or a login (user) or a new download
     * (init) sets it.
     */
    public static UserInfo getUserInfo(Context context) {
        if (userInfo == null) {
            userInfo = UserInfo.read(context);
        }
        return userInfo;
    }

    public static void setUserInfo(UserInfo info) { userInfo = info; }

    /**
     * This class has no setter for the settings, so the object read on the first call stays cached
     * until the process ends.
     */
    public static UserSetting getUserSetting(Context context) {
        if (userSetting == null) {
            userSetting = UserSetting.read(context);
        }
        return userSetting;
    }

    public static AppInitJson getAppInitJson(Context context) {
        if (appInitJson == null) {
            appInitJson = AppInitJson.read(context);
        }
        return appInitJson;
    }

    public static void setAppInitJson(AppInitJson json) { appInitJson = json; }

    public static String makeVerificationCode() {
        Random rand = new SecureRandom();
        int i = rand.nextInt(1000000);
        // nextInt gives 0 to 999999; values below 100000 are mirrored into 900000 to 999999 so the
        // result always has six digits, e.g. 42 becomes 999957.
        if (i < 100000) {
            i = 999999 - i;
        }
        return i + "";
    }

    public static String getServiceUrl(String url, Context context) {
        // The relative url is appended with no separator added, so the base or the url must supply
        // the slash; this call also loads the init data if it is not yet cached.
        String api = getAppInitJson(context).getAppInfo().getAPI_BASE_URL();
        return api + url;
    }

    /**
     * Grades below 6 give 1, 6 and 7 give 2, then one level per grade up to 11 giving 6, and 12 or
     * more give 0. The result is capped at levels - 1, e.g. grade 9 with levels 3 gives min(4, 2)
     * = 2.
     */
    public static int getNormalLevel(int grade, int levels) {
        int level = 0;
        if (grade < 6) {
            level = 1;
        } else if (grade < 8) {
            level = 2;
        } else if (grade < 9) {
            level = 3;
        } else if (grade < 10) {
            level = 4;
        } else if (grade < 11) {
            level = 5;
        } else if (grade < 12) {
            level = 6;
        }
        return Math.min(level, levels - 1);
    }

    public static String getLoginBgPath(String bgImage, Context context) {
        // Only the last path segment is kept, e.g. "a/b/bg.png" yields filesDir + "/bg.png"; a
        // string with no slash is used whole.
        String[] strings = bgImage.split("/");
        String imgRemote = strings[strings.length - 1];
        return context.getFilesDir().getAbsolutePath() + "/" + imgRemote;
    }

    public static boolean checkVersion(final Activity activity) {
        return checkVersion(activity, null);
    }

    /**
     * Version names are compared part by part as numbers ("1.10" is newer than "1.9", a missing
     * part counts as 0), so a non-numeric part throws NumberFormatException.
     * appInitJson is read from the field directly, so getAppInitJson must have run first. Returns
     * true when up to date, or false after showing the update dialog.
     */
    public static boolean checkVersion(final Activity context, DialogInterface.OnClickListener cancel_listener) {

        // Parts are compared published against local, so a positive diff means the published
        // version is newer, e.g. local "2.3" against published "2.4" gives 1 and shows the dialog.
        String localVertion = DeviceTools.getAppVersionName(context);
        String[] localVerID = localVertion.split("\\.");
        String[] netVerID = appInitJson.getAppInfo().getBasic().getVersion().split("\\.");
        int diff = 0;
        // The loop stops at the first part that differs, so later parts are not parsed once the
        // result is known.
        for (int i = 0; diff == 0 && i < Math.max(localVerID.length, netVerID.length); i++) {
            diff = Long.compare(i < netVerID.length ? Long.parseLong(netVerID[i]) : 0,
                    i < localVerID.length ? Long.parseLong(localVerID[i]) : 0);
        }
        // Zero or negative means equal or local ahead, so a local build newer than the published
        // one counts as up to date.
        if (diff <= 0) {
            return true;
        }

        String msg = "新版本" + appInitJson.getAppInfo().getBasic().getVersion() + "已发布，是否马上更新！";
        // A null cancel_listener, as passed by the one-argument overload, makes the cancel button
        // just dismiss the dialog.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(appInitJson.getAppInfo().getBasic().getTitle())
                .setMessage(msg)
                .setPositiveButton("更新",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The update URL is read when the button is pressed, from whatever
                                // appInitJson holds then, and opened with ACTION_VIEW.
                                String url = appInitJson.getInitInfo().getUpdateJob()
                                        .getUrl();
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url));
                                context.startActivity(intent);
                            }
                        })
                .setNegativeButton("取消",cancel_listener).show();

        return false;
    }

    /**
     * Each getter creates its directory if absent before it is deleted, so the folders are gone
     * when this returns but come back on the next getter call. getUserRoot needs user info that
     * can be loaded.
     */
    public static void clearCash(Context context) {

        File dayCash = getDayCashRoot(context);

        FileTools.deleteFile(dayCash.getAbsolutePath());

        File userCash = getUserRoot(context);

        FileTools.deleteFile(userCash.getAbsolutePath());

        File cash = context.getCacheDir();
        FileTools.deleteFile(cash.getAbsolutePath());
    }

    /**
     * Returns the directory whether or not mkdirs succeeded.
     */
    public static File getDayCashRoot(Context context) {
        File iRoot = context.getFilesDir();
        File dayCash = new File(iRoot, "dayCash");

        if (!dayCash.exists()) {
            dayCash.mkdirs();
        }
        return dayCash;
    }

    public static File getDayCashFile(Context context, String fileName) {
        File dayCash = getDayCashRoot(context);
        return new File(dayCash, fileName);
    }

    /**
     * Unlike getDayCashFile, this creates the basedata directory itself and logs whether mkdirs
     * worked; the returned file itself is not created.
     */
    public static File getBaseDataPath(Context context, String fileName) {
        File root = context.getFilesDir();
        File baseData = new File(root, "basedata");

        if (!baseData.exists()) {
            boolean isSuccess = baseData.mkdirs();
            if (!isSuccess) {
                Log.e("--", "创建失败");
            } else {
                Log.e("--", "创建成功");
            }
        }

        return new File(baseData, fileName);
    }

    /**
     * The folder is named after the user's phone.
     */
    public static File getUserRoot(Context context) {
        Log.e("--U", "------");
        File iRoot = context.getFilesDir();
        // A null phone makes the File constructor throw NullPointerException, so user info with a
        // phone must be available before this is called.
        File userRoot = new File(iRoot, getUserInfo(context).getPhone());

        if (!userRoot.exists()) {
            boolean isSuccess = userRoot.mkdirs();
            if (!isSuccess) {
                Log.e("--U", "创建失败");
            } else {
                Log.e("--U", "创建成功");
            }
        }
        return userRoot;
    }

    /**
     * Reads the init field directly, so getAppInitJson must have loaded it first.
     */
    public static float GetScoreCoefficient() {
        return appInitJson.getAppInfo().getBasic().getScore();
    }

}
