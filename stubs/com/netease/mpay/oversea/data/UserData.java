/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): what the home screen shows of the user: the quick-login state and the last login type.
 */
package com.netease.mpay.oversea.data;

import android.content.Context;

import com.netease.mpay.oversea.data.account.QuickLoginAccount;
import com.netease.mpay.oversea.data.model.LoginType;

public class UserData {
    private final DataStore store;

    public UserData(Context context, String loginAccount) {
        store = new DataStore(context, loginAccount);
    }

    public QuickLoginAccount getQuickLoginAccount() {
        boolean available = store.getQuickLoginStore().getKeys().iterator().hasNext();
        return new QuickLoginAccount(store.getUserStore().getCurrentUser() != null, available);
    }

    public LoginHistory getLoginHistory() {
        return new LoginHistory(store.getUserStore().getLastType());
    }

    public static class LoginHistory {
        private final LoginType last;

        LoginHistory(LoginType last) {
            this.last = last;
        }

        public LoginType getLastLoginType() {
            return last;
        }
    }
}
