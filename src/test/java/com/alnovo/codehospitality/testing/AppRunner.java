package com.alnovo.codehospitality.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnovo.codehospitality.ui.login.LoginActivity;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android would: starts LoginActivity from the launcher intent, lets the main
 * looper and its clock run while the background calls answer, and starts each activity that the
 * app asks for, finishing the ones that finish themselves.
 */
public final class AppRunner {
    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private static Activity current;

    private AppRunner() {
    }

    public static Activity current() {
        return current;
    }

    /**
     * The launcher intent, as the home screen sends it.
     */
    public static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoginActivity.class);
        return start(launcher);
    }

    public static Activity start(Intent intent) {
        // Android creates the providers of the manifest before the first screen; Robolectric
        // leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.alnovo.codehospitality.com.squareup.picasso");
        // Material's snackbar queue is a static: a snackbar still current when an earlier test
        // ended (its timeout gone with that test's looper) would hold back every later one.
        try {
            Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                    .getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The screens of an earlier start are closed, as a new process has none, so that their
        // late answers neither show nor start anything. When they come from an earlier test,
        // their windows' pending work went with that test's looper, which closing may trip over.
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get().isDestroyed()) continue;
            try {
                controller.pause().stop();
            } catch (IllegalStateException ignored) {
            }
            try {
                controller.destroy();
            } catch (IllegalStateException ignored) {
            }
        }
        controllers.clear();
        show(intent);
        return current;
    }

    /**
     * Runs until the condition holds, for at most 60 s of real time (a loaded machine runs slowly).
     */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            followStartedActivities();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + current + " showing " + (current == null ? null
                        : visibleTexts(current.getWindow().getDecorView())));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs until the screen on top is an instance of the given class.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T runUntilShown(Class<T> type) {
        runUntil(() -> type.isInstance(current) && !current.isFinishing());
        return (T) current;
    }

    /**
     * Recreates the screen on top, as turning the device does, and returns its new instance.
     */
    public static Activity recreate() {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == current) current = controller.recreate().get();
        }
        return current;
    }

    private static void followStartedActivities() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // Only the app's own screens are followed, not those of other apps (the permission
            // dialog, the camera, a browser).
            if (next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName())) continue;
            for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
                if (controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                    controllers.remove(controller);
                }
            }
            show(next);
        }
    }

    @SuppressWarnings("unchecked")
    private static void show(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            current = controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The texts of the shown views, in layout order.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
