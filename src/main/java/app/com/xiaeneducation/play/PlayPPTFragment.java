/*
 * Fragment that only inflates the fragment_play_ppt layout, loading no data and binding no views.
 */
package app.com.xiaeneducation.play;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.com.xiaeneducation.R;

import com.quanozo.navfragment.HFragment;

public class PlayPPTFragment extends HFragment {
	
	@Override
	public void loadData(@Nullable Bundle arguments) {
	}

	@Override
	protected void loadView(View view) {
	}

	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_play_ppt;
	}
}
