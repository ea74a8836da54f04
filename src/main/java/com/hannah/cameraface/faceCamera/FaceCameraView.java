/*
 * The camera is driven by the started flag and the surface texture, which may come in either
 * order. start opens the camera only if the texture exists, and onSurfaceTextureAvailable opens it
 * if start already ran. Opening picks the first front camera and records its active array,
 * orientation, best face mode and preview size. When the device opens, one preview session is
 * built on a Surface over the texture. Each completed capture's faces are mapped through
 * faceMatrix and passed to the listener. stop and texture loss close session, device and surface.
 */
package com.hannah.cameraface.faceCamera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.Collections;

/**
 * Front camera preview (camera2, drawn on this TextureView) with the camera's face detection.
 * Each capture result's faces go to the listener on the main thread, mapped to the FaceView's
 * coordinates. Without a front camera or face detection nothing is reported.
 */
public class FaceCameraView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "FaceCameraView";

    public interface FaceListener {
        void onFaces(RectF[] faces);
    }

    /**
     * Camera callbacks and capture results are delivered through this main-looper handler, so the
     * fields below are used from the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FaceView faceView;
    private FaceListener lisenter;
    private SurfaceTexture texture;
    private Surface surface;
    private CameraDevice device;
    private CameraCaptureSession session;
    /**
     * started records that the caller wants the camera running. opening covers the gap between the
     * open request and onOpened, so a second open is not issued.
     */
    private boolean started;
    private boolean opening;
    /**
     * Taken from the chosen camera's characteristics and read later by createSession and
     * faceMatrix.
     */
    private Rect activeArray;
    private int sensorOrientation;
    private int faceMode;
    private Size previewSize;

    public FaceCameraView(Context context) {
        this(context, null);
    }

    public FaceCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setFaceView(FaceView faceView) {
        this.faceView = faceView;
    }

    public void setLisenter(FaceListener lisenter) {
        this.lisenter = lisenter;
    }

    /**
     * If the texture is not ready yet, onSurfaceTextureAvailable opens the camera later because
     * started is now true.
     */
    public void start() {
        started = true;
        if (texture != null) {
            openCamera();
        }
    }

    public void stop() {
        started = false;
        closeCamera();
    }

    /**
     * After this, capture results are dropped because the listener is null, and faceMatrix falls
     * back to this view's size.
     */
    public void destroy() {
        stop();
        lisenter = null;
        faceView = null;
    }

    private void openCamera() {
        // An open device or a pending open makes this return at once, so repeated start calls open
        // only one camera.
        if (device != null || opening) {
            return;
        }
        CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            CameraCharacteristics c = null;
            // A null manager yields an empty id list, which leads to the no-front-camera return.
            for (String id : manager == null ? new String[0] : manager.getCameraIdList()) {
                c = manager.getCameraCharacteristics(id);
                Integer facing = c.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraId = id;
                    break;
                }
            }
            if (cameraId == null) {
                Log.w(TAG, "no front camera");
                return;
            }
            // c still holds the front camera's characteristics, because the loop breaks right
            // after reading them.
            activeArray = c.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            Integer orientation = c.get(CameraCharacteristics.SENSOR_ORIENTATION);
            sensorOrientation = orientation == null ? 0 : orientation;
            int[] modes = c.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
            // Keeps the highest listed mode. The constants run OFF < SIMPLE < FULL, so FULL is
            // preferred when supported, and OFF remains when none are listed.
            faceMode = CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF;
            for (int mode : modes == null ? new int[0] : modes) {
                faceMode = Math.max(faceMode, mode);
            }
            previewSize = choosePreviewSize(c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP));
            // Set before the asynchronous open and cleared in onOpened, onDisconnected, onError or
            // the catch below.
            opening = true;
            manager.openCamera(cameraId, stateCallback, handler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            opening = false;
            Log.e(TAG, "open camera", e);
        }
    }

    /** The output size whose shape is nearest this view's, at most 1280x720. */
    private Size choosePreviewSize(StreamConfigurationMap map) {
        // Returned when there is no map or when no output size fits within 1280x720 pixels.
        Size best = new Size(640, 480);
        if (map == null) {
            return best;
        }
        // Long side over short side, so orientation does not matter. Before layout both sides are
        // 0, and Math.max(1, …) gives want = 0 instead of a division by zero.
        float want = (float) Math.max(getWidth(), getHeight()) / Math.max(1, Math.min(getWidth(), getHeight()));
        float bestDiff = Float.MAX_VALUE;
        for (Size s : map.getOutputSizes(SurfaceTexture.class)) {
            // Example: a 1080x1920 view gives want ≈ 1.78. Then 1280x720 has diff 0 and 640x480
            // has diff ≈ 0.44, so 1280x720 wins.
            float diff = Math.abs((float) s.getWidth() / s.getHeight() - want);
            // The cap is on pixel count (921,600), not on each side; sizes with equal shape are
            // decided in favour of the wider one.
            if (s.getWidth() * s.getHeight() <= 1280 * 720
                    && (diff < bestDiff || diff == bestDiff && s.getWidth() > best.getWidth())) {
                best = s;
                bestDiff = diff;
            }
        }
        return best;
    }

    private void closeCamera() {
        // Each part is closed and nulled only if present, so repeated calls do nothing more.
        if (session != null) {
            session.close();
            session = null;
        }
        if (device != null) {
            device.close();
            device = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            opening = false;
            // The open can finish after stop or after the texture is gone; the new camera is then
            // closed at once instead of being kept.
            if (!started || texture == null) {
                camera.close();
                return;
            }
            device = camera;
            createSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            opening = false;
            camera.close();
            // Fields are cleared only when the lost camera is the current one; a camera closed in
            // onOpened was never stored.
            if (camera == device) {
                device = null;
                session = null;
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e(TAG, "camera error " + error);
            // An error is logged and then handled like a disconnect: the camera is closed and, if
            // it is current, forgotten.
            onDisconnected(camera);
        }
    };

    private void createSession() {
        // Sizes the texture's buffers to the chosen preview size before wrapping it in the Surface
        // the session draws into.
        texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        surface = new Surface(texture);
        try {
            device.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession s) {
                    // The device may have been closed by stop or a disconnect while the session
                    // was configuring; the late session is then closed.
                    if (device == null) {
                        s.close();
                        return;
                    }
                    session = s;
                    try {
                        CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        builder.addTarget(surface);
                        // Uses the face mode picked in openCamera; with OFF the camera detects no
                        // faces.
                        builder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, faceMode);
                        // Repeats the preview request every frame, with each frame's result
                        // delivered to captureCallback on the main handler.
                        s.setRepeatingRequest(builder.build(), captureCallback, handler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        Log.e(TAG, "preview request", e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession s) {
                    Log.e(TAG, "preview session failed");
                }
            }, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "preview session", e);
        }
    }

    private final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession s, CaptureRequest request, TotalCaptureResult result) {
            Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
            // Results with no face data, or arriving with no listener, are skipped; an empty face
            // array still reaches the listener as an empty array.
            if (faces == null || lisenter == null) {
                return;
            }
            // Rebuilt for each frame, so changes in display rotation or target size are picked up.
            Matrix matrix = faceMatrix();
            RectF[] rects = new RectF[faces.length];
            for (int i = 0; i < faces.length; i++) {
                rects[i] = new RectF(faces[i].getBounds());
                matrix.mapRect(rects[i]);
            }
            lisenter.onFaces(rects);
        }
    };

    /**
     * Sensor coordinates (the part of the active array the preview shows) to the FaceView:
     * mirrored for the front camera and turned like the preview.
     */
    private Matrix faceMatrix() {
        Matrix m = new Matrix();
        if (activeArray == null || previewSize == null) {
            return m;
        }
        float aw = activeArray.width(), ah = activeArray.height();
        float ratio = (float) previewSize.getWidth() / previewSize.getHeight();
        RectF shown = new RectF(0, 0, aw, ah);
        // Crops the active array to the preview's shape: a wider preview trims top and bottom, a
        // taller one trims the sides. Example: a 4000x3000 array with a 1280x720 preview gives
        // 1.78 > 1.33, so 375 is trimmed from top and bottom, keeping 375..2625.
        if (ratio > aw / ah) {
            shown.inset(0, (ah - aw / ratio) / 2);
        } else {
            shown.inset((aw - ah * ratio) / 2, 0);
        }
        // Maps the shown area onto -1..1, so the mirror and rotation that follow turn around the
        // centre.
        m.setRectToRect(shown, new RectF(-1, -1, 1, 1), Matrix.ScaleToFit.FILL);
        m.postScale(-1, 1);
        // Example: sensor 270 at ROTATION_0 gives (360 - 270) % 360 = 90 degrees. Sensor 270 at
        // ROTATION_90 gives (360 - 0) % 360 = 0, where the outer % 360 turns 360 back into 0.
        m.postRotate((360 - (sensorOrientation + rotation() * 90) % 360) % 360);
        View target = faceView != null ? faceView : this;
        // Stretches -1..1 to the target's width and height and then moves the origin to the
        // target's centre.
        m.postScale(target.getWidth() / 2f, target.getHeight() / 2f);
        m.postTranslate(target.getWidth() / 2f, target.getHeight() / 2f);
        return m;
    }

    private int rotation() {
        Display display = getDisplay();
        // A view that is not attached has no display, so rotation 0 is assumed.
        return display == null ? Surface.ROTATION_0 : display.getRotation();
    }

    /** Stretches the preview over the view, turned upright when the screen is rotated. */
    private void configureTransform(int w, int h) {
        int rotation = rotation();
        Matrix m = new Matrix();
        RectF view = new RectF(0, 0, w, h);
        // For 90 or 270, a rect with swapped sides is centred on the view, the view is mapped onto
        // it, and the result is rotated. 90 * (rotation - 2) gives -90 for ROTATION_90 (1) and 90
        // for ROTATION_270 (3).
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            RectF buffer = new RectF(0, 0, h, w);
            buffer.offset(view.centerX() - buffer.centerX(), view.centerY() - buffer.centerY());
            m.setRectToRect(view, buffer, Matrix.ScaleToFit.FILL);
            m.postRotate(90 * (rotation - 2), view.centerX(), view.centerY());
        } else if (rotation == Surface.ROTATION_180) {
            m.postRotate(180, view.centerX(), view.centerY());
        }
        setTransform(m);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Stored first, because openCamera and createSession both read it.
        texture = surfaceTexture;
        configureTransform(width, height);
        if (started) {
            openCamera();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        configureTransform(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // started is left unchanged, so a new texture reopens the camera. Returning true lets the
        // TextureView release the SurfaceTexture itself.
        closeCamera();
        texture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
