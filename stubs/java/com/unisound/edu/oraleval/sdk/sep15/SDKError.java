// Stand-in for com.unisound.edu.oraleval.sdk.sep15.SDKError (speech-scoring cloud SDK): why a session failed.
package com.unisound.edu.oraleval.sdk.sep15;

public class SDKError {
    /** no microphone permission */
    static final int NO_PERMISSION = 1;
    /** the microphone could not be opened */
    static final int MIC_OPEN = 2;
    /** reading the microphone failed; a negative errno is AudioRecord's own read error */
    static final int MIC_READ = 3;

    public final int errno;

    SDKError(int errno) {
        this.errno = errno;
    }
}
