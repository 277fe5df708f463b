/*
 * Receives Firebase Cloud Messaging callbacks and turns them into in-app navigation, system
 * notifications and token uploads. A data payload is parsed into a PushData and passed to
 * redirect. If MainActivity or LoginActivity is visible, redirect hands the push to that screen,
 * and it also posts a notification when the push has a title or body. A notification payload is
 * shown directly, with no PushData attached. Every notification goes through showNotification,
 * which takes its channel name, icon, tint and target activity from public hooks that a subclass
 * can override.
 */
package com.alnovo.codehospitality.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.PushData;
import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.repository.network.MainCallback;
import com.alnovo.codehospitality.repository.network.NetworkManager;
import com.alnovo.codehospitality.repository.persistence.MyJsonParser;
import com.alnovo.codehospitality.ui.login.LoginActivity;
import com.alnovo.codehospitality.ui.main.MainActivity;
import com.alnovo.codehospitality.utils.LogUtils;
import com.alnovo.codehospitality.utils.SystemUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    
    private static final String TAG = "MyFirebaseMsgService";
    public static final String PUSH = "PUSH";
    public static final String NOTIFICATIONS_INFO = "Notifications_Info";
    
    /**
     * A message carrying both a data payload and a notification payload runs both branches, so it
     * can post two notifications for one message.
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            
            // The whole data map is turned into one PushData here; redirect then uses it for both
            // navigation and the notification.
            PushData push = MyJsonParser.readPushData(remoteMessage.getData());
            redirect(push);
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification()
                                                                    .getBody());
            showDefaultNotification(
                    remoteMessage.getNotification().getTitle(), remoteMessage.getNotification()
                                                                             .getBody(), null);
        }
    }
    
    
    /**
     * Firebase calls this when the device registration token is created or rotated.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        
        LogUtils.i(TAG, "onTokenRefresh: " + token);
        sendTokenToServer(token);
    }
    
    /**
     * The token is sent only while a user is stored in the repository; otherwise it is dropped,
     * and nothing in this class sends it again later.
     */
    protected void sendTokenToServer(String token) {
        if (RepositoryFactory.provide()
                             .getMyUser() != null)
            NetworkManager.postToken(new MainCallback(null, 271), token);
    }
    
    /**
     * CLEAR_TOP with SINGLE_TOP delivers the intent to the screen that is already running instead
     * of stacking a copy. NEW_TASK is needed because the start comes from a Service context.
     */
    public void redirect(PushData push) {
        if (MainActivity.isActivityVisible()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The push is marked as not coming from a notification before it is handed to the
            // visible screen; the same object is flipped to true below for the notification copy.
            push.setFromNotification(false);
            intent.putExtra(PUSH, push);
            startActivity(intent);
            
        } else if (LoginActivity.isActivityVisible()) {
    
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            push.setFromNotification(false);
            intent.putExtra(PUSH, push);
            startActivity(intent);
        }
        
        
        // A push with neither a title nor a body only navigates and posts nothing.
        if (push != null && (!TextUtils.isEmpty(push.getBody()) || !TextUtils.isEmpty(push.getTitle()))) {
            push.setFromNotification(true);
            showDefaultNotification(push.getTitle(), push.getBody(), push);
        }
    }
    
    
    /**
     * Opens the class from getDefaultActivityClassToRedirect, so a subclass can change the tap
     * target for every default notification at once.
     */
    protected void showDefaultNotification(String title, String body, PushData push) {
        showNotification(title, body, push, getDefaultActivityClassToRedirect());
    }
    
    /**
     * Returns a string resource id, not text; showNotification resolves it with getString.
     */
    public int getChannelName() {
        return R.string.notification_channel_info;
    }
    
    public Class getDefaultActivityClassToRedirect() {
        return LoginActivity.class;
    }
    
    public int getNotificationIcon() {
        return R.mipmap.ic_launcher_c2_round;
    }
    
    public int getNotificationTintColor() {
        return R.color.colorAccent;
    }
    
    
    /**
     * The notification id stays 0 when there is no push, so each notification-payload message
     * replaces the previous one. A push gets a random id, which is written into the push before it
     * goes into the extra.
     */
    protected void showNotification(String title, String body, PushData push, Class classToRedirectToOpen) {
        int notificationId = 0;
        
        Intent intent = new Intent(this, classToRedirectToOpen);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (push != null) {
            Random random = new Random();
            notificationId = random.nextInt();
            push.setNotificationId(notificationId);
        }
        intent.putExtra(PUSH, push);
        PendingIntent pending;
        // FLAG_IMMUTABLE exists only from API 23 (M), so older devices get FLAG_ONE_SHOT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The notification id doubles as the request code, so PendingIntents for different
            // pushes stay separate and do not share extras.
            pending = PendingIntent.getActivity
                    (this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pending = PendingIntent.getActivity
                    (this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        
        // This runs before the builder refers to the NOTIFICATIONS_INFO channel id, because
        // Android 8 and later do not show a notification whose channel does not exist.
        SystemUtils.addNotificationChannel(this, NOTIFICATIONS_INFO, getString(getChannelName()));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        
        // The title is applied only when it is non-empty, here and again on the builder below. The
        // body is always set, even when it is null.
        if (!(title == null || title.isEmpty())) {
            bigTextStyle.setBigContentTitle(title);
        }
        bigTextStyle.bigText(body);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATIONS_INFO)
                .setSmallIcon(getNotificationIcon())
                .setStyle(bigTextStyle)
                .setAutoCancel(true)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setColor(ContextCompat.getColor(this, getNotificationTintColor()))
                .setSound(soundUri)
                .setContentIntent(pending);
        
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (am != null) {
            int notificationVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            LogUtils.d("volume " + notificationVolume);
            
            // vibrate instead when the notification stream is muted
            if (notificationVolume == 0) {
                // The first value is the delay and the second the vibration length, so the device
                // waits one second and then vibrates for one second.
                builder.setVibrate(new long[]{1000, 1000});
            }
        }
        if (!(title == null || title.isEmpty())) {
            builder.setContentTitle(title);
        }
        
        NotificationManager notification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        notification.notify(notificationId, builder.build());
    }
    
}
