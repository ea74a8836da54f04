/*
 * Image view that, when selected, draws the game_choiced bitmap over its normal image, centred
 * across its width at the top edge.
 */
package app.com.xiaeneducation.play.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.com.xiaeneducation.R;

import com.quanozo.util.BitmapTools;

public class GameChoiceButton extends ImageView
{
    private Context context;
    /**
     * Static, so it is decoded and scaled once, on the first draw by any instance, and its size
     * follows that first button's height.
     */
    private static Bitmap selectBitmap;

    public GameChoiceButton(Context context)
    {
        super(context);
        this.context = context;
    }

    public GameChoiceButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(selectBitmap == null)
        {
            selectBitmap = BitmapTools.decodeSampledBitmapFromResource(context.getResources(), R.drawable.game_choiced, 0, 0);
            selectBitmap = BitmapTools.createScaledBitmap(selectBitmap, getMeasuredHeight());
        }
        if (isSelected())
        {
            // E.g. width 120 and bitmap width 40 give x = 40.
            int x = (getMeasuredWidth() - selectBitmap.getWidth())/2;
            canvas.drawBitmap(selectBitmap, x, 0, null);
        }
    }
}
