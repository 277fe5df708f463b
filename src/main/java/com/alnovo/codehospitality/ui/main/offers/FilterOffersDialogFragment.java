/*
 * Bottom sheet in which the user builds an offers Filter from seven day toggles, three day-part
 * toggles, a people-count range bar, a horizontal category list and a location spinner.
 * onViewCreated reads the filter kept by the repository and replays it into the views. It fills
 * the spinner from the repository's sub-locations, or from an all-blocks entry alone while the
 * activity view model is still downloading them, and each later sub-location update rebuilds it.
 * Days and day parts live only in the toggles' selected state until createFilter reads them back,
 * hands the new Filter to the host activity and closes the sheet.
 */
package com.alnovo.codehospitality.ui.main.offers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyvet.materialrangebar.RangeBar;
import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.Category;
import com.alnovo.codehospitality.model.unguarded.Filter;
import com.alnovo.codehospitality.model.unguarded.Location;
import com.alnovo.codehospitality.repository.Repository;
import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.ui.main.MainActivityViewModel;
import com.alnovo.codehospitality.ui.main.home.CategoryAdapter;
import com.alnovo.codehospitality.ui.main.home.LocationsSpinnerAdapter;
import com.alnovo.codehospitality.utils.CodeUtils;
import com.alnovo.codehospitality.utils.LogUtils;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.utils.RippleUtils;
import com.alnovo.codehospitality.views.fonts.GaleenTextView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class FilterOffersDialogFragment extends BottomSheetDialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private Repository repository;
    private MainActivityViewModel activityViewModel;

    // Views
    TextView[] dayTextViews = new TextView[7],
            dayPartTextViews = new TextView[3],
            peopleCountTextViews = new TextView[6];
    /**
     * Holds the people count as an index: index i means i + 1 people.
     */
    RangeBar peopleCountBar;
    private Spinner spLocationBlocks;
    private RecyclerView rvCategoriesFilter;
    private GaleenTextView tvDoReset, tvDoFilter;

    /**
     * Loaded from the repository in onViewCreated; when null, the controls start cleared.
     */
    private Filter currentFilter;
    private CategoryAdapter categoryAdapter;
    /**
     * Replaced on every setSpinner call; null until the first one in onViewCreated.
     */
    private LocationsSpinnerAdapter locationsAdapter = null;
    /**
     * Last location picked in the spinner or passed to selectLocation; createFilter copies its id
     * only when it is set.
     */
    private Location selectedLocation;

    public FilterOffersDialogFragment() { }


    /**
     * Snapshot of the sheet. Day and day-part flags follow the toggle arrays index for index. The
     * people count is the bar's right index plus one, so index 2 gives 3. Categories are null
     * while no adapter exists.
     */
    private void createFilter() {
        Filter filter = new Filter();

        boolean[] days = new boolean[dayTextViews.length];
        boolean[] dayParts = new boolean[dayPartTextViews.length];

        for (int i = 0; i < dayTextViews.length; i++) {
            days[i] = dayTextViews[i].isSelected();
        }

        for (int i = 0; i < dayPartTextViews.length; i++) {
            dayParts[i] = dayPartTextViews[i].isSelected();
        }

        filter
                .setDays(days)
                .setDayParts(dayParts)
                .setPeopleCount(peopleCountBar.getRightIndex() + 1)
                .setCategories(categoryAdapter != null ? categoryAdapter.getSelectedItems() : null);
        if (selectedLocation != null)
            filter.setSubLocationId(selectedLocation.getId());

        if (mListener != null) {
            mListener.onNewFilterCreated(filter);
        }

        // Runs even when no host is attached to receive the filter.
        dismiss();
    }

    private void initRecyclerView() {
        initRecyclerView(null);
    }

    private void initView(View rootView) {
        peopleCountBar = rootView.findViewById(R.id.seekBarPeopleCount);
        spLocationBlocks = rootView.findViewById(R.id.spLocationBlocks);
        rvCategoriesFilter = rootView.findViewById(R.id.rvCategoriesFilter);

        // The day toggles run from tvSun at index 0 to tvSat at 6; createFilter and
        // initViewForCurrentFilter use the same indexes.
        dayTextViews[0] = rootView.findViewById(R.id.tvSun);
        dayTextViews[1] = rootView.findViewById(R.id.tvMon);
        dayTextViews[2] = rootView.findViewById(R.id.tvTue);
        dayTextViews[3] = rootView.findViewById(R.id.tvWed);
        dayTextViews[4] = rootView.findViewById(R.id.tvThu);
        dayTextViews[5] = rootView.findViewById(R.id.tvFri);
        dayTextViews[6] = rootView.findViewById(R.id.tvSat);
        dayPartTextViews[0] = rootView.findViewById(R.id.tvBreakfast);
        dayPartTextViews[1] = rootView.findViewById(R.id.tvLunch);
        dayPartTextViews[2] = rootView.findViewById(R.id.tvDinner);
        peopleCountTextViews[0] = rootView.findViewById(R.id.tvPeople1);
        peopleCountTextViews[1] = rootView.findViewById(R.id.tvPeople2);
        peopleCountTextViews[2] = rootView.findViewById(R.id.tvPeople3);
        peopleCountTextViews[3] = rootView.findViewById(R.id.tvPeople4);
        peopleCountTextViews[4] = rootView.findViewById(R.id.tvPeople5);
        peopleCountTextViews[5] = rootView.findViewById(R.id.tvPeople6);
        tvDoReset = rootView.findViewById(R.id.tvDoReset);
        tvDoFilter = rootView.findViewById(R.id.tvDoFilter);
    }

    private void initViewForCurrentFilter() {
        if (currentFilter == null) {
            peopleCountBar.setSeekPinByIndex(0);
        } else {
            // Reverses createFilter's count-to-index mapping and sends counts of zero or less to
            // index 0; a count of 4 puts the pin at index 3.
            peopleCountBar.setSeekPinByIndex(currentFilter.getPeopleCount() > 0 ? currentFilter.getPeopleCount() - 1 : 0);
            // The filter's day and day-part arrays are walked by their own length, so they must be
            // no longer than seven and three.
            for (int i = currentFilter.getDays().length - 1; i >= 0; i--)
                dayTextViews[i].setSelected(currentFilter.getDays()[i]);
            for (int i = currentFilter.getDayParts().length - 1; i >= 0; i--)
                dayPartTextViews[i].setSelected(currentFilter.getDayParts()[i]);
        }
        // Called in both branches, so the category list is always built; with no filter nothing in
        // it is selected.
        initRecyclerView(currentFilter);
    }

    public static FilterOffersDialogFragment newInstance(String param1, String param2) {
        FilterOffersDialogFragment fragment = new FilterOffersDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared by all day and day-part toggles; the flipped selected state is what createFilter
     * later reads.
     */
    View.OnClickListener toggleSelectedListener = v -> v.setSelected(!v.isSelected());

    View.OnClickListener peopleCountClickListener = new RippleOnClickListener() {
        @Override
        public void onClickListener(View v) {
            // The tag is the view's array index, set in setListeners, used directly as the bar
            // index; tvPeople1 at index 0 selects one person.
            int nPeople = (int)v.getTag();
            peopleCountBar.setSeekPinByIndex(nPeople);
        }
    };

    private void setListeners() {
        for (int i = dayTextViews.length - 1; i >= 0; i--)
            dayTextViews[i].setOnClickListener(toggleSelectedListener);
        for (int i = dayPartTextViews.length - 1; i >= 0; i--)
            dayPartTextViews[i].setOnClickListener(toggleSelectedListener);
        for (int i = peopleCountTextViews.length - 1; i >= 0; i--) {
            peopleCountTextViews[i].setTag(i);
            peopleCountTextViews[i].setOnClickListener(peopleCountClickListener);
        }

        RippleUtils.setRippleEffectSquare(tvDoReset);
        tvDoReset.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                // Clears every control and then submits, so the host receives a filter built from
                // the cleared controls and the sheet closes.
                clearFilter();
                createFilter();
            }
        });

        RippleUtils.setRippleEffectSquare(tvDoFilter);
        tvDoFilter.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                createFilter();
            }
        });
    }

    private void setSpinner(List<Location> blocks) {
        // Position 0 of the spinner is therefore always the all-blocks entry.
        blocks = validateAllBlocks(blocks);
        locationsAdapter = new LocationsSpinnerAdapter(
                getContext(),
                R.layout.location_item,
                blocks,
                getActivity().getLayoutInflater(),
                true);
        spLocationBlocks.setAdapter(locationsAdapter);

        // Each selection overwrites selectedLocation with the item at that position.
        spLocationBlocks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d("onItemSelected", "pos : " + position);
                selectedLocation  = (Location) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restores the saved sub-location by id. The loop runs from the end and stops at the first
        // match; with no match the spinner selection is left as it is.
        if (currentFilter != null && blocks != null && currentFilter.getSubLocationId() != null) {
            for (int i = blocks.size() - 1; i >= 0; i--) {
                Location block = blocks.get(i);
                if (block.getId().equals(currentFilter.getSubLocationId())) {
                    CodeUtils.selectLocation(block, locationsAdapter, spLocationBlocks);
                    break;
                }
            }
        }
    }

    /**
     * Inserts the "all blocks" entry at position 0 of the given list, in place, unless an entry
     * with that id is already first. Returns the list, a new one when none is given.
     */
    private List<Location> validateAllBlocks(List<Location> blocks) {
        if (blocks == null)
            blocks = new ArrayList<>();
        Location allBlocksLocation = Location.createAllBlocksLocation();
        if (blocks.size() == 0)
            blocks.add(allBlocksLocation);
        else if (blocks.get(0) == null || blocks.get(0).getId() == null || !blocks.get(0).getId().equals(allBlocksLocation.getId()))
            blocks.add(0, allBlocksLocation);
        return blocks;
    }

    public void clearFilter() {
        // Clears the selected state that createFilter reads, then resets categories, location and
        // people count.
        for (int i = dayTextViews.length - 1; i >= 0; i--)
            dayTextViews[i].setSelected(false);
        for (int i = dayPartTextViews.length -1; i >= 0; i--)
            dayPartTextViews[i].setSelected(false);
        initRecyclerView();
        // A new all-blocks location becomes selectedLocation and is shown in the spinner through
        // CodeUtils.
        selectLocation(Location.createAllBlocksLocation());
        peopleCountBar.setSeekPinByIndex(0);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Both must exist before setObservers, which subscribes to sub-location updates with this
        // fragment as lifecycle owner.
        repository = RepositoryFactory.provide();
        // Scoped to the activity, so this sheet sees the same download state as the host.
        activityViewModel = ViewModelProviders.of(getActivity()).get(MainActivityViewModel.class);
        setObservers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_offers_dialog, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListeners();

        // Read before setSpinner and initViewForCurrentFilter, since both replay it into the
        // views.
        currentFilter = repository.getFilter();

        // While downloading, the spinner holds only the all-blocks entry until the observer from
        // setObservers rebuilds it.
        if (!activityViewModel.areSubLocationsDownloading()) {
            setSpinner(repository.getSubLocations());
        } else {
            List<Location> blocks = new ArrayList<>();
            blocks.add(Location.createAllBlocksLocation());
            setSpinner(blocks);
        }

        initViewForCurrentFilter();
    }

    /**
     * Sets both the stored location and the spinner; setSpinner must already have created
     * locationsAdapter.
     */
    public void selectLocation(Location location) {
        selectedLocation = location;
        CodeUtils.selectLocation(location, locationsAdapter, spLocationBlocks);
    }

    public void initRecyclerView(Filter filter) {
        rvCategoriesFilter.setHasFixedSize(true);

        // Only lists with more than three categories are used, and the first two and the last are
        // left out: with six categories, indexes 2, 3 and 4 are shown.
        ArrayList<Category> categories = repository.getCategories();
        ArrayList<Category> categoriesFilter = new ArrayList<>();
        if (categories != null && categories.size() > 3) {
            for (int i = 2; i < categories.size() - 1; i++) {
                // The flag is written on each kept category object: true only when a filter is
                // given and checkCategory accepts the category, so a null filter clears it.
                categories.get(i).selected = filter != null && filter.checkCategory(categories.get(i));
                categoriesFilter.add(categories.get(i));
            }
        }

        // A new adapter per call drops the previous selection. The click callback does nothing,
        // since createFilter reads selections through getSelectedItems.
        categoryAdapter = new CategoryAdapter(categoriesFilter, category -> {}, true, R.layout.category_filter_item);

        rvCategoriesFilter.setAdapter(categoryAdapter);

        rvCategoriesFilter.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    }

    private void setObservers() {
        // Each update rebuilds the spinner and its adapter and restores the filter's sub-location
        // again.
        activityViewModel.onSubLocationsUpdated().observe(this, blocks -> setSpinner(blocks));
    }

    public interface OnFragmentInteractionListener {
        void onNewFilterCreated(Filter filter);
    }
}
