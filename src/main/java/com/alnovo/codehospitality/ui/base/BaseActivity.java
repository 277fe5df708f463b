/*
 * Ties each activity to its view model, its BaseUI and a LocationController. onCreate registers a
 * fragment lifecycle tracker that keeps topFragment current; subclasses call initViewModel, which
 * gets the view model, binds the BaseUI to it and then calls setObservers. Location requests go
 * through a controller made on first use, and their answers come back through
 * onRequestPermissionsResult and onActivityResult, matched by the two request codes. The started
 * flag follows onStart and onStop.
 */
package com.alnovo.codehospitality.ui.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.alnovo.codehospitality.ui.main.controllers.LocationController;

/**
 * Base of the two activities: the view model, the BaseUI, the fragment on top, the started flag
 * and the location requests (LocationController, its permission and its settings result).
 */
public abstract class BaseActivity<VM extends BaseViewModel> extends AppCompatActivity {

    /**
     * The outcome of LocationController's location-settings dialog.
     */
    private static final int LOCATION_SETTINGS_REQUEST = 112;
    /**
     * Matched in onRequestPermissionsResult; the permission callback is cleared once that answer
     * arrives.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 113;

    /**
     * Null until initViewModel runs.
     */
    public VM activityViewModel;

    /**
     * The fragment on top of the activity's containers; dialog fragments never are.
     */
    protected Fragment topFragment;

    /**
     * Made on first use by getBaseUI.
     */
    private BaseUI baseUI;
    private boolean started;
    private LocationController locationController;
    /**
     * Set by requestLocationPermission and cleared once the permission answer arrives.
     */
    private LocationController.PermissionCallback locationPermissionCallback;

    /**
     * Each of these events rescans all the fragments rather than trusting the fragment that
     * triggered it.
     */
    private final FragmentManager.FragmentLifecycleCallbacks topFragmentTracker = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
            updateTopFragment();
        }

        @Override
        public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            updateTopFragment();
        }

        @Override
        public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
            updateTopFragment();
        }
    };

    /**
     * The cast to VM in initViewModel is unchecked, so a class that is not a VM only fails where
     * the field is used as VM.
     */
    protected abstract Class getViewModelClass();

    /**
     * Observes the view model; called by initViewModel.
     */
    protected abstract void setObservers();

    /**
     * The last fragment added to a container is the one on top.
     */
    private void updateTopFragment() {
        // getFragments lists fragments in the order they were added; with A then B in containers
        // and a dialog C, B wins, and A wins again once B is being removed.
        Fragment top = null;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getId() != 0 && !(fragment instanceof DialogFragment) && !fragment.isRemoving()) {
                top = fragment;
            }
        }
        topFragment = top;
    }

    @SuppressWarnings("unchecked")
    protected void initViewModel(Bundle savedInstanceState) {
        // ViewModelProviders keeps the same instance across configuration changes, so a recreated
        // activity gets the old view model back.
        activityViewModel = (VM) ViewModelProviders.of(this).get(getViewModelClass());
        // Bound before setObservers, so the view model's server calls already report to this
        // screen when observing starts.
        getBaseUI().setBaseViewModel(activityViewModel);
        setObservers();
    }

    public BaseUI getBaseUI() {
        // Lazy, so the BaseUI can be set up before initViewModel runs.
        if (baseUI == null) baseUI = new BaseUI(this);
        return baseUI;
    }

    /**
     * True between onStart and onStop.
     */
    public boolean isStarted() {
        return started;
    }

    private LocationController getLocationController() {
        // Stays null until the first request, so onActivityResult ignores settings results until
        // then.
        if (locationController == null) locationController = new LocationController(this);
        return locationController;
    }

    protected void requestLocation(LocationController.Callback callback, String message, Boolean isMandatory, boolean withProgress) {
        getLocationController().requestLocation(callback, message, isMandatory, withProgress);
    }

    /**
     * Asks for the location permission; a grant requests the location again, a denial calls back.
     */
    public void requestLocationPermission(boolean isMandatory, LocationController.PermissionCallback callback) {
        // A second request before the answer replaces the first callback.
        locationPermissionCallback = callback;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not recursive: only fragments of this activity's manager are tracked, not their child
        // fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(topFragmentTracker, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop, so isStarted is already false while the stop is processed.
        started = false;
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest intent for a reused activity instance.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCATION_SETTINGS_REQUEST && locationController != null) {
            // Settings fixed: request the location again; otherwise the controller reports the
            // cancel.
            if (resultCode == RESULT_OK) {
                locationController.requestLocation();
            } else {
                locationController.notifyForLocationCanceled();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant goes back to the controller, not to the stored callback.
                getLocationController().requestLocation();
            } else if (locationPermissionCallback != null) {
                locationPermissionCallback.onPermissionDenied();
            }
            // Cleared either way, so a later answer never reaches a stale callback.
            locationPermissionCallback = null;
        }
    }
}
