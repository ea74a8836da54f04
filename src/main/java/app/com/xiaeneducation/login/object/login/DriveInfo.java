/*
 * Device brand, model, OS release and SDK level, copied from Build each time an instance is
 * created.
 */
package app.com.xiaeneducation.login.object.login;

import android.os.Build;

/** 登录设备信息 */
public class DriveInfo {
    private String brand = Build.BRAND;
    private String model = Build.MODEL;
    private String osVersion = Build.VERSION.RELEASE;
    private int sdkVersion = Build.VERSION.SDK_INT;
}
