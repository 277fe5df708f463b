package com.alnovo.codehospitality;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.alnovo.codehospitality.utils.AnalyticsHelper;

/**
 * The app's Application: the shared context, the analytics helper and the last screen created.
 * WorkManager is configured on demand through Configuration.Provider.
 */
public class MyApplication extends Application implements Configuration.Provider {

    private static MyApplication instance;

    /**
     * The screen that was created last; pushes are handed to it while it is started.
     */
    public Activity topActivity;

    private AnalyticsHelper analytics;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        analytics = AnalyticsHelper.get(this);
        // The offline-redeem worker calls the no-argument WorkManager.getInstance().
        WorkManager.getInstance(this);
    }

    public AnalyticsHelper getAnalytics() {
        return analytics;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
