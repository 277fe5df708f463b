/*
 * Shows offers as pins on a Google map and keeps one pin highlighted as the selected offer. Offers
 * can arrive before the map is ready: they are stored in offersToLoad and drawn by setMarkers,
 * which onMapReady calls again once the map exists. Selecting a pin, by tap, by id or by list
 * position, goes through selectMarker, which swaps the pin icons and moves the camera through
 * centerMapTo. The camera either uses a fixed zoom or, when zoomLevel is -1, fits a box of
 * mapRadius metres around the pin. That box needs both the map loaded and the view measured, so it
 * waits for layout and, if needed, for a background wait.
 */
package com.alnovo.codehospitality.ui.main.offers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.Offer;
import com.alnovo.codehospitality.utils.LogUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class MapController implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    private MapView mapView;
    private Event callback;

    private GoogleMap mMap = null;
    /**
     * Offer id to marker, rebuilt on every setMarkers call so selectOfferById and setMarkers can
     * find a pin by id.
     */
    private HashMap<String, Marker> markerMap = new HashMap<>();
    private ArrayList<Offer> offersToLoad;

    private BitmapDescriptor iconPin, iconPinSelected;
    /**
     * A value of -1 means fit the camera to mapRadius instead of using a fixed zoom. The
     * camera-idle listener overwrites it with the real zoom, so that mode lasts only until the
     * next camera stop.
     */
    private float zoomLevel = 13;
    private double mapRadius = 100;
    private int lastSelectedPosition;
    private String selectedOfferId;
    private Marker lastSelectedMarker;

    /**
     * Read from the background thread in waitForMapToLoad, so its writes must be visible across
     * threads.
     */
    private volatile boolean isMapLoaded = false;

    @Override
    public void onMapLoaded() {
        LogUtils.d("MapController", "onMapLoaded");
        isMapLoaded = true;
    }

    /**
     * The pin icons are built before setMarkers runs because every new marker takes iconPin.
     */
    @Override
    public void onMapReady(@NonNull GoogleMap mMap) {
        this.mMap = mMap;
        mMap.setOnMapLoadedCallback(this);

        this.mMap.setIndoorEnabled(false);

        iconPinSelected = BitmapDescriptorFactory.fromResource(R.drawable.ic_blue_pin);
        iconPin = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_empty);

        try {
            // Customise the styling of the base map using a JSON object defined in a raw resource file.
            boolean success = callback != null && callback.getContext() != null &&
                    mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(callback.getContext(), R.raw.map_style));

            if (!success) {
                LogUtils.e("MapStyle", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            LogUtils.e("MapStyle", "Can't find style. Error: ", e);
        }

        // Replays offers that were delivered before the map was ready, keeping the stored
        // selection when it is still inside the list and falling back to the first offer
        // otherwise.
        if (offersToLoad != null) {
            if (offersToLoad.size() > lastSelectedPosition) {
                setMarkers(lastSelectedPosition);
            } else {
                setMarkers(0);
            }

        } else {
            setMarkers(0);
        }

        setListeners();
        setMyPosition();
    }

    /**
     * The MapView must get onCreate with the saved state before getMapAsync, and onMapReady later
     * arrives on this object.
     */
    MapController(Bundle savedInstanceState, View parentView, Event callback) {
        this.callback = callback;
        mapView = parentView.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    MapController(Bundle savedInstanceState, View parentView, Event callback, float zoom) {
        this(savedInstanceState, parentView, callback);
        this.zoomLevel = zoom;
    }

    /**
     * Forwards the host's lifecycle to the MapView, which needs these calls to pause and resume
     * its rendering.
     */
    void pauseMap() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    void resumeMap() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    private void centerMapTo(LatLng latLng) {
        if ((latLng == null) || (mMap == null)) {
            return;
        }

        LatLng newLatLng = new LatLng(latLng.latitude, latLng.longitude);
        // The box mode applies only while zoomLevel is -1 and the radius is positive; with -1 and
        // no radius, the camera falls back to zoom 15.
        if (zoomLevel == -1 && mapRadius > 0) {
            centerMapInBox(latLng);
        } else {
            // NewCameraPosition
            CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder()
                    .target(newLatLng); // Sets the center of the map to the given location
            cameraPositionBuilder.zoom(zoomLevel == -1 ? 15 : zoomLevel);
            cameraPositionBuilder.bearing(0);
            cameraPositionBuilder.tilt(0);
            CameraPosition cameraPosition = cameraPositionBuilder.build();

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Bounds-based camera moves need the view's pixel size, so the work waits for the next global
     * layout. If the observer is not alive, nothing happens.
     */
    private void centerMapInBox(final LatLng latLng) {
        LogUtils.d("MapController", "centerMapInBox - " + isMapLoaded());
        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so the camera moves only once per call, not on every later
                    // layout.
                    mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The radius is raised to a floor of 100, so for example 30 becomes 100 before
                    // the bounds are built.
                    if (mapRadius < 100) {
                        mapRadius = 100;
                    }
                    LogUtils.d("centerMapInBox", "mapView.getWidth() : " + mapView.getWidth() +
                            "\nmapView.getHeight() : " + mapView.getHeight() +
                            "\nmapRadius : " + mapRadius +
                            "\nlatLng : " + latLng.toString());

                    if (isMapLoaded() && mapView.getWidth() != 0 && mapView.getHeight() != 0) {
                        animateCameraInBox(latLng);
                    } else {
                        waitForMapToLoad(latLng);
                    }
                }
            });
        }
    }

    /**
     * Polls on a background thread until the map is loaded and the view has a size, giving up
     * after 5000 ms. onPostExecute then runs on the main thread and animates only if the view has
     * a size.
     */
    private void waitForMapToLoad(final LatLng latLng) {
        new AsyncTask<LatLng, Void, LatLng>() {
            @Override
            protected LatLng doInBackground(LatLng... params) {
                long startTime = System.currentTimeMillis();
                while (!isMapLoaded() || mapView.getWidth() == 0 || mapView.getHeight() == 0) {
                    if (System.currentTimeMillis() - startTime > 5000) {
                        break;
                    }
                }

                return params[0];
            }

            @Override
            protected void onPostExecute(LatLng latLng) {
                super.onPostExecute(latLng);
                if (mapView.getWidth() != 0 && mapView.getHeight() != 0) {
                    animateCameraInBox(latLng);
                } else {
                    LogUtils.d("MapController", "centerMapInBox - can not animate camera map still not loaded");
                }
            }
        }.execute(latLng);
    }

    /**
     * Padding example: on a 1080 by 600 px view it is (int) (0.1 * 600) = 60 px.
     */
    private void animateCameraInBox(final LatLng latLng) {
        LogUtils.d("MapController", "centerMapInBox - animateCamera");
        // Fit the camera to the bounds around the given point, with a padding of 10% of the smaller side
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                toBounds(latLng, mapRadius),
                mapView.getWidth(),
                mapView.getHeight(),
                (int) (0.1 * Math.min(mapView.getWidth(), mapView.getHeight()))
        ));
    }

    /**
     * Great-circle destination on a sphere. Dividing by 6371009, the Earth's mean radius in
     * metres, turns the distance into an angle in radians. The heading is in degrees clockwise
     * from north.
     */
    private LatLng computeOffset(LatLng from, double distance, double heading) {
        distance /= 6371009;
        heading = Math.toRadians(heading);
        double fromLat = Math.toRadians(from.latitude);
        double fromLng = Math.toRadians(from.longitude);
        double cosDistance = Math.cos(distance);
        double sinDistance = Math.sin(distance);
        double sinFromLat = Math.sin(fromLat);
        double cosFromLat = Math.cos(fromLat);
        double sinLat = cosDistance * sinFromLat + sinDistance * cosFromLat * Math.cos(heading);
        double dLng = Math.atan2(
                sinDistance * cosFromLat * Math.sin(heading),
                cosDistance - sinFromLat * sinLat);
        return new LatLng(Math.toDegrees(Math.asin(sinLat)), Math.toDegrees(fromLng + dLng));
    }

    /**
     * Headings 270 and 90 move due west and due east. The bounds therefore span radius metres on
     * each side at the centre's latitude. Example: 100 m at the equator is about 0.0009 degrees of
     * longitude each way.
     */
    private LatLngBounds toBounds(LatLng center, double radius) {
        LatLng southwest = computeOffset(center, radius * Math.sqrt(1.0), 270);
        LatLng northeast = computeOffset(center, radius * Math.sqrt(1.0), 90);
        return new LatLngBounds(southwest, northeast);
    }

    /**
     * Scans from the end, so the last offer with a matching id wins. Returns 0 when none match.
     */
    private int getOfferPosition(Offer offer) {
        for (int i = offersToLoad.size() - 1; i >= 0; i--) {
            if (offersToLoad.get(i).getId() != null && offersToLoad.get(i).getId().equals(offer.getId())) {
                return i;
            }
        }
        return 0;
    }


    /**
     * The marker's tag holds its Offer, set in setMarkers. The callback hears of the selection
     * before the pin is highlighted and centred.
     */
    private void onMarkerClicked(Marker marker) {
        Offer offer = (Offer) marker.getTag();
        int index = getOfferPosition(offer);
        if (callback != null) {
            callback.onMarkerSelected(offer, index);
        }
        selectMarker(marker);
    }

    void selectOfferById(String offerId) {
        selectedOfferId = offerId;

        // The selection is applied only when a marker for that id is currently drawn.
        if (markerMap.containsKey(offerId)) {
            selectMarker(markerMap.get(offerId));
        }
    }

    void selectMarker(Marker marker) {
        if (marker == null) {
            return;
        }
        // The previously selected pin goes back to the plain icon before the new one is
        // highlighted, so at most one pin shows as selected.
        if (lastSelectedMarker != null) {
            Offer lastSelectedMarkerOffer = (Offer) lastSelectedMarker.getTag();
            if (lastSelectedMarkerOffer != null) {
                lastSelectedMarker.setIcon(iconPin);
            }
        }

        Offer currentSelectedMarkerOffer = (Offer) marker.getTag();
        if (currentSelectedMarkerOffer != null) {
            marker.setIcon(iconPinSelected);
        }
        lastSelectedMarker = marker;
        LatLng latLng = marker.getPosition();
        centerMapTo(latLng);
    }

    private void setMarkers(int lastSelectedPosition) {
        // Stored before the map check so onMapReady can reuse the position if the map is not ready
        // yet.
        this.lastSelectedPosition = lastSelectedPosition;

        if (mMap == null) {
            return;
        }
        mMap.clear();

        if (offersToLoad == null) {
            return;
        }
        // Runs only when offers exist; mMap.clear() above has already removed the drawn pins.
        markerMap.clear();

        final int numberOfOffers = offersToLoad.size();
        for (int i = 0; i < numberOfOffers; i++) {
            Offer offer = offersToLoad.get(i);
            // Stops at the first offer without an id, so no offer after it gets a marker.
            if (offer.getId() == null) {
                break;
            }

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(offer.getLatitude(), offer.getLongitude()))
                    .icon(iconPin)
                    .title("" + i);

            Marker marker = mMap.addMarker(markerOptions);
            if (marker != null) {
                marker.setTag(offer);

                markerMap.put(offer.getId(), marker);
            }
        }

        if (numberOfOffers > lastSelectedPosition) {
            // The lookup may find no marker, for example when that offer has no id, and
            // selectMarker then does nothing.
            Marker marker = markerMap.get(offersToLoad.get(lastSelectedPosition).getId());
            selectMarker(marker);
        }
    }

    /**
     * A zoom of -1 makes later camera moves fit mapRadius metres around the selected pin.
     */
    void setOffersInRadius(ArrayList offers, int lastSelectedOfferPosition, double radius) {
        mapRadius = radius;
        setOffersWithZoom(offers, lastSelectedOfferPosition, -1);
    }

    void setOffersWithZoom(ArrayList offers, int lastSelectedOfferPosition, float zoom) {
        offersToLoad = offers;

        zoomLevel = zoom;
        setMarkers(lastSelectedOfferPosition);
    }

    // Set up listeners to manage interactions with map
    private void setListeners() {
        // Map clicks are ignored
        mMap.setOnMapClickListener(latLng -> {
        });
        mMap.setOnMarkerClickListener(marker -> {
            onMarkerClicked(marker);

            // Returning true consumes the tap, so the map's default marker behaviour does not run.
            return true;
        });
        mMap.setOnCameraIdleListener(() -> {
            zoomLevel = mMap.getCameraPosition().zoom;
        });
    }

    /**
     * The my-location layer is turned on only when fine location permission is already granted.
     * The button listener returns false, so the map keeps its default action for that button.
     */
    private void setMyPosition() {
        if (callback == null || callback.getContext() == null) {
            return;
        }
        boolean isGpsPermission = ContextCompat.checkSelfPermission(callback.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (isGpsPermission) {
            mMap.setMyLocationEnabled(true);
        }

        mMap.setOnMyLocationButtonClickListener(() -> false);
        mMap.setOnMyLocationClickListener(location -> {
        });
    }

    private synchronized boolean isMapLoaded() {
        return isMapLoaded;
    }

    /**
     * Implemented by the host: it receives marker selections and supplies the Context used for
     * styling and the permission check.
     */
    public interface Event {
        void onMarkerSelected(Offer offer, int index);

        Context getContext();
    }
}
