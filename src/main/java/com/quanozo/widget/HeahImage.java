/*
 * Layout that inflates head_image into itself and exposes its title text and a head image clipped
 * to a round outline. init finds both child views and installs the outline provider, so the
 * setters rely on init having run in each constructor. setImHead replaces only the field: later
 * calls to setImHeadImageResource go to the new view, while the inflated one keeps its clipping.
 */
package com.quanozo.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hannah.com.hannahlib.R;

public class HeahImage extends RelativeLayout {

    private TextView tvTitle;
    private ImageView imHead;

    public ImageView getImHead() {
        return imHead;
    }

    public void setImHead(ImageView imHead) {
        this.imHead = imHead;
    }

    public HeahImage(Context context) {
        super(context);
        init(context);
    }

    public HeahImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.head_image,this);
        tvTitle = findViewById(R.id.tv_title);
        imHead = findViewById(R.id.im_header);
        // Clip the head image to a circle
        imHead.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The corner radius is half the width, so a square image becomes a circle; for
                // example, 100 by 100 gives radius 50. A non-square image gets a rounded rectangle
                // instead.
                outline.setRoundRect(0,0,view.getWidth(),view.getHeight(),view.getWidth()/2);
            }
        });
        // Without this, the outline only affects shadows, and the image is drawn unclipped.
        imHead.setClipToOutline(true);
    }

    public void setTitle(String title){
        this.tvTitle.setText(title);
    }

    public void setImHeadImageResource(int id){
        imHead.setImageResource(id);
    }



}
