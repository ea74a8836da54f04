/*
 * A ResultJson reply that also carries the courses as an array of Book objects.
 */
package app.com.xiaeneducation.activatSubject1.Object;

import app.com.xiaeneducation.XiaEn.object.ResultJson;
import app.com.xiaeneducation.subject.Book;

public class ActivatedCourseJson extends ResultJson{
    private Book[] courses;

    public Book[] getCourses() {
        return courses;
    }

    public void setCourses(Book[] courses) {
        this.courses = courses;
    }
}
