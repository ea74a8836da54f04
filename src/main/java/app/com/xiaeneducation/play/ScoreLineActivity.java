/*
 * Opens the score-line screen: onCreate sets the navigation layout, reads the serialized Unit from
 * the "unit" intent extra and pushes a ScoreLineFragment built from it as the first fragment.
 */
package app.com.xiaeneducation.play;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.subjectSetting.ScoreLineFragment;
import app.com.xiaeneducation.subjectSetting.Unit;

import com.quanozo.navfragment.HNavigationFragmentActivity;

public class ScoreLineActivity extends HNavigationFragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_navigation_fragment_normal);
        Intent intent = getIntent();
        Unit unit = (Unit) intent.getSerializableExtra("unit");
        push(ScoreLineFragment.newInstance(unit));
    }
}
