/*
 * Login request holding the phone, app version and device details, filled through setters and
 * turned into a JSON string by toJson.
 */
package app.com.xiaeneducation.login.object.login;

import com.quanozo.util.JSONHelper;

/** 登录请求 */
public class LoginInfo {
    private String phone;
    private String appVersion;
    private DriveInfo driveInfo;

    public void setPhone(String phone) { this.phone = phone; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public void setDriveInfo(DriveInfo driveInfo) { this.driveInfo = driveInfo; }

    public String toJson() {
        return JSONHelper.toJSON(this);
    }
}
