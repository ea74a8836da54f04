/*
 * One lesson in a day's timetable, with no logic of its own: getters and setters for the ids that
 * link it to a course and a unit, the course name and a start time.
 */
package app.com.xiaeneducation.classSchedule.object;

/** 课程表中的一节课 */
public class TimeSheet {
    private String courseId;    //Book.rid
    private String courseName;
    private String unitId;      //Unit.rid
    private String startTime;   //HH:mm

    public String getCourseId() { return courseId; }
    public void setCourseId(String courseId) { this.courseId = courseId; }
    public String getCourseName() { return courseName; }
    public void setCourseName(String courseName) { this.courseName = courseName; }
    public String getUnitId() { return unitId; }
    public void setUnitId(String unitId) { this.unitId = unitId; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
}
