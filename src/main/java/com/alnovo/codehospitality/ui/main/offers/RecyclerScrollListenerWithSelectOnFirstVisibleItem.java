package com.alnovo.codehospitality.ui.main.offers;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * When a scroll stops, takes the first fully visible item (or the first visible one) and reports
 * its position.
 */
public class RecyclerScrollListenerWithSelectOnFirstVisibleItem extends RecyclerView.OnScrollListener {

    public interface OnEvent {
        void onScrollFinished(int itemPosition);

        LinearLayoutManager getLinearLayoutManager();
    }

    private final OnEvent event;

    public RecyclerScrollListenerWithSelectOnFirstVisibleItem(OnEvent event) {
        this.event = event;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        LinearLayoutManager layoutManager = event.getLinearLayoutManager();
        if (newState != RecyclerView.SCROLL_STATE_IDLE || layoutManager == null) return;
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) position = layoutManager.findFirstVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) return;
        event.onScrollFinished(position);
    }
}
