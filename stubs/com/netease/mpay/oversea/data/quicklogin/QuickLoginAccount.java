/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): a stored account as the quick-login list shows it.
 */
package com.netease.mpay.oversea.data.quicklogin;

public class QuickLoginAccount {
    public String key;
    public String uid;
    public String nickname;
    public String accountName;
    public int loginType;
    public boolean quickLoginEnabled = true;

    public boolean isDisabled() {
        return uid == null || uid.isEmpty();
    }
}
