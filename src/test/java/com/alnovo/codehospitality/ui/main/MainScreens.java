package com.alnovo.codehospitality.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.repository.Repository;
import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.repository.persistence.PersistenceManager;
import com.alnovo.codehospitality.testing.AppRunner;
import com.alnovo.codehospitality.testing.NewInstallApplication;
import com.alnovo.codehospitality.ui.main.offers.OffersFragment;
import com.alnovo.codehospitality.ui.main.offers.details.OfferDetailsFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Shared steps of the main-screen tests as the active member: the start, the fragment on top, the
 * texts shown, taps, the device's location and network, the server calls the app made (as its
 * network log records them) and the server asked directly.
 */
public final class MainScreens {

    private MainScreens() {
    }

    /**
     * Starts the app with the active member's stored credentials and returns the main screen as
     * soon as it shows.
     */
    public static MainActivity start() {
        newProcess();
        RepositoryFactory.provide().saveCredentials("active@example.com", "Password1");
        AppRunner.launch();
        return AppRunner.runUntilShown(MainActivity.class);
    }

    /**
     * Starts from what a new process would see: no location chosen in an earlier run (as the
     * closed main screen's view model leaves it) and nothing of the app's statics.
     */
    public static void newProcess() {
        Repository repository = RepositoryFactory.provide();
        repository.saveCurrentFlow(0);
        repository.saveLocationOffers(null);
        repository.saveLocationJobs(null);
        NewInstallApplication.clearStatics();
    }

    /**
     * start(), then waits until the start-up loads (categories, locations, the first location's
     * blocks and offers, favourites) are done.
     */
    public static MainActivity open() {
        MainActivity main = start();
        AppRunner.runUntil(() -> calls().contains("GET v1.0/favourites 200")
                && calls().stream().anyMatch(c -> c.matches("GET v1.0/locations/[^/]+/offers 200")));
        settle();
        return main;
    }

    public static Fragment top(Activity activity) {
        return ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Waits until a fragment of this type is the one shown (and resumed) in the main container.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        AppRunner.runUntil(() -> type.isInstance(top(main)) && top(main).isResumed());
        return (T) top(main);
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
     * The establishments an offers list holds, in its order (rows bound as the list binds them,
     * whether or not they fit on the screen).
     */
    public static List<String> listed(Fragment offers) {
        RecyclerView list = offers.getView().findViewById(R.id.list);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            CharSequence name = ((TextView) holder.itemView.findViewById(R.id.tvOfferTitle)).getText();
            if (name.length() > 0) names.add(name.toString());
        }
        return names;
    }

    public static List<String> texts(Activity activity) {
        return AppRunner.visibleTexts(activity.getWindow().getDecorView());
    }

    /**
     * The shown text view with exactly this text under root (an activity or a view), or null.
     */
    public static TextView find(Object root, String text) {
        View view = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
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
     * Taps the row, tile or button under root (an activity or a view) that shows this text.
     */
    public static void tap(Object root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("not shown: " + text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        tap(view);
    }

    /**
     * Taps the view and runs what the main looper has due; settle() waits for the calls it
     * starts.
     */
    public static void tap(View view) {
        if (!view.performClick()) throw new AssertionError("not clickable: " + view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper and the server calls run until no progress dialog is up, no call is
     * running and none has ended for a while (at least 0.5 s of the screen's clock).
     */
    public static void settle() {
        ThreadPoolExecutor calls = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] seen = {-1, 0};
        AppRunner.runUntil(() -> {
            int now = ShadowLog.getLogsForTag("FirebaseCrashlytics").size();
            boolean quiet = now == seen[0] && !progressShown() && calls.getActiveCount() == 0 && calls.getQueue().isEmpty();
            seen[1] = quiet ? seen[1] + 1 : 0;
            seen[0] = now;
            return seen[1] >= 10;
        });
    }

    /**
     * Runs only the main looper's clock, in 50 ms steps.
     */
    public static void idleFor(long millis) {
        for (long t = 0; t < millis; t += 50) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static boolean progressShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
        }
        return false;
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
     * The server calls made so far, as "METHOD path code" (query left out).
     */
    public static List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            String msg = item.msg;
            if (!msg.startsWith("log: ") || !msg.contains("\ncode : ")) continue;
            String[] head = msg.substring(5, msg.indexOf('\n')).split(" ");
            String path = head[1].replaceFirst("^https?://[^/]+/", "").replaceFirst("\\?.*", "");
            String code = msg.substring(msg.indexOf("\ncode : ") + 8).split("\n")[0].trim();
            calls.add(head[0] + " " + path + " " + code);
        }
        return calls;
    }

    /**
     * The body the app sent with its last call to the path, or null when it made none.
     */
    public static String lastBody(String method, String path) {
        String body = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            if (item.msg.startsWith("log: " + method + " ") && item.msg.contains("/" + path + "\n")) {
                body = item.msg.substring(item.msg.lastIndexOf("\n body") + 6);
            }
        }
        return body;
    }

    /**
     * What the backend answers the member's session to this request ("GET v1.0/favourites"),
     * sent from outside the app as another device would; fails unless the answer is 200.
     */
    public static JsonElement server(String verbAndPath) {
        return server(PersistenceManager.getSessionToken(), verbAndPath, null, 200);
    }

    /**
     * The same in the given session (null: none) with this JSON body (null: none); fails unless
     * the answer has this code.
     */
    public static JsonElement server(String session, String verbAndPath, String json, int code) {
        String[] request = verbAndPath.split(" ");
        Request.Builder builder = new Request.Builder().url(System.getProperty("app.serverAddress") + request[1])
                .method(request[0], request[0].equals("GET") ? null : RequestBody.create(MediaType.parse("application/json"), json == null ? "" : json));
        if (session != null) builder.header("x-auth-token", session);
        try (Response response = new OkHttpClient().newCall(builder.build()).execute()) {
            String answer = response.body().string();
            if (response.code() != code) throw new AssertionError(verbAndPath + " answered " + response.code() + " " + answer);
            return JsonParser.parseString(answer);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
