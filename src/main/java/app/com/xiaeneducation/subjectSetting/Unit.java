/*
 * Serializable model of a course unit, passed between fragments in arguments. setStatus maps the
 * server status to one of three state constants. setState turns that state into the display text
 * stateStr. For the upcoming state this text is built from startDate, which only setStartTime
 * fills. So setStartTime must run before setStatus or setState for the date label to be correct.
 */
package app.com.xiaeneducation.subjectSetting;

import android.content.Context;

import app.com.xiaeneducation.Share;

import com.quanozo.util.DateTools;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * 描述：Unit
 */
public class Unit implements Serializable {
    private String rid;
    private String name;
    private String title;
    private Date startDate;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Holds the raw value when it is shorter than 16 characters; otherwise it holds the trimmed
     * and reformatted form.
     */
    private String startTime;
    private String stateStr;
    private int state;
    private String status;

    public boolean isHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    private int score;
    private boolean hasAttachment;
    private String attachmentId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    /**
     * A null argument throws on the length check.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
        // Values shorter than "yyyy-MM-ddTHH:mm" are kept as given, and startDate is left unset.
        if (this.startTime.length() < 16) return;
        // Keeps the date and the minutes and drops any seconds and zone, then swaps the ISO "T"
        // for a space to match the parse pattern.
        this.startTime = startTime.substring(0, 16);
        this.startTime = this.startTime.replace("T", " ");
        startDate = DateTools.getDate(this.startTime, "yyyy-MM-dd HH:mm");
        if (startDate == null) return;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
        // "Finished" maps to over and "ToLearn" maps to will; every other value, including null,
        // maps to live.
        if ("Finished".equals(status)) {
            setState(state_over);
        } else if ("ToLearn".equals(status)) {
            setState(state_will);
        } else {
            setState(state_live);
        }
    }

    public String getStateStr() {
        return stateStr;
    }

    public void setStateStr(String stateStr) {
        this.stateStr = stateStr;
    }

    /**
     * Used by UnitButView and UnitItemView to choose styling, and by setState to choose the label.
     */
    public final static int state_will = 0;
    public final static int state_live = 1;
    public final static int state_over = 2;
    /**
     * A public flag that this class does not read.
     */
    public boolean selected;
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        // A value outside the three constants changes state but keeps the previous stateStr.
        switch (state) {
            case state_will:
                stateStr = DateTools.getDateText(startDate, "yyyy-MM-dd HH:mm");
                break;
            case state_live:
                stateStr = "正在上课";
                break;
            case state_over:
                stateStr = "直播结束";
                break;
        }
    }

    public Unit() {
    }

    public Unit(String name) {
        this.name = name;
    }

    public Unit(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public Unit(String name, String title, int state) {
        this.name = name;
        this.title = title;
        // Goes through setState so that stateStr is filled as well; for state_will, startDate is
        // still unset at this point.
        setState(state);
    }

    /**
     * Builds the path <cache root>/homework/<fileName> without creating folders; HomeworkFragment
     * uses it both to save and to read the file.
     */
    public File getHomeworkFile(Context context, String fileName) {
        File file = Share.getDayCashRoot(context);
        file = new File(file, "homework/");
        file = new File(file, fileName);
        return file;
    }
}
