/*
 * Robolectric test of the avatar camera screen on two shadow cameras. A shadow of the hidden
 * capture session records every repeating preview request and single capture the screen sends, and
 * the test reads these lists to check flash, zoom crop, camera switch and shutter. The test makes
 * the preview surface available by hand, passes a JPEG image to the screen's completion method,
 * checks the saved avatar's size, then drives the activity to destroy and waits for its camera
 * thread to end.
 */
package app.com.xiaeneducation.XiaEn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.login.object.UserInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AvatarPhotoTest.RecordingSession.class)
public class AvatarPhotoTest {
    /**
     * Static so the shadow can reach them; they outlive each test, so the test clears them before
     * use.
     */
    static final List<CaptureRequest> previews = new CopyOnWriteArrayList<>(), stills = new CopyOnWriteArrayList<>();

    /** The host's capture session, keeping the requests the app sends to the camera. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class RecordingSession extends ShadowCameraCaptureSessionImpl {
        @Implementation
        protected int setRepeatingRequest(CaptureRequest r, CameraCaptureSession.CaptureCallback c, Handler h) {
            previews.add(r);
            // Returns a fixed sequence id; the capture callback passed in is never called.
            return 1;
        }

        @Implementation
        protected int capture(CaptureRequest r, CameraCaptureSession.CaptureCallback c, Handler h) {
            stills.add(r);
            return 1;
        }
    }

    /** J37: the camera opens on the preview; light, zoom and switch act on it; the shutter's JPEG becomes the avatar. */
    @Test
    public void takeAvatarPhoto() {
        Context app = RuntimeEnvironment.getApplication();
        UserInfo user = new UserInfo();
        user.setPhone(AppRun.PHONE);
        // The saved user's phone names the avatar's folder under filesDir; clearing Share's cached
        // user makes the screen load this saved one.
        user.save(app);
        ReflectionHelpers.setStaticField(Share.class, "userInfo", null);
        CameraManager cm = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" faces back and "1" front; the first preview request must target "0".
        shadowOf(cm).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(cm).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT));
        previews.clear();
        stills.clear();

        ActivityController<Camera2Activity> c = Robolectric.buildActivity(Camera2Activity.class).setup();
        Camera2Activity a = c.get();
        TextureView preview = a.findViewById(R.id.textureView);
        // The TextureView gets a texture and its listener is called by hand, since no window makes
        // one here; the screen then opens the camera and starts the preview.
        preview.setSurfaceTexture(new SurfaceTexture(0));
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(preview.getSurfaceTexture(), 640, 480);
        AppRun.until(() -> previews.size() == 1);
        assertEquals("0", previews.get(0).getLogicalCameraId());
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) previews.get(0).get(CaptureRequest.FLASH_MODE));

        a.findViewById(R.id.iv_lightOn).performClick();
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) last().get(CaptureRequest.FLASH_MODE));
        // The second finger goes down 100 px from the first, then moves to 200 px: a 2x zoom. On
        // the 4000x3000 active array that is a centred 2000x1500 crop, from (1000, 750) to (3000,
        // 2250).
        preview.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        preview.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 200));
        assertEquals(new Rect(1000, 750, 3000, 2250), last().get(CaptureRequest.SCALER_CROP_REGION));

        // Switching is awaited through a request on camera 1; its flash and zoom do not carry over
        // from camera 0.
        a.findViewById(R.id.iv_switchCamera).performClick();
        AppRun.until(() -> "1".equals(last().getLogicalCameraId()));
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) last().get(CaptureRequest.FLASH_MODE));
        assertEquals(null, last().get(CaptureRequest.SCALER_CROP_REGION));

        a.findViewById(R.id.iv_takePhoto).performClick();
        assertEquals(1, stills.size());
        assertEquals("1", stills.get(0).getLogicalCameraId());
        // The still capture targets a surface that the preview request does not.
        assertFalse(last().getTargets().containsAll(stills.get(0).getTargets()));
        // Robolectric's ImageReader gives images without planes: the JPEG reaches the kit's listener as the reader would give it
        a.doTakeImageCompleted(jpeg(640, 480));
        Bitmap avatar = BitmapFactory.decodeFile(new File(app.getFilesDir(), AppRun.PHONE + "/head.jpg").getPath());
        // The avatar is a square of the head image dimension, whatever the 640x480 input.
        int side = (int) a.getResources().getDimension(R.dimen.image_head_height);
        assertEquals(side, avatar.getWidth());
        assertEquals(side, avatar.getHeight());
        assertTrue(a.isFinishing());
        // Destroying the screen must end its camera thread; the wait fails after 20 s if it does
        // not.
        c.pause().stop().destroy();
        Thread cameraThread = ReflectionHelpers.getField(a, "mCameraThread");
        AppRun.until(() -> !cameraThread.isAlive());
    }

    /**
     * The newest repeating request, the one the preview now runs.
     */
    private static CaptureRequest last() {
        return previews.get(previews.size() - 1);
    }

    private static CameraCharacteristics camera(int facing) {
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = shadowOf(cc);
        s.set(CameraCharacteristics.LENS_FACING, facing);
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // A 4000x3000 active array and a 4x maximum zoom set the bounds the pinch crop is computed
        // from.
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        int blob = 0x21, impl = 0x22; // the HAL formats of JPEG and of a SurfaceTexture preview
        StreamConfiguration[] out = {new StreamConfiguration(blob, 1280, 960, false), new StreamConfiguration(impl, 640, 480, false)};
        // Minimum frame durations of 33,333,333 ns, about 30 fps, for both output sizes.
        StreamConfigurationDuration[] min = {new StreamConfigurationDuration(blob, 1280, 960, 33_333_333L),
                new StreamConfigurationDuration(impl, 640, 480, 33_333_333L)};
        // No stall durations and no other stream kinds, so the map offers only these two sizes.
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(out, min, new StreamConfigurationDuration[0],
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, false));
        return cc;
    }

    /**
     * Two pointers on the row y = 400 at x 300 and 300 + spacing, so their distance equals
     * spacing; for the pointer-down case the action carries pointer index 1.
     */
    private static MotionEvent pinch(int action, float spacing) {
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] xy = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            p[i].id = i;
            xy[i].x = 300 + i * spacing;
            xy[i].y = 400;
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 2, p, xy, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * A blank w x h bitmap compressed to JPEG at quality 90 and offered as one plane; the strides
     * are 0 because a JPEG buffer has no rows, and close does nothing.
     */
    private static Image jpeg(int w, int h) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        ByteBuffer data = ByteBuffer.wrap(bytes.toByteArray());
        Image.Plane plane = new Image.Plane() {
            public int getRowStride() { return 0; }
            public int getPixelStride() { return 0; }
            public ByteBuffer getBuffer() { return data; }
        };
        return new Image() {
            public int getFormat() { return ImageFormat.JPEG; }
            public int getWidth() { return w; }
            public int getHeight() { return h; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public Plane[] getPlanes() { return new Plane[]{plane}; }
            public void close() { }
        };
    }
}
