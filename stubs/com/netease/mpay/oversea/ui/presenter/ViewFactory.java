/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): makes the view of a page.
 */
package com.netease.mpay.oversea.ui.presenter;

import android.app.Activity;
import android.view.View;

public interface ViewFactory {
    View createView(Activity activity, String type);
}
