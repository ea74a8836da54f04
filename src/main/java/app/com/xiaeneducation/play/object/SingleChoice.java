/*
 * Single-choice question. isRight is false until an answer is set and compares trimmed strings, so
 * " B " matches "B" but letter case still counts.
 */
package app.com.xiaeneducation.play.object;

/** 单选题 */
public class SingleChoice extends ChoiceGame {
    private String answer;
    private String userAnswer;

    public void setAnswer(String answer) { this.answer = answer; }
    public void setUserAnswer(String userAnswer) { this.userAnswer = userAnswer; }

    @Override
    public boolean isRight() {
        return userAnswer != null && answer.trim().equals(userAnswer.trim());
    }
}
