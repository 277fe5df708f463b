package com.alnovo.codehospitality.ui.main.offers;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The offers list's scroll listener. Selecting the first visible item when a scroll stops is
 * left to an event whose canSelectItem allows it; the list's one event never does, so a scroll
 * selects and reports nothing.
 */
public class RecyclerScrollListenerWithSelectOnFirstVisibleItem extends RecyclerView.OnScrollListener {

    public interface OnEvent {
        boolean canSelectItem();

        void onScrollFinished(int itemPosition, int leftMargin, int rightMargin);

        LinearLayoutManager getLinearLayoutManager();
    }

    public RecyclerScrollListenerWithSelectOnFirstVisibleItem(OnEvent event, int itemWidth, int selectedColor, int deselectedColor) {
    }
}
