/*
 * Hosts every page in R.id.fragment_container and keeps navIDs as its own record of the page
 * stack, alongside the fragment manager's back stack. push replaces the current page and adds a
 * back stack entry named by the nav ID, while showFragment replaces and popupFragment adds on top
 * without any entry. popTo, setCurrentFragment and popFragment trim navIDs and pop the back stack
 * together, and currentFragment tracks the page on top. The back button goes through popFragment,
 * which finishes the activity when fewer than two pages remain.
 */
package com.quanozo.navfragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import hannah.com.hannahlib.R;

import java.util.ArrayList;

/**
 *  所有 fragment 的容器 Activity 必须继承此类
 */

public class HNavigationFragmentActivity extends FragmentActivity {

    /**
     * Nav IDs in the order pages were shown, oldest at index 0; the same ID can appear more than
     * once because IDs are class names.
     */
    private ArrayList<String> navIDs = new ArrayList<>(5);

    protected boolean isBarFullTransparent(){
        return true;
    }

    protected void setStatusBarFullTransparent() {
        // From API 21 content is laid out under a transparent status bar; on API 19 and 20 the
        // translucent status flag is used instead, and older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (isBarFullTransparent()) {
            setStatusBarFullTransparent();
        }
    }

    private HFragment currentFragment;

    public HFragment getCurrentFragment() {
        return currentFragment;
    }


    public void push(HFragment hFragment){
        navIDs.add(hFragment.getNavID());
        Log.e("push",hFragment.getNavID());
        Log.e("push",hFragment.toString());
        hFragment.navigationFragmentActivity = this;
        getSupportFragmentManager();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // No animation for the first page, so the initial screen appears without sliding; the
            // four resources are enter, exit, pop enter and pop exit.
            if (currentFragment != null) {
                transaction.setCustomAnimations(
                        R.anim.slide_right_in,
                        R.anim.slide_left_out,
                        R.anim.slide_left_in,
                        R.anim.slide_right_out);
            }
        transaction.replace(R.id.fragment_container, hFragment, hFragment.getNavID());
        // Naming the back stack entry with the nav ID lets popTo and popFragment find it by name.
        transaction.addToBackStack(hFragment.getNavID());
        transaction.commitAllowingStateLoss();
        currentFragment = hFragment;
    }

    /**
     * Removes the page at index and every page above it, then pushes the new one. Example: navIDs
     * A, B, C with index 1 pops B and C, leaving A, and the push gives A, D. A negative index, as
     * from an unknown nav ID, clears the whole stack, so the new page becomes the first.
     */
    public void setCurrentFragment(HFragment hFragment, int index){
        hFragment.navigationFragmentActivity = this;
        popTo(index,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        push(hFragment);
    }

    public void setCurrentFragment(HFragment fragment, String navId) {
        int index = navIDs.indexOf(navId);
        setCurrentFragment(fragment, index);
    }


    public void popTo(int index){
        popTo(index,0);
    }

        /**
         * popType 0 keeps the page at index on top, while POP_BACK_STACK_INCLUSIVE removes it too.
         * Example: navIDs A, B, C and popTo(1) pop C and leave A, B, with B's fragment looked up
         * by tag as currentFragment. An index at or past the size only shows a toast, and an empty
         * navIDs does nothing.
         */
        public void popTo(int index,int popType){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(navIDs.size()>0){
            // A negative index clears navIDs and currentFragment and pops back to the first
            // entry's name.
            if(index<0){
                currentFragment = null;
                fragmentManager.popBackStack(navIDs.get(0),popType);
                navIDs.clear();
            }else if (navIDs.size()>index){
                String navId = navIDs.get(index);
                currentFragment = (HFragment) fragmentManager.findFragmentByTag(navId);
                fragmentManager.popBackStack(navId,popType);
                for(int i=navIDs.size()-1;i>=0;i--){
                    if(i==index){
                        if(popType==FragmentManager.POP_BACK_STACK_INCLUSIVE){
                            navIDs.remove(i);
                        }
                        break;
                    }
                    navIDs.remove(i);
                }
                if(navIDs.isEmpty()){
                    currentFragment = null;
                }
            }else{
                Toast.makeText(this,index+"index>size",Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void popTo(String navId){
        int index = navIDs.indexOf(navId);
        // An unknown nav ID shows a toast and leaves the stack unchanged.
        if(index>-1){
            popTo(index);
        }else{
            Toast.makeText(this,"不存在此页面:"+navId,Toast.LENGTH_SHORT).show();
        }
    }

    public void popFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With two or more pages the top ID is removed and the page below becomes currentFragment;
        // with one or none the activity finishes through doBackPressedFinsh.
        if(navIDs.size()>1){
            String navId = navIDs.remove(navIDs.size()-1);
            currentFragment = (HFragment) fragmentManager.findFragmentByTag(navIDs.get(navIDs.size()-1));
            int count = fragmentManager.getBackStackEntryCount();
            if(count>0&&navId.equals(fragmentManager.getBackStackEntryAt(count-1).getName())){
                fragmentManager.popBackStack();
            }else{
                // Pages from showFragment and popupFragment have no back stack entry: remove the page itself.
                fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag(navId)).commitAllowingStateLoss();
            }
        }else{
            doBackPressedFinsh();
        }
    }

    protected void doBackPressedFinsh() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back key goes through popFragment and never pops the
        // fragment manager on its own.
        currentFragment = null;
        popFragment();
    }

    public void showFragment(HFragment hFragment,boolean withAnim){
        navIDs.add(hFragment.getNavID());
        hFragment.navigationFragmentActivity = this;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Slides only when asked and when a page is already showing; the one-argument form never
        // animates.
        if (currentFragment != null&&withAnim) {
            transaction.setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_left_out,
                    R.anim.slide_left_in,
                    R.anim.slide_right_out);
        }
        transaction.replace(R.id.fragment_container, hFragment,hFragment.getNavID());
        transaction.commitAllowingStateLoss();
        currentFragment = hFragment;
    }

    public void showFragment(HFragment hFragment){
        showFragment(hFragment,false);
    }

    public void popupFragment(HFragment hFragment) {
        navIDs.add(hFragment.getNavID());
        hFragment.navigationFragmentActivity = this;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            transaction.setCustomAnimations(
                    R.anim.move_up_in,
                    R.anim.move_up_out);
        }
        // add rather than replace keeps the page below in the container and draws the new page
        // over it; only enter and exit animations are set.
        transaction.add(R.id.fragment_container, hFragment, hFragment.getNavID());
        transaction.commitAllowingStateLoss();
        int size = fragmentManager.getBackStackEntryCount();
        Log.e("pop size",""+size);
        currentFragment = hFragment;
    }

    public int sizeFragments() {
        return navIDs.size();
    }
}
