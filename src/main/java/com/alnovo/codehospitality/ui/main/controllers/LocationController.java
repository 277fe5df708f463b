/*
 * Gets a single high-accuracy fix from the fused location provider and hands it to every waiting
 * callback. requestLocation first checks the device location settings. On success, getLocation
 * checks the fine-location permission, can show a cancellable progress dialog, and starts updates.
 * The first result stops the updates, caches the newest fix in a static field and notifies the
 * callbacks. A settings failure, a missing permission or a dismissed dialog leads to cancellation
 * instead, and either notification clears the callback list. The mandatory flag has three states:
 * true means mandatory, false means optional, and null means silent, with no prompts.
 */
package com.alnovo.codehospitality.ui.main.controllers;

import android.Manifest;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alnovo.codehospitality.ui.base.BaseActivity;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class LocationController {
    /**
     * Static cache shared by all instances. It is updated only by a non-empty location result and
     * is read by getMyLocation and getLastLocation.
     */
    private static Location location;
    private BaseActivity activity;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private FusedLocationProviderClient mFusedLocationClient;
    private boolean withProgress;
    private String progressMessage;
    /**
     * Null makes the request silent: no permission prompt and no settings resolution, only
     * cancellation. The value is true until requestLocation sets it.
     */
    private Boolean isMandatoryRequest = true;

    /**
     * Callbacks waiting on the current request. Overlapping requests pile up here, and the next
     * result or cancellation answers all of them at once.
     */
    private ArrayList<Callback> callbacks = new ArrayList<>();

    public interface Callback {
        void onLocation(Location location);

        void onLocationCanceled();
    }

    public interface PermissionCallback {
        void onPermissionDenied();
    }

    private boolean isMandatory() {
        // True only for Boolean.TRUE. Unboxing null would throw, which is why null is checked
        // first.
        return (isMandatoryRequest != null) && (isMandatoryRequest);
    }

    private boolean isSilent() {
        return (isMandatoryRequest == null);
    }

    public LocationController(BaseActivity activity) {
        this.activity = activity;
        createLocationRequest();
        initLocationCallback();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Zero intervals ask for updates as fast as they come. Only the first result is used,
        // because the callback stops listening at once.
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void getLocation() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (isSilent()) {
                notifyForLocationCanceled();
            } else {
                // The activity runs the permission prompt and is given notifyForLocationCanceled
                // as its cancel callback.
                activity.requestLocationPermission(isMandatory(), this::notifyForLocationCanceled);
            }
        } else {
            if (withProgress) {
                // Dismissing the dialog removes the updates and answers the waiting callbacks with
                // cancellation.
                activity.getBaseUI().showProgressDialog(progressMessage, (dialog) -> {
                    stopListening();
                    notifyForLocationCanceled();
                });
            }
            // A null looper delivers the results on the calling thread's looper.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
        }
    }

    /**
     * Example: a fix stamped 1,000,000 ms is returned until the clock passes 1,120,000 ms and
     * gives null after that. getLastLocation ignores age.
     */
    public static Location getMyLocation() {
        // a cached location older than two minutes is treated as outdated
        if ((location != null) && (System.currentTimeMillis() - location.getTime() <= 120000L)) {
            return location;
        } else {
            return null;
        }
    }

    private void notifyForLocation(Location location) {
        for (Callback callback : callbacks) {
            if (callback != null) {
                callback.onLocation(location);
            }
        }
        // Clearing after the loop answers each registered callback once and then drops it.
        callbacks.clear();
    }

    private void testConditionsAndRequestLocation() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        SettingsClient client = LocationServices.getSettingsClient(activity);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        // Both listeners are tied to the activity, so they are removed when the activity stops.
        task.addOnSuccessListener(activity, locationSettingsResponse -> getLocation());
        task.addOnFailureListener(activity, e -> {
            if (isSilent()) {
                notifyForLocationCanceled();
            } else {
                if (e instanceof ResolvableApiException) {
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // Shows the system dialog to enable location, and the result goes to the
                        // activity under request code 112. The callbacks stay in the list until
                        // requestLocation runs again or notifyForLocationCanceled is called.
                        resolvable.startResolutionForResult(activity, 112);
                    } catch (IntentSender.SendIntentException sendEx) {
                        notifyForLocationCanceled();
                    }
                } else {
                    notifyForLocationCanceled();
                }
            }
        });
    }

    /**
     * Public so the activity can cancel waiting callbacks, for example after a declined prompt.
     */
    public void notifyForLocationCanceled() {
        for (Callback callback : callbacks) {
            if (callback != null) {
                callback.onLocationCanceled();
            }
        }
        callbacks.clear();
    }

    public void requestLocation() {
        testConditionsAndRequestLocation();
    }

    /**
     * These fields belong to the whole controller, so an overlapping request overwrites the
     * earlier one's settings. Example: request A (mandatory, with progress), then request B
     * (isMandatory null). Both callbacks wait, and a missing permission is now handled silently
     * for both.
     */
    public void requestLocation(Callback callback, String progressMessage, Boolean isMandatory, boolean withProgress) {
        this.withProgress = withProgress;
        this.isMandatoryRequest = isMandatory;
        callbacks.add(callback);
        this.progressMessage = progressMessage;
        requestLocation();
    }

    public static Location getLastLocation() {
        return location;
    }

    private void initLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                stopListening();
                if (locationResult.getLocations().size() > 0) {
                    // Locations are ordered oldest to newest, so the last entry is the newest fix.
                    location = locationResult.getLocations().get(locationResult.getLocations().size() - 1);
                    notifyForLocation(location);
                } else {
                    // An empty result still calls onLocation, passing null rather than calling
                    // onLocationCanceled, and leaves the cache as it was.
                    notifyForLocation(null);
                }
            }
        };
    }

    private void stopListening() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }
}
