// Stand-in for com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK (speech-scoring cloud SDK): one recording and scoring session.
package com.unisound.edu.oraleval.sdk.sep15;

public interface IOralEvalSDK {
    /** Stops recording; the session ends with ICallback.onCancel and gives no result. */
    void cancel();

    enum EndReason {
        /** silence for the start config's vadAfterMs after speech */
        VoiceEnd,
        /** no speech within the start config's vadBeforeMs */
        NoVoice
    }

    /** Errors of an on-device engine; there is none here, so onError always passes null. */
    enum OfflineSDKError {
    }

    interface ICallback {
        void onStart(IOralEvalSDK oeSdk, int errno);

        void onError(IOralEvalSDK oeSdk, SDKError err, OfflineSDKError offlineErr);

        void onStop(IOralEvalSDK oeSdk, String result, boolean isRecordSuccess, String audioFile, EndReason reason);

        void onVolume(IOralEvalSDK oeSdk, int volume);

        void onCancel();

        void onOpusData(IOralEvalSDK oeSdk, byte[] buffer, int offset, int size);

        void onAudioData(IOralEvalSDK oeSdk, byte[] buffer, int offset, int size);

        void onAsyncResult(IOralEvalSDK oeSdk, String result);

        void onStartOralEval();
    }
}
