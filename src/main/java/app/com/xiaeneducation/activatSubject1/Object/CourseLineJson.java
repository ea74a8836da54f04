/*
 * Course detail response: the course and its units from the parent, plus the weekly class times
 * the user can choose from.
 */
package app.com.xiaeneducation.activatSubject1.Object;

import app.com.xiaeneducation.subjectSetting.object.UnitsJson;

/** 课程详情：课程、单元及可选的上课时间 */
public class CourseLineJson extends UnitsJson {
    private Schedule[] schedules;

    public Schedule[] getSchedules() { return schedules; }
    public void setSchedules(Schedule[] schedules) { this.schedules = schedules; }
}
