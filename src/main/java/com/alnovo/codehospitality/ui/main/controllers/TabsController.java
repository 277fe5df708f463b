/*
 * Runs the bottom tab bar of favourites, home and settings. A click marks only that tab in a local
 * TabsStatus, updates each icon's selected state and calls the matching activity handler. setTabs
 * only sets the visibility of the bar and its shadow, then applies the locally kept selection
 * again. It never copies tab flags from the status it receives.
 */
package com.alnovo.codehospitality.ui.main.controllers;

import android.view.View;
import android.widget.ImageView;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.TabsStatus;
import com.alnovo.codehospitality.ui.main.MainActivity;

public class TabsController extends BaseController {
    private View tabsShadow;

    private ImageView ivTabFavourite;
    private ImageView ivTabHome;
    private ImageView ivTabSettings;

    /**
     * Holds which tab is selected. Only the click listeners change it, never setTabs.
     */
    private TabsStatus tabsStatus = new TabsStatus();

    public TabsController(MainActivity activity) {
        super(activity);

        setListeners();
    }

    private void clearStatuses() {
        tabsStatus.setFavourites(false);
        tabsStatus.setHome(false);
        tabsStatus.setSettings(false);
    }

    private void setListeners() {
        ivTabFavourite.setOnClickListener((v) -> {
            // Clearing all three flags first leaves exactly one tab selected after each click.
            clearStatuses();
            tabsStatus.setFavourites(true);
            setStatus();
            activity.onTabFavouriteClick();
        });
        ivTabHome.setOnClickListener((v) -> {
            clearStatuses();
            tabsStatus.setHome(true);
            setStatus();
            activity.onTabHomeClick();
        });
        ivTabSettings.setOnClickListener((v) -> {
            clearStatuses();
            tabsStatus.setSettings(true);
            setStatus();
            activity.onTabSettingsClick();
        });
    }

    private void setStatus() {
        setStatus(ivTabFavourite, tabsStatus.isFavourites());
        setStatus(ivTabHome, tabsStatus.isHome());
        setStatus(ivTabSettings, tabsStatus.isSettings());
    }

    private void setVisible(Boolean show) {
        // The shadow follows the bar but is only VISIBLE or GONE. A null flag makes the bar
        // INVISIBLE while the shadow becomes GONE.
        if (applyVisibility(show)) {
            tabsShadow.setVisibility(View.VISIBLE);
        } else {
            tabsShadow.setVisibility(View.GONE);
        }
    }

    @Override
    void initViews() {
        if (activity == null) return;
        ivTabFavourite = activity.findViewById(R.id.ivTabFavourite);
        ivTabHome = activity.findViewById(R.id.ivTabHome);
        ivTabSettings = activity.findViewById(R.id.ivTabSettings);
        tabsShadow = activity.findViewById(R.id.tabsShadow);
    }

    @Override
    int getViewId() {
        return R.id.llTabs;
    }

    public void clickOnHomeTab() {
        // Goes through the click listener, so the selection update and activity.onTabHomeClick
        // both run just as for a tap.
        ivTabHome.performClick();
    }

    public void setTabs(TabsStatus tabsStatus) {
        if (tabsStatus != null) {
            setVisible(tabsStatus.getShowView());
        } else {
            setVisible(true);
        }
        // Applies the kept selection again, so the icons match it each time the bar's status is
        // set.
        setStatus();
    }

    private void setStatus(View view, boolean newStatus) {
        // The view's selected state marks the active tab.
        view.setSelected(newStatus);
    }
}
