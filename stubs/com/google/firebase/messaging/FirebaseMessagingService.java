// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain android.app.Service whose message and token hooks do nothing until overridden.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Nothing here receives pushes: a test or a run builds a {@link RemoteMessage} and calls
 * {@link #onMessageReceived} (or {@link #onNewToken}) on the service itself.
 */
public class FirebaseMessagingService extends Service {

    /** Called for each push message. Does nothing here. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when the device's push token changes. Does nothing here. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
