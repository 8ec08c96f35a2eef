/*
 * Hosts a presenter inside a fragment. The Builder or bind stores a view factory and a presenter
 * config. onCreateView then uses them, with the activity saved in onAttach, to create and
 * initialise the presenter, which supplies the view. Lifecycle callbacks, activity results, and
 * key, touch and back events are forwarded to that presenter whenever it exists. If creating the
 * presenter fails, the fragment shows no view and finishes its activity, so each forwarding method
 * first checks for a null presenter.
 */
package com.netease.mpay.oversea.ui.channellogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.netease.mpay.oversea.MpayActivity;

/**
 * 页面主容器，将Fragment的生命周期事件转发给presenter
 */
public class HostFragment extends Fragment {
    private Activity activity;
    private com.netease.mpay.oversea.ui.presenter.Presenter presenter;
    /**
     * Read in onCreateView for both the presenter type and the init call; a missing config throws
     * there, which is caught and leaves the presenter null.
     */
    protected com.netease.mpay.oversea.ui.presenter.PresenterConfig presenterConfig;
    private com.netease.mpay.oversea.ui.presenter.ViewFactory viewFactory;

    public static class Builder {
        private com.netease.mpay.oversea.ui.presenter.PresenterConfig config;
        private com.netease.mpay.oversea.ui.presenter.ViewFactory viewFactory;

        public Builder() {

        }

        public Builder setViewFactory(com.netease.mpay.oversea.ui.presenter.ViewFactory viewFactory) {
            this.viewFactory = viewFactory;
            return this;
        }
        public Builder setConfig(com.netease.mpay.oversea.ui.presenter.PresenterConfig config) {
            this.config = config;
            return this;
        }

        public HostFragment build() {
            // Nothing is checked here; setters that were never called leave null values until
            // onCreateView uses them.
            return new HostFragment().bind(this.viewFactory, this.config);
        }
    }

    /**
     * Only stores the two references and returns this fragment for chaining, so it must run before
     * onCreateView.
     */
    public HostFragment bind(com.netease.mpay.oversea.ui.presenter.ViewFactory viewFactory, com.netease.mpay.oversea.ui.presenter.PresenterConfig config) {
        this.presenterConfig = config;
        this.viewFactory = viewFactory;
        return HostFragment.this;
    }

    /**
     * Fragment has no such callback, so the hosting activity must call this for the presenter to
     * see key events; the event is passed on, not consumed.
     */
    public void dispatchKeyEvent(KeyEvent event) {
        if (presenter != null) {
            presenter.onKeyEvent(event);
        }
    }

    public void pausePresenter() {
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the fragment is attached to an Activity; this activity is what the
        // presenter is created with.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Any exception from create or init is caught and treated like a failed creation.
            presenter = com.netease.mpay.oversea.ui.presenter.Presenter.create(activity, viewFactory, presenterConfig.getType()).init(presenterConfig);
        } catch (Exception e) {
            presenter = null;
        }
        if (presenter != null) {
            return presenter.onCreateView(inflater, container, savedInstanceState);
        }
        // Without a presenter there is no view to show, so the host activity is closed unless it
        // is already finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        com.netease.mpay.oversea.widget.log.Logger.debug("" + hidden);
        if (presenter != null) {
            presenter.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
            // The page name goes to an MpayActivity host even when it is null or empty, but it is
            // tracked as a page view only when non-empty.
            String pageName = presenter.getPageName();
            if (activity instanceof MpayActivity) {
                ((MpayActivity) activity).setPageName(pageName);
            }
            if (!TextUtils.isEmpty(pageName)) {
                com.netease.mpay.oversea.trackers.Tracker.getInstance().trackPage(activity, pageName);
            }
        }
    }

    public void notifyBackPressed() {
        if (presenter != null) {
            presenter.onBackPressed();
        }
    }

    /**
     * Called by the host like dispatchKeyEvent; nothing here reports whether the presenter handled
     * the event.
     */
    public void dispatchTouchEvent(MotionEvent event) {
        if (presenter != null) {
            presenter.onTouchEvent(event);
        }
    }
}
