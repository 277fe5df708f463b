package com.alnovo.codehospitality.ui.main.offers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * When a scroll stops, takes the first fully visible item (or the first visible one), colours it
 * as selected and the others as not, if the event allows selecting, and reports it with the
 * margins that would centre an item of the given width.
 */
public class RecyclerScrollListenerWithSelectOnFirstVisibleItem extends RecyclerView.OnScrollListener {

    public interface OnEvent {
        boolean canSelectItem();

        void onScrollFinished(int itemPosition, int leftMargin, int rightMargin);

        LinearLayoutManager getLinearLayoutManager();
    }

    private final OnEvent event;
    private final int itemWidth;
    private final int selectedColor;
    private final int deselectedColor;

    public RecyclerScrollListenerWithSelectOnFirstVisibleItem(OnEvent event, int itemWidth, int selectedColor, int deselectedColor) {
        this.event = event;
        this.itemWidth = itemWidth;
        this.selectedColor = selectedColor;
        this.deselectedColor = deselectedColor;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        LinearLayoutManager layoutManager = event.getLinearLayoutManager();
        if (newState != RecyclerView.SCROLL_STATE_IDLE || layoutManager == null) return;
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) position = layoutManager.findFirstVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) return;
        if (event.canSelectItem()) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                child.setBackgroundColor(recyclerView.getChildAdapterPosition(child) == position ? selectedColor : deselectedColor);
            }
        }
        int margin = Math.max(0, (recyclerView.getWidth() - itemWidth) / 2);
        event.onScrollFinished(position, margin, margin);
    }
}
