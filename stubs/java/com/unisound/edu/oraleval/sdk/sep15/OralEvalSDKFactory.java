// Stand-in for com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory (speech-scoring cloud SDK): records from the microphone and scores it on the device.
// Score rule: 16 kHz mono audio in 20 ms frames; a frame is voiced when its RMS >= 600. The reference text's expected
// speaking time is 300 ms per syllable (a run of vowels a,e,i,o,u,y in a word; at least one per word and per text).
// score = min(100, 100 * min(voiced, expected) / max(voiced, expected) * scoreAdjust), 0 without voiced frames.
// The result is {"score":<0-100>}; the session stops after vadAfterMs of silence following speech, or vadBeforeMs without speech.
package com.unisound.edu.oraleval.sdk.sep15;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Locale;

public class OralEvalSDKFactory {
    private static final int RATE = 16000, FRAME_MS = 20, VOICED_RMS = 600, SYLLABLE_MS = 300;

    public static class StartConfig {
        private final String text;
        private String uid;
        private boolean vadEnable, volumeReport, bufferLog;
        private int vadAfterMs, vadBeforeMs;
        private float scoreAdjust = 1f;

        public StartConfig(String text) {
            this.text = text;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setVadEnable(boolean vadEnable) {
            this.vadEnable = vadEnable;
        }

        public void setVadAfterMs(int vadAfterMs) {
            this.vadAfterMs = vadAfterMs;
        }

        public void setVadBeforeMs(int vadBeforeMs) {
            this.vadBeforeMs = vadBeforeMs;
        }

        public void setVolumeReport(boolean volumeReport) {
            this.volumeReport = volumeReport;
        }

        public void setScoreAdjuest(float scoreAdjust) {
            this.scoreAdjust = scoreAdjust;
        }

        public void setBufferLog(boolean bufferLog) {
            this.bufferLog = bufferLog;
        }
    }

    /** Starts recording on a worker thread; every callback comes from that thread. */
    public static IOralEvalSDK start(Context context, StartConfig config, IOralEvalSDK.ICallback callback) {
        Session session = new Session(context.getApplicationContext(), config, callback);
        session.start();
        return session;
    }

    /**
     * Scoring here happens on the device and counts only voiced time against 300 ms per syllable
     * of the reference text, so a fluent but mispronounced reading still scores high; the cloud
     * speech-scoring service scores the pronunciation itself.
     */
    static float score(String text, int voicedMs, float adjust) {
        int syllables = 0;
        for (String word : text.toLowerCase(Locale.US).split("[^a-z']+")) {
            int s = 0;
            boolean vowel = false;
            for (char ch : word.toCharArray()) {
                boolean v = "aeiouy".indexOf(ch) >= 0;
                if (v && !vowel)
                    s++;
                vowel = v;
            }
            syllables += word.isEmpty() ? 0 : Math.max(1, s);
        }
        int expected = Math.max(1, syllables) * SYLLABLE_MS;
        if (voicedMs == 0)
            return 0;
        return Math.min(100f, 100f * Math.min(voicedMs, expected) / Math.max(voicedMs, expected) * adjust);
    }

    private static class Session extends Thread implements IOralEvalSDK {
        private final Context context;
        private final StartConfig config;
        private final ICallback cb;
        private volatile boolean cancelled;

        Session(Context context, StartConfig config, ICallback cb) {
            this.context = context;
            this.config = config;
            this.cb = cb;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                cb.onError(this, new SDKError(SDKError.NO_PERMISSION), null);
                return;
            }
            byte[] buf = new byte[RATE * FRAME_MS / 1000 * 2];
            AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(buf.length * 4,
                    AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
            if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
                rec.release();
                cb.onError(this, new SDKError(SDKError.MIC_OPEN), null);
                return;
            }
            rec.startRecording();
            cb.onStart(this, 0);
            cb.onStartOralEval();
            int voiced = 0, silentMs = 0, error = 0;
            EndReason reason = null;
            while (!cancelled && reason == null && error == 0) {
                int n = rec.read(buf, 0, buf.length);
                if (n <= 0) {
                    error = n < 0 ? n : SDKError.MIC_READ;
                    break;
                }
                long sum = 0;
                for (int i = 0; i + 1 < n; i += 2) {
                    int s = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8));
                    sum += (long) s * s;
                }
                double rms = Math.sqrt(sum / (double) (n / 2));
                if (config.volumeReport)
                    cb.onVolume(this, (int) Math.min(50, rms / 160));
                cb.onAudioData(this, buf, 0, n);
                int ms = n / 2 * 1000 / RATE;
                if (rms >= VOICED_RMS) {
                    voiced += ms;
                    silentMs = 0;
                } else {
                    silentMs += ms;
                }
                if (config.vadEnable && voiced > 0 && silentMs >= config.vadAfterMs)
                    reason = EndReason.VoiceEnd;
                else if (config.vadEnable && voiced == 0 && silentMs >= config.vadBeforeMs)
                    reason = EndReason.NoVoice;
            }
            rec.stop();
            rec.release();
            if (cancelled)
                cb.onCancel();
            else if (error != 0)
                cb.onError(this, new SDKError(error), null);
            else
                cb.onStop(this, String.format(Locale.US, "{\"score\":%.1f}", score(config.text, voiced, config.scoreAdjust)),
                        voiced > 0, null, reason);
        }
    }
}
