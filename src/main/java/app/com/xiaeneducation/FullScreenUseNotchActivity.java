/*
 * Switches the window to full screen over the notch area before inflating the subclass's layout,
 * so a subclass only has to supply a layout id.
 */
package app.com.xiaeneducation;

import android.app.Activity;
import android.os.Bundle;

import notchtools.geek.com.notchtools.NotchTools;

/** 全屏（使用刘海区域）的Activity，布局由getViewId指定 */
public abstract class FullScreenUseNotchActivity extends Activity {

    public abstract int getViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchTools.getFullScreenTools().fullScreenUseStatusForActivityOnCreate(this, null);
        setContentView(getViewId());
    }
}
