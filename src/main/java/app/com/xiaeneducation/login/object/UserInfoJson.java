/*
 * Login response that adds the returned user profile to the common result fields.
 */
package app.com.xiaeneducation.login.object;

import app.com.xiaeneducation.XiaEn.object.ResultJson;

/** 登录接口返回 */
public class UserInfoJson extends ResultJson {
    private UserInfo userInfo;

    public UserInfo getUserInfo() { return userInfo; }
    public void setUserInfo(UserInfo userInfo) { this.userInfo = userInfo; }
}
