/*
 * Multiple-choice question judged by comparing the chosen option texts with the answer array in
 * order, after trimming. A choice arrives either as answer strings or as per-option booleans; the
 * boolean form wins and overwrites userAnswer.
 */
package app.com.xiaeneducation.play.object;

import java.util.ArrayList;
import java.util.List;

public class MultipleChoice extends ChoiceGame {
    private String[] userAnswer;
    private String[] answer;
    private boolean[] optionsState;

    public void setUserAnswer(String[] userAnswer) {
        this.userAnswer = userAnswer;
    }

    public boolean[] getOptionsState() {
        return optionsState;
    }

    public void setOptionsState(boolean[] optionsState) {
        this.optionsState = optionsState;
    }

    public String[] getAnswer() {
        return answer;
    }

    public void setAnswer(String[] answer) {
        this.answer = answer;
    }


    @Override
    public boolean isRight() {
        // No selection in either form counts as wrong.
        if(userAnswer == null && optionsState == null)
            return false;
        if (optionsState != null) {
            // With options {"A","B","C"} and state {true,false,true}, the selection becomes
            // {"A","C"}; optionsState must be no longer than the options array.
            List<String> answernList = new ArrayList();
            for (int i = 0; i < optionsState.length; i++) {
                if (optionsState[i])
                    answernList.add(getOptions()[i]);
            }
            userAnswer = answernList.toArray(new String[0]);
        }
        // Order matters: answer {"A","C"} against selection {"C","A"} is wrong. answer must be set
        // before this runs.
        if (answer.length != userAnswer.length) {
            return false;
        }
        for (int i = 0; i < answer.length; i++) {
            if (!answer[i].trim().equals(userAnswer[i].trim()))
                return false;
        }
        return true;
    }

    /**
     * Order-free membership test that ignores surrounding whitespace on both sides.
     */
    public boolean containsValue(String value) {
        value = value.trim();
        for (String answer : answer) {
            if (answer.trim().equals(value))
                return true;
        }
        return false;
    }
}
