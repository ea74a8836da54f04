package com.quanozo.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class HHWaitDialog {
    private static HHWaitDialog waitDialog ;
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * One shared ProgressDialog is reused while the same Context is passed, and a new Context gets
     * a new dialog, the old one dismissed. Calling again while it is showing only updates the message.
     */
    public static final void showProgressDialog(String text,Context context){

        if (waitDialog==null||waitDialog.context==null||waitDialog.context!=context){
            if (waitDialog==null){
                waitDialog = new HHWaitDialog();
            }else if (!(waitDialog.context instanceof Activity && ((Activity) waitDialog.context).isDestroyed())){
                // The dialog of the previous context is closed before a new one replaces it.
                waitDialog.progressDialog.dismiss();
            }
            waitDialog.context = context;
            waitDialog.progressDialog = new ProgressDialog(context);
        }
        waitDialog.progressDialog.setCancelable(false);
        waitDialog.progressDialog.setMessage(text);
        if (!waitDialog.progressDialog.isShowing()){
            waitDialog.progressDialog.show();
        }

    }

    /**
     * Does nothing if no dialog was ever shown.
     */
    public static final void dismissProgressDialog(){
        if (waitDialog!=null&&waitDialog.progressDialog!=null){
            waitDialog.progressDialog.dismiss();
        }
    }
}
