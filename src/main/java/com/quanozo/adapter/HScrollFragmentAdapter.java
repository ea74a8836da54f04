package com.quanozo.adapter;

import android.content.Context;

public class HScrollFragmentAdapter {
    /** An item that fills its views from its own data. */
    public interface CusomerViewItem {
        void fillData(Context context);
    }
}
