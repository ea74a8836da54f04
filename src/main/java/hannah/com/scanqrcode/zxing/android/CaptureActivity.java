/*
 * Opens the first back-facing camera on resume, shows its preview on a SurfaceView and decodes
 * preview frames until one holds a QR code. The lifecycle methods and the surface callbacks share
 * the camera and holder fields: the preview starts only once both exist, whichever comes second,
 * and surfaceDestroyed stops it while keeping the camera open. onPreviewFrame reads frames at the
 * size openCamera chose, and on success releases the camera before finishing; otherwise onPause
 * releases it.
 */
package hannah.com.scanqrcode.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

/**
 * Scans a QR code with the back camera. Preview frames (NV21) are decoded on the main thread, at
 * most one every 200 ms. The first code found is returned with RESULT_OK: its text under
 * "codedContent" and a grey half-size image of the frame under "codedBitmap".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    /**
     * One reader serves every frame; it is reset after each attempt so no state carries from one
     * frame to the next.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Width and height of the chosen preview size, set in openCamera and used by onPreviewFrame to
     * read each frame's luminance plane.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Uptime in ms before which frames are skipped; it starts at 0, so the first frame that passes
     * the size check is tried.
     */
    private long nextDecode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        setContentView(surfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
        // openCamera leaves camera null when no back camera opens or its setup fails, so the
        // activity shows a toast and ends as cancelled.
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    private void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Stops at the first back camera that opens; an open that throws is logged and the search
        // goes on. Because the loop ends right after a successful open, info still holds the
        // opened camera's data for the orientation below.
        for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    camera = Camera.open(i);
                } catch (RuntimeException e) {
                    Log.e(TAG, "open camera " + i, e);
                }
            }
        }
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // The size nearest 640x480 in area: enough to read a code, and its image fits in an Intent.
            Camera.Size size = null;
            for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
                // Strict less-than keeps the earlier size on a tie; e.g. of 640x360 (off by 76800)
                // and 800x600 (off by 172800), 640x360 wins.
                if (size == null || Math.abs(s.width * s.height - 640 * 480) < Math.abs(size.width * size.height - 640 * 480)) {
                    size = s;
                }
            }
            parameters.setPreviewSize(size.width, size.height);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            frameWidth = size.width;
            frameHeight = size.height;
            // getRotation gives 0 to 3, so degrees is 0, 90, 180 or 270; with a sensor at 90 and
            // the screen at rotation 1, the display orientation is (90 - 90 + 360) % 360 = 0.
            int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
            camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
            camera.setPreviewCallback(this);
            // If the surface already exists the preview starts now; otherwise surfaceCreated
            // starts it later.
            if (holder != null) {
                startPreview();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "set up camera", e);
            closeCamera();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start preview", e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before release so no frame arrives for a released camera;
            // the null check makes repeated calls harmless.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        long now = SystemClock.uptimeMillis();
        // Only the first width*height bytes, the NV21 luminance plane, are read, so a shorter
        // buffer is skipped; e.g. 640x480 needs 307200 bytes.
        if (data == null || data.length < frameWidth * frameHeight || now < nextDecode) {
            return;
        }
        // Each attempt sets the next one 200 ms later, whether a code is found or not.
        nextDecode = now + 200;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, frameWidth, frameHeight,
                0, 0, frameWidth, frameHeight, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            reader.reset();
        }
        // Released before finishing so no further frame reaches this method and decodes again.
        closeCamera();
        Bitmap bitmap = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        Intent intent = new Intent();
        intent.putExtra(DECODED_CONTENT_KEY, result.getText());
        intent.putExtra(DECODED_BITMAP_KEY, bitmap);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Stops the preview but keeps the camera open; a new surfaceCreated restarts it and
        // onPause releases it.
        holder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
