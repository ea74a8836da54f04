/*
 * List row for a Unit. It binds the name, title and stateStr, and uses the state to show or hide
 * two icons. Views are looked up once in load and reused in fillData.
 */
package app.com.xiaeneducation.subjectSetting;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.xiaeneducation.R;

import com.quanozo.adapter.HGroupListAdapter;

/**
 * 描述：UnitItemView
 */
public class UnitItemView implements HGroupListAdapter.ViewItem {
    private TextView tvState;
    private TextView tvUnit;
    private TextView tvTitle;
    private ImageView imageState;
    private ImageView imagePlay;
    @Override
    public void load(View view, Context context) {
        tvUnit = view.findViewById(R.id.tvUnit);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvState = view.findViewById(R.id.tvState);
        imageState = view.findViewById(R.id.imageState);
        imagePlay = view.findViewById(R.id.imagePlay);
    }

    @Override
    public void fillData(Object item) {
        Unit unit = (Unit)item;
        tvUnit.setText(unit.getName());
        // Shows whatever setState last stored; it is null if the state was never set.
        tvState.setText(unit.getStateStr());
        tvTitle.setText(unit.getTitle());
        // The live badge is shown only for state_live.
        imageState.setVisibility(unit.getState() == Unit.state_live ? View.VISIBLE : View.GONE);
        // Upcoming units hide the play icon with INVISIBLE, which keeps its space so the row
        // layout does not shift.
        imagePlay.setVisibility(unit.getState() == Unit.state_will ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.item_unit_view;
    }
}
