package com.alnovo.codehospitality.testing;

import com.alnovo.codehospitality.MyApplication;
import com.alnovo.codehospitality.repository.persistence.PersistenceManager;
import com.alnovo.codehospitality.utils.CodeUtils;

import java.lang.reflect.Field;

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
     */
    public static void clearStatics() {
        PersistenceManager.clearCache();
        CodeUtils.downloadingImages = 0;
        CodeUtils.downloadingImageIds.clear();
        CodeUtils.imageTargets.clear();
        try {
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
}
