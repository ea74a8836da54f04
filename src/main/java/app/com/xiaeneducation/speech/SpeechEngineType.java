/*
 * Base for speech engines. It holds the state that subclasses share: the context, the Speaking
 * being answered, the latest score, a speech-started flag and the delegate. It also declares the
 * start, listen, destroy and timeout operations. Subclasses write score and isBeginOfSpeech from
 * their engine callbacks, and the public setters let callers override both.
 */
package app.com.xiaeneducation.speech;

import android.content.Context;

import app.com.xiaeneducation.play.object.Speaking;

public abstract class SpeechEngineType {
    protected float score;
    protected boolean isBeginOfSpeech;
    protected Context context;
    /**
     * Must be set with setSpeaking before startRead, because ArsSpeechEngine reads the answer text
     * from it there.
     */
    protected Speaking speaking;
    protected SpeechEngineDelegate speechEngineDelegate;
    public SpeechEngineType(Context context) {
        this.context = context;
    }

    public void setSpeaking(Speaking speaking) {
        this.speaking = speaking;
    }
    public abstract void startRead() ;
    public abstract void startListening() ;//开始录音
    public abstract void destoryEngine();
    public abstract void cancelTimeOut();
    public void setBeginOfSpeech(boolean beginOfSpeech) {
        isBeginOfSpeech = beginOfSpeech;
    }

    public void setScore(float score) {
        this.score = score;
    }

    /**
     * May stay null. Subclass callbacks check it before use.
     */
    public void setSpeechEngineDelegate(SpeechEngineDelegate speechEngineDelegate) {
        this.speechEngineDelegate = speechEngineDelegate;
    }

    public boolean isBeginOfSpeech() {
        return isBeginOfSpeech;
    }

    public float getScore() {
        return score;
    }

    /**
     * ArsSpeechEngine calls doAnswerRight, doAnswerWrong, doCompleted, doCancelTimeOut and
     * doVolumeChanged.
     */
    public interface SpeechEngineDelegate{
        void doAnswerRight();
        void doAnswerWrong();
        void doCompleted(String message);
        void doCancelTimeOut();
        void doCancel();
        void doVolumeChanged(int volume);
        void doEngineDestory();

    }






}
