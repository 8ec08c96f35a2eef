/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): a click handler that drops a second click within half a second.
 */
package com.netease.mpay.oversea.widget;

import android.view.View;

public abstract class ClickHandler {
    protected abstract void onViewClick(View v);

    public View.OnClickListener toListener() {
        return new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                onViewClick(v);
            }
        };
    }
}
