/*
 * Builds a bottom-anchored, non-cancelable dialog that holds a column of action buttons added at
 * run time. The constructor inflates the layout, wires its cancel button and sizes the window to
 * full width; add appends one styled button per action, which runs the caller's listener and then
 * hides the dialog. show and dismiss pass straight through to the wrapped Dialog.
 */
package com.quanozo.pop;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;

import com.quanozo.util.Tools;

import hannah.com.hannahlib.R;

public class SheepDialog {
    private View view;
    private Dialog dialog;
    private LinearLayout contentLinearLayout;
    private Context context;

    public SheepDialog(Context context) {
        this(context, R.layout.layout_sheep_dialog);
    }

    /**
     * The layout must contain views with ids butCancel and contentLinearLayout; findViewById
     * returns null for a missing butCancel and the listener call then throws.
     */
    public SheepDialog(Context context, @LayoutRes int layoutId) {
        this.context = context;
        dialog = new Dialog(context, R.style.dialog);
        view = View.inflate(context, layoutId, null);
        view.findViewById(R.id.butCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide keeps the dialog and its added buttons, so a later show displays the same
                // list; only dismiss releases the window.
                dialog.hide();
            }
        });
        contentLinearLayout = view.findViewById(R.id.contentLinearLayout);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        // Full screen width, with the height wrapping the buttons.
        dialogWindow.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置dialog在底部
        dialogWindow.setGravity(Gravity.BOTTOM);
        // The back key and taps outside do not close it; only the cancel button, an action button
        // or dismiss do.
        dialog.setCancelable(false);
    }

    public void add(String txt, final View.OnClickListener clickListener) {
        Button but = new Button(context);
        but.setText(txt);
        but.setTextColor(Color.BLACK);
        but.setTextSize(20);
        // Converts 60dp to pixels for the screen density, so buttons keep the same physical height
        // across screens.
        but.setMinHeight(Tools.dip2px(context, 60));
        but.setBackgroundResource(R.drawable.cell_bg_normal);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the dialog hides; a null listener throws here on tap.
                clickListener.onClick(view);
                dialog.hide();
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, giving a 1px gap above and below each button.
        layoutParams.setMargins(0, 1, 0, 1);
        contentLinearLayout.addView(but, layoutParams);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
