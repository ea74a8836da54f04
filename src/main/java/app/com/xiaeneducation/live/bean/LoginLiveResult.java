/*
 * Reply to the live login call: a boolean status, an info message and a nested Data object. Data
 * carries the room id and the start date. The start date stays plain text in the pattern noted on
 * its field and is not parsed here, so callers do their own parsing.
 */
package app.com.xiaeneducation.live.bean;

/** 直播登录的返回 */
public class LoginLiveResult {
    private boolean status;
    private String info;
    private Data data;

    public boolean getStatus() { return status; }
    public void setStatus(boolean status) { this.status = status; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public static class Data {
        private String start_date;  //yyyy-MM-dd HH:mm:ss
        private String roomId;

        public String getStart_date() { return start_date; }
        public void setStart_date(String start_date) { this.start_date = start_date; }
        public String getRoomId() { return roomId; }
        public void setRoomId(String roomId) { this.roomId = roomId; }
    }
}
