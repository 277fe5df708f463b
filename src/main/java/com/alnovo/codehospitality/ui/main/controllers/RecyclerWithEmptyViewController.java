/*
 * Switches between a RecyclerView and a placeholder view by item count whenever an adapter is set.
 * The count is read only at that moment, so later adapter changes do not switch the views.
 */
package com.alnovo.codehospitality.ui.main.controllers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerWithEmptyViewController {
    private RecyclerView recyclerView;
    private View emptyView;

    public RecyclerWithEmptyViewController(RecyclerView recyclerView, View emptyView) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        setAdapter(adapter, adapter.getItemCount());
    }

    /**
     * An explicit count lets the caller decide emptiness apart from getItemCount. Only exactly
     * zero shows the empty view, and the adapter is attached in both cases.
     */
    public void setAdapter(RecyclerView.Adapter adapter, int adapterItemsCount) {
        if (adapterItemsCount == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(adapter);
    }
}
