package app.com.xiaeneducation.classSchedule.object;

import app.com.xiaeneducation.XiaEn.object.ResultJson;
import app.com.xiaeneducation.subject.Book;

import com.quanozo.util.HJsonHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 课程表：courses为已激活课程，timeSheets按日期(yyyy-MM-dd)列出当天的课 */
public class ScheduleJson extends ResultJson {
    private Book[] courses;
    private Map<String, List<TimeSheet>> timeSheetsMap;

    public void setCourses(Book[] courses) { this.courses = courses; }

    public void setTimeSheets(String timeSheets) {
        timeSheetsMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(timeSheets);
            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                String date = it.next();
                TimeSheet[] sheets = HJsonHelper.parseArray(jsonObject.getString(date), TimeSheet.class);
                timeSheetsMap.put(date, Arrays.asList(sheets));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Map<String, List<TimeSheet>> getTimeSheetsMap() { return timeSheetsMap; }

    public List<TimeSheet> getTimeSheets(String date) {
        return timeSheetsMap == null ? null : timeSheetsMap.get(date);
    }

    /** 我的课程，与日期无关 */
    public List<Book> getBooks(String date) {
        return courses == null ? null : Arrays.asList(courses);
    }

    public Book getBook(TimeSheet timeSheet) {
        for (Book book : courses) {
            if (book.getRid().equals(timeSheet.getCourseId()))
                return book;
        }
        return null;
    }
}
