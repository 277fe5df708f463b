/*
 * Static entry point through which the app starts its server requests. Each public method builds
 * an Action from Actions and hands it to doMainAction, which checks connectivity and then either
 * starts a ServerOperation AsyncTask, serially or on the thread pool, or calls onNoNetwork and
 * yields null. Most asynchronous wrappers also pass the resulting task, possibly null, to the
 * callback's setTask so the caller can track or cancel it. The OnSameThread methods and
 * getMainCategoriesIcons instead run the action on the calling thread through
 * ServerOperation.executeSynchronously and return its NetworkResponse directly. Each request is
 * given the session token read from PersistenceManager at the moment it is started.
 */
package com.alnovo.codehospitality.repository.network;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.alnovo.codehospitality.MyApplication;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.model.unguarded.OfferAndLocation;
import com.alnovo.codehospitality.repository.persistence.PersistenceManager;
import com.alnovo.codehospitality.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class NetworkManager {
    /**
     * Used only by postToken's error log.
     */
    private static final String TAG = "NetworkManager";

    /**
     * Returns null if there is no network.
     */
    public static AsyncTask<Action, Void, NetworkResponse> checkCode(MainCallback callback, String code) {
        // The task goes to the callback even when it is null, so after onNoNetwork the callback
        // also receives a null task.
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.getReferralCodeId(code), "checkCode");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> deleteFavoriteOffers(MainCallback callback, String offerId) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.deleteFavourite(offerId), "deleteFavoriteOffers");
        callback.setTask(task);
        return task;
    }

    /**
     * Shared path for all asynchronous requests. With no connection it calls onNoNetwork at once,
     * on the caller's thread, and returns null without creating a task. With a connection it
     * creates a ServerOperation holding the callback and the current session token; parallel
     * selects executeOnExecutor on AsyncTask's THREAD_POOL_EXECUTOR so the request can overlap
     * others, while false uses execute, which queues it on AsyncTask's serial executor behind
     * earlier serial tasks.
     */
    private static AsyncTask<Action, Void, NetworkResponse> doMainAction(MainCallback callback,
                                                                        Action action, String name, boolean parallel) {
        // The name only labels the log line, for example "Synchronized login ...".
        LogUtils.d("NetworkManager ", (parallel ? "Parallel " : "Synchronized ") + name + " ...");

        AsyncTask<Action, Void, NetworkResponse> task;
        if (isNetworkAvailable()) {
            if (parallel) {
                task =  new ServerOperation(callback, PersistenceManager.getSessionToken())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
            } else {
                task =  new ServerOperation(callback, PersistenceManager.getSessionToken()).execute(action);
            }
        } else {
            // A null callback is tolerated here: no task is started and nothing is reported.
            if (callback != null) callback.onNoNetwork();
            task = null;
        }
        return task;
    }

    /**
     * Blocking variant for callers that are already off the main thread: the request runs inside
     * this call. Without a connection it returns a NetworkResponse built from "No network" instead
     * of null, and no callback is involved, so callers must inspect the response.
     */
    private static NetworkResponse doMainActionOnSameThread(Action action, String name) {
        LogUtils.d("NetworkManager ", name + " ...");
        if (isNetworkAvailable()) {
            return ServerOperation.executeSynchronously(action, PersistenceManager.getSessionToken());
        } else return new NetworkResponse("No network");
    }

    public static AsyncTask<Action, Void, NetworkResponse> forgotPass(MainCallback callback, String email) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.forgotPassword(email), "sendForgotPass");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> getAllJobCategories(MainCallback callback) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.getAllJobCategories(), "getAllJobCategories");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> getAllJobOffers(MainCallback callback) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.getAllJobOffers(), "getAllJobOffers");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> getCategories(MainCallback callback) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.getOfferTypes(), "getCategories");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> getJobOfferTypes(MainCallback callback) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.getJobOfferTypes(), "getJobOfferTypes");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> getJobOffers(MainCallback callback, String locationId) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.getLocationJobOffers(locationId), "fetchJobOffers");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> getJobOffersByJobOfferType(MainCallback callback, String locationId, String jobOfferTypeId) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.getJobOffersByType(locationId, jobOfferTypeId), "getJobOffersByJobOfferType");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> getLocations(MainCallback callback) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.getLocations(), "getLocations");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> getMyFavoriteOffers(MainCallback callback) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.getFavourites(), "getMyFavoriteOffers");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> getNearestLocation(MainCallback callback, Location location) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.nearestLocations(location), "getNearestLocation");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> getNearestOffers(MainCallback callback, Location location) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.nearestOffers(location), "getNearestOffers");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> getOffer(MainCallback callback, String offerId) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.viewOffer(offerId), "getOffer");
        callback.setTask(task);
        return task;
    }

    /**
     * Runs on the thread pool, so fetching a location's offers does not wait behind queued serial
     * requests such as login or favourites.
     */
    public static AsyncTask<Action, Void, NetworkResponse> getOffers(MainCallback callback, String location) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionParallel(callback, Actions.getLocationOffers(location), "fetchOffers");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> getPageContent(MainCallback callback, String id) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.getPage(id), "fetchPageContent");
        callback.setTask(task);
        return task;
    }

    /**
     * The offer id is passed separately from the redeem record; getRedeemCodeOnSameThread instead
     * takes the id from the record itself.
     */
    public static AsyncTask<Action, Void, NetworkResponse> getRedeemCode(MainCallback callback,
                                                                         String offerId, OfferAndLocation redeem) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.generateRedeemCode(offerId, redeem), "getRedeemCode");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> getSaving(MainCallback callback) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.getSaving(), "getSaving");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> getSponsor(MainCallback callback) {
        final AsyncTask<Action, Void, NetworkResponse> task =
                doMainActionParallel(callback, Actions.getSponsor(), "getSponsor");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> getSubLocations(MainCallback callback, String locationId) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionParallel(callback, Actions.getSubLocations(locationId), "getSubLocations");
        callback.setTask(task);
        return task;
    }

    @WorkerThread
    public static AsyncTask<Action, Void, NetworkResponse> getUser(MainCallback callback) {
        final AsyncTask<Action, Void, NetworkResponse> task = doMainActionParallel(callback, Actions.getUser(), "getUser");
        callback.setTask(task);
        return task;
    }

    /**
     * Looks up the ConnectivityManager through the application instance, so it works from any
     * component without a Context argument. A missing service or no active network yields false,
     * and an active network that is not yet connected also yields false because isConnected must
     * be true.
     */
    public static boolean isNetworkAvailable() {
        Context context = MyApplication.getInstance();
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    /**
     * Runs serially, so a login queued behind other serial tasks starts only once they finish.
     */
    public static AsyncTask<Action, Void, NetworkResponse> login(final MainCallback callback,
                               final String[] loginParameters) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.login(loginParameters), "login");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> postCode(MainCallback callback, String postCode) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.addReferralCode(postCode), "postCode");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> postFavoriteOffers(MainCallback callback, String offerId) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.postFavourite(offerId), "postFavoriteOffers");
        callback.setTask(task);
        return task;
    }

    /**
     * Fire-and-forget: the task is neither returned nor given to the callback, so the caller gets
     * no handle to cancel it. The catch is needed because building the update-token action can
     * throw IOException; in that case nothing is sent and onNoNetwork is not called.
     */
    public static void postToken(MainCallback callback, String token) {
        try {
            doMainActionSynchronized(callback, Actions.getUpdateTokenAction(token), "postToken ");
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "postToken", e);
        }
    }

    public static AsyncTask<Action, Void, NetworkResponse> register(MainCallback callback, User user) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.postUser(user), "register");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> resetPass(MainCallback callback, String oldPassword, String newPassword) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.changePassword(oldPassword, newPassword), "sendResetPass");
        callback.setTask(task);
        return task;
    }

    /**
     * Uploads the file through the serial queue; sendFileOfProveOnSameThread sends the same action
     * but blocks the caller instead.
     */
    @WorkerThread
    public static AsyncTask<Action, Void, NetworkResponse> sendFileOfProve(MainCallback callback, File file) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.uploadProofOfEmployment(file), "sendFileOfProveOnSameThread");
        callback.setTask(task);
        return task;
    }

    /**
     * Reports an offer view together with the given location on the thread pool, so it does not
     * delay serial requests.
     */
    public static AsyncTask<Action, Void, NetworkResponse> sendOfferSeen(MainCallback callback, String offerId, Location location) {
       final AsyncTask<Action, Void, NetworkResponse> task =
                doMainActionParallel(callback, Actions.viewOfferAtLocation(offerId, location), "sendOfferSeen");
        callback.setTask(task);
        return task;
    }

    public static AsyncTask<Action, Void, NetworkResponse> updateProfile(MainCallback callback, User user) {
        AsyncTask<Action, Void, NetworkResponse> task = doMainActionSynchronized(callback, Actions.updateUser(user), "updateProfile");
        callback.setTask(task);
        return task;
    }

    /**
     * Returns the task without calling setTask, so the caller alone holds it; hasAgreed travels
     * with the applicant's details in one action.
     */
    public static AsyncTask<Action, Void, NetworkResponse> applyForJobOffer(MainCallback callback, String jobAdId, String firstName, String lastName, String email, String phone, String currentEmployer, String currentPosition, boolean hasAgreed) {
        return doMainActionSynchronized(callback, Actions.applyForJob(jobAdId, firstName, lastName,email,phone,currentEmployer,currentPosition,hasAgreed), "ApplyJobOffer");
    }

    /**
     * Both helpers only fix the parallel flag; pick the parallel one for requests that must not
     * wait behind the serial queue.
     */
    private static AsyncTask<Action, Void, NetworkResponse> doMainActionParallel(MainCallback callback, Action action, String name) {
        return doMainAction(callback, action, name, true);
    }

    private static AsyncTask<Action, Void, NetworkResponse> doMainActionSynchronized(MainCallback callback, Action action, String name) {
        return doMainAction(callback, action, name, false);
    }

    /**
     * Like applyForJobOffer, leaves the callback without a reference to the task.
     */
    public static AsyncTask<Action, Void, NetworkResponse> getJobOffer(MainCallback callback, String jobOfferId) {
        return doMainActionSynchronized(callback, Actions.getJobOffer(jobOfferId), "fetchJobOffer");
    }

    /**
     * Blocking counterpart of getLocations; no network gives a "No network" response rather than
     * null.
     */
    public static NetworkResponse getLocationsOnSameThread() {
       return  doMainActionOnSameThread(Actions.getLocations(), "getLocations");
    }

    public static NetworkResponse getMainCategoriesIcons() {
        return doMainActionOnSameThread(Actions.getMenuIcons(), "getMainCategoriesIcons");
    }

    /**
     * Sends the whole list of OfferAndLocation records as a single action and blocks until the
     * server responds.
     */
    public static NetworkResponse getOfflineRedeemCodeOnSameThread(ArrayList<OfferAndLocation> redeems) {
        return doMainActionOnSameThread(Actions.redeemOffers(redeems), "getOfflineRedeemCodeOnSameThread");
    }

    /**
     * The offer id is read from the record before the action is built, so a null record would
     * throw here.
     */
    public static NetworkResponse getRedeemCodeOnSameThread(@NonNull OfferAndLocation redeemsOffline) {
        return doMainActionOnSameThread(Actions.generateRedeemCode(redeemsOffline.getOfferId(), redeemsOffline),
                "getRedeemCode on same thread");
    }

    /**
     * The task is returned but not passed to the callback, and it runs serially after any queued
     * serial request.
     */
    public static AsyncTask<Action, Void, NetworkResponse> logout(MainCallback callback) {
        return doMainActionSynchronized(callback, Actions.logout(), "logoutOnServer");
    }

    public static AsyncTask<Action, Void, NetworkResponse> postOpenApplicationForm(MainCallback callback, String jobOfferId) {
        return doMainActionSynchronized(callback, Actions.postOpenApplicationForm(jobOfferId), "postOpenApplicationForm");
    }

    /**
     * Blocks the calling thread for the whole upload.
     */
    @WorkerThread
    public static NetworkResponse sendFileOfProveOnSameThread(File document) {
        return doMainActionOnSameThread(Actions.uploadProofOfEmployment(document), "sendFileOfProveOnSameThread");
    }
}
