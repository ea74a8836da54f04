/*
 * Scores a spoken answer with an oral-evaluation SDK and reports the outcome through the
 * SpeechEngineDelegate. startRead, or startListening, opens one session against the answer text of
 * the current Speaking. The SDK callbacks then update isBeginOfSpeech and forward the volume. On
 * stop they parse the JSON result into score, and a score of 20 or more counts as right. Both
 * onStop and onError end the session through destoryEngine, and this is needed before the next
 * session can start.
 */
package app.com.xiaeneducation.speech;

import android.content.Context;
import android.util.Log;

import app.com.xiaeneducation.Share;

import com.quanozo.util.HJsonHelper;
import com.quanozo.util.encryption.MD5;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

public class ArsSpeechEngine extends SpeechEngineType implements IOralEvalSDK.ICallback {
    private static final String TAG = "Speech";
    private IOralEvalSDK oralEval;

    public ArsSpeechEngine(Context context) {
        super(context);
    }

    @Override
    public void startRead() {
        // The score is reset even when a session is already open and nothing new starts, so
        // getScore reads 0 until onStop sets it.
        score = 0.0f;
        String sentencePinYin = speaking.getAnswer();
        Share.Log(TAG, sentencePinYin);
        // Only one session at a time: while oralEval is set, this call does nothing more.
        if (oralEval == null) {
            try {
                OralEvalSDKFactory.StartConfig config = new OralEvalSDKFactory.StartConfig(sentencePinYin);
                // The SDK user id is the MD5 of the user's phone number.
                config.setUid(MD5.md5(Share.getUserInfo(context).getPhone()));
                config.setVadEnable(true);
                config.setVadAfterMs(1000);
                config.setVadBeforeMs(100000);
                config.setVolumeReport(true);
                // The scoring coefficient comes from Share and is passed to the SDK unchanged.
                config.setScoreAdjuest(Share.GetScoreCoefficient());
                config.setBufferLog(false);
                oralEval = OralEvalSDKFactory.start(context, config, this);
            } catch (Exception e) {
                // Any exception from building the config or starting the SDK is reported to the
                // user as a network error.
                if (speechEngineDelegate != null)
                    speechEngineDelegate.doCompleted("网络出错啦！请在稳定的网络环境下重试。");
            }
        }
    }

    @Override
    public void startListening() {
        startRead();
    }




    @Override
    public void destoryEngine() {
        if (oralEval != null) {
            // Cancels the session and clears the reference so the next startRead can open a new
            // one.
            oralEval.cancel();
            oralEval = null;

        }
    }

    @Override
    public void onStart(IOralEvalSDK oeSdk, int errno) {
        isBeginOfSpeech = true;
    }

    @Override
    public void onError(IOralEvalSDK oeSdk, SDKError err, IOralEvalSDK.OfflineSDKError offlineErr) {
        // The delegate hears only of a non-null SDK error, with its errno added to the message.
        // The session is ended in either case.
        if (err != null && speechEngineDelegate != null)
            speechEngineDelegate.doCompleted("网络出错啦！请在稳定的网络环境下重试。" + err.errno);
        destoryEngine();
    }

    @Override
    public void onStop(IOralEvalSDK oeSdk, String result, boolean isRecordSuccess, String audioFile, IOralEvalSDK.EndReason reason) {
        // Without a delegate the score is only kept for getScore.
        if (speechEngineDelegate != null)
            speechEngineDelegate.doCancelTimeOut();
        Log.e(TAG, "result:" + result);
        ArsResult arsResult = HJsonHelper.parseObject(result, ArsResult.class);
        // For example, a parsed score of 19.5 reports a wrong answer, while 20.0 reports a right
        // one.
        score = arsResult.getScore();
        if (speechEngineDelegate != null) {
            if (score >= 20.0f)
                speechEngineDelegate.doAnswerRight();
            else
                speechEngineDelegate.doAnswerWrong();
        }
        destoryEngine();
    }

    @Override
    public void onVolume(IOralEvalSDK oeSdk, int volume) {
        // The flag is true only while the delegate handles the volume, which is doubled (30
        // becomes 60). It ends false.
        isBeginOfSpeech = true;
        if (speechEngineDelegate != null)
            speechEngineDelegate.doVolumeChanged(volume * 2);

        isBeginOfSpeech = false;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onOpusData(IOralEvalSDK oeSdk, byte[] buffer, int offset, int size) {

    }

    @Override
    public void onAudioData(IOralEvalSDK oeSdk, byte[] buffer, int offset, int size) {

    }

    @Override
    public void onAsyncResult(IOralEvalSDK oeSdk, String result) {
    }

    @Override
    public void onStartOralEval() {
        isBeginOfSpeech = false;
    }


    @Override
    public void cancelTimeOut() {

    }


}
