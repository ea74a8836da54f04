/*
 * Shows the given message in a toast with the long display duration.
 */
package app.com.xiaeneducation.live.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showAlertToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
