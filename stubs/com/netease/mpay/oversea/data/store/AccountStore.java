/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the accounts that logged in on this device, kept as Account JSON in the app's preferences, one file per device id.
 */
package com.netease.mpay.oversea.data.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.oversea.login.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountStore {
    private final SharedPreferences prefs;

    private AccountStore(Context context, String deviceId) {
        prefs = context.getSharedPreferences("netease_mpay_oversea_accounts_" + deviceId, Context.MODE_PRIVATE);
    }

    public static AccountStore getInstance(Context context, String deviceId) {
        return new AccountStore(context, deviceId);
    }

    public void saveAccount(Account account) {
        prefs.edit().putString(account.accountId, account.toJson()).commit();
    }

    public Account getAccount(String accountId) {
        String json = accountId == null ? null : prefs.getString(accountId, null);
        return json == null ? null : Account.parse(json);
    }

    public void removeAccount(String accountId) {
        prefs.edit().remove(accountId).commit();
    }

    public List<Account> getAccounts() {
        List<Account> accounts = new ArrayList<Account>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Account account = Account.parse(String.valueOf(entry.getValue()));
            if (account != null) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    /** The stored account that has an auth entry under the given key, or null. */
    public Account findByAuth(String authKey) {
        for (Account account : getAccounts()) {
            if (authKey != null && account.authMap.containsKey(authKey)) {
                return account;
            }
        }
        return null;
    }
}
