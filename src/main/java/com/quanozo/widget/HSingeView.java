/*
 * Freehand drawing pad. Touch events build the stroke in progress as a Path; when the finger
 * lifts, the stroke is painted into an offscreen cache bitmap and the path is reset. onDraw fills
 * the background, then draws the cached strokes, then the live path on top. The cache is allocated
 * by a pre-draw listener once the view has a non-zero size; clear and getCanvasBitmap both work on
 * that cache.
 */
package com.quanozo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

public class HSingeView extends View {
    private Paint paint;
    private Path path;
    private int lineColor;
    private int lineWidth;
    private int canvasColor;

    /**
     * Last touch point, where the next path segment starts.
     */
    private float cur_x,cur_y;

    private boolean isMoving;
    private Bitmap cacheBitmap;
    private  Canvas cacheCanvas;
    public HSingeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public HSingeView(Context context) {
        super(context);
        init();
    }

    private void init(){
        canvasColor = Color.WHITE;
        lineColor = Color.CYAN;
        lineWidth = 3;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColor);
        path = new Path();
        int width = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        measure(width, height);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        // The cache bitmap is created once the view has been measured
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int h = getMeasuredHeight();
                int w = getMeasuredWidth();
                // Only the first pre-draw with a size allocates the cache. Later size changes keep
                // the first bitmap.
                if (cacheCanvas==null&&w>0&&h>0){
                    cacheBitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
                    cacheCanvas = new Canvas(cacheBitmap);
               }
                return true;
            }
        });
    }

    /**
     * Drawing order matters: the background first, then committed strokes from the cache, then the
     * unfinished stroke so it sits on top. A fresh ARGB_8888 bitmap is transparent, so the
     * background shows through until clear paints the cache.
     */
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(canvasColor);

        if (cacheBitmap!=null)
            canvas.drawBitmap(cacheBitmap,0,0,null);
        canvas.drawPath(path,paint);
    }

    public boolean onTouchEvent(MotionEvent event){
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()){
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_DOWN:
                cur_x = x;
                cur_y = y;
                path.moveTo(cur_x,cur_y);
                isMoving = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // With the control point equal to the path's current point, each segment is drawn
                // as a straight line to (x, y).
                path.quadTo(cur_x,cur_y,x,y);
                cur_x = x;
                cur_y = y;
                break;
            case MotionEvent.ACTION_UP:
                // The finished stroke is copied into the cache, and the path is reset so onDraw
                // does not draw it a second time.
                cacheCanvas.drawPath(path,paint);
                path.reset();
                isMoving = false;
                break;
        }
        // Every event, cancel included, redraws; returning true keeps move and up events coming to
        // this view.
        invalidate();
        return true;
    }

    /**
     * Returns a copy of the cache scaled to resW wide; the cache itself is left as it is.
     */
    public Bitmap getCanvasBitmap(float resW){
        // Example: a view 600 wide with resW 300 gives ratio 2, so a 600 by 400 cache becomes 300
        // by 200. The ratio comes from the current view width, while the cache keeps the size it
        // had when first allocated.
        float ratio_w = getWidth()/resW;
        return Bitmap.createScaledBitmap(cacheBitmap, Math.round(cacheBitmap.getWidth()/ratio_w),
                Math.round(cacheBitmap.getHeight()/ratio_w), true);
    }

    /**
     * Painting canvasColor over the cache erases every committed stroke and makes the cache
     * opaque. Before the cache exists nothing happens, not even the path reset.
     */
    public void clear(){
        if (cacheCanvas!=null){
            cacheCanvas.drawColor(canvasColor);
            path.reset();
            invalidate();
        }

    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getCanvasColor() {
        return canvasColor;
    }

    /**
     * The background color is only read in onDraw, so the change shows at the next redraw.
     */
    public void setCanvasColor(int canvasColor) {
        this.canvasColor = canvasColor;
    }
}
