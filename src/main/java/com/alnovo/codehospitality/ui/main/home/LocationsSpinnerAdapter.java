/*
 * Spinner adapter for Location items: the closed spinner and the drop-down list use separate row
 * layouts but share one routine that builds the text. In blocks mode the closed row shows the bare
 * location name; otherwise it formats the name with the location_prefix string.
 */
package com.alnovo.codehospitality.ui.main.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.Location;

import java.util.List;

public class LocationsSpinnerAdapter extends ArrayAdapter<Location> {

    private LayoutInflater inflater;
    private boolean isBlocks = false;

    public LocationsSpinnerAdapter(@NonNull Context context, int resource, @NonNull List<Location> objects, LayoutInflater inflater) {
        super(context, resource, objects);
        this.inflater = inflater;
    }

    public LocationsSpinnerAdapter(@NonNull Context context, int resource, @NonNull List<Location> objects, LayoutInflater inflater, boolean isBlocks) {
        super(context, resource, objects);
        this.inflater = inflater;
        this.isBlocks = isBlocks;
    }

    /**
     * Inflates a new row on each call. Drop-down rows always show the bare name; only the closed
     * row in non-blocks mode adds the prefix.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent, boolean isDropDown) {
        View view = inflater.inflate(
                isDropDown ? R.layout.location_item_drop_down : R.layout.location_item,
                parent,
                false);

        TextView tvText = view.findViewById(R.id.tvText);

        Location location = getItem(position);

        if(location != null) {
            String value;
            if(isDropDown || this.isBlocks) {
                value = location.getName();
            } else {
                value = getContext().getString(R.string.location_prefix, location.getName());
            }
            tvText.setText(value);
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent, true);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, false);
    }

    public boolean isBlocks() {
        return isBlocks;
    }

    /**
     * Notifies only when the mode really changes; the redraw switches the closed row's label
     * style.
     */
    public void setBlocks(boolean blocks) {
        if(isBlocks != blocks) {
            isBlocks = blocks;
            notifyDataSetChanged();
        }
    }
}
