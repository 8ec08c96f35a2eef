/*
 * Base HTTP callback that can show a loading dialog for the life of one request and logs the
 * outcome. The dialog is shown in onStart and dismissed on success or failure. Failures are always
 * logged, and successful results are logged unless turned off.
 */
package com.dh.framework.callback;

import android.content.Context;

import com.dh.framework.widget.DHLoadingDialog;
import com.dh.logsdk.log.Log;

import net.tsz.afinal.http.AjaxCallBack;

public abstract class DHHttpCallBack<T> extends AjaxCallBack<T> {
    private DHLoadingDialog loadingDialog;
    private boolean logResult = true;

    public DHHttpCallBack() {
        super();
    }

    public DHHttpCallBack(Context context) {
        this(context, true);
    }

    /**
     * This form keeps result logging on; only the three-argument form can turn it off.
     */
    public DHHttpCallBack(Context context, boolean showDialog) {
        if (showDialog) {
            loadingDialog = new DHLoadingDialog(context);
        }
    }

    public DHHttpCallBack(Context context, boolean showDialog, boolean log) {
        if (showDialog) {
            loadingDialog = new DHLoadingDialog(context);
        }
        this.logResult = log;
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        Log.e(" Throwable-->>" + (t != null ? t.getMessage() : "") + ", strMsg -->>" + strMsg + ",  errorno -->>" + errorNo);
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
            // Clearing the field makes a repeated success or failure call skip the dialog;
            // subclasses that override onSuccess or onFailure must call super to get it dismissed.
            loadingDialog = null;
        }
    }

    @Override
    public void onStart() {
        if (loadingDialog != null) {
            loadingDialog.showDialog();
        }
    }

    @Override
    public void onSuccess(T t) {
        if (logResult) {
            String result = "no http result";
            if (t != null) {
                result = t.toString();
            }
            Log.d(result);
        }
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }
    }


}
