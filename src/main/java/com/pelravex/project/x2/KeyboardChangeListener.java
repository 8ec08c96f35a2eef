/*
 * Turns layout passes of the activity's decor view into keyboard shown or hidden events. The
 * constructor registers for global layout, each pass compares the visible frame's bottom with the
 * root view's height, and the listener hears only changes of state. Call destroy to unregister; a
 * null listener just drops the events.
 */
package com.pelravex.project.x2;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the window's visible frame: when it shrinks by more than a quarter of the screen, the
 * soft keyboard is taken as shown, with the lost height as its height.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private final View contentView;
    private KeyBoardListener keyBoardListener;
    private boolean showing = false;

    public KeyboardChangeListener(Activity activity) {
        contentView = activity.getWindow().getDecorView();
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        keyBoardListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        contentView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = contentView.getRootView().getHeight();
        int keyboardHeight = screenHeight - visible.bottom;
        // Example: root height 2000 and visible bottom 1200 give 800, which is over 500, so shown;
        // a root height of 0 (not yet laid out) counts as hidden.
        boolean show = screenHeight > 0 && keyboardHeight > screenHeight / 4;
        if (show != showing) {
            showing = show;
            if (keyBoardListener != null) {
                keyBoardListener.onKeyboardChange(show, show ? keyboardHeight : 0);
            }
        }
    }

    public void destroy() {
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        keyBoardListener = null;
    }
}
