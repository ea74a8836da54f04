/*
 * Grid cell that shows a unit's name as a button. Live and finished units get the yellow style,
 * with a pressed look for the selected unit. Upcoming units are shown in grey.
 */
package app.com.xiaeneducation.subjectSetting;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.com.xiaeneducation.R;

import com.quanozo.adapter.HNormalGirdAdapter;

/**
 * 描述：UnitButView
 */
public class UnitButView implements HNormalGirdAdapter.GideViewItem {
    private TextView textView;
    @Override
    public void load(View view, Context context) {
        textView = view.findViewById(R.id.textView);
    }

    @Override
    public void fillData(Object item, Object selectedObject) {
        Unit unit = (Unit)item;
        textView.setText(unit.getName());
        // Only live and finished units get the selectable look; everything else, including
        // state_will, falls to the grey branch.
        if (unit.getState() == Unit.state_live || unit.getState() == Unit.state_over) {
            textView.setTextColor(Color.parseColor("#000000"));
            // Selection is compared by reference, so only the same Unit instance counts as
            // selected, not an equal copy.
            textView.setBackgroundResource(unit == selectedObject ? R.drawable.share_rect_yellow_p : R.drawable.share_rect_yellow_n);
        } else {
            textView.setTextColor(Color.parseColor("#CCCCCC"));
            textView.setBackgroundResource(R.drawable.share_rect_gray);
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.item_but;
    }
}
