// Stand-in for Firebase Cloud Messaging's RemoteMessage: sender, data map and optional notification title/body, built with a public constructor.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A push as the push server delivers it: who sent it, its data payload and, when the message has a
 * notification payload, its title and body.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /** A data-only message: getNotification() returns null. */
    public RemoteMessage(String from, Map<String, String> data) {
        this(from, data, null, null);
    }

    /**
     * A message with a notification payload when title or body is not null; with both null it is
     * data-only. A null data map is taken as empty.
     */
    public RemoteMessage(String from, Map<String, String> data, String title, String body) {
        this.from = from;
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = (title == null && body == null) ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    /** Never null; empty for a message without a data payload. */
    public Map<String, String> getData() {
        return data;
    }

    /** Null when the message has no notification payload. */
    public Notification getNotification() {
        return notification;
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
