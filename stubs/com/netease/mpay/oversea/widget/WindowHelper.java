/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): full-screen (immersive) dialog windows.
 */
package com.netease.mpay.oversea.widget;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowHelper {
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /** Keeps the window from taking focus while it is shown, so the bars do not come back. */
    public static void beforeShow(Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public static void applyImmersive(Window window) {
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(IMMERSIVE);
        }
    }

    public static void afterShow(Window window) {
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
