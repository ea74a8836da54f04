/*
 * Row view for one activated Book in an HGroupListAdapter list: load binds the views once and
 * gives the cover image rounded corners, and fillData writes the name, expiry line and cover for
 * each book bound to the row.
 */
package app.com.xiaeneducation.activatSubject1;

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

public class ActivatedBookItem implements HGroupListAdapter.ViewItem{

    private TextView tvTitle;
    private TextView tvLine;
    private ImageView imageHead;

    /**
     * Kept from load because Glide in fillData needs it, so load must run before fillData.
     */
    private Context context;

    @Override
    public void load(View panel, Context context) {
        this.context = context;

        tvTitle = panel.findViewById(R.id.tvTitle);

        tvLine = panel.findViewById(R.id.tvLine);
        imageHead = panel.findViewById(R.id.imageHead);

        // The outline is rebuilt from the view's current size with a radius of 10 px, and
        // clipToOutline makes the image content follow those rounded corners.
        imageHead.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 10);
            }
        });
        imageHead.setClipToOutline(true);
    }

    @Override
    public void fillData(Object data) {
        Book book = (Book) data;
        tvTitle.setText(book.getName());

        // A missing expiry may arrive either as null or as the literal text "null"; both cases
        // show the fixed fallback expiry text.
        if(book.getExpireAt() == null || book.getExpireAt().equals("null")){
            tvLine.setText("有效期至:2099年12月31日");
        }else{
            tvLine.setText("有效期至:"+book.getExpireAt());
        }

        if(book.getImgUrl() != null){
            // The acted_cell placeholder is shown until Glide finishes loading the cover from the
            // parsed URL.
            Glide.with(context).load(Uri.parse(book.getImgUrl())).placeholder(R.drawable.acted_cell).into(imageHead);
        }
    }

    @Override
    public int getResLayoutId() {
        return R.layout.item_activated_book;
    }
}
