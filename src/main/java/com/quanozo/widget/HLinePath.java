/*
 * Draws a horizontal bar with rounded ends whose length follows a progress fraction, filled with a
 * two-color horizontal gradient. setProgress stores the fraction and requests a redraw. onDraw
 * recomputes the stroke width from the canvas size and padding on every pass, so a value set
 * through setRingWidth lasts only until the next draw. setProgressColor stores the colors without
 * invalidating, so they appear at the next redraw.
 */
package com.quanozo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

/**
 * 简易水平进度条
 */
public class HLinePath extends View {

    private float ringWidth =20;
    private Paint pPaint;
    private @ColorInt int progressStartColor = 0xFFF5A623;
    private @ColorInt int progressEndColor = 0xFFFFCC33;
    /**
     * Fraction of the inner width to fill; it is not clamped, so values outside 0 to 1 move the
     * bar's end outside the view or before its start.
     */
    private float progress;
    private LinearGradient plinearGradient;


    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }


    /**
     * Takes effect at the next onDraw, which rebuilds the gradient from these fields.
     */
    public void setProgressColor(int progressStartColor, int progressEndColor) {
        this.progressStartColor = progressStartColor;
        this.progressEndColor = progressEndColor;

    }


    public float getRingWidth() {
        return ringWidth;
    }

    public void setRingWidth(float ringWidth) {
        this.ringWidth = ringWidth;
        pPaint.setStrokeWidth(ringWidth);
    }

    public HLinePath(Context context) {
        super(context);
        init(context,null);
    }

    public HLinePath(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){
        ringWidth = 20;
        pPaint = new Paint();
        pPaint.setStyle(Paint.Style.STROKE);
        pPaint.setStrokeCap(Paint.Cap.ROUND);
        pPaint.setAntiAlias(true);
        pPaint.setStrokeWidth(ringWidth);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 220 by 20 canvas with no padding gives a stroke 20 thick centred at y 10.
        ringWidth = canvas.getHeight() - getPaddingLeft() - getPaddingRight();
        pPaint.setStrokeWidth(ringWidth);

        float y = getPaddingTop() + ringWidth/2;

        float start_x = getPaddingLeft() + ringWidth/2;
        // Continuing the example at progress 0.5: start_x is 10 and end_x is 10 + 200 * 0.5 = 110,
        // and the round caps extend each end by 10.
        float end_x = ringWidth/2 + ((canvas.getWidth()-getPaddingRight()-getPaddingLeft() - ringWidth) * progress);

        // The gradient spans the whole canvas width, so a point's color depends on its x position,
        // not on the progress.
        plinearGradient = new LinearGradient(0, 0, canvas.getWidth(), 0 ,progressStartColor, progressEndColor, Shader.TileMode.MIRROR);
        pPaint.setShader(plinearGradient);
        canvas.drawLine(start_x,y,end_x,y,pPaint);



    }
}
