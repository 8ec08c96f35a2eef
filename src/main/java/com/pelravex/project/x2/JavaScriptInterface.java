package com.pelravex.project.x2;

import android.webkit.JavascriptInterface;

/**
 * The page's bridge to the game in the web view dialog ("WebViewJavascriptBridge"): a page can
 * close the dialog.
 */
public class JavaScriptInterface {
    private final X2UnityActivity activity;

    public JavaScriptInterface(X2UnityActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void close() {
        // Bridge calls arrive off the UI thread, so the web view is removed on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.removeWebView();
            }
        });
    }
}
