/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): reads the result a login screen hands back (extras result_type, login_mode, extra, error_code, error_msg, channel) and finishes a successful login.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.error.ApiError;
import com.netease.mpay.oversea.login.LoginMode;

public class LoginHelper {
    private final Activity activity;

    public LoginHelper(Activity activity) {
        this.activity = activity;
    }

    public enum ResultType {
        CANCEL,
        LOGIN_SUCCESS,
        LOGOUT
    }

    public static class Result {
        public ResultType type;
        public LoginMode loginMode;
        public String extra;
    }

    public static class FailedResult extends Result {
        public ApiError error;
    }

    public static class GuideResult extends Result {
        public int channel;
    }

    public Result parseResult(Intent data) {
        if (data == null || data.getStringExtra("result_type") == null) {
            return null;
        }
        Result result;
        if (data.hasExtra("error_code")) {
            FailedResult failed = new FailedResult();
            failed.error = new ApiError(data.getIntExtra("error_code", 0), data.getStringExtra("error_msg"));
            result = failed;
        } else if (data.hasExtra("channel")) {
            GuideResult guide = new GuideResult();
            guide.channel = data.getIntExtra("channel", -1);
            result = guide;
        } else {
            result = new Result();
        }
        result.type = ResultType.valueOf(data.getStringExtra("result_type"));
        String mode = data.getStringExtra("login_mode");
        result.loginMode = mode == null ? null : LoginMode.valueOf(mode);
        result.extra = data.getStringExtra("extra");
        return result;
    }

    /** Hands the result on to the callback when it is a Runnable, and closes the screen. */
    public void handleLoginSuccess(Intent data, Object callback) {
        if (callback instanceof Runnable) {
            ((Runnable) callback).run();
        }
        activity.setResult(Activity.RESULT_OK, data);
    }
}
