package com.alnovo.codehospitality.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URI;
import java.util.function.BooleanSupplier;

import backend.LocalBackend;

/**
 * Starts the local backend fresh from its seed on the port that app.serverAddress names, and waits
 * for the app's background calls.
 */
public final class TestBackend {
    private static final String STOP_KEY = "test.backend.stop";

    private TestBackend() {
    }

    /**
     * The stopper is kept in the system properties as a Runnable, so a test in another Robolectric
     * sandbox can stop a backend that an earlier sandbox started. Returns the new backend.
     */
    public static LocalBackend restart() {
        stop();
        LocalBackend backend = LocalBackend.start(URI.create(System.getProperty("app.serverAddress")).getPort());
        System.getProperties().put(STOP_KEY, (Runnable) backend::stop);
        return backend;
    }

    /**
     * Stops the running backend, so the app's calls get no answer.
     */
    public static void stop() {
        Object stop = System.getProperties().remove(STOP_KEY);
        if (stop instanceof Runnable) ((Runnable) stop).run();
    }

    /**
     * Runs the main looper until the condition holds, giving background calls time to answer.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
