/*
 * Uploads the redemptions that were stored while offline once the device has a network connection.
 * run enqueues one named one-time job that needs a connected network and backs off linearly from
 * 24 hours; doWork reads the repository's whole stored OfferAndLocation list and sends it in one
 * blocking request. A success or a 409 removes each sent entry, and any other response is reported
 * and retried.
 */
package com.alnovo.codehospitality.ui.main.offers.details;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alnovo.codehospitality.model.unguarded.OfferAndLocation;
import com.alnovo.codehospitality.repository.Repository;
import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.repository.network.NetworkManager;
import com.alnovo.codehospitality.repository.network.NetworkResponse;
import com.alnovo.codehospitality.utils.CrashReporter;
import com.alnovo.codehospitality.utils.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class UpdateServerForOfflineVisitWorker extends Worker {
    private static final String UNIQUE_NAME = "UpdateServerForOfflineVisitWorker";

    public static void run() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // With linear backoff, each retry waits 24 hours times the attempt count: 24, 48, 72 hours
        // and so on.
        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(UpdateServerForOfflineVisitWorker.class)
                        .setConstraints(constraints)
                        .setBackoffCriteria(BackoffPolicy.LINEAR, 24, TimeUnit.HOURS)
                        .build();

        // REPLACE swaps any pending job of this name for the new one; since each run reads the
        // full stored list, entries queued by earlier calls are still sent.
        WorkManager.getInstance().enqueueUniqueWork(UNIQUE_NAME, ExistingWorkPolicy.REPLACE, workRequest);

        // for logging purpose only
        LogUtils.d(UNIQUE_NAME + " run");
    }

    public UpdateServerForOfflineVisitWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        LogUtils.d(UNIQUE_NAME + " doWork");

        Repository repository = RepositoryFactory.provide();
        ArrayList offerAndLocations = repository.getOfferAndLocationsList();
        // An empty or missing queue counts as done, so nothing is retried.
        if (offerAndLocations == null || offerAndLocations.size() == 0)
            return Result.success();

        // A blocking call is allowed here because WorkManager runs doWork off the main thread.
        NetworkResponse networkResponse = NetworkManager.getOfflineRedeemCodeOnSameThread(offerAndLocations);
        // A 409 response also drops the sent entries, so they are not sent again. Entries stored
        // while the request ran stay for the next run.
        if (networkResponse.isResponsePositive() || networkResponse.responseCode == 409) {
            for (Object sent : offerAndLocations)
                repository.removeOfferAndLocation((OfferAndLocation) sent);
            LogUtils.d(UNIQUE_NAME + " send : " + offerAndLocations.size());
        } else {
            CrashReporter.logException(new RuntimeException("Not able to update the server for offer seen"));
            // Retry leaves every entry stored and schedules the next attempt under the backoff
            // policy.
            return Result.retry();
        }

        return Result.success();
    }
}
