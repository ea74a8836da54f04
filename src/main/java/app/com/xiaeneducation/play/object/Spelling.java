/*
 * Spelling question: isRight joins the tapped letters in order and compares the result with the
 * answer, ignoring case.
 */
package app.com.xiaeneducation.play.object;

import java.util.List;

/** 拼写题：question为读音地址，answer为单词 */
public class Spelling extends GameMode {
    private String answer;
    private List<String> userAnswer;   //每次点击一个字母，空格处为" "

    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
    public void setUserAnswer(List<String> userAnswer) { this.userAnswer = userAnswer; }

    /** 字母按钮只有小写，不区分大小写 */
    @Override
    public boolean isRight() {
        // Example: taps "c", "a", "t" build "cat", which matches an answer "Cat"; a space tap adds
        // " " to the joined text.
        StringBuilder sb = new StringBuilder();
        for (String s : userAnswer) sb.append(s);
        return sb.toString().equalsIgnoreCase(answer);
    }
}
