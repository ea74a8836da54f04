/*
 * Reply to a live room auth request: a success flag, the room's status code as noted on the field,
 * and the auth info string.
 */
package app.com.xiaeneducation.live.bean;

/** 直播间认证信息的返回 */
public class AuthResult {
    private boolean success;
    private int status;     //1未开始 2直播中 3/5/6已结束
    private String authInfo;

    public boolean getSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getAuthInfo() { return authInfo; }
    public void setAuthInfo(String authInfo) { this.authInfo = authInfo; }
}
