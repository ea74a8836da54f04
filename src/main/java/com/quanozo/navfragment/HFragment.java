/*
 * Base page for the navigation activity: it inflates the page layout, holds the toolbar and title,
 * and forwards navigation calls to the host activity it keeps from onAttach. Loading runs in two
 * phases: synLoadData runs in onCreate and synLoadView in onCreateView. On the first creation the
 * root is hidden, and loadData then loadView run after the enter animation ends, or on the next
 * handler turn when there is no animation; the root is then shown. When the view is built again
 * without a new onCreate, needLoadData is already false and loadView runs directly in
 * onCreateView.
 */
package com.quanozo.navfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quanozo.util.HStatusBarUtil;

import hannah.com.hannahlib.R;

/**
 * 页面基类，所有子页面必须继承此类，并实现其中的抽象方法
 * loadView 页面还原用
 * loadData 数据加载用
 */

public abstract class HFragment extends Fragment implements Handler.Callback {

    private static final int what_update_view = 1000999;

    /**
     * The class name serves as nav ID, back stack name and fragment tag, so two pages of the same
     * class share one ID and lookups by ID find the first of them.
     */
    public String getNavID(){
        return getClass().getName();
    }

    protected HNavigationFragmentActivity navigationFragmentActivity;

    /**
     * Returns null unless a subclass overrides it, so by default the page has no toolbar;
     * onCreateView stores the result in toolbar.
     */
    public Toolbar getToolbar(View root){
        return null;
    };

    protected Toolbar toolbar;
    protected String title;
    protected TextView titleTextView;

    protected View rootView;

    /**
     * Created with this fragment as callback on the thread that constructs the fragment, and used
     * to post the deferred loadData and loadView calls.
     */
    protected Handler handler = new Handler(this);
    /*
    * 初始化前调用
    * */
    protected void synLoadData(){

    }

    /*
    * 初始化后调用，为了不卡顿动画执行
    * */
    public abstract void loadData(@Nullable Bundle savedInstanceState);

    /*
    * 初始化前调用
    * */
    protected void synLoadView(View root) {

    }

    /*
    * 初始化后调用，为了不卡顿动画执行
    * */
    protected abstract void loadView(View root);
    protected abstract int getFragmentLayoutId();

    @Override
    public boolean handleMessage(Message msg) {
        // Only what_update_view triggers work, yet every message returns true, so all messages
        // sent to this handler count as handled.
        if(msg.what == what_update_view){
            loadView(rootView);
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be an HNavigationFragmentActivity; any other host makes this cast
        // throw ClassCastException.
        navigationFragmentActivity = (HNavigationFragmentActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.e("-----onCreateView",toString());
        View root = inflater.inflate(getFragmentLayoutId(),container, false);
        rootView = root;
        toolbar = getToolbar(root);

        synLoadView(root);

        if(needLoadData){
            //不显示页面，等待动画执行
            root.setAlpha(0f);
        }else{
            loadView(root);
        }
        return root;
    }

    protected boolean needLoadData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("-----onCreate",toString());
        // Set for each new fragment instance, so only the first view after onCreate waits for the
        // enter animation.
        needLoadData = true;
        synLoadData();
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {

        //如果动画不存在，间隔0ms 加载数据
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        // Only entering transitions start the deferred load. needLoadData is cleared first so the
        // load runs once per onCreate even if more enter animations follow.
        if(enter){
            if(needLoadData){
                Log.e("-----","needLoadData");
                needLoadData = false;
                if(anim==null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // loadData runs before loadView so the view can bind what the data
                            // step built; these calls always pass null for the saved state.
                            loadData(null);
                            loadView(rootView);
                            rootView.setAlpha(1f);
                        }
                    });
                }else{
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The load is posted so it runs after this animation callback returns.
                            // The listener is then removed so the same Animation object does not
                            // start the load again.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadData(null);
                                    loadView(rootView);
                                    rootView.setAlpha(1f);
                                }
                            });
                            animation.setAnimationListener(null);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                    });
                }
            }
        }
        return anim;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns null when toolbarId is not in the layout. A title set earlier through setTitle is
     * applied here. Top padding equals the status bar height, so the toolbar clears the
     * transparent status bar, plus 10 px at the bottom.
     */
    protected Toolbar getDefaultToolbar(View root, int toolbarId, int backImageId){
        Toolbar toolbar = root.findViewById(toolbarId);
        if(toolbar==null) return null;
        titleTextView = toolbar.findViewById(R.id.toolbar_title);
        if(title!=null)
        titleTextView.setText(title);
        toolbar.setNavigationIcon(backImageId);
        // Removes the default gap between the navigation icon and the title content.
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        toolbar.setPadding(0, HStatusBarUtil.getStatusBarHeight(getContext()),0,10
        );
        return toolbar;
    }

    /**
     * The title is kept in a field so getDefaultToolbar can apply it when the toolbar is created
     * later; if the title view already exists it is updated at once.
     */
    public void setTitle(String title){
        this.title = title;
        if(titleTextView!=null) {
            titleTextView.setText(title);
        }
    }

    /*
    * 本页面pop出 并回到下一页
    * it can pop itself
    *  如果没有下一页  则退出app
    * */
    public void pop(){
        // Each navigation helper does nothing while the activity reference is null, which holds
        // before onAttach and after finish.
        if(navigationFragmentActivity!=null)
            navigationFragmentActivity.popFragment();
    }

    /*
    * 依 id回调
    * 回调到一个指定页面，这个页面后面的页面都会被回压并删除
    * */
    public void popTo(String navId){
        if(navigationFragmentActivity!=null)
            navigationFragmentActivity.popTo(navId);
    }

    /*
    * 依 index回调
    * 回调到一个指定页面，这个页面后面的页面都会被回压并删除
    * */
    public void popTo(int index){
        if(navigationFragmentActivity!=null)
            navigationFragmentActivity.popTo(index);
    }

    /*
    * 依 navId重置 当前页面
    * 回调到一个指定页面，这个页面被回压并删除，并用新的重置
    * */
    public void setCurrentFragment(HFragment fragment,String navId){
        if(navigationFragmentActivity!=null)
            navigationFragmentActivity.setCurrentFragment(fragment,navId);
    }

    /*
    * 依 index重置 当前页面
    * 回调到一个指定页面，这个页面被回压并删除，并用新的重置
    * */
    public void setCurrentFragment(HFragment fragment,int index){
        if(navigationFragmentActivity!=null)
            navigationFragmentActivity.setCurrentFragment(fragment,index);
    }

    /*
    * 本页面推出下一页，界面动画：push在右侧，首页第一次显示没有动画
    * */
    public void push(HFragment hFragment){
        if (navigationFragmentActivity != null) {
            navigationFragmentActivity.push(hFragment);

        }
    }

    /*
    * 退出app
    * */
    public void finish(){
        if(navigationFragmentActivity!=null) {
            navigationFragmentActivity.finish();
            // Clearing the reference makes later navigation calls from this page do nothing, and
            // getContext then returns null when the fragment has no host context.
            navigationFragmentActivity =null;
        }
    }

    /*
    * 依zIndex显示在最上层
    * */
    public void popupFragment(HFragment hFragment){
        if(navigationFragmentActivity!=null) {
            navigationFragmentActivity.popupFragment(hFragment);
        }
    }

    private LocalBroadcastManager broadcastManager;
    //注册本地广播
    public void registerReceiver() {
        // Listens only for the local action PermissionFragment and hands each intent to
        // doOnReceive, which subclasses override to react.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PermissionFragment");
        broadcastManager.registerReceiver(localReceiver, intentFilter);
    }

    protected void doOnReceive(Context context, Intent intent) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters only if registerReceiver was called, since broadcastManager stays null
        // otherwise.
        if (broadcastManager != null)
            broadcastManager.unregisterReceiver(localReceiver);
    }

    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            doOnReceive(context, intent);
        }
    };

    /**
     * Unlike the other navigation helpers this does not check for null, so it needs an attached
     * activity that finish has not cleared.
     */
    public void showFragment(HFragment fragment) {
        navigationFragmentActivity.showFragment(fragment);
    }

    /**
     * Same precondition as showFragment; returns how many nav IDs the activity tracks.
     */
    public int sizeFragments() {
        return navigationFragmentActivity.sizeFragments();
    }

    @Nullable
    @Override
    public Context getContext() {
        // Falls back to the stored activity when the fragment has no host context, so helpers such
        // as getDefaultToolbar still get a Context.
        if(super.getContext() ==null)
            return navigationFragmentActivity;
        return super.getContext();
    }
}
