// Stand-in for Google location services' FusedLocationProviderClient: hands on to the device's android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Updates come from every enabled provider except the passive one, each fix forwarded on its own
 * as a one-location LocationResult. Without the location permission the tasks fail with the
 * SecurityException.
 */
public class FusedLocationProviderClient {

    private final Context context;
    private final Map<LocationCallback, List<LocationListener>> registrations = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** The newest of the enabled providers' last known locations, or null when there is none. */
    public Task<Location> getLastLocation() {
        LocationManager manager = manager();
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(newest);
    }

    /**
     * Registers on the enabled providers; a callback registered before is registered anew. A null
     * looper means the calling thread's looper, or the main one if it has none.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback,
                                             Looper looper) {
        removeLocationUpdates(callback);
        Looper target = looper != null ? looper
                : (Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        LocationManager manager = manager();
        List<LocationListener> listeners = new ArrayList<>();
        registrations.put(callback, listeners);
        try {
            for (String provider : manager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue;
                }
                LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // A fix that arrives after removeLocationUpdates is dropped.
                        if (registrations.get(callback) == listeners) {
                            callback.onLocationResult(
                                    LocationResult.create(Collections.singletonList(location)));
                        }
                    }

                    // Declared for platforms before API 30, where these are abstract.
                    @Override
                    public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                listeners.add(listener);
                manager.requestLocationUpdates(provider, request.interval, 0f, listener, target);
            }
        } catch (SecurityException e) {
            removeLocationUpdates(callback);
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        List<LocationListener> listeners = registrations.remove(callback);
        if (listeners != null) {
            LocationManager manager = manager();
            for (LocationListener listener : listeners) {
                manager.removeUpdates(listener);
            }
        }
        return Tasks.forResult(null);
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
