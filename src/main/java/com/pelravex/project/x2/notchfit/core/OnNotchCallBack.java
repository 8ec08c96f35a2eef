package com.pelravex.project.x2.notchfit.core;

import com.pelravex.project.x2.notchfit.args.NotchProperty;

/**
 * Told of the screen's notch once the window is laid out.
 */
public interface OnNotchCallBack {
    /**
     * Called on the main thread, from a post on the decor view.
     */
    void onNotchReady(NotchProperty property);
}
