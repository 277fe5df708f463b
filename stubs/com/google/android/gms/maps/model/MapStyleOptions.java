// Stand-in for Google Maps' MapStyleOptions: a map style loaded from a raw resource; the stand-in map draws no style, so the text is not kept.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

public final class MapStyleOptions {

    private MapStyleOptions() {
    }

    /** Checks that the raw resource can be opened; a missing resource throws Resources.NotFoundException. */
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            return new MapStyleOptions();
        } catch (IOException e) {
            Resources.NotFoundException notFound =
                    new Resources.NotFoundException("cannot read raw resource " + resourceId);
            notFound.initCause(e);
            throw notFound;
        }
    }
}
