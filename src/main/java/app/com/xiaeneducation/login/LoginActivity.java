/*
 * Hosts the login flow: keeps the soft keyboard hidden when the window opens, stores the view
 * corner radius in Share, sets the back icon and inflates the navigation container, then pushes
 * HLoginFragment as the first screen.
 */
package app.com.xiaeneducation.login;

import android.Manifest;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;

import com.quanozo.HSetting;
import com.quanozo.navfragment.HNavigationFragmentActivity;

public class LoginActivity extends HNavigationFragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Runs before setContentView and push, so Share.view_corner already holds the dimension
        // when the fragment is created.
        init();

        HSetting.backImage=R.drawable.back;
        setContentView(R.layout.activity_navigation_fragment_normal);
        push(new HLoginFragment());

        check();
    }

    private void check() {
        int[] temp = {0, 1};
        String[] needCheckPermission = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    }

    private void init() {
        Share.view_corner = getResources().getDimension(R.dimen.normal_view_radius);
    }

}
