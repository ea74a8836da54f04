package com.quanozo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {
    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This measured size is replaced when super.onMeasure runs below.
        setMeasuredDimension(getDefaultSize(0,widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();
        // Takes the spec of the smaller side and passes it as both the width and height spec, so
        // both come out the same.
        int squareMeasureSpec = childWidthSize <= childHeightSize ? widthMeasureSpec : heightMeasureSpec;
        super.onMeasure(squareMeasureSpec, squareMeasureSpec);
    }
}
