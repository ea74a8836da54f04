/*
 * Keeps a width-to-height ratio. When the parent fixes the width exactly and mRatio is positive,
 * the height spec is replaced by an exact height of width divided by mRatio, rounded, before
 * RelativeLayout measures the children. In every other case the parent's specs pass through
 * unchanged.
 */
package com.quanozo.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import hannah.com.hannahlib.R;

/**
 * 自定义RelativeLayout，可以保证通过比例计算长或高后重新让子view重新布局
 * 想通过修改wbh_ratio属性来设置比例
 */

public class WBHRelativeLayout extends RelativeLayout {

    //height = width / mRatio

    public float getmRatio() {
        return mRatio;
    }

    /**
     * Takes effect on the next measure pass, because the setter itself does not request a new
     * layout.
     */
    public void setmRatio(float mRatio) {
        this.mRatio = mRatio;
    }

    /**
     * Zero or a negative value turns the ratio off. It is set from wbh_ratio only when that
     * attribute is present.
     */
    private float mRatio = 0;

    public WBHRelativeLayout(Context context) {
        super(context);
    }

    public WBHRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public WBHRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context,AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.WBHRelativeLayout);
        if(typedArray.hasValue(R.styleable.WBHRelativeLayout_wbh_ratio)){
            mRatio = typedArray.getFloat(R.styleable.WBHRelativeLayout_wbh_ratio,0);
        }
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w_size = getDefaultSize(0, widthMeasureSpec);
        int h_size = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(w_size,h_size);

        int w_need = getMeasuredWidth();
        int h_need = getMeasuredHeight();

        Log.e("layout",widthMeasureSpec + " " + heightMeasureSpec);
        if(mRatio > 0 ){
            int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
            int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Only an EXACTLY width is used, so an AT_MOST width keeps the parent's height spec.
            // Adding 0.5 before the int cast rounds: width 1000 and ratio 1.5 give 666.67 + 0.5,
            // cast to 667.
            if(modeWidth == MeasureSpec.EXACTLY && mRatio > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(sizeWidth/mRatio+0.5f), MeasureSpec.EXACTLY);
            }
        }
        Log.e("layout",widthMeasureSpec + " " + heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
