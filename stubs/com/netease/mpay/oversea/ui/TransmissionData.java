/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): what a login screen is opened with.
 */
package com.netease.mpay.oversea.ui;

import com.netease.mpay.oversea.login.LoginMode;

public class TransmissionData {
    public static class LoginData {
        public final String extra;
        private final Object callback;

        public LoginData(LoginMode mode, String extra, Object callback) {
            this.extra = extra;
            this.callback = callback;
        }

        public Object getCallback() {
            return callback;
        }
    }
}
