/*
 * A list group that uses name as its header and shows each TimeSheet in the list it was given as a
 * child row. It keeps the caller's list rather than a copy, so entries the fragment adds or clears
 * show once the adapter refreshes. The header uses HNormalGroupTitleView on g_item_title, and
 * children use HTodayCourseChildViewItem on item_today_course.
 */
package app.com.xiaeneducation.classSchedule;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.classSchedule.object.TimeSheet;

import com.quanozo.adapter.HGroupListAdapter;
import com.quanozo.adapter.HNormalGroupTitleView;

import java.util.ArrayList;

/**
 * 今日课程
 */
public class HTodayCourseGroup implements HGroupListAdapter.GroupItem {
    public String name;
    private ArrayList<TimeSheet> list;
    public HTodayCourseGroup(ArrayList<TimeSheet> list,String name){
        this.name=name;
        this.list=list;
    }

    @Override
    public int getChildCount() {
        ArrayList<TimeSheet> list = getChilds();
        // A null list counts as zero children, so the group shows only its header.
        return list==null?0:list.size();
    }

    @Override
    public ArrayList<TimeSheet> getChilds() {
        return list;
    }

    @Override
    public Object getObject() {
        // The header's data is the group name, such as 今日课程.
        return name;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getGroupViewItemClass() {
        return HNormalGroupTitleView.class;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getChildViewItemClass() {
        return HTodayCourseChildViewItem.class;
    }

    @Override
    public int getChildResLayoutId() {
        return R.layout.item_today_course;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.g_item_title;
    }
}
