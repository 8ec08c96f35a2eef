/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the analytics tracker of the login screens: pages, clicks, dialogs and events are recorded in memory.
 */
package com.netease.mpay.oversea.trackers;

import android.app.Dialog;
import android.content.Context;

import com.netease.mpay.oversea.data.model.LoginType;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    private static final Tracker INSTANCE = new Tracker();
    private final List<String> tracked = new ArrayList<String>();

    public static class Events {
        public static final String QUICK_LOGIN = "quick_login";
    }

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public static String eventOf(LoginType type) {
        return "channel_" + String.valueOf(type).toLowerCase();
    }

    private synchronized void track(String what) {
        tracked.add(what);
    }

    public void trackPage(Context context, String page) {
        track("page:" + page);
    }

    public void trackClick(Context context, String name) {
        track("click:" + name);
    }

    public void trackDialog(Dialog dialog) {
        track("dialog:" + (dialog == null ? "none" : "shown"));
    }

    public void trackEvent(Context context, String name) {
        track("event:" + name);
    }
}
