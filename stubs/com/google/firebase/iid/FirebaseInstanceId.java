/*
 * Stand-in for Firebase's instance id (part of the analytics and messaging service stand-in):
 * the id and the messaging token are made once and kept in the app's preferences; a new token
 * is handed to the app's messaging service (onNewToken), as Firebase does.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    private static synchronized String stored(String key) {
        SharedPreferences prefs = FirebaseApp.getContext().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String value = prefs.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, value).apply();
        }
        return value;
    }

    public String getId() {
        return stored("id");
    }

    /** Under the lock that stored() takes, so that two first calls announce one token. */
    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            Context context = FirebaseApp.getContext();
            boolean fresh = !context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE).contains("token");
            // Made locally; Firebase fetches tokens from its servers, and getToken gives null
            // until one arrives.
            String token = getId() + ":" + stored("token");
            if (fresh) {
                context.startService(new Intent("com.google.firebase.MESSAGING_EVENT")
                        .setPackage(context.getPackageName()).putExtra("token", token));
            }
            return token;
        }
    }
}
