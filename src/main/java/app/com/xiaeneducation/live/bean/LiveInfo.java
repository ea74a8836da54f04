/*
 * Room entry data sent to the live screen as a Serializable intent extra, which One2OneActivity
 * reads under "liveInfo". Every field is set once in the constructor, and only the title has a
 * getter.
 */
package app.com.xiaeneducation.live.bean;

import java.io.Serializable;

/** 进入直播间的信息 */
public class LiveInfo implements Serializable {
    private String uid;
    private String roomId;
    private String title;
    private boolean student;
    private String avatar;
    private String nickName;
    private boolean live;

    public LiveInfo(String uid, String roomId, String title, boolean student, String avatar, String nickName, boolean live) {
        this.uid = uid;
        this.roomId = roomId;
        this.title = title;
        this.student = student;
        this.avatar = avatar;
        this.nickName = nickName;
        this.live = live;
    }

    public String getTitle() { return title; }
}
