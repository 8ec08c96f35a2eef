/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): a confirmation dialog.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.netease.mpay.oversea.data.model.LoginChannel;

public class ConfirmDialogs {
    public static AlertDialog show(Activity activity, LoginChannel channel, String title, String message,
                                   String positive, DialogInterface.OnClickListener onPositive,
                                   String negative, DialogInterface.OnClickListener onNegative) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, onPositive)
                .setNegativeButton(negative, onNegative)
                .create();
        dialog.show();
        return dialog;
    }
}
