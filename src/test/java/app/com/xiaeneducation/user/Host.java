package app.com.xiaeneducation.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quanozo.navfragment.HFragment;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.R;

/** The host's side in the job tests: leaving the app, the date picker, the camera, album and crop apps, and the page shown. */
public final class Host {
    static void pickDate(int year, int month0, int day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month0, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.until(() -> !d.isShowing());
    }

    /** Chooses "从相机拍摄" (0) or "从相册选择" (1) in the avatar menu and answers the picker with a w x h photo;
     *  the crop app then returns the 300 x 300 bitmap. */
    static void avatar(Activity a, int item, int w, int h, int color) throws Exception {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowActivity.IntentForResult pick = started(a);
        Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        Uri uri;
        if (item == 0) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
            uri = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        } else {
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            assertEquals("image/*", pick.intent.getType());
            uri = Uri.fromFile(new File(a.getExternalFilesDir("Pictures"), "photo.png"));
        }
        try (OutputStream out = new FileOutputStream(file(a, uri))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, item == 0 ? null : new Intent().setData(uri));
        ShadowActivity.IntentForResult crop = started(a);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(uri, crop.intent.getData());
        Bitmap read;
        try (InputStream in = new FileInputStream(file(a, crop.intent.getData()))) {
            read = BitmapFactory.decodeStream(in);
        }
        assertEquals(w, read.getWidth());
        int s = Math.min(w, h);
        Bitmap square = Bitmap.createBitmap(read, (w - s) / 2, (h - s) / 2, s, s);
        Bitmap out = Bitmap.createScaledBitmap(square, crop.intent.getIntExtra("outputX", 0), crop.intent.getIntExtra("outputY", 0), true);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", out));
    }

    /** The intent the activity started for a result, also taken off the host's list of started activities. */
    private static ShadowActivity.IntentForResult started(Activity a) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(r.intent, shadowOf(a).getNextStartedActivity());
        return r;
    }

    /** The page shown in the activity, once it has loaded its view. */
    static <T extends HFragment> T page(FragmentActivity a, Class<T> type) {
        AppRun.until(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return type.isInstance(f) && f.getView() != null && f.getView().getAlpha() == 1f;
        });
        return type.cast(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    /** Taps the row at the position of the page's list. */
    static void row(Fragment page, int position) {
        ListView l = page.getView().findViewById(R.id.contentListView);
        l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
    }

    /** The file behind a file: Uri or one of the app's FileProvider (cache-path headImage) Uris. */
    private static File file(Activity a, Uri uri) {
        return "file".equals(uri.getScheme()) ? new File(uri.getPath()) : new File(a.getCacheDir(), uri.getPath());
    }
}
