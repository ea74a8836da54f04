/*
 * Abstract base for choice questions; adds the array of options to the common game fields.
 */
package app.com.xiaeneducation.play.object;

/** 选择题：options为文字或图片地址 */
public abstract class ChoiceGame extends GameMode {
    private String[] options;

    public String[] getOptions() { return options; }
    public void setOptions(String[] options) { this.options = options; }
}
