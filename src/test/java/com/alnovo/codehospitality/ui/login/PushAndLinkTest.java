package com.alnovo.codehospitality.ui.login;

import static com.alnovo.codehospitality.ui.login.Screens.login;
import static com.alnovo.codehospitality.ui.login.Screens.runUntilTop;
import static com.alnovo.codehospitality.ui.login.Screens.takeStartedIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.gcm.MyFirebaseMessagingService;
import com.alnovo.codehospitality.gcm.MyFirebaseMessagingServiceTest;
import com.alnovo.codehospitality.model.unguarded.PushData;
import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.testing.AppRunner;
import com.alnovo.codehospitality.testing.TestBackend;
import com.alnovo.codehospitality.ui.main.MainActivity;
import com.alnovo.codehospitality.ui.main.MainScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * A push or a link that reaches the app through LoginActivity ends on the main screen, which gets
 * the push or the link's offer.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndLinkTest {

    @Before
    public void setUp() {
        TestBackend.restart();
    }

    private static PushData push(MainActivity main) {
        return main.getIntent().getParcelableExtra("PUSH");
    }

    private static void receivePush() {
        Map<String, String> data = new HashMap<>();
        data.put("type", "VIEW_OFFER");
        data.put("offerId", "offer-2");
        data.put("title", "New offer");
        data.put("body", "Two cocktails for the price of one");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(MyFirebaseMessagingServiceTest.message(data, null, null));
    }

    @Test
    public void aPushWhileTheLoginScreenIsShownLogsInAndHandsThePushToMain() {
        // Started offline: the stored member could not be logged in, so the tutorial shows.
        RepositoryFactory.provide().saveCredentials("active@example.com", "Password1");
        TestBackend.stop();
        AppRunner.launch();
        runUntilTop(TutoFragment.class);
        AppRunner.runUntil(() -> Screens.showsText(R.string.err_general));
        TestBackend.restart();

        receivePush();
        // The shown login screen gets the push as a new intent (CLEAR_TOP, SINGLE_TOP).
        Intent delivered = takeStartedIntent();
        assertEquals(LoginActivity.class.getName(), delivered.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(login(), delivered);
        assertEquals("offer-2", push(AppRunner.runUntilShown(MainActivity.class)).getOfferId());
    }

    @Test
    public void aLinkWithAnOfferIdTakesAnActiveMemberToThatOffer() {
        RepositoryFactory.provide().saveCredentials("active@example.com", "Password1");
        AppRunner.launch();
        AppRunner.runUntilShown(MainActivity.class);
        // The link comes once the main screen has loaded: a screen closed while loading keeps its
        // progress dialog among the test's shown dialogs.
        MainScreens.settle();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://members.example/offer?offerId=offer-2"))
                .setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
        AppRunner.start(link);
        MainActivity main = AppRunner.runUntilShown(MainActivity.class);
        assertEquals("offer-2", main.getIntent().getStringExtra("OFFER_ID"));
        AppRunner.runUntil(() -> Screens.texts().contains("Two cocktails for the price of one"));

        // Turning the device keeps the screens as they were: the offer is not opened again.
        int screens = main.getSupportFragmentManager().getBackStackEntryCount();
        MainActivity turned = (MainActivity) AppRunner.recreate();
        MainScreens.settle();
        assertEquals(screens, turned.getSupportFragmentManager().getBackStackEntryCount());
    }
}
