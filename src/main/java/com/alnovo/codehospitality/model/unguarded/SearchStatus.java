/*
 * Search view state that starts shown and offers a chainable setter over the inherited show-view
 * flag.
 */
package com.alnovo.codehospitality.model.unguarded;

/**
 * Search view status definition.
 */
public class SearchStatus extends BaseViewGroupStatus{

    public SearchStatus() {
        setShowView(Boolean.TRUE);
    }

    public SearchStatus setShowSearch(Boolean showSearch){
        super.setShowView(showSearch);
        return this;
    }
}
