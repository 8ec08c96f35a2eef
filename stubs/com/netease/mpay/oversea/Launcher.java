/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): opens the login screens in MpayActivity.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.ui.TransmissionData;

public class Launcher {
    public static void startQuickLoginGuide(Activity activity, TransmissionData.LoginData data) {
        activity.startActivityForResult(new Intent(activity, MpayActivity.class)
                .putExtra(MpayActivity.EXTRA_PAGE, MpayActivity.PAGE_LOGIN)
                .putExtra("extra", data.extra), 30);
    }

    public static void startChannelLogin(Activity activity, int channel, TransmissionData.LoginData data) {
        activity.startActivityForResult(new Intent(activity, MpayActivity.class)
                .putExtra(MpayActivity.EXTRA_PAGE, MpayActivity.PAGE_LOGIN)
                .putExtra("channel", channel)
                .putExtra("extra", data.extra), 27);
    }
}
