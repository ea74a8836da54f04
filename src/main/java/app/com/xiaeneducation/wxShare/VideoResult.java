/*
 * Share video upload response. isStatus is true only when the inherited status text equals "true"
 * exactly. data holds the share page address, along with a title and description.
 */
package app.com.xiaeneducation.wxShare;

import app.com.xiaeneducation.XiaEn.object.ResultJson;

/** 分享视频上传的返回，status为true/false */
public class VideoResult extends ResultJson {
    private String data;    //分享页地址
    private String title;
    private String desc;

    public boolean isStatus() {
        return "true".equals(status);
    }

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
}
