/*
 * Serves as the header row of a grouped unit list. As data, it carries a book, an optional cover
 * path and the units shown beneath it as UnitItemView rows. As a view, it binds the book's name, a
 * fixed detail text and the cover. The instance holding the views reads the book and path from the
 * data instance that fillData is given, so setHeadImagePath must be called on that data instance.
 */
package app.com.xiaeneducation.subjectSetting;

import android.content.Context;
import android.graphics.Outline;
import android.net.Uri;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.xiaeneducation.R;
import app.com.xiaeneducation.subject.Book;

import com.bumptech.glide.Glide;
import com.quanozo.adapter.HGroupListAdapter;

import java.util.ArrayList;

public class GroupUnitHead implements HGroupListAdapter.ViewItem, HGroupListAdapter.GroupItem
{
    private Book book;
    private ArrayList<Unit> list;

    protected Context context;

    public GroupUnitHead()
    {

    }

    public GroupUnitHead(ArrayList<Unit> units, Book book)
    {
        this.list = units;
        this.book = book;
    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.group_unit_head;
    }

    @Override
    public Object getObject()
    {
        return null;
    }

    @Override
    public int getChildCount()
    {
        // A null unit list counts as no children.
        return (list == null) ? 0 : list.size();
    }

    @Override
    public ArrayList<Unit> getChilds()
    {
        return list;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getGroupViewItemClass()
    {
        return GroupUnitHead.class;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getChildViewItemClass()
    {
        return UnitItemView.class;
    }

    @Override
    public int getChildResLayoutId()
    {
        return R.layout.item_unit_view;
    }

    private TextView tvTitle;
    private TextView tvDetail;
    private ImageView imageHead;

    @Override
    public void load(View view, Context context)
    {
        this.context = context;
        imageHead = view.findViewById(R.id.imageHead);
        imageHead.setOutlineProvider(new ViewOutlineProvider()
        {
            @Override
            public void getOutline(View view, Outline outline)
            {
                float radius = context.getResources().getDimension(R.dimen.normal_view_radius);
                // The top edge starts at minus the radius, so the top rounded corners fall above
                // the view and only the bottom corners show as rounded. With a radius of 8, the
                // rectangle spans y from -8 to the view's height.
                outline.setRoundRect(0, -(int)radius,view.getWidth(), view.getHeight(), radius);
            }
        });
        imageHead.setClipToOutline(true);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvDetail = view.findViewById(R.id.tvDetail);
    }

    @Override
    public void fillData(Object obj)
    {
        GroupUnitHead groupUnitHead = (GroupUnitHead) obj;
        tvTitle.setText(groupUnitHead.book.getName());
        tvDetail.setText("课程设置");
        // Without a path, no load starts and the image view keeps whatever drawable it already
        // has.
        if(groupUnitHead.headImagePath != null)
        {
            Glide.with(context).load(Uri.parse(groupUnitHead.headImagePath)).placeholder(R.drawable.course_cover).into(imageHead);
        }
    }
    /**
     * Read in fillData from the data instance, not from the instance holding the views.
     */
    private String headImagePath;
    public void setHeadImagePath(String imagePath)
    {
        headImagePath = imagePath;
    }
}
