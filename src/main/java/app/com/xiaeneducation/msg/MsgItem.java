/*
 * View holder for Msg rows. load finds the text view and the head image once, and fillData casts
 * each bound object to Msg and shows its text. The head image gets a rounded-rect outline whose
 * radius is half its height, with clipping enabled, so a square image shows as a circle. Outline
 * clipping needs API 21. Binding an object that is not a Msg throws ClassCastException.
 */
package app.com.xiaeneducation.msg;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.xiaeneducation.R;

import com.quanozo.adapter.HGroupListAdapter;

public class MsgItem implements HGroupListAdapter.ViewItem {
    private TextView textView;
    private ImageView imageHead;

    @Override
    public void load(View view, Context context) {
        textView = view.findViewById(R.id.textView);
        imageHead=view.findViewById(R.id.imageHead);
        imageHead.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
               outline.setRoundRect(0,0,view.getWidth(),view.getHeight(),view.getHeight()/2);
            }
        });
        imageHead.setClipToOutline(true);
    }

    @Override
    public void fillData(Object object) {
        Msg msg = (Msg) object;
        textView.setText(msg.getText());
    }

    @Override
    public int getResLayoutId() {
        return 0;
    }
}
