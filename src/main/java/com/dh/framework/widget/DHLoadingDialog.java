/*
 * Shows and hides a borderless, non-cancelable spinner dialog, with the dialog on screen tracked
 * in the static currentDialog that every instance shares. The constructor builds the spinner on
 * the UI thread. It uses runOnUiThread when the context is an Activity and the framework's
 * main-loop handler otherwise, and showDialog and dismissDialog pick their thread the same way.
 * Showing through an instance first dismisses any current dialog, then creates and shows a fresh
 * instance on the same context, so the instance showDialog is called on is not the one displayed.
 * A dialog is only shown for an Activity context that is not finishing.
 */
package com.dh.framework.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

import java.lang.ref.WeakReference;

public class DHLoadingDialog extends Dialog {
    private ProgressBar progressBar;
    private WeakReference<Context> contextRef;
    /**
     * Static and volatile so every instance and thread sees the last dialog shown, which lets
     * dismissDialog on any instance close it.
     */
    private static volatile DHLoadingDialog currentDialog;

    public DHLoadingDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        contextRef = new WeakReference<Context>(context);

        final Context ctx = contextRef.get();
        // The spinner is added asynchronously unless the constructor already runs on the
        // Activity's UI thread, in which case runOnUiThread runs it at once.
        if (!(ctx instanceof Activity)) {
            DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    initProgressBar(ctx);
                }
            });
        } else {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initProgressBar(ctx);
                }
            });
        }
    }

    /**
     * The old dialog is dismissed before the new one is built. For a non-Activity context it is
     * still dismissed, but nothing new is shown.
     */
    private synchronized void showDialogInternal() {
        final Context context = contextRef.get();

        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }

        if (context != null && context instanceof Activity) {
            currentDialog = new DHLoadingDialog(context);
            if (null != currentDialog && !currentDialog.isShowing() && !((Activity) context).isFinishing()) {
                currentDialog.show();
            }
        }
    }

    private void initProgressBar(Context context) {
        if (null != context) {
            progressBar = new ProgressBar(context);
            final Context currentContext = contextRef.get();
            // A resource id of 0 means the named drawable was not found, which leads to the tinted
            // default spinner below.
            final int drawableId = DHResourceUtils.getDrawable("dh_waiting1", currentContext);
            if (currentContext instanceof Activity && drawableId != 0) {
                progressBar.setIndeterminateDrawable(((Activity) currentContext).getResources().getDrawable(drawableId));
            } else {
                // Fallback: tints the platform's default spinner drawable with a fixed ARGB colour
                // using MULTIPLY.
                progressBar.getIndeterminateDrawable().setColorFilter(0xff009688, PorterDuff.Mode.MULTIPLY);
            }

            // The spinner is a fixed 36dp square, converted to pixels for the context's screen
            // density.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dip2px(context, 36),
                    dip2px(context, 36));
            addContentView(progressBar, params);
        }
    }

    /**
     * The check in dismissDialog is made before posting, so an earlier posted task may already have
     * cleared currentDialog.
     */
    private void dismissInternal() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 36dp at density
     * 2.625 gives 94.5 + 0.5 = 95.0, so the result is 95.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public void dismissDialog() {
        final Context context = contextRef.get();
        // Nothing is posted unless the shared dialog is showing at call time. This instance's
        // context only decides which thread runs the dismissal.
        if (context != null && currentDialog != null && currentDialog.isShowing()) {
            if (!(context instanceof Activity)) {
                Log.i("handlerDismiss");
                DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissInternal();
                    }
                });
            } else {
                Log.i("runOnUiThreadDismiss");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissInternal();
                    }
                });
            }
        }
    }

    public void showDialog() {
        final Context context = contextRef.get();
        // If the weakly held context has been collected, the call does nothing.
        if (context != null) {
            if (!(context instanceof Activity)) {
                Log.i("handlerShow");
                DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        showDialogInternal();
                    }
                });
            } else {
                Log.i("runOnUiThreadShow");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialogInternal();
                    }
                });
            }
        }
    }
}
