// Stand-in for Google Maps' GoogleMap: keeps markers, camera and listeners and calls them as a map would, drawing nothing but the marker views.
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The camera projects with Web Mercator: at zoom 0 the whole world is 256 dp wide, and each zoom
 * level doubles that. Camera moves take effect at once; the idle listener is then called from the
 * main thread. The loaded callback fires once the MapView has been laid out with a non-zero size.
 */
public final class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** The return value (whether the click is consumed) is ignored: nothing else is done. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationClickListener {
        void onMyLocationClick(Location location);
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean loaded;
    private OnMapLoadedCallback loadedCallback;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    // ---- called by the app ----

    /** Called once, when the map has loaded; at once (posted) if it already has. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded) {
            fireLoaded();
        }
    }

    /** Only accepted: no indoor maps are drawn. */
    public void setIndoorEnabled(boolean enabled) {
    }

    /** Only accepted, as a success: no base map is drawn to style. */
    public boolean setMapStyle(MapStyleOptions options) {
        return true;
    }

    public void animateCamera(CameraUpdate update) {
        if (update.position != null) {
            camera = update.position;
        } else {
            camera = fit(update.bounds, update.width, update.height, update.padding);
        }
        mapView.requestLayout();
        mainHandler.post(() -> {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Removes every marker. */
    public void clear() {
        for (int i = mapView.getChildCount() - 1; i >= 0; i--) {
            Object tag = mapView.getChildAt(i).getTag();
            if (tag instanceof Marker) {
                ((Marker) tag).remove();
            }
        }
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView view = new ImageView(mapView.getContext());
        final Marker marker = new Marker(options, view);
        view.setClickable(true);
        view.setOnClickListener(v -> onMarkerTapped(marker));
        mapView.addView(view, new MapView.LayoutParams(
                MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /** Only accepted: no my-location dot or button is drawn, so the listeners below are never called. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
    }

    // ---- used by MapView and the marker views ----

    void onViewLaidOut() {
        if (!loaded && mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            loaded = true;
            if (loadedCallback != null) {
                fireLoaded();
            }
        }
    }

    void onMapTapped(float x, float y) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    private void onMarkerTapped(Marker marker) {
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
        }
    }

    private void fireLoaded() {
        final OnMapLoadedCallback callback = loadedCallback;
        loadedCallback = null;
        mainHandler.post(callback::onMapLoaded);
    }

    /** Screen position, in the MapView's pixels, of a point under the current camera. */
    float[] toScreen(LatLng point) {
        double scale = worldScale(camera.zoom);
        double dx = worldX(point.longitude) - worldX(camera.target.longitude);
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        double dy = worldY(point.latitude) - worldY(camera.target.latitude);
        return new float[]{
                (float) (mapView.getWidth() / 2.0 + dx * scale),
                (float) (mapView.getHeight() / 2.0 + dy * scale)};
    }

    private LatLng fromScreen(float x, float y) {
        double scale = worldScale(camera.zoom);
        double wx = worldX(camera.target.longitude) + (x - mapView.getWidth() / 2.0) / scale;
        double wy = worldY(camera.target.latitude) + (y - mapView.getHeight() / 2.0) / scale;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - wy) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(lat, wx * 360.0 - 180.0);
    }

    private CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) lngSpan += 360;
        double fracX = lngSpan / 360.0;
        double ySouth = worldY(bounds.southwest.latitude);
        double yNorth = worldY(bounds.northeast.latitude);
        double fracY = ySouth - yNorth;
        double zoom0 = worldScale(0);
        double availableX = Math.max(1, width - 2.0 * padding);
        double availableY = Math.max(1, height - 2.0 * padding);
        double zoomX = fracX > 0 ? log2(availableX / (zoom0 * fracX)) : MAX_ZOOM;
        double zoomY = fracY > 0 ? log2(availableY / (zoom0 * fracY)) : MAX_ZOOM;
        float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        double centerY = (ySouth + yNorth) / 2;
        double centerLat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - centerY) * 2 * Math.PI)) - Math.PI / 2);
        LatLng center = new LatLng(centerLat, bounds.southwest.longitude + lngSpan / 2);
        return new CameraPosition(center, zoom);
    }

    private double worldScale(float zoom) {
        return 256.0 * mapView.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double worldY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

}
