/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the quick-login accounts: the accounts stored on this device.
 */
package com.netease.mpay.oversea.data.quicklogin;

import android.content.Context;

import com.netease.mpay.oversea.config.SdkConfig;
import com.netease.mpay.oversea.data.model.LoginChannel;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.store.AccountStore;
import com.netease.mpay.oversea.login.Account;

import java.util.ArrayList;
import java.util.List;

public class QuickLoginStore {
    private final AccountStore accounts;

    public QuickLoginStore(Context context) {
        accounts = AccountStore.getInstance(context, SdkConfig.getInstance().getDeviceId());
    }

    public Iterable<String> getKeys() {
        List<String> keys = new ArrayList<String>();
        for (Account account : accounts.getAccounts()) {
            keys.add(account.accountId);
        }
        return keys;
    }

    public QuickLoginAccount get(String key) {
        Account account = accounts.getAccount(key);
        if (account == null) {
            return null;
        }
        LoginType type = LoginType.fromAuthKey(account.authType);
        QuickLoginAccount quick = new QuickLoginAccount();
        quick.key = account.accountId;
        quick.uid = account.userId;
        quick.nickname = type.name().charAt(0) + type.name().substring(1).toLowerCase() + " " + account.accountId;
        quick.accountName = "--";
        quick.loginType = LoginChannel.fromValue(type.getChannelId()).getValue();
        return quick;
    }

    public void remove(String key) {
        accounts.removeAccount(key);
    }
}
