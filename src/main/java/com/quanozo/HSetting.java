package com.quanozo;

import hannah.com.hannahlib.R;

/**
 * App-wide settings of the library: the navigation back icon and the default layouts of
 * HNavFragment / HNavListFragment.
 */
public class HSetting {
    public static int backImage = R.drawable.h_back;
    public static int fragment_nav_layout = R.layout.h_fragment_nav;
    public static int fragment_nav_list_layout = R.layout.h_fragment_nav_list;
}
