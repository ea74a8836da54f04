/*
 * A full-screen camera screen that hands preview, capture, recording, zoom, flash and camera
 * switching to Camera2kit, which is built in onCreate with the TextureView and this activity as
 * its listener. The shutter button takes a photo or toggles recording, chosen by the HSwitchView's
 * selected index, and isRecording plus the button's selected state track the toggle. onResume and
 * onPause forward to Camera2kit, so the camera runs only while the screen is in the foreground. A
 * background HandlerThread is started in onCreate and quit in onDestroy, and recording-time
 * callbacks write into tvBalanceTime.
 */
package com.velveto;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.media.Image;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quanozo.util.BitmapTools;

import java.io.File;

public class HannahCamera2Activity extends Activity implements Camera2kit.Camera2kitListener {
    private TextureView mTextureView;
    private HandlerThread mCameraThread;
    private Handler mCameraHandler;
    private boolean isRecording = false;
    private boolean isStop = false;
    private TextView tvBalanceTime;
    private ImageView ivSwitchCamera;
    private ImageView ivLightOn;
    private ImageView ivClose;
    private ImageView ivTakePhoto;
    private HSwitchView cameraSwitchView;
    private LongPressRunnable longPressRunnable;

    private int recodeIndex;
    private Camera2kit camera2kit;
    private String recodeName;

    @Override
    public String getMediaRecorderPath() {
        return null;
    }

    @Override
    public void doTakeVideoTime(long time) {
        // Shows the time value reported by Camera2kit as a bare number, with no formatting.
        tvBalanceTime.setText(new StringBuffer().append(time));
    }

    @Override
    public void doHaveMediaRecorder(String path) {

    }

    @Override
    public void doTakeImageCompleted(Image image) {

    }

    @Override
    public void doTakeMediaRecorderCompleted(String path) {

    }


    /**
     * Decides which modes the shutter offers; only CAMERA_TYPE_ALL shows the photo/video switch.
     */
    enum CameraType {
        CAMERA_TYPE_IMAGE,//拍照
        CAMERA_TYPE_VIDEO,//录像
        CAMERA_TYPE_ALL,//拍照、录像都显示
    }

    private int width;
    private int height;
    private String recodeLogPath;
    /**
     * Read by initViews during onCreate, so a new value changes the switch only if it is set
     * before onCreate runs.
     */
    private CameraType cameraType = CameraType.CAMERA_TYPE_IMAGE;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, as Android requires; requesting
        // it afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_hannah_camera2);
        // Views come first because the Camera2kit constructor takes mTextureView. The listeners
        // set up in initViews reach camera2kit only when an event fires, after it has been
        // assigned.
        initViews();
        initCameraThread();
        camera2kit = new Camera2kit(this, mTextureView,this);
    }

    private void initCameraThread() {
        mCameraThread = new HandlerThread("CameraThread");
        mCameraThread.start();
        mCameraHandler = new Handler(mCameraThread.getLooper());
    }

    private void initViews() {
        mTextureView = findViewById(R.id.textureView);
        tvBalanceTime = findViewById(R.id.tv_balanceTime);
        ivTakePhoto = findViewById(R.id.iv_takePhoto);
        ivSwitchCamera = findViewById(R.id.iv_switchCamera);
        ivLightOn = findViewById(R.id.iv_lightOn);
        ivClose = findViewById(R.id.iv_close);
        cameraSwitchView = findViewById(R.id.camera_switch);
        // When the switch is hidden, setTitles is never called and getSelectedIndex stays 0, so
        // the shutter always takes a photo.
        if (cameraType == CameraType.CAMERA_TYPE_ALL) {
            String[] switchString = {"拍照", "录像"};
            // Index 0 is photo and index 1 is video, matching the check in the shutter handler;
            // photo starts selected.
            cameraSwitchView.setTitles(switchString, Color.WHITE, Color.RED, 0);
        } else {
            cameraSwitchView.setVisibility(View.INVISIBLE);
        }
        ivSwitchCamera.setOnClickListener(clickListener);
        ivLightOn.setOnClickListener(clickListener);
        ivClose.setOnClickListener(clickListener);
        onTouchListner();
        ivTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraSwitchView.getSelectedIndex() == 0)//拍照
                {
                    camera2kit.capture();
                } else //录像
                {
                    // The first tap starts recording and marks the button selected; the second
                    // stops it through stopMediaRecorder(true) and clears the mark.
                    if (!isRecording) {
                        isRecording = true;
                        camera2kit.startMediaRecorder();
                        ivTakePhoto.setSelected(true);
                    } else {
                        isRecording = false;
                        camera2kit.stopMediaRecorder(true);
                        ivTakePhoto.setSelected(false);
                    }
                }
            }
        });
    }

    /**
     * One listener serves the switch-camera, flash and close buttons, choosing the action by view
     * id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_switchCamera) {//切换摄像头
                camera2kit.switchCamera();
            } else if (id == R.id.iv_lightOn) {//打开/关闭闪光灯
                camera2kit.openLight();
            } else if (id == R.id.iv_close) {//退出
                HannahCamera2Activity.this.finish();
            }
        }
    };

    private void onTouchListner() {
        mTextureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch event goes to changeZoom. Returning true claims the gesture from
                // ACTION_DOWN onward, so the later move events of a pinch also arrive here.
                camera2kit.changeZoom(event);
                return true;
            }
        });
    }

    private class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            if (Camera2Config.ENABLE_RECORD) {
                //开始录制
                camera2kit.prepareMediaRecorder();
                startButtonAnima();
                isRecording = true;
                camera2kit.startMediaRecorder();
            }
        }
    }

    private void handlerUnpressByState() {
        mCameraHandler.removeCallbacks(longPressRunnable);
        if (isRecording) {
            stopButtonAnima();
            //停止录制
            isRecording = false;
            mCameraHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isStop) {
                        camera2kit.stopMediaRecorder(true);
                    }
                }
            }, 200);
        } else {
            isRecording = false;
            if (Camera2Config.ENABLE_CAPTURE) {
                camera2kit.capture();
            }
        }
    }

    /**
     * Grows the shutter from scale 1 to 1.3 on both axes together, linearly over 100 ms;
     * stopButtonAnima runs the reverse.
     */
    public void startButtonAnima() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivTakePhoto, "scaleX", 1f, 1.3f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivTakePhoto, "scaleY", 1f, 1.3f);
        animatorSet.setDuration(100);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.start();
    }


    public void stopButtonAnima() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Always starts from 1.3, whatever the current scale is, so it matches the end state of
        // startButtonAnima.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivTakePhoto, "scaleX", 1.3f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivTakePhoto, "scaleY", 1.3f, 1f);
        animatorSet.setDuration(100);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.start();
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera2kit resumes after super.onResume, and onPause stops it before super.onPause, so
        // the camera is active only between the two.
        camera2kit.onResume();

    }

    @Override
    protected void onPause() {
        camera2kit.onFinishCapture();
        super.onPause();

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quitSafely still runs messages already due but drops delayed ones that are not yet due.
        mCameraThread.quitSafely();
    }


    private void handImage(Image image) {
        String saveFilePath = getCacheDir().getAbsolutePath() + "/" + getClass().getSimpleName() + "/";
        File saveFileObj = new File(saveFilePath);
        if (!saveFileObj.exists()) {
            saveFileObj.mkdirs();
        }
        BitmapTools.saveToFile(image, saveFilePath + "/" + "headImage.jpg", 200, 200);
        Log.e("path", saveFileObj.getAbsolutePath());
    }


}
