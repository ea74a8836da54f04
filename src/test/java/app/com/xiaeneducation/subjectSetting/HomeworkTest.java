/*
 * Tests that the homework button of b11's first unit downloads a PDF from the local test server
 * into the app's files, shows it in a PDFView and shares it through the app's FileProvider. It
 * then removes the attachment on the server and checks that the page shows a dialog instead, whose
 * button returns to the lesson.
 */
package app.com.xiaeneducation.subjectSetting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.com.xiaeneducation.AppRun;
import app.com.xiaeneducation.AppTest;
import app.com.xiaeneducation.HSubjectActivity;
import app.com.xiaeneducation.R;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import stub.server.Api;

public class HomeworkTest extends AppTest {
    @Test
    public void downloadsShowsAndSharesTheHomeworkPdf() throws Exception {
        HSubjectActivity home = Screen.activatedCourses();
        Screen.tap(home, 0);
        Screen.top(home, UnitListFragment.class);
        AppRun.until(() -> Screen.list(home).getCount() == 5);
        Screen.tap(home, 1);
        View lesson = Screen.top(home, CurrentPlayFragment.class).getView();
        lesson.findViewById(R.id.butHomework).performClick();
        View page = Screen.top(home, HomeworkFragment.class).getView();
        // The expected bytes come from the server's file in the repository.
        byte[] pdf = Files.readAllBytes(Paths.get("stubs/server/files/doc/homework.pdf"));
        // Where the app is expected to save the download, under its files directory.
        File saved = new File(home.getFilesDir(), "dayCash/homework/hello-homework.pdf");
        PDFView pdfView = page.findViewById(R.id.pdfView);
        // PDFView's private pageCount, read by reflection, becomes 1 once this one-page PDF is
        // loaded.
        AppRun.until(() -> (int) ReflectionHelpers.getField(pdfView, "pageCount") == 1);
        // The saved copy is byte for byte the served file.
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));

        ((Toolbar) page.findViewById(R.id.mTitle)).getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("app.com.xiaeneducation.fileprovider", uri.getAuthority());
        // Reading the shared URI back through the content resolver gives the same bytes.
        assertArrayEquals(pdf, home.getContentResolver().openInputStream(uri).readAllBytes());

        // the server loses the homework: the page says so and its OK goes back to the lesson
        ((Map<?, ?>) ((Map<?, ?>) ReflectionHelpers.getStaticField(Api.class, "seed")).get("attachments")).remove("hw1");
        home.onBackPressed();
        Screen.top(home, CurrentPlayFragment.class).getView().findViewById(R.id.butHomework).performClick();
        AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "无作业".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After the dialog's button, the lesson page is on top again.
        Screen.top(home, CurrentPlayFragment.class);
    }
}
