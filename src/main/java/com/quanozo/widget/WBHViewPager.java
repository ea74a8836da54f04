/*
 * ViewPager whose height can follow its exact width through the pwbh_ratio attribute (width
 * divided by height). The ratio is read once from the layout attributes, and onMeasure replaces
 * the height spec with an exact height when the width spec is exact.
 */
package com.quanozo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import hannah.com.hannahlib.R;

public class WBHViewPager extends ViewPager {
    private float mRatio = 0.0f;
    /**
     * This constructor reads no attributes, so the ratio stays 0 and normal measuring applies.
     */
    public WBHViewPager(@NonNull Context context) {
        super(context);
    }

    public WBHViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.WBHViewPager);
        if (typedArray.hasValue(R.styleable.WBHViewPager_pwbh_ratio)){
            mRatio = typedArray.getFloat(R.styleable.WBHViewPager_pwbh_ratio,0.0f);
        }
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact width, the height follows from the width/height ratio
        if (mRatio> 0.0f){
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            if (widthSpecMode == MeasureSpec.EXACTLY && mRatio>0.0f){
                // Example: an exact width of 360 with ratio 2 gives 180.5, which the cast turns
                // into a height of 180.
                int height = (int)((float)widthSize/mRatio + 0.5f);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY);
            }
        }
        // When the width is not exact, or no ratio is set, the original specs are used.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
