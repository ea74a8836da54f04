/*
 * Draws a full ring as a track and, over it, a progress arc that starts at 12 o'clock and sweeps
 * clockwise by progress times 360 degrees. rPaint draws the track in the solid ringColor; pPaint
 * draws the arc with round caps and a sweep gradient. setProgress stores the fraction and
 * invalidates, while setRingColor, setRingWidth and setProgressColor only change the paints, so
 * they show at the next redraw. onDraw insets the arc rectangle by half the stroke so the whole
 * stroke stays on the canvas.
 */
package com.quanozo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.ColorInt;

public class HRingPath extends View {

    private float ringWidth =20;
    private Paint rPaint;
    private Paint pPaint;
    private @ColorInt int ringColor = 0xA051E39A;
    private @ColorInt int progressStartColor = 0xFF0C902B;
    private @ColorInt int progressEndColor = 0xFF057A25;
    private float progress;
    private SweepGradient pSweepGradient;


    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setRingColor(@ColorInt int ringColor) {
        this.ringColor = ringColor;
        rPaint.setColor(ringColor);
    }

    public void setProgressColor(int progressStartColor, int progressEndColor) {
        this.progressStartColor = progressStartColor;
        this.progressEndColor = progressEndColor;
        // Replaces the seven-stop gradient from init with a plain two-color one, still centred on
        // the view's top-left corner.
        pSweepGradient = new SweepGradient(0, 0, progressStartColor, progressEndColor);
        pPaint.setShader(pSweepGradient);

    }


    public float getRingWidth() {
        return ringWidth;
    }

    public void setRingWidth(float ringWidth) {
        this.ringWidth = ringWidth;
        rPaint.setStrokeWidth(ringWidth);
        pPaint.setStrokeWidth(ringWidth);
    }

    public HRingPath(Context context) {
        super(context);
        init(context,null);
    }

    public HRingPath(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){


        rPaint = new Paint();

        rPaint.setStyle(Paint.Style.STROKE);
        rPaint.setStrokeWidth(ringWidth);
        rPaint.setColor(ringColor);


        pPaint = new Paint();

        pPaint.setStyle(Paint.Style.STROKE);
        pPaint.setStrokeCap(Paint.Cap.ROUND);
        pPaint.setAntiAlias(true);
        pPaint.setStrokeWidth(ringWidth);
        // The gradient is centred at (0, 0), the view's top-left corner, not the ring's centre.
        // With null positions the seven colors are evenly spaced, so the start color fades into
        // the end color over the first sixth of the sweep and the end color holds for the rest.
        pSweepGradient = new SweepGradient(0, 0, new int[]{progressStartColor,progressEndColor,progressEndColor,progressEndColor,progressEndColor,progressEndColor,progressEndColor}, null);
        pPaint.setShader(pSweepGradient);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.e("w","w="+canvas.getWidth());
        float left = ringWidth/2;
        float top = ringWidth/2;
        // Example: a 200 by 200 canvas with ring width 20 gives the rectangle (10, 10, 190, 190),
        // centring the stroke on a 180-pixel circle.
        float w = canvas.getWidth() - ringWidth;
        float h = canvas.getHeight() - ringWidth;
        RectF rectF = new RectF(left,top,w+left,h+top);
        canvas.drawArc(rectF,0,360,false,rPaint);
        // The sweep starts at -90 degrees, which is 12 o'clock; progress 0.25 sweeps 90 degrees to
        // 3 o'clock.
        canvas.drawArc(rectF,-90,360*progress,false,pPaint);
    }
}
