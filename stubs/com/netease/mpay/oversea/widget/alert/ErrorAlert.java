/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): an error message in an alert dialog.
 */
package com.netease.mpay.oversea.widget.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.netease.mpay.oversea.error.ApiError;

public class ErrorAlert {
    private final AlertDialog dialog;

    private ErrorAlert(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static ErrorAlert create(Activity activity, ApiError error, final AlertCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(error.msg)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (callback != null) {
                    callback.onClosed();
                }
            }
        });
        return new ErrorAlert(dialog);
    }

    public void show() {
        dialog.show();
    }
}
