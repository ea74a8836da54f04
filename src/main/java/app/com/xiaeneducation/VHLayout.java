/*
 * A FrameLayout that lets one chosen child be dragged by touch within its bounds, using
 * ViewDragHelper. setDragableView names the child; the helper callback captures only that view,
 * clamps each move to the padded area and lays the child out at the new position.
 * onInterceptTouchEvent lets the helper decide when to take over a gesture, and onTouchEvent feeds
 * it the events this layout receives.
 */
package app.com.xiaeneducation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

public class VHLayout extends FrameLayout {

    private View mView;
    /**
     * Sensitivity 1.0 uses the helper's normal touch-slop scale.
     */
    private ViewDragHelper mDragHelper = ViewDragHelper.create(this,
            1.0f, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    // Nothing can be dragged until setDragableView has set mView, because a null
                    // mView never matches a child.
                    return child == mView;
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    final int leftBound = getPaddingLeft();

                    // The left padding is used as the margin on both sides, e.g. width 1000, child
                    // 200 and padding-left 20 clamp left to 20..780.
                    final int rightBound = getWidth() - child.getWidth()
                            - leftBound;
                    return Math.min(Math.max(left, leftBound),
                            rightBound);
                }

                @Override
                public int clampViewPositionVertical(View child, int top, int dy) {
                    final int topBound = getPaddingTop();
                    // Same rule with the top padding, e.g. height 800, child 100 and padding-top
                    // 10 clamp top to 10..690.
                    final int bottomBound = getHeight() - child.getHeight()
                            - topBound;

                    return Math
                            .min(Math.max(top, topBound), bottomBound);
                }

                @Override
                public void onViewReleased(View releasedChild, float xvel,
                                           float yvel) {
                    super.onViewReleased(releasedChild, xvel, yvel);
                }

                @Override
                public int getViewHorizontalDragRange(View child) {

                    // A non-zero range for the draggable child lets the helper start a drag on it
                    // even when the child handles clicks; every other child gets 0.
                    return mView == child ? child.getWidth() : 0;
                }

                @Override
                public int getViewVerticalDragRange(View child) {
                    return mView == child ? child.getHeight() : 0;
                }

                @Override
                public void onViewPositionChanged(View changedView, int left,
                                                  int top, int dx, int dy) {
                    super.onViewPositionChanged(changedView, left, top, dx, dy);
                    // The child is laid out at the clamped position with its measured size; a
                    // later layout pass of this FrameLayout places it by its layout params again.
                    changedView.layout(left, top,
                            left + changedView.getMeasuredWidth(),
                            top + changedView.getMeasuredHeight());
                }
            });

    public VHLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // On up or cancel the helper state is reset and the gesture is left to the children.
        if (action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_UP) {
            mDragHelper.cancel();
            return false;
        }

        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any exception from the helper is caught and ignored, and true is returned so this layout
        // keeps receiving the rest of the gesture.
        try {
            mDragHelper.processTouchEvent(ev);
        } catch (Exception e) {
        }
        return true;
    }

    public void setDragableView(View view) {
        mView = view;
    }
}
