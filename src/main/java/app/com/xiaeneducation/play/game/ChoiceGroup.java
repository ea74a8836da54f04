/*
 * Makes a set of clickable views act as one choice group, in single or multiple mode. addView tags
 * each view with its position and makes the group its click listener. onClick reads that tag back
 * to update selectIndex and the selected flags, then passes the result to the optional callback.
 */
package app.com.xiaeneducation.play.game;

import android.content.Context;
import android.view.View;

import app.com.xiaeneducation.R;

import java.util.ArrayList;

public class ChoiceGroup implements View.OnClickListener
{
    /**
     * Values for the constructor's type; onClick treats any type other than SING as multiple.
     */
    public static final int SING = 244, MULTIPLE = 245;

    private int SELECT_TAG = R.id.tag_ChoiceGroup;
    private int selectIndex=-1,type;
    private Context context;
    private ArrayList<View> groups;
    private OnChoiceGroupClick onChoiceGroupClick;

    public interface OnChoiceGroupClick
    {
        void doOnChoiceGroupClick(boolean[] selected, int selectIndex, View unselectView, View selectView, int type);
    }

    public int getSelectIndex()
    {
        return selectIndex;
    }

    /**
     * Only stores the index; no view's selected flag changes, but the next single-mode click
     * deselects the view at this index.
     */
    public void setSelectIndex(int selectIndex)
    {
        this.selectIndex = selectIndex;
    }

    public OnChoiceGroupClick getOnChoiceGroupClick()
    {
        return onChoiceGroupClick;
    }

    public void setOnChoiceGroupClick(OnChoiceGroupClick onChoiceGroupClick)
    {
        this.onChoiceGroupClick = onChoiceGroupClick;
    }

    public ChoiceGroup(int type, Context context)
    {
        this.context = context;
        this.type = type;
        groups = new ArrayList<>();
    }
    public void addView(View view)
    {
        view.setOnClickListener(this);
        // The tag equals the view's list position, e.g. the third view added gets 2.
        view.setTag(SELECT_TAG, groups.size());
        groups.add(view);
    }

    public void addView(View view, boolean isSelect)
    {
        view.setOnClickListener(this);
        // Read before the add, so it is the position the view is about to take.
        if (isSelect) selectIndex = groups.size();
        view.setTag(SELECT_TAG, groups.size());
        view.setSelected(isSelect);
        groups.add(view);
    }

    @Override
    public void onClick(View v)
    {
        View unselectView = null;
        if(type == SING)
        {
            // Single mode: clicking the selected view clears selectIndex to -1; clicking another
            // selects it and deselects the old one, passed as unselectView.
            if(selectIndex>-1)  unselectView = groups.get(selectIndex);
            if(unselectView == v)
            {
                selectIndex = -1;
                v.setSelected(false);
            }else
            {
                selectIndex = (int) v.getTag(SELECT_TAG);
                v.setSelected(true);
                if(unselectView!=null) unselectView.setSelected(false);
            }
        }else
        {
            // Multiple mode toggles only the clicked view; selectIndex becomes its index even if
            // this click deselected it.
            if(selectIndex>-1)  unselectView = groups.get(selectIndex);
            selectIndex = (int) v.getTag(SELECT_TAG);
            v.setSelected(!v.isSelected());
        }

        if(onChoiceGroupClick!=null)
        {
            onChoiceGroupClick.doOnChoiceGroupClick(getSelected(), selectIndex, unselectView, v, type);
        }


    }

    /**
     * Single mode returns null, which is what the callback then receives.
     */
    public boolean[] getSelected()
    {
        if(type == MULTIPLE)
        {
            boolean[] selected = new boolean[groups.size()];
            for (int i = 0; i < selected.length; i++)
            {
                selected[i] = groups.get(i).isSelected();
            }
            return selected;
        }
        return null;

    }

}
