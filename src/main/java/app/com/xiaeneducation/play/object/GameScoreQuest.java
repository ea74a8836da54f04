/*
 * Upload request for one unit: the unit id and its score entries, serialized to a JSON string by
 * toJson through the project helper.
 */
package app.com.xiaeneducation.play.object;

import com.quanozo.util.HJsonHelper;

/** 单元成绩上传请求 */
public class GameScoreQuest {
    private String unitId;
    private GameScore[] scores;

    public void setUnitId(String unitId) { this.unitId = unitId; }
    public void setScores(GameScore[] scores) { this.scores = scores; }

    public String toJson() {
        return HJsonHelper.toJSON(this);
    }
}
