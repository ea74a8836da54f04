/*
 * Grid cell of the gesture lock view that shows one letter. setup gives it the shared background
 * and bold, centred 18 sp text, and fillValue sets its letter. setShowState turns the text red
 * when shown and black otherwise. The status and arrow callbacks are empty, so text colour is the
 * cell's only visual state.
 */
package app.com.xiaeneducation.play.game;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.com.xiaeneducation.R;

import com.quanozo.GestureLock.GestureViewItem;

public class GestureWordView extends TextView implements GestureViewItem {
    private GestureViewItem.Statu mCurrentStatus = GestureViewItem.Statu.STATUS_NO_FINGER;

    public GestureWordView(Context context) {
        super(context);
    }


    @Override
    public void setup(int idex, int index, int maxOfRow, int maxOfColumn) {
        setBackgroundResource(R.drawable.share_lock_view_bg);
        setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        setTextSize(18);
    }

    @Override
    public void setStatu(Statu status) {

    }

    @Override
    public void setShowState(boolean show) {
        if (show) {
            setTextColor(Color.RED);
        } else {
            setTextColor(Color.BLACK);
        }
    }

    @Override
    public void fillValue(String value) {
        Log.e("v=", value);
        setText(value);
    }

    @Override
    public void setId(int id) {
        super.setId(id);
    }

    @Override
    public void setArrowDegree(int degree) {

    }
}
