/*
 * Describes one class schedule: an id, the weekday numbers it runs on, a start time and an
 * activated flag. Two helpers turn these into display text. Weekday numbers are 1-based indexes
 * into Share.weeks.
 */
package app.com.xiaeneducation.activatSubject1.Object;

import app.com.xiaeneducation.Share;

import java.io.Serializable;
import java.text.DecimalFormat;

public class Schedule implements Serializable {
    private String rid;
    private String[] week;
    private String startTime;
    private boolean actived;

    public String[] getWeek() {
        return week;
    }

    public void setWeek(String[] week) {
        this.week = week;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public boolean isActived() {
        return actived;
    }

    public void setActived(boolean actived) {
        this.actived = actived;
    }

    /**
     * Joins the names of the weekdays with 、 and then deletes the last character to drop the
     * trailing separator, so week must hold at least one entry.
     */
    public String getWeekName(){
        StringBuffer sb=new StringBuffer();
        for (int i=0;i<week.length;i++){
            int w=Integer.valueOf(week[i]);
            sb.append(Share.weeks[w-1]).append("、");
        }
        sb.deleteCharAt(sb.length()-1);
        return sb.toString();
    }

    public String getTime(){
        // A start time of one or two characters is taken as a bare hour and zero-padded, so "9"
        // becomes "09:00". Longer strings are returned as they are.
        if (startTime.length()<3){
            DecimalFormat df=new DecimalFormat("00");
            return df.format(Integer.valueOf(startTime).intValue())+":00";
        }
        else
            return startTime;
    }
}
