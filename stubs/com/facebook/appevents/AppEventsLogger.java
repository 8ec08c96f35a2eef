/*
 * Stand-in for the Facebook SDK's app-event logger (an ad and analytics service, not rebuilt):
 * it records each event in memory instead of sending it.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final List<String> LOGGED = new ArrayList<String>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        String line = eventName + " " + valueToSum + " " + (parameters == null ? "{}" : parameters.toString());
        synchronized (LOGGED) {
            LOGGED.add(line);
        }
        if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS)) {
            Log.d("AppEvents", line);
        }
    }

    /** The events logged so far: name, value to sum and parameters. */
    public static List<String> getLoggedEvents() {
        synchronized (LOGGED) {
            return new ArrayList<String>(LOGGED);
        }
    }
}
