/*
 * UI helpers: centered toasts run on the UI thread, view lookup by resource name, choosing and
 * applying the SDK language, and network-failure toasts. getSDKLanguage picks the language from
 * the saved dh_language preference, then from the dh_mode and dh_language meta-data read through
 * DHMetaDataUtils. setLanguage passes that choice to updateLanguage, which rewrites the app
 * Resources locale. setSDKLanguage writes the preference that getSDKLanguage reads first.
 */
package com.dh.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.dh.framework.DHFramework;
import com.dh.framework.constant.DHConst;

import java.util.Locale;

/**
 * @ClassName: DHUIHelper
 * @Description: 语言帮助类
 */
public class DHUIHelper {
    public static void ShowToast(final Context context, final int msgId) {
        if (context != null) {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {

                    Toast toast = Toast.makeText(context, msgId, 3000);

                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
            };

            // An Activity context uses runOnUiThread, which runs the toast at once if already on
            // the UI thread; any other context posts it to DHFramework.MAINLOOP_HANDLER.
            if (!(context instanceof Activity)) {
                DHFramework.MAINLOOP_HANDLER.post(runnable);
            } else {
                ((Activity) context).runOnUiThread(runnable);
            }
        }
    }

    public static void ShowToast(Context context, final String msg) {
        if (context != null) {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    Toast toast = Toast.makeText(context, msg, 1000);

                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            };

            if (!(context instanceof Activity)) {
                DHFramework.MAINLOOP_HANDLER.post(runnable);
            } else {
                ((Activity) context).runOnUiThread(runnable);
            }
        }
    }

    public static View findViewById(View root, String name, Context context) {
        // The name is resolved as an "id" resource in the app's package, and the search starts at
        // root.
        int id = DHResourceUtils.getId(name, context);
        return root.findViewById(id);
    }

    public static View findViewById(String vId, Activity activity) {
        int id = DHResourceUtils.getId(vId, activity);
        return activity.findViewById(id);
    }

    /**
     * 返回当前的,SDk指定的语言.
     *
     * @return 当返回值为空时, 那么我们什么都不做.,不对语言进行任何设置
     */
    public static String getSDKLanguage(Context context) {
        // The saved preference wins; only when it is empty do the manifest values decide.
        String language = DHSPUtils.getInstance(context).getString("dh_language", "");
        if (TextUtils.isEmpty(language)) {
            // An absent dh_mode key reads as -1, which is non-zero, so only an explicit dh_mode of
            // 0 lets the manifest dh_language through; anything else forces ZH_CH.
            if (DHMetaDataUtils.getInt(context, "dh_mode") != 0) {
                language = DHConst.Language.ZH_CH.getName();
            } else {
                language = DHMetaDataUtils.getString(context, "dh_language");
            }
        } else if (DHConst.Language.DEFAULT.getName().equals(language)) {
            // The DEFAULT name is replaced by the device locale as lowercase "language-country",
            // for example "zh-cn" for Chinese in China.
            Locale locale = Locale.getDefault();
            String newLanguage = locale.getLanguage().toLowerCase(locale).trim()
                    + "-" + locale.getCountry().toLowerCase(locale).trim();
            language = newLanguage;
        }

        return language;
    }

    public static void setLanguage(Context context) {
        if (context != null) {
            String language = DHUIHelper.getSDKLanguage(context);
            // An empty result leaves the configuration untouched.
            if (!TextUtils.isEmpty(language)) {
                updateLanguage(context, language);
            }
        }
    }

    public static void setSDKLanguage(Context context, DHConst.Language language) {
        if (context != null) {
            // Uses the same dh_mode rule as getSDKLanguage: unless dh_mode is 0, the language
            // argument is ignored and ZH_CH is saved; when dh_mode is 0, language must be
            // non-null.
            if (DHMetaDataUtils.getInt(context, "dh_mode") != 0) {
                String value = DHConst.Language.ZH_CH.getName();
                DHSPUtils.getInstance(context).setString("dh_language", value);
            } else {
                String value = language.getName();
                DHSPUtils.getInstance(context).setString("dh_language", value);
            }
        }
    }

    public static boolean showConnectionFailed(Context context, String msg) {
        // Every branch shows a toast and returns true; only a message containing "timeout" gets
        // the timeout text, and all other messages, empty ones included, get the no-connection
        // text.
        if (!DHTextUtils.isEmpty(msg)) {
            if (msg.contains("timeout")) { // 超时
                ShowToast(context, DHResourceUtils.getString("dh_err_connection_timeout", context));
            } else if (msg.contains("device has no active network")) { // 以太网,模拟器网络异常
                ShowToast(context, DHResourceUtils.getString("dh_err_no_connection", context));
            } else {
                ShowToast(context, DHResourceUtils.getString("dh_err_no_connection", context));
            }
            return true;
        } else {
            ShowToast(context, DHResourceUtils.getString("dh_err_no_connection", context));
            return true;
        }
    }

    public static synchronized boolean showNetFailed(Context context) {
        // The default no-connection text is resolved here; with a null context it is "" and the
        // two-argument version returns false.
        return showNetFailed(context, DHResourceUtils.getString("dh_err_no_connection", context));
    }

    public static boolean showNetFailed(Context context, String msg) {
        // Shows msg only when DHDeviceUtils.isNetConnected reports no connection; returns true
        // when the toast was shown and false otherwise, including for a null context.
        if (context != null) {
            boolean connected = DHDeviceUtils.isNetConnected(context);
            if (!connected) {
                DHUIHelper.ShowToast(context, msg);
                return true;
            }
        }

        return false;
    }

    private static void updateLanguage(Context context, String language) {

        Locale locale = context.getResources().getConfiguration().locale;
        // The current locale is built as lowercase "language-country", so it always contains "-";
        // a bare language such as "en" therefore never equals it and leads to an update on each
        // call.
        String preLanguage = locale.getLanguage().toLowerCase(Locale.ENGLISH).trim()
                + "-" + locale.getCountry().toLowerCase(Locale.ENGLISH).trim();

        if (!preLanguage.equals(language)) {
            Log.d("DHUnion", "setLanguage:" + language + ", preLanguage:" + preLanguage);
            Locale newLocale;
            if (!language.contains("-")) {
                newLocale = new Locale(language);
            } else {
                // Only "lang-country" is read, and the country is uppercased as Locale expects. A
                // trailing dash such as "en-" gives no country.
                String[] arrs = language.split("-");
                String l = arrs[0];
                String c = arrs.length > 1 ? arrs[1].toUpperCase(Locale.ENGLISH) : "";
                newLocale = new Locale(l, c);
            }

            // The new locale is written into the application context's Resources; passing null
            // display metrics to updateConfiguration keeps the current metrics.
            Resources resources = context.getApplicationContext().getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = newLocale;
            resources.updateConfiguration(configuration, null);
        }
    }
}
