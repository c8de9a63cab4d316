// Stand-in for Firebase's RemoteMessage: a push's sender and data map.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    public static class Notification {
        public String getBody() {
            return null;
        }
    }

    private final Map<String, String> data;
    String from;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        // Always null here; Google's returns the notification payload when sent.
        return null;
    }
}
