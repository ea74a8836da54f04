/*
 * Holds the activation choice for a course (its id, code, and the chosen starting unit and class
 * schedule with their ids) and builds the confirmation text shown before activating. getText needs
 * startSchedule and startUnit to be set. It joins the schedule's weekday names and start time with
 * the date of the next matching weekday, counted from today, and the starting unit's name.
 */
package app.com.xiaeneducation.activatSubject1.Object;

import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.subjectSetting.Unit;

import com.quanozo.util.DateTools;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class ActivateQuest implements Serializable {
    private String code;
    private String id;
    public Unit startUnit;
    public Schedule startSchedule;
    private String scheduleId;
    private String unitId;

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getText(){
        StringBuffer sb=new StringBuffer();
        sb.append("确认激活后你将在\n")
                .append(startSchedule.getWeekName()).append(" ").append(startSchedule.getTime())
                .append("开始上课").append("\n").append("于");
        Calendar.getInstance();

        int nowWeek = DateTools.getNowWeek();
        // Days until the nearest of the schedule's weekdays (1-based, as Share.weeks). The same
        // weekday counts as next week: with nowWeek 3, weekday 3 gives 7 days and weekday 5 gives 2.
        int day = 7;
        // Each entry of getWeek must parse as an integer, or Integer.valueOf throws; the loop
        // keeps the smallest day count found, so the earliest upcoming class day wins.
        for (String weekNo : startSchedule.getWeek())
            day = Math.min(day, (Integer.valueOf(weekNo) + 6 - nowWeek) % 7 + 1);
        long time=System.currentTimeMillis();
        // The start date is the current time plus day whole days of milliseconds, for example day
        // 2 adds 172,800,000 ms, and is formatted as year, month and day without leading zeros.
        sb.append(DateTools.getDateText(new Date(time+day*3600*1000*24),"yyyy年M月d日")).append("\n")
                .append("开始上").append(startUnit.getName());
        return sb.toString();
    }
}
