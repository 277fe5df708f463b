/*
 * Base for fragments that set up the host activity's toolbar, tabs and search bar. On attach it
 * takes the host as a ControlToolbarSearchTabs and throws if the host does not implement it. Once
 * the view exists, it asks the subclass for its three statuses, pushes them to the host and then
 * hides the keyboard. The listener is held only between onAttach and onDetach.
 */
package com.alnovo.codehospitality.ui.main.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovo.codehospitality.model.unguarded.SearchStatus;
import com.alnovo.codehospitality.model.unguarded.TabsStatus;
import com.alnovo.codehospitality.model.unguarded.ToolbarStatus;
import com.alnovo.codehospitality.ui.base.BaseFragment;
import com.alnovo.codehospitality.ui.main.controllers.LocationController;
import com.alnovo.codehospitality.utils.SystemUtils;

public abstract class BaseAuthorizeFragment extends BaseFragment {
    /**
     * Host reference, set in onAttach and cleared in onDetach, so it is null outside that window
     * and the fragment does not keep the activity after detaching.
     */
    public ControlToolbarSearchTabs baseListener;

    @CallSuper
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ControlToolbarSearchTabs) {
            baseListener = (ControlToolbarSearchTabs) context;
        } else {
            // Rejecting the host at attach time means later calls through baseListener never reach
            // an object of the wrong type.
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @CallSuper
    @Override
    public void onDetach() {
        super.onDetach();
        baseListener = null;
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The three getters run on every view creation, so a fragment whose view is recreated
        // applies its statuses again. The toolbar is set first, then the tabs, then the search
        // bar.
        if (baseListener != null) {
            baseListener.setToolbar(getToolbarStatus());
            baseListener.setTabs(getTabsStatus());
            baseListener.setSearchStatus(getSearchStatus());
        }
        SystemUtils.hideKeyboard(getActivity());
    }

    /**
     * Callbacks the host provides: setting the three chrome statuses, asking for a GPS fix,
     * reading the current location id and clearing a filter.
     */
    public interface ControlToolbarSearchTabs {
        void setToolbar(ToolbarStatus toolbarStatus);
        void setSearchStatus(SearchStatus searchStatus);
        void setTabs(TabsStatus tabsStatus);
        void requestGpsLocation(LocationController.Callback callback, String progressMessage, Boolean isMandatory, boolean showProgress);
        String getCurrentLocationId();
        void clearFilter();
    }

    abstract public TabsStatus getTabsStatus();

    abstract public ToolbarStatus getToolbarStatus();

    abstract public SearchStatus getSearchStatus();
}
