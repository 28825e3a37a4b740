// Stand-in for Firebase Cloud Messaging's message. FCM needs Google Play services and Google's push
// servers; here a message is read from the extras of the Intent that delivers it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    /** The data payload: every string extra that is not an FCM notification or internal key. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return Collections.unmodifiableMap(data);
    }

    /** The notification part, or null when the message carries neither a title nor a body. */
    public Notification getNotification() {
        String title = notificationValue("title");
        String body = notificationValue("body");
        return title == null && body == null ? null : new Notification(title, body);
    }

    private String notificationValue(String name) {
        String value = extras.getString("gcm.notification." + name);
        return value != null ? value : extras.getString("gcm.n." + name);
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
