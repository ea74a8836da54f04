/*
 * Draws three sine curves across the view whose height eases toward the last set volume. While
 * running, each onDraw shifts their phase and asks for the next frame.
 */
package com.quanozo.widget.waveView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** Voice wave: a few sine lines whose height follows the volume (0..100), moving while animated. */
public class WaveLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * volume is the target set from outside, shown is the eased value that is drawn, and phase is
     * the wave's shift in radians.
     */
    private float volume = 5, shown = 5, phase;
    private boolean running;

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
    }

    public void startAnim() {
        running = true;
        postInvalidateOnAnimation();
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
    }

    public void onResume() {
        startAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) return;
        // Moves 20% of the gap each frame: going from 5 toward 50, it draws 14, then 21.2.
        shown += (volume - shown) * 0.2f;
        // The floor of 2 keeps a small wave at silence; volume 100 reaches 90% of half the height.
        float mid = h / 2f, amp = mid * 0.9f * Math.max(shown, 2) / 100f;
        for (int l = 0; l < 3; l++) {
            path.reset();
            paint.setAlpha(255 - l * 70);
            for (int x = 0; x <= w; x += 4) {
                double k = x / (double) w;
                // sin(kπ) pins both ends to the middle; line l is shifted by l radians and scaled
                // to 100%, 70% and 40%.
                float y = (float) (mid + amp * (1 - l * 0.3) * Math.sin(k * Math.PI) * Math.sin(k * 4 * Math.PI + phase + l));
                if (x == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            canvas.drawPath(path, paint);
        }
        if (running) {
            phase += 0.15f;
            postInvalidateOnAnimation();
        }
    }
}
