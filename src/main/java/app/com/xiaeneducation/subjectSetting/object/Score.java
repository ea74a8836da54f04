/*
 * One named score category, Serializable so it can travel between components. Score, total and
 * percent are each set on their own, so percent is not computed from the other two here.
 */
package app.com.xiaeneducation.subjectSetting.object;

import java.io.Serializable;

/** 一类得分 */
public class Score implements Serializable {
    private String name;
    private int score;
    private int total;
    private int percent;    //0..100

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setScore(int score) { this.score = score; }
    public void setTotal(int total) { this.total = total; }
    public int getPercent() { return percent; }
    public void setPercent(int percent) { this.percent = percent; }
}
