/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): a click listener that drops a second click within half a second.
 */
package com.netease.mpay.oversea.widget;

import android.os.SystemClock;
import android.view.View;

public abstract class SafeClickListener implements View.OnClickListener {
    private long lastClick = -1000;

    protected abstract void onSafeClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClick >= 500) {
            lastClick = now;
            onSafeClick(v);
        }
    }

    public View.OnClickListener wrap() {
        return this;
    }
}
