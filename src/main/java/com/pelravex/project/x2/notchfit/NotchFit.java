package com.pelravex.project.x2.notchfit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.pelravex.project.x2.notchfit.args.NotchProperty;
import com.pelravex.project.x2.notchfit.args.NotchScreenType;
import com.pelravex.project.x2.notchfit.core.OnNotchCallBack;

import java.util.List;

/**
 * Lays the window out around the screen's notch and reports the notch's size.
 * FULL_SCREEN draws into the notch area, TRANSLUCENT keeps content out of it, CUSTOM leaves the
 * window as it is. The size is read from the display cutout once the window is attached.
 */
public class NotchFit {

    public static void fit(final Activity activity, NotchScreenType type, final OnNotchCallBack callBack) {
        Window window = activity.getWindow();
        if (type != NotchScreenType.CUSTOM) {
            // Both FULL_SCREEN and TRANSLUCENT set the fullscreen flag; only the cutout mode tells
            // them apart.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The cutout mode exists only from API 28, so older devices get just the fullscreen
            // flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.layoutInDisplayCutoutMode = type == NotchScreenType.FULL_SCREEN
                        ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                        : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                // The attributes are edited on a copy held here; setAttributes is what applies the
                // new mode to the window.
                window.setAttributes(attributes);
            }
        }
        final View decorView = window.getDecorView();
        // Posting defers measuring until the decor view is attached, when root insets exist.
        // Measured earlier, they are null and the size would read 0x0.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onNotchReady(measure(decorView));
                }
            }
        });
    }

    private static NotchProperty measure(View decorView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = decorView.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                List<Rect> rects = cutout.getBoundingRects();
                if (!rects.isEmpty()) {
                    // Only the first cutout rect is reported, so a screen with more than one
                    // cutout reports just one.
                    return new NotchProperty(rects.get(0).width(), rects.get(0).height());
                }
            }
        }
        return new NotchProperty(0, 0);
    }
}
