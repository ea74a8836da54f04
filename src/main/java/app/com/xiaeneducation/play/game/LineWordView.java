/*
 * Text view drawn above a black underline, with an optional picture in the square to the left of
 * its text. setWord resolves the "b_" + word drawable and passes it to setImage, which drops the
 * cached bitmap and invalidates. onDraw draws the line, then the picture, and then the text last.
 */
package app.com.xiaeneducation.play.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quanozo.util.BitmapTools;
import com.quanozo.util.Tools;

public class LineWordView extends TextView{
    private Paint mPaint;
    private Drawable image;
    private Bitmap bitmap;
    private Context context;

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
        // Clearing the cached bitmap forces the next onDraw to rebuild it from the new image.
        bitmap = null;
        invalidate();
    }

    public LineWordView(Context context) {
        super(context);
        this.context = context;
    }

    public LineWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The paint is created on the first draw and reused afterwards.
        if (mPaint == null) {
            mPaint = new Paint();
        }
        // The stroke is 3 dp, e.g. with a height of 90 px and strokeWidth = 9 the line is at y = 81
        // and imageSize = 72, so dst is Rect(9, 9, 72, 72).
        int strokeWidth = Tools.dip2px(context, 3);
        int y = getMeasuredHeight() - strokeWidth;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(strokeWidth);
        canvas.drawLine(0, y, 0 + getMeasuredWidth(), y, mPaint);
        if (image != null) {
            int imageSize = getMeasuredHeight() - strokeWidth * 2;
            Rect dst = new Rect(strokeWidth, strokeWidth, imageSize, imageSize);
            Rect src = new Rect(0, 0, imageSize, imageSize);
            // The image is converted and scaled to imageSize once per setImage, then reused on later
            // draws.
            if (bitmap == null) {
                bitmap = BitmapTools.drawableToBitmap(image, image.getBounds().width(),image.getBounds().height());
                bitmap = BitmapTools.createScaledBitmap(bitmap, imageSize);
            }
            canvas.drawBitmap(bitmap, src, dst, null);

        }
        // Called last, so the text is painted over the line and the picture.
        super.onDraw(canvas);
    }

    public void setWord(String word, Context context) {
        // A null word removes the picture, leaving only the underline and the text.
        if(word == null){
            setImage(null);
        }else{
            setImage(getContext().getDrawable(BitmapTools.getDrawableResourceId("b_" + word, context)));
        }
    }
}
