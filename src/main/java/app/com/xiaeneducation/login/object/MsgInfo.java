/*
 * Message-section entity holding four strings: API_URL, API_PARAM, MSG_PARAM and live_login_url.
 * Each has a plain getter and setter. Nothing here builds requests from these values or checks
 * them.
 */
package app.com.xiaeneducation.login.object;

/**
 * 客制化讯息实体
 */
public class MsgInfo {
    public String getAPI_URL() {
        return API_URL;
    }

    private  String live_login_url;

    public String getLive_login_url() {
        return live_login_url;
    }

    public void setLive_login_url(String live_login_url) {
        this.live_login_url = live_login_url;
    }

    public void setAPI_URL(String API_URL) {
        this.API_URL = API_URL;
    }

    public String getAPI_PARAM() {
        return API_PARAM;
    }

    public void setAPI_PARAM(String API_PARAM) {
        this.API_PARAM = API_PARAM;
    }

    public String getMSG_PARAM() {
        return MSG_PARAM;
    }

    public void setMSG_PARAM(String MSG_PARAM) {
        this.MSG_PARAM = MSG_PARAM;
    }

    private String API_URL;
    private String API_PARAM;
    private String MSG_PARAM;
}
