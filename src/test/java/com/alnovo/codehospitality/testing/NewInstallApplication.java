package com.alnovo.codehospitality.testing;

import com.alnovo.codehospitality.MyApplication;
import com.alnovo.codehospitality.repository.persistence.PersistenceManager;
import com.alnovo.codehospitality.utils.CodeUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app's Application as the tests run it (robolectric.properties): Robolectric creates one for
 * each test with empty storage, and this starts it as a new install's process does, without what
 * an earlier test left in the app's statics (the tests of one sandbox share them).
 */
public class NewInstallApplication extends MyApplication {

    @Override
    public void onCreate() {
        clearStatics();
        super.onCreate();
    }

    /**
     * Drops the in-memory store, the last location fix, the image loader and its batch of
     * downloads (an earlier screen's callback among them), as a new process has none of them.
     * The earlier test's downloads are cancelled first, and the files it is still writing waited for:
     * a download of that test ending in this one would count down this test's batch and, at zero,
     * drop the images that this test waits for (the splash's sponsor logo among them).
     */
    public static void clearStatics() {
        try {
            stopEarlierDownloads();
            PersistenceManager.clearCache();
            CodeUtils.downloadingImages = 0;
            CodeUtils.downloadingImageIds.clear();
            CodeUtils.imageTargets.clear();
            for (String[] field : new String[][]{{"ui.main.controllers.LocationController", "location"},
                    {"utils.CodeUtils", "sPicasso"}, {"utils.CodeUtils", "downloadImageEvents"}}) {
                Field f = Class.forName("com.alnovo.codehospitality." + field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void stopEarlierDownloads() throws ReflectiveOperationException {
        Field loader = CodeUtils.class.getDeclaredField("sPicasso");
        loader.setAccessible(true);
        Picasso picasso = (Picasso) loader.get(null);
        if (picasso == null) return;
        for (Target target : CodeUtils.imageTargets) picasso.cancelRequest(target);
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (!frame.getClassName().startsWith(CodeUtils.class.getName() + "$ImageTarget")) continue;
                try {
                    thread.getKey().join(10000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                break;
            }
        }
    }
}
