/*
 * Abstract base holding a tri-state show flag, null until set, with a chaining package-private
 * setter.
 */
package com.alnovo.codehospitality.model.unguarded;

public abstract class BaseViewGroupStatus {

    private Boolean showView = null;

    public Boolean getShowView() {
        return showView;
    }

    BaseViewGroupStatus setShowView(Boolean showView) {
        this.showView = showView;

        return this;
    }
}
