package com.alnovo.codehospitality.gcm;

import static com.alnovo.codehospitality.ui.main.MainScreens.calls;
import static com.alnovo.codehospitality.ui.main.MainScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alnovo.codehospitality.model.unguarded.PushData;
import com.alnovo.codehospitality.testing.AppRunner;
import com.alnovo.codehospitality.testing.TestBackend;
import com.alnovo.codehospitality.ui.login.LoginActivity;
import com.alnovo.codehospitality.ui.main.MainActivity;
import com.alnovo.codehospitality.ui.main.MainScreens;
import com.alnovo.codehospitality.ui.main.offers.details.OfferDetailsFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * M15: pushes reach the member as notifications and, while the app is on screen, the visible
 * screen; a new push token is posted for a stored member.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        TestBackend.restart();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * A push as the push service hands it to the app: the sender, the data keys and, for a
     * notification payload (a title), its notification keys.
     */
    public static RemoteMessage message(Map<String, String> data, String title, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        data.forEach(bundle::putString);
        if (title != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", body);
        }
        return new RemoteMessage(bundle);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * An offer push on the main screen goes to that screen and is posted; tapping the
     * notification opens the offer (and removes the notification). A new token is posted.
     */
    @Test
    public void offerPushIsShownAndOpensTheOffer() {
        MainScreens.open();
        service.onMessageReceived(message(Map.of("title", "New offer",
                "body", "Half price brunch", "type", "VIEW_OFFER", "offerId", "offer-1"), null, null));

        Intent toScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toScreen.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, toScreen.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        assertEquals("offer-1", ((PushData) toScreen.getParcelableExtra(MyFirebaseMessagingService.PUSH)).getOfferId());

        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("New offer", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price brunch", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());

        AppRunner.start(tap);
        MainActivity main = AppRunner.runUntilShown(MainActivity.class);
        AppRunner.runUntil(() -> top(main) instanceof OfferDetailsFragment);
        assertTrue(calls().contains("POST v1.0/offers/offer-1/view 200"));
        assertTrue(MainScreens.texts(main).contains("Half price brunch"));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        service.onNewToken("device-token-1");
        TestBackend.waitFor(() -> calls().contains("POST v1.0/user-devices 200"));
        assertTrue(MainScreens.lastBody("POST", "v1.0/user-devices").contains("device-token-1"));
    }

    /**
     * A notification payload is only posted, opening the app; a data payload without title or
     * body only goes to the visible screen; with no screen on, a data push is only posted; no
     * token is posted without a stored member.
     */
    @Test
    public void eachPayloadKindTakesItsOwnWay() {
        service.onMessageReceived(message(Map.of("title", "Hello", "body", "From the club",
                "type", "VIEW_OFFER", "offerId", "offer-2"), null, null));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        service.onNewToken("device-token-2");

        MainScreens.open();
        assertFalse(calls().stream().anyMatch(c -> c.startsWith("POST v1.0/user-devices")));
        notifications().cancelAll();

        service.onMessageReceived(message(Map.of(), "Club news", "New offers this week"));
        assertNull(shadowOf(app).getNextStartedActivity());
        Notification posted = shadowOf(notifications()).getNotification(0);
        assertEquals("Club news", posted.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        assertNull(tap.getParcelableExtra(MyFirebaseMessagingService.PUSH));

        notifications().cancelAll();
        service.onMessageReceived(message(Map.of("type", "VIEW_OFFER", "offerId", "offer-3"), null, null));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
