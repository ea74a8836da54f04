/*
 * Binds one Book to a row of the book list. load finds the row's views and gives the cover image
 * rounded corners, then fillData writes the title, a shortened intro, the cover, and a coloured
 * state label and icon chosen by the activation flag. load must run before fillData, which reads
 * the cached views and context.
 */
package app.com.xiaeneducation.subject;

import android.content.Context;
import android.graphics.Outline;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.xiaeneducation.R;

import com.bumptech.glide.Glide;
import com.quanozo.adapter.HGroupListAdapter;
import com.quanozo.util.Tools;

public class BookItemView implements HGroupListAdapter.ViewItem {

    private TextView tvTitle,tvLine,tvState;
    private ImageView imageHead,imageState;
    private Context context;
    private View panel;

    @Override
    public void load(View convertView, Context context) {
        this.context=context;
        tvTitle =convertView.findViewById(R.id.tvTitle);
        tvLine =convertView.findViewById(R.id.tvLine);
        tvState =convertView.findViewById(R.id.tvState);
        imageHead =convertView.findViewById(R.id.imageHead);
        imageHead.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The radius is a quarter of the normal_view_radius dimension, and the rectangle
                // uses the view's current size each time the outline is asked for.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), context.getResources().getDimension(R.dimen.normal_view_radius)/4);
            }
        });
        // Without clipping to the outline, the rounded rectangle would only shape the shadow, not
        // the drawn image.
        imageHead.setClipToOutline(true);
        imageState =convertView.findViewById(R.id.imageState);
    }

    @Override
    public void fillData(Object obj) {
        Book book= (Book) obj;
        tvTitle.setText(book.getName());

        // Intros of ten characters or fewer leave text null, so the line shows nothing for them.
        String text=null;
        if (book.getIntro()!=null&&book.getIntro().length()>10){
            // Screen width in dp minus a fixed 200 dp, e.g. a screen 360 dp wide leaves 160.
            int widDp= Tools.px2dip(context,Tools.getScreenWidth(context))-200;
            // CRLF pairs become spaces, and the intro goes to Tools.subString with the text view,
            // a 1.6 factor and that width; its result is the text shown.
            text=Tools.subString(context, tvLine,book.getIntro().replace("\r\n"," "),1.6f,widDp);
            // An ellipsis is added only when the returned text is longer than ten characters.
            if (text.length()>10)
                text+="...";
        }
        // getImgUrl never returns null, so this load always runs, with the course_cell drawable as
        // Glide's placeholder.
        if (book.getImgUrl()!=null)
            Glide.with(context).load(Uri.parse(book.getImgUrl())).placeholder(R.drawable.course_cell).into(imageHead);
        // The literal text "null" clears the line; otherwise text is shown, which is null, and so
        // empty, for short or missing intros.
        if ("null".equals(book.getIntro())){
            tvLine.setText("");
        }else
            tvLine.setText(text);

        // The state label may be absent from the layout, but the state icon below is used without
        // a check and must exist.
        if (tvState !=null){
                String buttonSrt="";
                if (book.isActived()){
                    // The label starts with a newline, so it sits on the view's second line.
                    buttonSrt="\n进入学习>";
                }else{
                    buttonSrt="\n激活课程>";
                }

            Spannable spannable = new SpannableString(buttonSrt);
                // The colour follows the activation flag and spans the whole label.
                int color=book.isActived()?
                            context.getColor(R.color.but_item_book_on)
                                :context.getColor(R.color.but_item_book_off);
                spannable.setSpan(new ForegroundColorSpan(color), 0, buttonSrt.length()    // 设置整段文字的前景颜色
                    , 0);
                tvState.setText(spannable);

        }
        imageState.setImageResource(book.isActived()?R.drawable.img_to_subject:R.drawable.img_to_activation);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.item_book;
    }
}
