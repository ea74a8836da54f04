/*
 * Main screen after login: sets the navigation container layout and pushes the course fragment as
 * the first page of its fragment stack.
 */
package app.com.xiaeneducation;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.com.xiaeneducation.subject.HSubjectFragment;

import com.quanozo.navfragment.HNavigationFragmentActivity;

/** 登录后的主界面，首页为课程 */
public class HSubjectActivity extends HNavigationFragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_fragment_normal);
        push(new HSubjectFragment());
    }
}
