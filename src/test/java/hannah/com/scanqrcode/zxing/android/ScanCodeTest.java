/*
 * Drives the scan flow end to end under Robolectric. The test presses the scan button on the home
 * activity's code page, checks which activity is requested, and builds the scanner activity from
 * that intent. It then feeds the scanner one synthetic camera frame that contains a QR code. The
 * scanner must finish with RESULT_OK, and when that result is handed back to the home activity, it
 * must fill the code field with the encoded text.
 */
package hannah.com.scanqrcode.zxing.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.EditText;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;
import app.com.xiaeneducation.activatSubject1.ActivationTest;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@Config(qualifiers = "h1600dp")
public class ScanCodeTest extends AppTest {
    /** J13: the code page's scan button opens the scanner; a back-camera frame holding a QR code fills the code field. */
    @Test
    public void scansACode() throws Exception {
        HSubjectActivity home = AppRun.home(AppRun.PHONE);
        ActivationTest.codePage(home, "Hello, Friends");
        home.findViewById(R.id.butSancQRcode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        // This registers a back-facing camera with id 0, so a camera exists when the scanner
        // starts.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        BitMatrix qr = new QRCodeWriter().encode("QR-CODE-7", BarcodeFormat.QR_CODE, 400, 400);
        // The frame is 640x480 in NV21 layout: 307200 luminance bytes followed by 153600 bytes of
        // interleaved chroma, 460800 bytes in all.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // Luminance is set to white and chroma to the neutral 128, which gives a plain white
        // picture.
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        // Dark modules become black luminance. The 400x400 code sits at x 120 to 519 (120 + 400 +
        // 120 = 640) and at y 40 to 439 (40 + 400 + 40 = 480), so it is centred with a white
        // margin.
        for (int y = 0; y < 400; y++) for (int x = 0; x < 400; x++) if (qr.get(x, y)) nv21[(y + 40) * 640 + x + 120] = 0;
        // The frame reaches the scanner through the preview callback of its private camera field,
        // which is read by reflection.
        shadowOf((Camera) ReflectionHelpers.getField(capture, "camera")).invokePreviewCallback(nv21);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // The scanner's result code and intent are delivered to the home activity as the answer to
        // the scan request.
        shadowOf(home).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("QR-CODE-7", ((EditText) home.findViewById(R.id.etCode)).getText().toString());
    }
}
