// Stand-in for Google location services' LocationCallback: receives location updates as LocationResults.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
