/*
 * ImageView that can derive its height from an exact width and draw a mask drawable over its
 * image. init reads the ratio and maskImage attributes once; onMeasure uses mRatio, and onDraw
 * converts the mask to a bitmap and draws it over the image content on every draw. setmRatio and
 * setMask only store values, so they take effect at the next measure or draw the view goes
 * through.
 */
package com.quanozo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.quanozo.util.BitmapTools;

import hannah.com.hannahlib.R;

public class WBHImageView extends ImageView {
    /**
     * Width divided by height; zero or a negative value turns off the height rule.
     */
    private float mRatio = 0.0f;
    public float getmRatio() {
        return mRatio;
    }

    public void setmRatio(float mRatio) {
        this.mRatio = mRatio;
    }
    private Drawable mask;

    public Drawable getMask() {
        return mask;
    }

    public void setMask(Drawable mask) {
        this.mask = mask;
    }

    public WBHImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public WBHImageView(Context context) {
        this(context, null);
    }


    public WBHImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mask!=null){
            // The same rectangle serves as source and destination, so the covered part of the mask
            // bitmap is drawn unscaled from the top-left corner.
            Rect src = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            // The mask is converted anew on every draw, at the canvas size.
            Bitmap bitmapMask = drawableToBitmap(mask, canvas.getWidth(), canvas.getHeight());
            Log.e("WWWW", bitmapMask.getWidth()+" "+bitmapMask.getHeight() );
            canvas.drawBitmap(bitmapMask, src, src, null);
        }

    }
    public Bitmap drawableToBitmap(Drawable drawable,int w,int h){
        // Passes the drawable through BitmapTools twice: first a conversion at w by h, then a
        // scaling call given w.
        return BitmapTools.createScaledBitmap(BitmapTools.drawableToBitmap(drawable,w,h),w);
    }

    private void init(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.WBHImageView);
        if (typedArray.hasValue(R.styleable.WBHImageView_ratio)){
            mRatio = typedArray.getFloat(R.styleable.WBHImageView_ratio,0.0f);
        }
        if (typedArray.hasValue(R.styleable.WBHImageView_maskImage)){
            mask = typedArray.getDrawable(R.styleable.WBHImageView_maskImage);
        }
        // The TypedArray must be recycled after the values are read.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact width, the height follows from the width/height ratio
        if (mRatio> 0.0f){
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            if (widthSpecMode == MeasureSpec.EXACTLY && mRatio>0.0f){
                // Example: an exact width of 300 with ratio 1.5 gives 200.5, and the cast
                // truncates it to 200; the added 0.5 rounds to the nearest pixel.
                int height = (int)((float)widthSize/mRatio + 0.5f);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY);
            }
        }


        // When the width is not exact, or no ratio is set, both specs pass through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
