/*
 * Records the screen and microphone into an MP4 file in the album, using MediaProjection,
 * MediaRecorder and a VirtualDisplay that mirrors the screen onto the recorder's surface. A client
 * first starts the service with an Intent that carries the screen-capture result and screen
 * metrics, which onStartCommand turns into a projection. It then binds to get MyBinder, sets a
 * ServiceCallback and calls startRecorder, stopRecord or startTimeToStop. The static running flag
 * and videoPath can be read without binding. onDestroy stops any recording and releases the
 * display and projection.
 */
package app.com.xiaeneducation.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.quanozo.util.FileTools;
import com.quanozo.util.Tools;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenRecordService extends Service {
    private static final String TAG = "ScreenRecordService--";
    /**
     * Static, so it is shared by every instance. It is true from the first onStartCommand until
     * onDestroy, and stopScreenRecordService checks it before sending a stop.
     */
    private static boolean running;
    private MediaProjection mMediaProjection;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;
    /**
     * These three are read from the start Intent. createMediaRecorder then overwrites width and
     * height with 720 and 480, and because createVirtualDisplay runs after it, the display uses
     * the overwritten values too.
     */
    private int mWidthPixels;
    private int mHeightPixels;
    private int mScreenDensity;
    /**
     * Set true when startRecorder begins and false by every stopRecord. onDestroy and
     * startTimeToStop act only while it is true.
     */
    private boolean isScreenRecord;
    /**
     * Static path of the latest output file. It is set before prepare, and set to null when
     * prepare, start or stop fails, or by reset. stopRecord uses null to choose the failure toast.
     */
    private static String videoPath;
    private ServiceCallback callback;
    private MyBinder myBinder;
    /**
     * Non-null only while a timed stop is pending. While it is set, stopRecord skips the success
     * toast.
     */
    private Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        // A single MyBinder is created lazily and returned to every client that binds.
        Log.e("---->", "1");
        if (myBinder == null)
            myBinder = new MyBinder();
        return myBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("---->", "2");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.e("ssss", "-----1");

        // Set before the extras are read, so a start that fails still counts as running and can be
        // stopped with stopScreenRecordService.
        running = true;
        if (!isScreenRecord) {
            super.onStartCommand(intent, flags, startId);
        }
        try {
            // A missing extra is passed on as success.
            int resultCode = intent.getIntExtra("resultCode", Activity.RESULT_OK);
            Intent data = intent.getParcelableExtra("data");
            // Defaults used when an extra is absent: 720 x 1080 at density 1.
            mWidthPixels = intent.getIntExtra("mWidthPixels", 720);
            mHeightPixels = intent.getIntExtra("mHeightPixels", 1080);
            mScreenDensity = intent.getIntExtra("mDensityDpi", 1);

            Log.e(ScreenRecordService.TAG, "initData  -->  mScreenDensity: " + mScreenDensity + "  mWidthPixels: " + mWidthPixels + "  mHeightPixels: " + mHeightPixels);
            // The projection comes from the result code and result Intent of the screen-capture
            // permission. A bad or missing result throws into the catch below.
            mMediaProjection = ((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE)).getMediaProjection(resultCode, data);
        } catch (Exception e) {
            // With no recorder created yet, stopRecord here only shows the failure toast and
            // notifies the callback.
            videoPath = null;
            Log.e("---->", e.getMessage());
            e.printStackTrace();
            stopRecord();
        }

        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * The order matters: the recorder is configured and prepared first, because the virtual
     * display draws into the recorder's surface. Only then does start run. Any exception along the
     * way ends in stopRecord.
     */
    private void startRecorder() {
        try {
            Log.e("ssss", "-----2");

            Log.e(TAG, "startRecord");

            isScreenRecord = true;
            createMediaRecorder();
            createVirtualDisplay();
            mMediaRecorder.start();
            // The callback hears of the start only after mMediaRecorder.start has succeeded.
            if (callback != null)
                callback.doRecordWillStart();

            Toast.makeText(getApplicationContext(),"录制开始",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            stopRecord();
        }
    }

    /**
     * Failures are caught here and stop the recording. The recorder is left reset, so the start
     * call that follows in startRecorder throws and lands in startRecorder's own catch.
     */
    private void createVirtualDisplay() {
        try {
            Surface surface = mMediaRecorder.getSurface();
            mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG, mWidthPixels, mHeightPixels, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);

        } catch (Exception e) {
            e.printStackTrace();
            stopRecord();

        }
    }

    private void createMediaRecorder() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String filename = format.format(new Date(System.currentTimeMillis()));

        //创建MediaRecorder
        mMediaRecorder = new MediaRecorder();
        // MediaRecorder requires its sources to be set before the output format, and the encoders
        // after it.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        mHeightPixels=480;
        mWidthPixels=720;

        mMediaRecorder.setVideoSize(mWidthPixels, mHeightPixels);//after setVideoSource(), setOutpuFormat()
        // With the fixed size, the bitrate is 720 * 4 * 480 = 1,382,400 bits per second.
        mMediaRecorder.setVideoEncodingBitRate(mWidthPixels * 4 * mHeightPixels);
        mMediaRecorder.setVideoFrameRate(30);
        // videoPath is assigned before prepare, so it names the attempted file even if recording
        // later fails.
        String new_path = FileTools.GetAlbumFile("夏恩贝贝", Tools.getStringIDByTime() + ".mp4").getAbsolutePath();
        videoPath = new_path;
        Log.e("new path", new_path);
        mMediaRecorder.setOutputFile(new_path);


        try {
            mMediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            videoPath = null;
            Log.e(TAG, e.getMessage());
            // An unprepared recorder cannot record: startRecorder stops at its catch.
            throw new IllegalStateException(e);
        }
        Log.e(ScreenRecordService.TAG, "VideoSize: " + mWidthPixels + " X " + mHeightPixels + "  VideoEncodingBitRate: " + mWidthPixels * 5 * mHeightPixels + "  +VideoFrameRate: " + 60);
    }

    /**
     * Reached from a user stop, the timer, onDestroy and every failure path, so it must cope with
     * a recorder that is missing, prepared but never started, or already stopped.
     */
    private void stopRecord() {
        Log.e(ScreenRecordService.TAG, "stopRecord");
        isScreenRecord = false;
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // Never started (a failed start) or already stopped: no usable file from it.
                e.printStackTrace();
                videoPath = null;
            }
            // reset runs whether or not stop succeeded, leaving the recorder idle.
            mMediaRecorder.reset();
        }

        if (videoPath != null) {//空代表问题
            // Tells the album about the new file so it can be listed there.
            FileTools.NoticeAlbumFresh(ScreenRecordService.this, videoPath);
            if (timer == null)
                Toast.makeText(getApplicationContext(),"录制停止,视频已存入相册",Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(),"视频未能录制",Toast.LENGTH_SHORT).show();


        }

        // The callback is notified on every stop, including stops caused by a failed start.
        if (callback != null)
            callback.doRecordWillStop();
        // A stop of any kind ends a pending timed stop, which would stop a later recording.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static boolean getRunning() {
        return running;
    }

    public static String getVideoPath() {
        return videoPath;
    }

    /**
     * An in-process binder: each method calls straight into the service on the caller's thread.
     */
    public class MyBinder extends Binder {
        public void setCallback(ServiceCallback c) {
            callback = c;
        }

        public void startRecorder() {
            ScreenRecordService.this.startRecorder();
        }

        public void stopRecord() {
            ScreenRecordService.this.stopRecord();

        }

        public boolean isScreenRecord() {
            return isScreenRecord;
        }

        public void startTimeToStop() {
            Log.e("--->", "开启计时停止录屏服务");
            ScreenRecordService.this.startTimeToStop();
        }
    }

    /**
     * Schedules stopRecord to run 20000 ms later on the Timer's thread, but only if a recording is
     * running.
     */
    public void startTimeToStop() {
        if (isScreenRecord) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    stopRecord();
                    // stopRecord has already cancelled the timer and set it to null, so this line
                    // only repeats that.
                    timer = null;
                }
            }, 20000);//20s后停止录制
        }
    }


    @Override
    public void onDestroy() {
        running = false;
        Log.e(ScreenRecordService.TAG, "onDestroy");
        // The callback is told before any recording is stopped.
        if (callback != null)
            callback.doServiceWillStop();

        if (isScreenRecord)
            stopRecord();
        // The projection is stopped only when a virtual display was created.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mMediaProjection.stop();
        }
        super.onDestroy();


    }

    /**
     * Sends a stop only when the static running flag shows that an instance has started.
     */
    public static void stopScreenRecordService(Activity a) {
        if (ScreenRecordService.getRunning()) {//释放Service
            Log.e("----录屏", "stop");
            a.stopService(new Intent(a, ScreenRecordService.class));
        }
    }

    /**
     * Clears videoPath, so getVideoPath returns null until the next recording assigns a path.
     */
    public static void reset() {
        videoPath = null;
    }

    /**
     * This class calls doRecordWillStart after a successful start, doRecordWillStop on every
     * stopRecord, and doServiceWillStop in onDestroy.
     */
    public interface ServiceCallback {
        void doRecordWillStart();

        void doRecordWillStop();

        void doServiceWillStop();

        void doServiceWillSatrt();
    }
}
