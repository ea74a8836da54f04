/*
 * Binds one Book to a single card page of the pager that HTopCardItem builds with this class. load
 * runs once per page view: it finds the views, rounds the panel's corners and attaches the pager's
 * click listener. fillData then writes the book's name, intro and cover, and tags the views with
 * the page index.
 */
package app.com.xiaeneducation.subject;

import android.content.Context;
import android.graphics.Outline;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.xiaeneducation.R;

import com.bumptech.glide.Glide;
import com.quanozo.adapter.HNormalPagerAdapter;

public class TopCardItemPage implements HNormalPagerAdapter.DataViewItem
{
    private ImageView imageView;
    private View panel;
    private Context context;
    private TextView tvTitle;
    private TextView tvSubTitle;

    @Override
    public void load(View view, Context context, View.OnClickListener onClickListener)
    {
        this.context = context;
        imageView = view.findViewById(R.id.imageView);
        panel = view.findViewById(R.id.panel);
        panel.setOutlineProvider(new ViewOutlineProvider()
        {
            @Override
            public void getOutline(View view, Outline outline)
            {
                // Rebuilt from the view's current size whenever the outline is requested, with the
                // corner radius read from a dimension resource.
                outline.setRoundRect(0, 0,
                        view.getWidth(),view.getHeight(), context.getResources().getDimension(R.dimen.normal_view_radius));
            }
        });
        panel.setClipToOutline(true);
        panel.setOnClickListener(onClickListener);
        Log.e("imageView",""+panel);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvSubTitle = view.findViewById(R.id.tvSubTitle);
    }

    @Override
    public void fillData(Object obj, int index, int selectedIndex)
    {
        // The panel carries the click listener, so this index tag is how a shared listener can
        // tell which page was tapped.
        panel.setTag(R.id.tag_index,index);
        Book book = (Book)obj;
        tvTitle.setText(book.getName());
        tvSubTitle.setText(book.getIntro());
        // A null URL, or one of five characters or fewer, skips loading and leaves the image view
        // with whatever drawable it already has.
        if(book.getImgUrl()!=null && book.getImgUrl().length()>5)
        {
            Glide.with(context).load(Uri.parse(book.getImgUrl())).into(imageView);
        }
        imageView.setTag(R.id.tag_index,index);
    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.item_top_card_page;
    }
}
