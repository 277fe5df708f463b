package com.alnovo.codehospitality.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;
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

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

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
 * Shared steps of the main-screen tests: the active member's start, the fragment on top, the
 * texts shown, taps, and the server calls the app made (as its network log records them).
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
     * Taps the view and lets the app run until the screen settles.
     */
    public static void tap(View view) {
        view.performClick();
        settle();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /**
     * Taps the shown view whose text is the given one (or the row around it).
     */
    public static void tapText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError(text + " not shown in " + texts(activity));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        tap(view);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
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
     * The body the app sent with its last call to the path.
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
     * A call to the server in the member's session from outside the app (as another device
     * would); returns the answer's code and body, as "200 {...}".
     */
    public static String serverCall(String method, String path, String json) {
        return serverCall(PersistenceManager.getSessionToken(), method, path, json);
    }

    public static String serverCall(String session, String method, String path, String json) {
        Request request = new Request.Builder()
                .url(System.getProperty("app.serverAddress") + path)
                .header("x-auth-token", String.valueOf(session))
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code() + " " + response.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
