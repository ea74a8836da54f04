/*
 * Word-search activity whose options are JSON array strings, each parsed into a word list when the
 * options are set. It is judged correct only when every entry of the user's boolean marks is true.
 */
package app.com.xiaeneducation.play.object;

import com.quanozo.util.HJsonHelper;

import java.util.ArrayList;
import java.util.List;

public class WordSearch extends GameMode {
    private String[] options;
    private boolean[] userAnswer;
    private String[] answer;
    private List<String[]> optionvs;

    public String[] getAnswer() {
        return answer;
    }

    public void setAnswer(String[] answer) {
        this.answer = answer;
    }

    public String[] getOptions() {
        return options;
    }

    public void setOptions(String[] options) {
        // Rebuilds optionvs on each call, e.g. "[\"cat\",\"dog\"]" becomes {"cat","dog"}; null
        // options throw.
        this.options = options;
        optionvs = new ArrayList<>();
        for (int i = 0; i < options.length; i++) {
            String[] vs = HJsonHelper.parseArray(options[i], String.class);
            optionvs.add(vs);
        }
    }

    public boolean[] getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(boolean[] userAnswer) {
        this.userAnswer = userAnswer;
    }

    public List<String[]> getOptionvs() {
        return optionvs;
    }

    public void setOptionvs(List<String[]> optionvs) {
        this.optionvs = optionvs;
    }

    @Override
    public boolean isRight() {
        // Null marks count as wrong, an empty array as right, and answer is never consulted.
        if (userAnswer == null)
            return false;
        for (boolean b : userAnswer)
            if (!b)
                return false;
        return true;
    }
}
