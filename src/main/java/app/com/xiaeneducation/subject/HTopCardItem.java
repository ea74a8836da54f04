/*
 * Shows a row of book cards as a swipeable pager inside a grouped list, with no child rows. Each
 * HTopCardItem plays one of two roles: the data item, built with the books and a click listener,
 * and the view holder, which load ties to an inflated row. fillData receives the data item as its
 * argument and builds that item's pager adapter once. load must run first, because fillData needs
 * the ViewPager and the context it stores.
 */
package app.com.xiaeneducation.subject;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.com.xiaeneducation.R;

import com.quanozo.adapter.HGroupListAdapter;
import com.quanozo.adapter.HNormalPagerAdapter;
import com.quanozo.adapter.HScrollFragmentAdapter;
import com.quanozo.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;

public class HTopCardItem implements HScrollFragmentAdapter.CusomerViewItem, HGroupListAdapter.GroupItem, HGroupListAdapter.ViewItem
{
    private ViewPager viewPager;
    private Context context;
    /**
     * Package-private and set only on the data item, where it stays null until that item's first
     * bind.
     */
    HNormalPagerAdapter adapter;

    public Book[] getBooks()
    {
        return books;
    }

    public void setBooks(Book[] books)
    {
        this.books = books;
    }

    private Book[] books;
    private HNormalPagerAdapter.OnClickListener clickListener;

    public HTopCardItem()
    {
    }


    public HTopCardItem(Book[] books,HNormalPagerAdapter.OnClickListener clickListener )
    {
        this.books = books;
        this.clickListener = clickListener;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getGroupViewItemClass()
    {
        return HTopCardItem.class;
    }

    @Override
    public Class<? extends HGroupListAdapter.ViewItem> getChildViewItemClass()
    {
        // No child view class, matching the zero child count and the null child list below.
        return null;
    }

    @Override
    public void load(View view, Context context)
    {
        // Kept because fillData(Object) needs it to build the pager adapter and to size the page
        // margin.
        this.context = context;
        viewPager = view.findViewById(R.id.viewPager);
    }

    @Override
    public void fillData(Object o)
    {
        final HTopCardItem item = (HTopCardItem)o;
        // The pager adapter is built on the data item's first fillData call and kept on that
        // item, so a rebind to the same item reuses it and a new item gets its own books.
        if(item.adapter == null)
        {
            ArrayList<Book> books = new ArrayList<>();
            // item.books must not be null, because Arrays.asList throws on a null array.
            books.addAll(Arrays.asList(item.books));
            item.adapter = new HNormalPagerAdapter(context, books, TopCardItemPage.class,0.98f);
            item.adapter.setClickListener(item.clickListener);
        }
        viewPager.setAdapter(item.adapter);
        // With children unclipped, the pager can draw pages outside its own bounds. The offscreen
        // limit of 2 keeps two pages on each side of the current one alive.
        viewPager.setClipChildren(false);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(Tools.dip2px(context,20));
        viewPager.setClipToPadding(true);
    }

    @Override
    public void fillData(Context context)
    {

    }


    @Override
    public int getChildCount()
    {
        return 0;
    }

    @Override
    public int getChildResLayoutId()
    {
        return 0;
    }

    @Override
    public ArrayList<Object> getChilds()
    {
        return null;
    }

    @Override
    public Object getObject()
    {
        return null;
    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.item_top_card;
    }
}
