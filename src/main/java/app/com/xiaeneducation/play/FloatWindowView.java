/*
 * A linear layout that inflates the float_window layout into itself and pulses its button:
 * startLight marks the button selected and fades it in and out until stopLight clears both. The
 * stored click listener is only kept for its getter.
 */
package app.com.xiaeneducation.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import app.com.xiaeneducation.R;

public class FloatWindowView extends LinearLayout{
    public Button button;

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
    private View.OnClickListener onClickListener;

    /**
     * Overrides View.setOnClickListener without calling super, so the listener lives only in this
     * field and is not registered on this view.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public FloatWindowView(Context context) {
        super(context);
        initView(context);
    }
    public FloatWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as root attaches the inflated children here, so findViewById on the next
        // line finds the button before either light method can run.
        LayoutInflater.from(context).inflate(R.layout.float_window, this);
        button = findViewById(R.id.button);
    }
    public void startLight(){
        button.setSelected(true);
        // Fades from 10% to full opacity in 500 ms; INFINITE repeats forever and REVERSE fades back,
        // so one pulse lasts 1000 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f,1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
        alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        button.startAnimation(alphaAnimation);
    }
    public void stopLight(){

        button.setSelected(false);
        button.clearAnimation();
    }
}
