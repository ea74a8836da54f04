/*
 * Speaking exercise built around a target sentence, an optional image or video, and a rate.
 * isRight never judges it; instead getCountScore maps a float value to 0 to 5 stars, and
 * getGameScore sends the rate along with the base score.
 */
package app.com.xiaeneducation.play.object;

public class Speaking extends GameMode {
    private int rate;
    private String answer;
    private String answerShow;
    private String Image;
    private String Video;
    private String options;
    private boolean hideHit;

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getVideo() {
        return Video;
    }

    public void setVideo(String video) {
        Video = video;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * answerShow keeps the raw text for display while answer has every "[" prefixed with "p:",
     * e.g. "a[b]" becomes "a[p:b]". A null answer throws.
     */
    public void setAnswer(String answer) {
        answerShow = answer;
        if (answer.contains("[")) {//"WriterTod[ay ,m:0]"
            this.answer = answer.replace("[", "[p:");
        } else
            this.answer = answer;
    }

    public String getAnswerShow() {
        return answerShow;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public boolean isHideHit() {
        return hideHit;
    }

    public void setHideHit(boolean hideHit) {
        this.hideHit = hideHit;
    }

    @Override
    public boolean isRight() {
        return false;
    }

    @Override
    public GameScore getGameScore() {
        GameScore gameScore = super.getGameScore();
        gameScore.setRate(rate);
        return gameScore;
    }

    /**
     * Treats the answer as one word when it has no ?, ., 。 or comma; spaces do not count, so "good
     * morning" passes. setAnswer must run first.
     */
    public boolean isWord() {
        return (
                !answer.contains("?") &&
                        !answer.contains(".") &&
                        !answer.contains("。") &&
                        !answer.contains(","));
    }

    /**
     * Bounds are strict: 90 gives 4 and 90.5 gives 5, 20 gives 0; anything above 100 still gives
     * 5.
     */
    public int getCountScore(float value) {
        if (value > 90)
            return 5;
        else if (value > 80)
            return 4;
        else if (value > 60)
            return 3;
        else if (value > 40)
            return 2;
        else if (value > 20)
            return 1;
        else
            return 0;
    }
}
