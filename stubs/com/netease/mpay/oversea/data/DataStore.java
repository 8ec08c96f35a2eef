/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the stores of one game: the session and the quick-login accounts.
 */
package com.netease.mpay.oversea.data;

import android.content.Context;

import com.netease.mpay.oversea.data.quicklogin.QuickLoginStore;

public class DataStore {
    private final Context context;

    public DataStore(Context context, String gameId) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public UserStore getUserStore() {
        return new UserStore(context);
    }

    public QuickLoginStore getQuickLoginStore() {
        return new QuickLoginStore(context);
    }
}
