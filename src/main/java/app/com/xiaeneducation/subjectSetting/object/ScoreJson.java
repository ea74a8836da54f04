/*
 * Holds a scoring result whose per-category scores arrive as JSON strings keyed by category name.
 * setCategoryScore parses them once into Score objects and keeps them both by name and as an
 * array.
 */
package app.com.xiaeneducation.subjectSetting.object;

import app.com.xiaeneducation.XiaEn.object.ResultJson;

import com.quanozo.util.HJsonHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/*
 * 得分信息
 */
public class ScoreJson extends ResultJson{

    private int percent;        //得分百分比
    private int score;
    private Score[] integrals;
    private Map<String, String> categoryScore;
    private Map<String, Score> categoryScoreMap;
    private int total;

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public Map<String, String> getCategoryScore() {
        return this.categoryScore;
    }

    /**
     * Needs a non-null map. Each value is parsed into a Score; a second pass over the same key set
     * then names each Score after its key and places it in integrals, so two categories give a
     * two-element array.
     */
    public void setCategoryScore(Map<String, String> categoryScore) {
        this.categoryScore = categoryScore;

        Set<String> keys = categoryScore.keySet();
        categoryScoreMap = new HashMap<>();
        for (String key:keys) {
            Score s = HJsonHelper.parseObject(categoryScore.get(key), Score.class);
            categoryScoreMap.put(key, s);
        }

        int i = 0;
        // The array length equals the key count, so integrals has no empty slots.
        integrals = new Score[keys.size()];
        for (String key:keys) {
            Score s = categoryScoreMap.get(key);
            s.setName(key);
            integrals[i] = s;
            i++;
        }
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public Score[] getIntegrals() {
        return integrals;
    }

    public Map<String, Score> getCategoryScoreMap() {
        return categoryScoreMap;
    }
}
