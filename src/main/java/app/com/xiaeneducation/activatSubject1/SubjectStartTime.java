/*
 * One selectable weekly class time in a list: the weekday and time text, the schedule it came
 * from, and whether the user has picked it.
 */
package app.com.xiaeneducation.activatSubject1;

import app.com.xiaeneducation.activatSubject1.Object.Schedule;

/** 可选的每周上课时间 */
public class SubjectStartTime {
    private String date;    //星期
    private String time;
    public Schedule schedule;
    public boolean selected;

    public SubjectStartTime(String date, String time, Schedule schedule) {
        this.date = date;
        this.time = time;
        this.schedule = schedule;
    }

    public String getDate() { return date; }
    public String getTime() { return time; }
}
