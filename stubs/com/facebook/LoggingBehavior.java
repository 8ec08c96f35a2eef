/*
 * Stand-in for the Facebook SDK's logging behaviours (an ad and analytics service, not rebuilt).
 */
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
