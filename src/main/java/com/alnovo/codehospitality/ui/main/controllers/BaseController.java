/*
 * Shared base for controllers that each own one container view in MainActivity. The constructor
 * runs initViews before it looks up the container by getViewId, and applyVisibility maps a
 * three-state flag onto that container.
 */
package com.alnovo.codehospitality.ui.main.controllers;

import android.view.View;
import android.view.ViewGroup;

import com.alnovo.codehospitality.ui.main.MainActivity;

abstract class BaseController {
    MainActivity activity;
    ViewGroup container;

    BaseController(MainActivity activity) {
        this.activity = activity;
        // This runs inside the super constructor, so any field initializer in a subclass runs
        // afterwards and would overwrite what initViews assigned.
        initViews();
        container = activity.findViewById(getViewId());
    }

    abstract void initViews();

    /**
     * A null flag gives INVISIBLE (space kept), true gives VISIBLE and false gives GONE. The
     * method returns true only for true.
     */
    boolean applyVisibility(Boolean visible) {
        if (visible == null) {
            container.setVisibility(View.INVISIBLE);
        } else if (visible) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
        return visible != null && visible;
    }

    abstract int getViewId();
}
