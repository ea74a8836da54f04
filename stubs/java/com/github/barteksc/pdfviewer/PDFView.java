// Stand-in for com.github.barteksc.pdfviewer.PDFView (AndroidPdfViewer library, whose pdfium the JVM cannot load): shows a PDF file one page at a time.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private File file;
    private OnPageChangeListener onPageChange;
    private int page, pageCount, renderedPage = -1;
    private Bitmap bitmap;
    private float downY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnPageChangeListener onPageChange;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChange) {
            this.onPageChange = onPageChange;
            return this;
        }

        /** Counts the file's page objects and shows the default page; an unreadable file shows nothing. */
        public void load() {
            PDFView.this.file = file;
            PDFView.this.onPageChange = onPageChange;
            renderedPage = -1;
            try {
                // This stub counts pages by matching page objects in the raw bytes and loads on
                // the calling thread, whereas the library parses the file with pdfium in a
                // background task.
                Matcher m = PAGE.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
                for (pageCount = 0; m.find(); )
                    pageCount++;
            } catch (IOException e) {
                // An unreadable file just yields zero pages here; the library reports load
                // failures through an onError listener, which this Configurator does not offer.
                pageCount = 0;
            }
            jumpTo(defaultPage);
        }
    }

    private void jumpTo(int p) {
        if (pageCount == 0)
            return;
        page = Math.max(0, Math.min(pageCount - 1, p));
        invalidate();
        if (onPageChange != null)
            onPageChange.onPageChanged(page, pageCount);
    }

    /** The page drawn by PdfRenderer, or null where PdfRenderer cannot run (then only a page frame is drawn). */
    private Bitmap render() {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd);
             PdfRenderer.Page p = renderer.openPage(page)) {
            Bitmap b = Bitmap.createBitmap(getWidth(), getWidth() * p.getHeight() / p.getWidth(), Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.WHITE);
            p.render(b, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return b;
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (pageCount == 0 || getWidth() == 0)
            return;
        if (renderedPage != page) {
            bitmap = render();
            renderedPage = page;
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
            return;
        }
        int m = getWidth() / 20;
        paint.setColor(Color.WHITE);
        canvas.drawRect(m, m, getWidth() - m, getHeight() - m, paint);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getWidth() / 12f);
        canvas.drawText((page + 1) + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
    }

    /** A vertical swipe turns the page: up for the next, down for the previous. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Here only a swipe longer than an eighth of the height turns a single page, while the
        // library scrolls through pages continuously and supports zooming.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_UP && Math.abs(e.getY() - downY) > getHeight() / 8f) {
            int next = page + (e.getY() < downY ? 1 : -1);
            if (next >= 0 && next < pageCount)
                jumpTo(next);
        }
        return true;
    }
}
