/*
 * Score entry for one game activity inside the unit upload request: a score type and score, plus
 * the raw speech evaluation rate kept separately.
 */
package app.com.xiaeneducation.play.object;

/** 一个游戏的得分，上传用 */
public class GameScore {
    private String activityId;
    private String scoreType;
    private int score;
    private int rate;   //口语评测原始分

    public void setActivityId(String activityId) { this.activityId = activityId; }
    public String getScoreType() { return scoreType; }
    public void setScoreType(String scoreType) { this.scoreType = scoreType; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public void setRate(int rate) { this.rate = rate; }
}
