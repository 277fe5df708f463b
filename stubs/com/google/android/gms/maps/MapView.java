// Stand-in for Google Maps' MapView: a FrameLayout that hands out a GoogleMap and shows its markers as child views placed by the camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

/**
 * Draws no map. The lifecycle calls the hosting screen forwards are accepted and do nothing. A tap
 * on the view outside the markers reaches the map's OnMapClickListener.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map;
    private float lastTouchX = Float.NaN;
    private float lastTouchY = Float.NaN;

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new GoogleMap(this);
        setClickable(true);
    }

    /** The map is handed to the callback from the main thread, after this call returns. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Places each marker view with its bottom centre on the marker's position. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker) {
                float[] point = map.toScreen(((Marker) child.getTag()).getPosition());
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                int x = Math.round(point[0]) - w / 2;
                int y = Math.round(point[1]) - h;
                child.layout(x, y, x + w, y + h);
            }
        }
        map.onViewLaidOut();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            lastTouchX = event.getX();
            lastTouchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    /** A click with no touch point (e.g. from accessibility) is taken at the centre. */
    @Override
    public boolean performClick() {
        super.performClick();
        float x = Float.isNaN(lastTouchX) ? getWidth() / 2f : lastTouchX;
        float y = Float.isNaN(lastTouchY) ? getHeight() / 2f : lastTouchY;
        lastTouchX = Float.NaN;
        lastTouchY = Float.NaN;
        map.onMapTapped(x, y);
        return true;
    }
}
