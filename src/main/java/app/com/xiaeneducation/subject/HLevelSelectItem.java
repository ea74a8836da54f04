/*
 * Serves as both a group and its own view for a row holding a horizontal pager of level buttons.
 * As a group it has no children and names itself as the view class. As a view, load finds the
 * ViewPager and fillData builds the pager adapter from the subject's level names. fillData reads
 * the subject and listener from the object passed in, because the data object and the view can be
 * separate instances. The selected level shown comes from the saved user setting, not from the
 * selectLevel field.
 */
package app.com.xiaeneducation.subject;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.Share;
import app.com.xiaeneducation.subject.object.Subject;

import com.quanozo.adapter.HGroupListAdapter;
import com.quanozo.adapter.HNormalPagerAdapter;
import com.quanozo.adapter.HScrollFragmentAdapter;
import com.quanozo.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;

public class HLevelSelectItem implements HScrollFragmentAdapter.CusomerViewItem, HGroupListAdapter.ViewItem, HGroupListAdapter.GroupItem {

    private Subject subject;
    private Context context;
    private int selectLevel;
    private ViewPager viewPager;
    /**
     * Built on the first fillData of this view instance and reused after that; later fills only
     * refresh it.
     */
    HNormalPagerAdapter adapter;
    private HNormalPagerAdapter.OnClickListener clickListener;

    public void setClickListener(HNormalPagerAdapter.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public HLevelSelectItem() {
    }

    public HLevelSelectItem(Subject subject, int selectLevel, HNormalPagerAdapter.OnClickListener clickListener) {
        this.subject = subject;
        this.selectLevel = selectLevel;
        this.clickListener = clickListener;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getGroupViewItemClass() {
        return HLevelSelectItem.class;
    }

    @Override
    public void fillData(Context context) {

    }

    @Override
    public int getChildCount() {
        // As a group it has no child rows; the whole row is the group view.
        return 0;
    }

    @Override
    public ArrayList<Object> getChilds() {
        return null;
    }

    @Override
    public Object getObject() {
        return null;
    }

    @Override
    public int getChildResLayoutId() {
        return 0;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getChildViewItemClass() {
        return null;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.item_level_select;
    }

    @Override
    public void load(View convertView, Context context) {
        this.context = context;
        viewPager = convertView.findViewById(R.id.viewPager);

    }

    @Override
    public void fillData(Object obj) {
        HLevelSelectItem item = (HLevelSelectItem) obj;

        // Later fills keep the first subject's levels and only refresh the buttons, e.g. to move
        // the highlight after a level click.
        if (HLevelSelectItem.this.adapter == null) {
            ArrayList<Object> levels = new ArrayList<>();
            levels.addAll(Arrays.asList(item.subject.getLevels()));
            Log.e("sc-=", "" + Tools.getScreenWidth(context) + (Tools.getScreenWidth(context) - Tools.dip2px(context, 20)));
            // Width is the screen width less 20 dp, so the last argument, (width / 4.5) / width,
            // is always 1/4.5, about 0.222, for any non-zero width.
            float width = Tools.getScreenWidth(context) - Tools.dip2px(context, 20);
            adapter = new HNormalPagerAdapter(context, levels, HLevelSelectItemButton.class, (width / 4.5f) / width);
            adapter.setClickListener(item.clickListener);
            // The highlight starts from the saved level.
            adapter.setSelectedIndex(Share.getUserSetting(context).getSelectLevel());
            viewPager.setAdapter(adapter);
            // ViewPager keeps up to five pages on each side of the current one alive.
            viewPager.setOffscreenPageLimit(5);
            viewPager.setClipChildren(true);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Only levels above 3 scroll the pager, without animation; e.g. level 5 jumps to page 5,
        // while 0 to 3 leave the pager where it is.
        if(Share.getUserSetting(context).getSelectLevel()>3){
            viewPager.setCurrentItem(Share.getUserSetting(context).getSelectLevel(), false);
        }
        Log.e("LEVEL", item.selectLevel + "   00lll");
    }
}
