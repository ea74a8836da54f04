/*
 * Abstract base for scored question activities: it holds question metadata shared by every game,
 * the activity type names, and the learner's earned score, and packs them into a GameScore for
 * reporting. Subclasses decide correctness in isRight. Callers should call setUserScore before
 * getGameScore, otherwise the reported score is 0.
 */
package app.com.xiaeneducation.play.object;

import java.util.List;

public abstract class GameMode extends Activitie {
    /**
     * Type strings as they appear in activity data; with spaces removed they are the class names
     * CourseContentJson loads.
     */
    public static String type_Single_Choice = "Single Choice";
    public static String type_Multiple_Choice = "Multiple Choice";
    public static String type_Spelling = "Spelling";
    public static String type_Order_The_Word = "Order The Word";
    public static String type_Word_Search = "Word Search";
    public static String type_Category = "Category";

    /**
     * Values for scoreType, kept apart from the type_ constants.
     */
    public static String scoreType_Speaking = "Speaking";// 训练得星
    public static String scoreType_Vocabulary = "Vocabulary";// 背单词得星

    private String optionType;
    private String questionType;
    private String question;
    private int score;
    private int timeLimit;
    private String scoreType;
    private String title;
    /**
     * Learner's earned score, separate from score read from activity data; only userScore goes
     * into GameScore.
     */
    private int userScore;

    public abstract boolean isRight();

    public void setUserScore(int userScore) {
        this.userScore = userScore;
    }

    public String getOptionType() {
        return optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public String getScoreType() {
        return scoreType;
    }

    public void setScoreType(String scoreType) {
        this.scoreType = scoreType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Builds a fresh GameScore each call from the activity id, scoreType and userScore; score,
     * timeLimit and the question fields are not included.
     */
    public GameScore getGameScore() {
        GameScore gameScore = new GameScore();
        gameScore.setActivityId(getRid());
        gameScore.setScoreType(getScoreType());
        gameScore.setScore(userScore);
        return gameScore;
    }

    @Override
    public List<String> getMedias() {
        return null;
    }
}
