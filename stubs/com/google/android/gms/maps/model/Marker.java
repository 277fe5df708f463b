// Stand-in for Google Maps' Marker: keeps position, icon and tag, and is shown as a small clickable view inside the MapView.
package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class Marker {

    private final LatLng position;
    private final ImageView view;
    private Object tag;

    /**
     * Made by the GoogleMap stand-in, which adds the view to the MapView and handles its taps. The
     * view's own tag is this marker, and its content description is the marker's title.
     */
    public Marker(MarkerOptions options, ImageView view) {
        this.position = options.position;
        this.view = view;
        view.setTag(this);
        view.setContentDescription(options.title);
        setIcon(options.icon);
    }

    public LatLng getPosition() {
        return position;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** A null icon shows a plain red dot. */
    public void setIcon(BitmapDescriptor icon) {
        if (icon != null && icon.resourceId != 0) {
            view.setImageResource(icon.resourceId);
        } else {
            int size = Math.round(16 * view.getResources().getDisplayMetrics().density);
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.setIntrinsicWidth(size);
            dot.setIntrinsicHeight(size);
            dot.getPaint().setColor(Color.RED);
            view.setImageDrawable(dot);
        }
    }

    /** Takes the marker's view off the map. */
    public void remove() {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
