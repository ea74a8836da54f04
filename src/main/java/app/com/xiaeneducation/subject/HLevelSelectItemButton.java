/*
 * Binds one level name in the level pager to a text button. load wires the click listener and
 * caches the two background drawables. fillData writes the label, stores the position under the
 * tag_index tag and highlights the button whose position equals the saved level.
 */
package app.com.xiaeneducation.subject;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;

import com.quanozo.adapter.HNormalPagerAdapter;

public class HLevelSelectItemButton implements HNormalPagerAdapter.DataViewItem {

    private TextView textView;
    private Context context;
    /**
     * These are static, so they are loaded once with the first context and shared by every button
     * instance.
     */
    private static Drawable selectedDra, normalDra;

    @Override
    public void load(View convertView, Context context, View.OnClickListener listener) {
        this.context = context;
        textView = convertView.findViewById(R.id.textView);
        textView.setOnClickListener(listener);

        if (selectedDra == null) {
            selectedDra = context.getResources().getDrawable(R.drawable.shape_but_r_selected, null);
        }
        if (normalDra == null) {
            normalDra = context.getResources().getDrawable(R.drawable.shape_but_r_normal, null);
        }
    }

    @Override
    public void fillData(Object obj, int position, int selectedIndex) {
        Log.e("item stelect", selectedIndex + "//");
        int level = Share.getUserSetting(context).getSelectLevel();
        // The highlight follows the saved user setting, not the selectedIndex argument; other
        // buttons have their background cleared.
        textView.setBackground(position == level ? selectedDra : null);
        // The position is stored on the view so whoever handles the click can read which button
        // was pressed.
        textView.setTag(R.id.tag_index, position);
        textView.setText(obj.toString());
    }

    @Override
    public int getResLayoutId() {
        return R.layout.item_level_select_but;
    }
}
