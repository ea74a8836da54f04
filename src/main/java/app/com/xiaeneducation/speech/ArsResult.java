/*
 * Speech evaluation result holding a single floating-point score.
 */
package app.com.xiaeneducation.speech;

/** 口语评测结果 */
public class ArsResult {
    private float score;

    public float getScore() { return score; }
    public void setScore(float score) { this.score = score; }
}
