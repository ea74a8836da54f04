/*
 * Shows video thumbnails side by side, each one frameTime wide, and in cut mode shades everything
 * but a selected range [start, end] in ms. setVideoUri reads the duration and the thumbnails on a
 * worker thread and hands each result to the UI thread with post. Touches drag either edge or the
 * whole range inside the video. The callback hears the range once the duration is known and again
 * on each finger lift.
 */
package com.quanozo.video.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A strip of video thumbnails with a selected range [start, end] (ms). In cut mode the two edges
 * of the range can be dragged, or the whole range moved; the range never exceeds the max time.
 */
public class VideoSeekBar extends View {
    public interface CallBack {
        void doTimeMove(float startTime, float endTime);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Bitmap> frames = new ArrayList<>();
    /**
     * maxTime starts at Float.MAX_VALUE, meaning no length limit until setMaxTime. downX,
     * downStart and downEnd hold the touch and the range at ACTION_DOWN, so each move is measured
     * from them.
     */
    private float duration, maxTime = Float.MAX_VALUE, frameTime, start, end, downX, downStart, downEnd;
    private boolean cutMode;
    /**
     * Which part a touch grabbed: 0 nothing, 1 the start edge, 2 the end edge, 3 the whole range.
     */
    private int drag;
    private CallBack callBack;

    public VideoSeekBar(Context context) {
        this(context, null);
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        frames.clear();
        duration = start = end = 0;
        invalidate();
    }

    public void setCutMode(boolean cutMode) {
        this.cutMode = cutMode;
        invalidate();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setMaxTime(int ms) {
        maxTime = ms;
        // Only end is pulled back; before a video is loaded, the limit is applied when the
        // duration arrives.
        if (duration > 0) end = Math.min(end, start + maxTime);
        invalidate();
    }

    /** Selected length in seconds. */
    public float getTime() {
        return (end - start) / 1000f;
    }

    public float getStartTime() {
        return start;
    }

    public float getEndTime() {
        return end;
    }

    /** Reads the length of the video and, if showFrames, one thumbnail every frameTime ms, off the UI thread. */
    public void setVideoUri(final boolean showFrames, final String path, final float frameTime) {
        this.frameTime = frameTime;
        new Thread(new Runnable() {
            public void run() {
                MediaMetadataRetriever r = new MediaMetadataRetriever();
                try {
                    r.setDataSource(path);
                    String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    final float dur = d == null ? 0 : Float.parseFloat(d);
                    // Posted before any thumbnail, so the range and the callback come first; the
                    // range starts at 0 and lasts the video length or maxTime, whichever is
                    // shorter.
                    post(new Runnable() {
                        public void run() {
                            duration = dur;
                            start = 0;
                            end = Math.min(dur, maxTime);
                            invalidate();
                            if (callBack != null) callBack.doTimeMove(start, end);
                        }
                    });
                    // A 10000 ms video with frameTime 1000 asks for frames at 0 through 9000 ms;
                    // the retriever takes microseconds, hence t * 1000.
                    for (float t = 0; showFrames && frameTime > 0 && t < dur; t += frameTime) {
                        final Bitmap b = r.getFrameAtTime((long) (t * 1000), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (b == null) break;
                        post(new Runnable() {
                            public void run() {
                                frames.add(b);
                                invalidate();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        r.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        }).start();
    }

    private float x(float ms) {
        // Maps ms to px: on a 1000 px wide view of a 20000 ms video, 5000 ms lands at 250 px.
        return duration > 0 ? ms * getWidth() / duration : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (duration > 0 && frameTime > 0) {
            float fw = x(frameTime);
            for (int i = 0; i < frames.size(); i++) {
                Bitmap b = frames.get(i);
                canvas.drawBitmap(b, null, new Rect((int) (i * fw), 0, (int) ((i + 1) * fw), h), null);
            }
        }
        if (!cutMode || duration <= 0) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, x(start), h, paint);
        canvas.drawRect(x(end), 0, w, h, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(h / 10f);
        paint.setColor(Color.WHITE);
        canvas.drawRect(x(start), 0, x(end), h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!cutMode || duration <= 0) return false;
        // The edge zones are at most a third of the range each, so its middle always moves it.
        float ms = e.getX() * duration / getWidth(), slop = Math.min(24 * getResources().getDisplayMetrics().density * duration / getWidth(), (end - start) / 3);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ms;
                downStart = start;
                downEnd = end;
                // Edges win over the inside, and the start edge wins over the end edge; a touch on
                // neither returns false so it is not taken. At density 3 on a 1080 px view of
                // 10800 ms, the 24 dp zone is 720 ms each way.
                drag = Math.abs(ms - start) < slop ? 1 : Math.abs(ms - end) < slop ? 2 : ms > start && ms < end ? 3 : 0;
                return drag != 0;
            case MotionEvent.ACTION_MOVE:
                float d = ms - downX;
                // start stays at or above 0, at least 1000 ms before end, and no further than
                // maxTime before the old end. For example, range 2000..8000 with maxTime 5000,
                // dragged back 2000 ms, stops at 3000. The end edge follows the mirrored rules.
                if (drag == 1) start = Math.max(Math.max(0, downEnd - maxTime), Math.min(downStart + d, end - 1000));
                else if (drag == 2) end = Math.min(Math.min(duration, downStart + maxTime), Math.max(downEnd + d, start + 1000));
                else if (drag == 3) {
                    // The shift is clamped so the range keeps its length inside [0, duration]:
                    // 1000..6000 in a 10000 ms video moved by 5000 ms stops at 5000..10000.
                    d = Math.max(-downStart, Math.min(d, duration - downEnd));
                    start = downStart + d;
                    end = downEnd + d;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (callBack != null) callBack.doTimeMove(start, end);
                return true;
        }
        return true;
    }
}
