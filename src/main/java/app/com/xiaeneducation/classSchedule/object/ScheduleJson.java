/*
 * Timetable response: the user's courses, plus lessons grouped under date strings. A date lookup
 * returns null when the map is missing or has no entry for that key. A lesson is matched back to
 * its course by comparing each course rid with the lesson's course id.
 */
package app.com.xiaeneducation.classSchedule.object;

import app.com.xiaeneducation.XiaEn.object.ResultJson;
import app.com.xiaeneducation.subject.Book;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** 课程表：courses为已激活课程，timeSheets按日期(yyyy-MM-dd)列出当天的课 */
public class ScheduleJson extends ResultJson {
    private Book[] courses;
    private Map<String, List<TimeSheet>> timeSheetsMap;

    public void setCourses(Book[] courses) { this.courses = courses; }

    public void setTimeSheets(Map<String, List<TimeSheet>> timeSheets) { this.timeSheetsMap = timeSheets; }

    public Map<String, List<TimeSheet>> getTimeSheetsMap() { return timeSheetsMap; }

    public List<TimeSheet> getTimeSheets(String date) {
        return timeSheetsMap == null ? null : timeSheetsMap.get(date);
    }

    /** 我的课程，与日期无关 */
    public List<Book> getBooks(String date) {
        return courses == null ? null : Arrays.asList(courses);
    }

    /**
     * Scans the courses in array order and returns the first whose rid equals the lesson's course
     * id, or null when none matches.
     */
    public Book getBook(TimeSheet timeSheet) {
        for (Book book : courses) {
            if (book.getRid().equals(timeSheet.getCourseId()))
                return book;
        }
        return null;
    }
}
