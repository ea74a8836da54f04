/*
 * Hosts InputUserMsgFragment as the first screen of a navigation activity; start launches it from
 * any Activity.
 */
package app.com.xiaeneducation.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.com.xiaeneducation.R;

import com.quanozo.navfragment.HNavigationFragmentActivity;

public class InputUserMsgActivity extends HNavigationFragmentActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, InputUserMsgActivity.class));
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_fragment_normal);
        // The fragment is pushed on every onCreate, whatever savedInstanceState holds.
        InputUserMsgFragment fragment = new InputUserMsgFragment();
        push(fragment);
    }
}
