/*
 * Text button that draws the game_choiced check image centred along its top edge while the view is
 * selected. The bitmap is decoded and scaled to the measured height on the first draw. It is held
 * in a static field, so every instance shares it.
 */
package app.com.xiaeneducation.play.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import app.com.xiaeneducation.R;

import com.quanozo.util.BitmapTools;

public class GameWordButton extends Button {
    private boolean checked;
    private Context context;
    private static Bitmap selectBitmap;

    public void setChecked(boolean checked) {
        this.checked = checked;
        postInvalidate();
    }

    public GameWordButton(Context context) {
        super(context);
        this.context = context;
    }

    public GameWordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shared bitmap is sized by whichever button draws first, and later buttons reuse it
        // even if their height differs.
        if (selectBitmap == null) {
            selectBitmap = BitmapTools.decodeSampledBitmapFromResource(context.getResources(), R.drawable.game_choiced, getMeasuredHeight(), getMeasuredHeight());
            selectBitmap = BitmapTools.createScaledBitmap(selectBitmap, getMeasuredHeight());
        }
        if (isSelected()) {
            // Centres the image horizontally; for example, a width of 200 px and a bitmap 60 px
            // wide give left = 70.
            int left = (getMeasuredWidth() - selectBitmap.getWidth()) / 2;
            canvas.drawBitmap(selectBitmap, left, 0, null);
        }
    }
}
