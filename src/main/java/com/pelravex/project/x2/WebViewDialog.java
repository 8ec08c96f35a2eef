/*
 * Shows a web page with a JavaScript bridge in a translucent, non-cancelable dialog over
 * X2UnityActivity, and keeps the system bars hidden while it is up. newInstance packs the URL and
 * the fractional position and size into arguments. onAttach builds the bridge and keyboard
 * listener once. onCreateView configures the window, builds and loads the WebView from those
 * arguments, and hides the bars. onResume and every keyboard change hide the bars again after a
 * short delay. Since Back and outside touches cannot cancel the dialog, closing goes through
 * dismissDialog, which also tears down the keyboard listener.
 */
package com.pelravex.project.x2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class WebViewDialog extends DialogFragment implements KeyboardChangeListener.KeyBoardListener
{

    /**
     * Null until loadWebView runs; redirectNewWebView checks for that.
     */
    public WebView webView = null;

    private X2UnityActivity mActivity = null;

    private JavaScriptInterface myJavaScript = null;
    private KeyboardChangeListener mKeyboardChangeListener = null;

    /**
     * Guards the setup shared by both onAttach overloads, since the Context overload's super call
     * can invoke the Activity one, so the bridge and listener are built only once.
     */
    private boolean onAttach = false;

    private void executeDelayed() {
        // The Handler binds to the calling thread's looper, so this must run on a thread that has
        // one, such as the main thread; the bars are hidden 200 ms later.
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                hideNavBar();
            }
        }, 200 );
    }

    private void hideNavBar() {
        try {
        Dialog dialog = getDialog();
        // Returns quietly if the dialog, its window or its decor view is not present.
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }

        // Before KitKat, only ICE_CREAM_SANDWICH through JELLY_BEAN get a plain hide-navigation
        // request; KitKat and later get sticky immersive full screen, where bars swiped into view
        // hide again on their own.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the values as fragment arguments, so they survive the fragment being recreated and
     * are read back in onCreateView.
     */
    public static WebViewDialog newInstance(String url, float x, float y, float width, float height,float scale)
    {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putFloat("x", x);
        args.putFloat("y", y);
        args.putFloat("width", width);
        args.putFloat("height", height);
        args.putFloat("scale", scale);
        WebViewDialog webViewDialog = new WebViewDialog();
        webViewDialog.setArguments(args);
        return webViewDialog;
    }

    public void showDialog(FragmentManager fragmentManager, String tag) {
        show(fragmentManager,tag);
    }

    public void dismissDialog() {
        // Relies on onAttach having run, since the listener is created there; allowing state loss
        // lets the dismissal go through even after state is saved.
        mKeyboardChangeListener.destroy();
        dismissAllowingStateLoss();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    public void loadWebView(String url,float x,float y,float width,float height,float scale)
    {
        webView = new WebView(mActivity);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the WebViewJavascriptBridge interface added below to be usable
        // by the page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setLoadsImagesAutomatically(true);
        // No-cache mode together with clearCache(true) makes each load fetch fresh content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocusFromTouch();
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.clearCache(true);

        DisplayMetrics outMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;

        RelativeLayout.LayoutParams webviewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webviewLayoutParams);
        webView.setBackgroundColor(Color.TRANSPARENT);

        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB )
        {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Page script reaches the activity through this object under the name
        // WebViewJavascriptBridge.
        webView.addJavascriptInterface(myJavaScript, "WebViewJavascriptBridge");

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Consuming the long press suppresses the default text-selection menu.
                return true;
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every key event is consumed here, so keys such as Back never reach the WebView's
                // own handling.
                return true;
            }
        });

        final String pageUrl = url;
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // This view carries the JavaScript bridge, so only the page's own host is loaded
                // in it; a link to another site opens in the browser.
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(pageUrl).getHost())) {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

        // The WebView becomes the dialog's content here rather than through the view onCreateView
        // returns; the no-title feature must already have been requested.
        getDialog().setContentView(webView);
        // The four values are read as screen fractions only when both width and height are below
        // 1.0; otherwise the window keeps its full-screen size. E.g. on a 1920x1080 screen, x 0.1,
        // y 0.2, width 0.8 and height 0.6 give x 192, y 216, width 1536 and height 648.
        if(width < 1.0f && height < 1.0f)
        {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.x = (int) (screenWidth * x);
            layoutParams.y = (int) (screenHeight * y);
            layoutParams.width = (int) (screenWidth * width);
            layoutParams.height = (int) (screenHeight * height);
            layoutParams.alpha = 1.0f;
            window.setAttributes(layoutParams);
        }
        webView.loadUrl(url);
    }

    public void redirectNewWebView(int type)
    {
        if(webView != null)
        {
            // 0 goes forward, 1 goes back and any other value reloads; nothing happens before the
            // WebView exists.
            if(type == 0)
            {
                webView.goForward();
            }
            else if (type == 1)
            {
                webView.goBack();
            }
            else
            {
                webView.reload();
            }
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if(!onAttach)
        {
            // The host must be an X2UnityActivity, or the cast throws.
            mActivity = (X2UnityActivity) activity;
            myJavaScript = new JavaScriptInterface(mActivity);
            mKeyboardChangeListener = new KeyboardChangeListener(mActivity);
            mKeyboardChangeListener.setKeyBoardListener(this);
            onAttach = true;
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if(!onAttach)
        {
            mActivity = (X2UnityActivity) context;
            myJavaScript = new JavaScriptInterface(mActivity);
            mKeyboardChangeListener = new KeyboardChangeListener(mActivity);
            mKeyboardChangeListener.setKeyBoardListener(this);
            onAttach = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A full-screen translucent theme with no title bar, so only the WebView's own content
        // covers the game.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must come before loadWebView calls setContentView, because window features cannot be
        // requested once content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Neither outside touches nor Back cancel the dialog, so closing is left to dismissDialog.
        getDialog().setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        // Dimming and blur are cleared, so the game behind stays fully visible.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        Bundle bundle = getArguments();
        loadWebView(bundle.getString("url"),bundle.getFloat("x"),bundle.getFloat("y"),bundle.getFloat("width"),bundle.getFloat("height"),bundle.getFloat("scale"));
        hideNavBar();
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        executeDelayed();
    }

    @Override
    public void onKeyboardChange(boolean isShow, int KeyboardHeight)
    {
        // Both keyboard opening and closing trigger the delayed re-hide; the height is not used.
        executeDelayed();
    }
}
