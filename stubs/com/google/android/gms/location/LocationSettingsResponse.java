// Stand-in for Google location services' LocationSettingsResponse: the (empty) result of a successful settings check.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
