/*
 * A LinearLayoutManager that can smooth-scroll a target item to the middle of the list and can
 * switch off vertical scrolling. Both behaviours are driven by flags set from outside. With
 * centerSelected false, smooth scrolling is the inherited one; with it true, each request builds a
 * CenterSmoothScroller whose offset aligns the item's centre with the list's centre.
 */
package com.alnovo.codehospitality.ui.main.offers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {
    /**
     * Checked on every canScrollVertically call; true by default.
     */
    private boolean isScrollEnabled = true;

    /**
     * False by default, so smooth scrolling behaves as in a plain LinearLayoutManager until
     * setCenterSelected(true).
     */
    private boolean centerSelected = false;

    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (!centerSelected) {
            super.smoothScrollToPosition(recyclerView, state, position);
            return;
        }
        // A fresh scroller is built for each request and aimed at the given adapter position.
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * Only vertical scrolling is gated; horizontal scrolling keeps the inherited behaviour. A
     * horizontal manager never scrolls vertically.
     */
    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }

    public boolean isCenterSelected() {
        return centerSelected;
    }

    public boolean isScrollEnabled() {
        return isScrollEnabled;
    }

    public void setCenterSelected(boolean centerSelected) {
        this.centerSelected = centerSelected;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        isScrollEnabled = scrollEnabled;
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {
        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns the distance from the view centre to the box centre, whatever the snap
            // preference. Example: a box from 0 to 1000 and a view from 100 to 300 give 0 + 500 -
            // (100 + 100) = 300, moving the view centre from 200 to 500. Integer halving can leave
            // odd sizes one pixel off.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2);
        }
    }
}
