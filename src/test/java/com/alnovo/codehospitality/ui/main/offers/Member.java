package com.alnovo.codehospitality.ui.main.offers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.repository.persistence.PersistenceManager;
import com.alnovo.codehospitality.testing.AppRunner;
import com.alnovo.codehospitality.ui.main.MainActivity;
import com.alnovo.codehospitality.ui.main.offers.details.OfferDetailsFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The ACTIVE seed member on the main screen (started with MainScreens.open): taps what the member
 * sees, sets the device's location and network, and reads what the backend and the app's network
 * log hold.
 */
public final class Member {

    private Member() {
    }

    /**
     * The shown text view with exactly this text under root, or null.
     */
    public static TextView find(Object root, String text) {
        View view = root instanceof MainActivity ? ((MainActivity) root).getWindow().getDecorView() : (View) root;
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * From the home tiles through a category's list to an offer's details screen.
     */
    public static View details(MainActivity main, String category, String establishment) {
        tap(main, category);
        shown(main, OffersFragment.class);
        AppRunner.runUntil(() -> find(main, establishment) != null);
        tap(main, establishment);
        return shown(main, OfferDetailsFragment.class).requireView();
    }

    /**
     * The first view of this type under root, or null.
     */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps the row, tile or button that shows this text.
     */
    public static void tap(Object root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("not shown: " + text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        tap(view);
    }

    public static void tap(View view) {
        if (!view.performClick()) throw new AssertionError("not clickable: " + view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until a fragment of this type is the one shown in the main container.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        AppRunner.runUntil(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container))
                && main.getSupportFragmentManager().findFragmentById(R.id.container).isResumed());
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The app's log of its last request with this verb and path ("code : 200 ... body ..."), or
     * null when it sent none.
     */
    public static String call(String verbAndPath) {
        String start = "log: " + verbAndPath.replaceFirst(" ", " " + System.getProperty("app.serverAddress"));
        return ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith(start + "\n")).reduce((first, last) -> last).orElse(null);
    }

    /**
     * Grants the location permission and turns GPS on, as the member does in the settings.
     */
    public static void allowLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Takes the device's network down or brings it back up as a validated Wi-Fi network: the
     * active network and its capabilities, and the default-network callbacks (WorkManager's
     * network tracker listens to those).
     */
    public static void network(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(manager);
        shadow.setNetworkCallbacksEnabled(true);
        shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadow.setDefaultNetworkActive(on);
        if (on) {
            // A validated Wi-Fi network with internet access.
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadow.setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A GPS fix this many metres north of the given point.
     */
    public static void fix(double latitude, double longitude, double metresNorth) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude + metresNorth / 111_195.0);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the backend answers the member's session to this request ("GET v1.0/favourites").
     */
    public static JsonElement server(String verbAndPath) {
        try {
            String[] request = verbAndPath.split(" ");
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("app.serverAddress") + request[1]).openConnection();
            connection.setRequestMethod(request[0]);
            connection.setRequestProperty("x-auth-token", PersistenceManager.getSessionToken());
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
