/*
 * Plain stand-in for the sign-in SDK's core (com.netease.mpay.oversea; sign-in is not rebuilt): the session: the account logged in now and how.
 */
package com.netease.mpay.oversea.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.model.User;

public class UserStore {
    private final SharedPreferences prefs;

    UserStore(Context context) {
        prefs = context.getSharedPreferences("netease_mpay_oversea_session", Context.MODE_PRIVATE);
    }

    /** The user logged in now, or null. A guest is a temporary user. */
    public User getCurrentUser() {
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            return null;
        }
        return new User(uid, LoginType.GUEST.name().equals(prefs.getString("type", null)), true);
    }

    public LoginType getCurrentType() {
        return LoginType.valueOf(prefs.getString("type", LoginType.UNKNOWN.name()));
    }

    public void setCurrentUser(String uid, LoginType type) {
        prefs.edit().putString("uid", uid).putString("type", type.name()).putString("last_type", type.name()).commit();
    }

    public void clear() {
        prefs.edit().remove("uid").remove("type").commit();
    }

    LoginType getLastType() {
        String last = prefs.getString("last_type", null);
        return last == null ? null : LoginType.valueOf(last);
    }
}
