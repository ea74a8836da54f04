/*
 * Response carrying one text message on top of the common result fields.
 */
package app.com.xiaeneducation.msg;

import app.com.xiaeneducation.XiaEn.object.ResultJson;

/** 客服默认回复 */
public class MsgJson extends ResultJson {
    private String msg;

    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
}
