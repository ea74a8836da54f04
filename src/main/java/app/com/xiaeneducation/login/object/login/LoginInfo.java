package app.com.xiaeneducation.login.object.login;

import com.quanozo.util.JSONHelper;

/** 登录请求 */
public class LoginInfo {
    private String phone;
    private String appVersion;
    private DriveInfo driveInfo;

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getAppVersion() { return appVersion; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public DriveInfo getDriveInfo() { return driveInfo; }
    public void setDriveInfo(DriveInfo driveInfo) { this.driveInfo = driveInfo; }

    public String toJson() {
        return JSONHelper.toJSON(this);
    }
}
