/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): runs a page in a HostFragment: its view comes from the view factory; back closes the page.
 */
package com.netease.mpay.oversea.ui.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class Presenter {
    private final Activity activity;
    private final ViewFactory viewFactory;
    private final String type;

    private Presenter(Activity activity, ViewFactory viewFactory, String type) {
        this.activity = activity;
        this.viewFactory = viewFactory;
        this.type = type;
    }

    public static Presenter create(Activity activity, ViewFactory viewFactory, String type) {
        if (viewFactory == null || type == null) {
            throw new IllegalArgumentException("no page to show");
        }
        return new Presenter(activity, viewFactory, type);
    }

    public Presenter init(PresenterConfig config) {
        return this;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return viewFactory.createView(activity, type);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onKeyEvent(KeyEvent event) {
    }

    public void onTouchEvent(MotionEvent event) {
    }

    public void onBackPressed() {
        activity.finish();
    }

    public String getPageName() {
        return type;
    }
}
