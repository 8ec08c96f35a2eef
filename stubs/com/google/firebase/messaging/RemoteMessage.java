/*
 * Stand-in for Firebase Cloud Messaging's message (a messaging service, not rebuilt): the sender,
 * the data and the optional notification part.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data == null ? new HashMap<String, String>() : new HashMap<String, String>(data);
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * Nothing in this stub sets these fields, so every getter returns null, whereas Firebase fills
     * them from the received message's notification payload.
     */
    public static class Notification {
        private String body;
        private String clickAction;
        private String color;
        private String tag;
        private String icon;
        private String link;
        private String sound;

        public String getBody() {
            return body;
        }

        public String getClickAction() {
            return clickAction;
        }

        public String getColor() {
            return color;
        }

        public String getTag() {
            return tag;
        }

        public String getIcon() {
            return icon;
        }

        public String getLink() {
            return link;
        }

        public String getSound() {
            return sound;
        }
    }
}
