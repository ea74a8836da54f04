/*
 * Drives lesson 5 through PlayRun with a front camera registered in Robolectric's camera shadows.
 * It checks that the speaking page shows the presentation's video with its slide and a score of
 * "0", and that the no-face image follows frames handed straight to the camera view's capture
 * callback. It then checks that the same page takes the next presentation before the score page
 * comes. The camera is added before the lesson starts, and frames are delivered by hand once the
 * view's session field is set.
 */
package app.com.xiaeneducation.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.view.View;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.play.game.GameSpeakingFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

/** J23: a presentation with a slide shows it beside the video, runs the face camera and shows the running score. */
public class SlideVideoTest extends AppTest {
    @Test
    public void showsTheSlideTheFaceCameraAndTheScore() {
        PlayRun.mediaPlayer(5000);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        // Face-detect modes 0 and 1 are OFF and SIMPLE in CameraMetadata, so the camera reports
        // that it can detect faces.
        shadowOf(front).set(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES, new int[]{0, 1});
        // Face bounds are given in this 640x480 active-array space.
        shadowOf(front).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 640, 480));
        // The front camera is registered under id "1" in the shadow CameraManager that the app
        // gets from the application context.
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        PlayActivity play = PlayRun.play(PlayRun.lesson(5)).get(); // b32u5: two videos with slides, then a slide without video
        GameSpeakingFragment page = PlayRun.top(play, GameSpeakingFragment.class);
        assertEquals("a1", page.presentation.getRid());
        assertEquals(View.VISIBLE, page.videoView.getVisibility());
        // The slide image is waited for rather than asserted at once, since the page sets its
        // drawable after the page is shown.
        AppRun.until(() -> page.imagePPT.getDrawable() != null);
        assertEquals("0", page.tvScore.getText().toString());
        // assertSame needs the very same Typeface object, so Share.getScoreTypeface must hand back
        // one instance for repeated calls.
        assertSame(Share.getScoreTypeface(play), page.tvScore.getTypeface());

        // The surface-available callback is invoked by hand with a 320x240 texture, so the camera
        // view begins opening the front camera.
        page.cameraView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        // Opening the camera and configuring the session complete through callbacks, so the test
        // waits for the private session field.
        AppRun.until(() -> ReflectionHelpers.getField(page.cameraView, "session") != null);
        // The view's own capture callback is taken by reflection so that faked results reach
        // exactly the code the camera would call.
        CameraCaptureSession.CaptureCallback frames = ReflectionHelpers.getField(page.cameraView, "captureCallback");
        assertEquals(View.INVISIBLE, page.imNoFace.getVisibility());
        frames.onCaptureCompleted(null, null, TotalCaptureResultBuilder.newBuilder().set(CaptureResult.STATISTICS_FACES, new Face[0]).build());
        // An empty STATISTICS_FACES array makes the no-face image visible.
        assertEquals(View.VISIBLE, page.imNoFace.getVisibility());
        // The bounds are 240x200 and centred at (320, 240), the middle of the 640x480 array; the
        // score must lie in Face's 1 to 100 range.
        Face face = new Face.Builder().setBounds(new Rect(200, 140, 440, 340)).setScore(90).build();
        frames.onCaptureCompleted(null, null, TotalCaptureResultBuilder.newBuilder().set(CaptureResult.STATISTICS_FACES, new Face[]{face}).build());
        assertEquals(View.INVISIBLE, page.imNoFace.getVisibility());

        AppRun.until(() -> play.currentIndex == 1); // the next slide plays on this page
        // The same fragment instance is still current, now showing presentation "a2".
        assertSame(page, play.getCurrentFragment());
        assertEquals("a2", page.presentation.getRid());
        PlayRun.top(play, PlayScoreFragment.class);
    }
}
