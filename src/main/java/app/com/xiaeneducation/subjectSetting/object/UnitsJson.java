/*
 * Course response: the course and its units. get finds a unit by rid with a linear scan in array
 * order, so the first match wins.
 */
package app.com.xiaeneducation.subjectSetting.object;

import app.com.xiaeneducation.XiaEn.object.ResultJson;
import app.com.xiaeneducation.subject.Book;
import app.com.xiaeneducation.subjectSetting.Unit;

/** 课程及其单元(course?id=) */
public class UnitsJson extends ResultJson {
    private Book course;
    private Unit[] units;

    public Book getCourse() { return course; }
    public void setCourse(Book course) { this.course = course; }
    public Unit[] getUnits() { return units; }
    public void setUnits(Unit[] units) { this.units = units; }

    /** rid对应的单元，没有时为null */
    public Unit get(String rid) {
        for (Unit unit : units) {
            // Calls equals on the unit's rid, so a null rid argument never matches and the method
            // returns null.
            if (unit.getRid().equals(rid))
                return unit;
        }
        return null;
    }
}
