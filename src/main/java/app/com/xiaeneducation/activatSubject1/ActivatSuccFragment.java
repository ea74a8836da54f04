/*
 * Success screen after an activation: its button opens the list of activated courses, and going
 * back returns to the first fragment of the navigation stack instead of stepping back through the
 * activation screens.
 */
package app.com.xiaeneducation.activatSubject1;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.com.xiaeneducation.R;

import com.quanozo.navfragment.HNavFragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class ActivatSuccFragment extends HNavFragment {

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_activation_succ;
    }

    @Override
    protected void loadView(View contentView) {
        titleTextView.setText("确认激活");

        contentView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivatedBooksFragment fragment = new ActivatedBooksFragment();
                push(fragment);
            }
        });

    }

    @Override
    public void loadData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void pop() {
        // popTo(0) skips the confirmation screens that would otherwise be revisited.
        popTo(0);
    }
}
