/*
 * Runs one camera through camera2, with camera callbacks on a background HandlerThread, while JPEG
 * images and the recording timer reach the listener on the main thread. onResume starts that
 * thread and opens the camera once the TextureView is ready. Opening builds the JPEG reader and
 * picks the preview size, and when the device opens it starts a preview session. Capture, torch
 * and zoom issue requests on that session; recording replaces it with one that also feeds a
 * MediaRecorder, and stopping returns to preview only.
 */
package com.velveto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * camera2 on a TextureView: preview, JPEG capture (given to the listener as an Image, closed after
 * the call), front/back switch, torch, pinch zoom and video recording with a MediaRecorder.
 */
public class Camera2kit {
    public interface Camera2kitListener {
        /** Where a video is written; null for a file in the cache folder. */
        String getMediaRecorderPath();

        /** Seconds recorded so far, once a second while recording. */
        void doTakeVideoTime(long time);

        void doHaveMediaRecorder(String path);

        void doTakeImageCompleted(Image image);

        void doTakeMediaRecorderCompleted(String path);
    }

    private static final String TAG = "Camera2kit";
    private final Activity activity;
    private final TextureView textureView;
    private final Camera2kitListener listener;
    private final CameraManager manager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread thread;
    /**
     * Created in onResume; the camera, session and reader callbacks run on its thread.
     */
    private Handler handler;
    private CameraDevice camera;
    private CameraCaptureSession session;
    private CaptureRequest.Builder previewBuilder;
    private ImageReader imageReader;
    private CameraCharacteristics characteristics;
    private Size previewSize;
    private int facing = CameraCharacteristics.LENS_FACING_BACK;
    private boolean lightOn;
    /**
     * zoom is the current digital zoom, where 1 is the full sensor; fingerSpacing is the pointer
     * distance of the last pinch event, compared with the next one.
     */
    private float zoom = 1, fingerSpacing;
    /**
     * Null means no crop, that is, the full sensor.
     */
    private Rect cropRegion;
    private MediaRecorder mediaRecorder;
    private String recorderPath;
    private long recordStart;

    public Camera2kit(Activity activity, TextureView textureView, Camera2kitListener listener) {
        this.activity = activity;
        this.textureView = textureView;
        this.listener = listener;
        manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
    }

    public void onResume() {
        thread = new HandlerThread("Camera2kit");
        thread.start();
        handler = new Handler(thread.getLooper());
        // If the surface is not ready yet, the camera opens from onSurfaceTextureAvailable
        // instead.
        if (textureView.isAvailable()) openCamera();
        else textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(SurfaceTexture s, int w, int h) {
                openCamera();
            }

            public void onSurfaceTextureSizeChanged(SurfaceTexture s, int w, int h) {
            }

            // Returning true lets the TextureView release the SurfaceTexture itself.
            public boolean onSurfaceTextureDestroyed(SurfaceTexture s) {
                return true;
            }

            public void onSurfaceTextureUpdated(SurfaceTexture s) {
            }
        });
    }

    /** Releases the camera, the recorder and the camera thread. */
    public void onFinishCapture() {
        closeCamera();
        // Runs after closeCamera, so the session restart at the end of stopMediaRecorder finds no
        // camera and does nothing; the unfinished video file is deleted.
        if (mediaRecorder != null) stopMediaRecorder(false);
        if (thread != null) thread.quitSafely();
        thread = null;
    }

    private void closeCamera() {
        if (session != null) session.close();
        if (camera != null) camera.close();
        if (imageReader != null) imageReader.close();
        session = null;
        camera = null;
        imageReader = null;
    }

    private static Size largest(Size[] sizes) {
        return Collections.max(Arrays.asList(sizes), new Comparator<Size>() {
            public int compare(Size a, Size b) {
                // Compares by pixel area; the long cast keeps the product of width and height
                // exact.
                return Long.signum((long) a.getWidth() * a.getHeight() - (long) b.getWidth() * b.getHeight());
            }
        });
    }

    private void openCamera() {
        try {
            String id = null;
            for (String c : manager.getCameraIdList()) {
                Integer f = manager.getCameraCharacteristics(c).get(CameraCharacteristics.LENS_FACING);
                // The first listed camera is the fallback; a camera with the wanted facing
                // replaces it and ends the search. With back "0", front "1" and facing front, id
                // ends as "1"; with no front camera it stays "0".
                if (id == null || f != null && f == facing) id = c;
                if (f != null && f == facing) break;
            }
            if (id == null) return;
            characteristics = manager.getCameraCharacteristics(id);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size jpeg = largest(map.getOutputSizes(ImageFormat.JPEG));
            // JPEGs come at the largest size the sensor offers, with up to two images open at
            // once.
            imageReader = ImageReader.newInstance(jpeg.getWidth(), jpeg.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                public void onImageAvailable(ImageReader reader) {
                    // The image is handed to the main thread and closed right after the listener
                    // returns, so the listener must copy what it needs.
                    final Image image = reader.acquireNextImage();
                    if (image == null) return;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            try {
                                listener.doTakeImageCompleted(image);
                            } finally {
                                image.close();
                            }
                        }
                    });
                }
            }, handler);
            List<Size> fit = new ArrayList<>();
            // The preview is capped at 1920x1080: from 4032x3024, 1920x1080 and 1280x720 it takes
            // 1920x1080. If no size fits, the largest overall is used, and the recorder records at
            // this size too.
            for (Size s : map.getOutputSizes(SurfaceTexture.class))
                if (s.getWidth() <= 1920 && s.getHeight() <= 1080) fit.add(s);
            previewSize = fit.isEmpty() ? largest(map.getOutputSizes(SurfaceTexture.class)) : largest(fit.toArray(new Size[0]));
            // Zoom starts over for each opened camera, since the crop is in that sensor's
            // coordinates.
            zoom = 1;
            cropRegion = null;
            manager.openCamera(id, new CameraDevice.StateCallback() {
                public void onOpened(CameraDevice c) {
                    camera = c;
                    // Runs on the camera thread; the first session has no recorder.
                    startSession(null);
                }

                public void onDisconnected(CameraDevice c) {
                    c.close();
                    camera = null;
                }

                public void onError(CameraDevice c, int error) {
                    Log.e(TAG, "camera error " + error);
                    c.close();
                    camera = null;
                }
            }, handler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "openCamera", e);
        }
    }

    /** A session with the preview, the JPEG reader and, when given, the recorder surface. */
    private void startSession(final Surface recorderSurface) {
        if (camera == null) return;
        try {
            // The old session is closed before the new one is created.
            if (session != null) session.close();
            SurfaceTexture st = textureView.getSurfaceTexture();
            // The preview buffer uses previewSize, the same size prepareMediaRecorder gives the
            // recorder.
            st.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface preview = new Surface(st);
            previewBuilder = camera.createCaptureRequest(recorderSurface == null ? CameraDevice.TEMPLATE_PREVIEW : CameraDevice.TEMPLATE_RECORD);
            previewBuilder.addTarget(preview);
            // The JPEG reader is part of every session, so capture has a target while previewing
            // and while recording.
            List<Surface> outs = new ArrayList<>(Arrays.asList(preview, imageReader.getSurface()));
            if (recorderSurface != null) {
                previewBuilder.addTarget(recorderSurface);
                outs.add(recorderSurface);
            }
            camera.createCaptureSession(outs, new CameraCaptureSession.StateCallback() {
                public void onConfigured(CameraCaptureSession s) {
                    session = s;
                    updatePreview();
                    if (recorderSurface != null) {
                        // The recorder starts only once the session is configured and feeds its
                        // surface; the timer runs from that moment.
                        mediaRecorder.start();
                        recordStart = System.currentTimeMillis();
                        mainHandler.post(ticker);
                    }
                }

                public void onConfigureFailed(CameraCaptureSession s) {
                    Log.e(TAG, "session configure failed");
                }
            }, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "startSession", e);
        }
    }

    private void applySettings(CaptureRequest.Builder b) {
        // Shared by preview and still requests, so the torch and zoom of a photo match the
        // preview.
        b.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        b.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        b.set(CaptureRequest.FLASH_MODE, lightOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        if (cropRegion != null) b.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
    }

    private void updatePreview() {
        if (session == null) return;
        try {
            applySettings(previewBuilder);
            session.setRepeatingRequest(previewBuilder.build(), null, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "updatePreview", e);
        }
    }

    private int orientation() {
        // The display rotation index 0..3 times 90 gives degrees, which are subtracted for the
        // front lens. A back sensor at 90 with rotation 1 gives 180; a front sensor at 270 with
        // rotation 1 gives (270 − 90 + 360) % 360 = 180.
        int deg = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        Integer sensor = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        if (facing == CameraCharacteristics.LENS_FACING_FRONT) deg = -deg;
        return ((sensor == null ? 0 : sensor) + deg + 360) % 360;
    }

    /** Takes a JPEG; it reaches Camera2kitListener.doTakeImageCompleted on the main thread. */
    public void capture() {
        // Does nothing until a session is configured; the JPEG orientation follows the device
        // rotation at the moment of the call.
        if (camera == null || session == null) return;
        try {
            CaptureRequest.Builder b = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            b.addTarget(imageReader.getSurface());
            applySettings(b);
            b.set(CaptureRequest.JPEG_ORIENTATION, orientation());
            session.capture(b.build(), null, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "capture", e);
        }
    }

    public void switchCamera() {
        // The torch is turned off with the switch; openCamera also resets zoom.
        facing = facing == CameraCharacteristics.LENS_FACING_BACK ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        lightOn = false;
        closeCamera();
        openCamera();
    }

    /** Turns the torch on or off. */
    public void openLight() {
        lightOn = !lightOn;
        // Only a running session shows the change; until then the flag waits for the next
        // updatePreview.
        updatePreview();
    }

    /** Two-finger pinch zooms the preview by cropping the sensor area. */
    public void changeZoom(MotionEvent event) {
        if (characteristics == null || event.getPointerCount() < 2) return;
        float dx = event.getX(0) - event.getX(1), dy = event.getY(0) - event.getY(1);
        float spacing = (float) Math.sqrt(dx * dx + dy * dy);
        // A move scales zoom by the ratio of the new spacing to the last recorded one: 200 px to
        // 300 px at zoom 1 gives 1.5, kept between 1 and the max digital zoom. While fingerSpacing
        // is still 0, the event only records the spacing.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && fingerSpacing > 0) {
            Float max = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            zoom = Math.max(1, Math.min(max == null ? 1 : max, zoom * spacing / fingerSpacing));
            Rect a = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            int w = (int) (a.width() / zoom), h = (int) (a.height() / zoom);
            // A centered crop of the active array: 4000x3000 at zoom 2 gives 2000x1500 at (1000,
            // 750, 3000, 2250).
            cropRegion = new Rect((a.width() - w) / 2, (a.height() - h) / 2, (a.width() + w) / 2, (a.height() + h) / 2);
            updatePreview();
        }
        fingerSpacing = spacing;
    }

    public void prepareMediaRecorder() {
        try {
            recorderPath = listener.getMediaRecorderPath();
            if (recorderPath == null)
                recorderPath = new File(activity.getCacheDir(), "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(recorderPath);
            mediaRecorder.setVideoEncodingBitRate(4_000_000);
            mediaRecorder.setVideoFrameRate(30);
            // Needs previewSize, so the camera must have been opened first.
            mediaRecorder.setVideoSize(previewSize.getWidth(), previewSize.getHeight());
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // The orientation is fixed when the recorder is prepared, not when recording starts.
            mediaRecorder.setOrientationHint(orientation());
            mediaRecorder.prepare();
            listener.doHaveMediaRecorder(recorderPath);
        } catch (Exception e) {
            Log.e(TAG, "prepareMediaRecorder", e);
            // On failure the recorder is dropped, so startMediaRecorder starts no session for it.
            mediaRecorder = null;
        }
    }

    public void startMediaRecorder() {
        if (camera == null) return;
        // Prepares on demand; recording starts when the new session is configured, not when this
        // returns.
        if (mediaRecorder == null) prepareMediaRecorder();
        if (mediaRecorder != null) startSession(mediaRecorder.getSurface());
    }

    private final Runnable ticker = new Runnable() {
        public void run() {
            if (mediaRecorder == null) return;
            // Whole seconds since the start: 2500 ms reports 2. The chain ends once mediaRecorder
            // is null.
            listener.doTakeVideoTime((System.currentTimeMillis() - recordStart) / 1000);
            mainHandler.postDelayed(this, 1000);
        }
    };

    /** Stops recording; notify true reports the file, false drops it. Then the preview goes on. */
    public void stopMediaRecorder(boolean notify) {
        if (mediaRecorder == null) return;
        // The timer is removed first so no tick reports after the stop.
        mainHandler.removeCallbacks(ticker);
        boolean ok = true;
        try {
            // stop throws a RuntimeException when nothing valid was recorded; such a file is
            // deleted rather than reported.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        mediaRecorder.release();
        mediaRecorder = null;
        if (notify && ok) listener.doTakeMediaRecorderCompleted(recorderPath);
        else new File(recorderPath).delete();
        // Back to a preview-only session; without an open camera this does nothing.
        startSession(null);
    }
}
