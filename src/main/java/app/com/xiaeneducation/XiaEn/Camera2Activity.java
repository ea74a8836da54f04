/*
 * Turns a captured camera image into the user's head image and then closes. It sizes the image to
 * the image_head_height dimension with BitmapTools.createBitmap and then createCenterBitmap,
 * writes the result as JPEG to the user's head path, and calls finish().
 */
package app.com.xiaeneducation.XiaEn;

import android.graphics.Bitmap;
import android.media.Image;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;

import com.velveto.HannahCamera2Activity;
import com.quanozo.util.BitmapTools;

public class Camera2Activity extends HannahCamera2Activity {

    @Override
    public void doTakeImageCompleted(Image image) {

        int headH = (int) getResources().getDimension(R.dimen.image_head_height);

        Bitmap bitmap = BitmapTools.createCenterBitmap(BitmapTools.createBitmap(image, headH, headH), headH);


        BitmapTools.writeJPEGToFile(bitmap, Share.getUserInfo(Camera2Activity.this).getHeadPath(Camera2Activity.this));


        finish();

    }
}
