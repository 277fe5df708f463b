package com.alnovo.codehospitality.model.unguarded;

/**
 * The three button flags are independent: a setter changes only its own flag. Home starts true, so
 * selecting another tab also needs setHome(false).
 */
public class TabsStatus extends BaseViewGroupStatus {

    /**
     * Indicated wheter the tab bar is showing Home button state.
     */
    private boolean home = true;

    /**
     * Indicated wheter the tab bar is showing Favorites button state.
     */
    private boolean favourites;

    /**
     * Indicated wheter the tab bar is showing Settings button state.
     */
    private boolean settings;


    public boolean isFavourites() {
        return favourites;
    }

    public boolean isHome() {
        return home;
    }

    public boolean isSettings() {
        return settings;
    }

    /**
     * Every setter returns this so calls can be chained.
     */
    public TabsStatus setFavourites(boolean favourites) {
        this.favourites = favourites;
        return this;
    }

    public TabsStatus setHome(boolean home) {
        this.home = home;
        return this;
    }

    public TabsStatus setSettings(boolean settings) {
        this.settings = settings;
        return this;
    }

    public TabsStatus setShowTabs(Boolean showTabs){
        super.setShowView(showTabs);
        return this;
    }
}
