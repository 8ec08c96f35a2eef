/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): told of the quick-login list closing or an account tapped.
 */
package com.netease.mpay.oversea.ui.listener;

import com.netease.mpay.oversea.data.quicklogin.QuickLoginAccount;

public interface QuickLoginListener {
    void onClose();

    void onLogin(QuickLoginAccount account);
}
