/*
 * Measures itself as a square whose side is the larger of the sizes allowed by the parent's width
 * and height specs, then lays out its children inside that exact square.
 */
package com.quanozo.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import hannah.com.hannahlib.R;

public class SquareRelativeLayout extends RelativeLayout {

    /**
     * Defaults to 1 and is replaced only by the wbh attribute, read in the constructors that take
     * an AttributeSet.
     */
    private float wbh = 1;

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SquareRelativeLayout, defStyleAttr, 0);
        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.SquareRelativeLayout_wbh) {
                wbh = a.getFloat(attr, 1);
            }
        }
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void init(Context context, AttributeSet attrs){

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED, so
        // an unconstrained side counts as 0.
        int w_size = getDefaultSize(0, widthMeasureSpec);
        int h_size = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(w_size,h_size);

        int w_need = getMeasuredWidth();
        int h_need = getMeasuredHeight();

        // square: both sides take the larger measured dimension
        int max = Math.max(h_need,w_need);
        // Example: width EXACTLY 300 and height AT_MOST 500 give 500, so children are measured
        // against an exact 500 by 500 box.
        int measure = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
        super.onMeasure(measure, measure);
    }
}
