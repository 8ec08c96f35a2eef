/*
 * Plain stand-in for the push SDK's report upload: the push report server can't be had, so each
 * request is recorded instead of being sent.
 */
package com.netease.pushclient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class UploadUtil {
    private static final List<String> SENT = new ArrayList<String>();

    private UploadUtil() {
    }

    public static void SendRequest(JSONObject body) {
        synchronized (SENT) {
            SENT.add(body.toString());
        }
    }

    /** The requests recorded so far, as JSON text. */
    public static List<String> getSentRequests() {
        synchronized (SENT) {
            return new ArrayList<String>(SENT);
        }
    }
}
