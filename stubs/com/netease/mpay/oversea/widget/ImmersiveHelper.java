/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): full-screen (immersive) dialog windows for the quick-login screens.
 */
package com.netease.mpay.oversea.widget;

import android.view.Window;

public class ImmersiveHelper {
    public static void prepare(Window window) {
        WindowHelper.beforeShow(window);
    }

    public static void enterImmersive(Window window) {
        WindowHelper.applyImmersive(window);
    }

    public static void finishShow(Window window) {
        WindowHelper.afterShow(window);
    }
}
