/*
 * Lists job offers under one tab per job offer type, filtered by the selected tab's text and the
 * current location, and passes a tapped offer to the host activity. Once the view exists, the
 * fragment observes the view model's two LiveData streams and asks it to load for the host's
 * current location. The types arrive first; they build the tabs once and select the "all" tab. The
 * offer list then re-applies the filter for whichever tab is selected, and each result is shown
 * through a newly built JobOfferAdapter. A location change from the host only re-filters the
 * offers already loaded.
 */
package com.alnovo.codehospitality.ui.main.jobOffers;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.JobOffer;
import com.alnovo.codehospitality.model.unguarded.JobOfferType;
import com.alnovo.codehospitality.model.unguarded.SearchStatus;
import com.alnovo.codehospitality.model.unguarded.TabsStatus;
import com.alnovo.codehospitality.model.unguarded.ToolbarStatus;
import com.alnovo.codehospitality.ui.main.base.BaseAuthorizeFragment;
import com.alnovo.codehospitality.ui.main.controllers.RecyclerWithEmptyViewController;
import com.alnovo.codehospitality.utils.AnalyticsHelper;
import com.alnovo.codehospitality.utils.CodeUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class JobOffersFragment extends BaseAuthorizeFragment {

    private static final String ARG_PARAM1 = "param1";
    private OnFragmentInteractionListener mListener;

    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private JobOffersViewModel viewModel;
    private JobOfferAdapter jobOfferAdapter;

    private ArrayList<JobOffer> jobOffers;
    private RecyclerWithEmptyViewController recyclerController;
    private String currentSelectedLocation;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; any other host fails at attach
        // time with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment and also handed to the base UI layer.
        viewModel = ViewModelProviders.of(this).get(JobOffersViewModel.class);
        getBaseUI().setBaseViewModel(viewModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_offers, container, false);
        initView(view);
        setupTabLayout();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; the row click handler null-checks it, so later taps don't reach the
        // old host.
        mListener = null;
    }

    @Override
    public SearchStatus getSearchStatus() {
        return new SearchStatus().setShowSearch(Boolean.FALSE);
    }

    @Override
    public TabsStatus getTabsStatus() {
        return null;
    }

    @Override
    public ToolbarStatus getToolbarStatus() {
        return new ToolbarStatus().setShowToolbar(Boolean.TRUE).setVisibleLeft(true).setVisibleRight1(false).setVisibleRight2(false).setVisibleSpinner(true).setJobs(true);
    }

    /**
     * Stores the location used by later filtering and re-selects the "all" tab. If that tab is
     * already selected, select() fires onTabReselected, which is why the listener re-filters on
     * reselect too. No request is made, so only offers already loaded are filtered.
     */
    public void onLocationUpdate(String id) {
        Log.d("onLocationUpdate", id != null ? id : "noId");
        currentSelectedLocation = id;
        selectTabAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.get(getContext()).logScreen(getActivity(), "Job Offers");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers are registered before loading starts, which also creates both LiveData objects
        // that the view model's callbacks write into.
        setObservers();
        if (baseListener != null) {
            viewModel.loadForLocation(baseListener.getCurrentLocationId());
        }
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.list);
        recyclerController = new RecyclerWithEmptyViewController(recyclerView, view.findViewById(R.id.emptyView));
        tabLayout = view.findViewById(R.id.tabLayout);
    }

    private void setupTabLayout() {
        int color = getResources().getColor(R.color.colorPrimary);
        // The same color is used for normal and selected text, so text color does not mark the
        // selected tab.
        tabLayout.setTabTextColors(color, color);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                handleTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                handleTabSelected(tab);
            }
        });

        // A TabLayout's first child is its tab strip; the instanceof check skips the divider
        // styling if that child is not a LinearLayout.
        View tlVg = tabLayout.getChildAt(0);
        if (tlVg instanceof LinearLayout) {
            LinearLayout tabLL = (LinearLayout) tlVg;
            tabLL.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable devider = new GradientDrawable();
            devider.setColor(getResources().getColor(R.color.colorPrimary));
            // Draws a 4 by 1 pixel bar between tabs, inset 15 pixels at its ends.
            devider.setSize(4, 1);
            tabLL.setDividerPadding(15);
            tabLL.setDividerDrawable(devider);
        }
    }

    private void handleTabSelected(TabLayout.Tab tab) {
        // Tabs without text are ignored. The tab label goes to the filter as the job type, along
        // with the current location, which is null until onLocationUpdate sets it. On first load
        // the offers list is also still null here, because the tabs are selected before any offers
        // arrive.
        if (tab != null && tab.getText() != null) {
            updateView(CodeUtils.filterByJobTypeAndLocation(jobOffers, tab.getText().toString(), currentSelectedLocation));
        }
    }

    private void setObservers() {
        viewModel.getOnJobOffersUpdated().observe(getViewLifecycleOwner(), list -> {
            jobOffers = list;
            // Re-filters for the selected tab. If no tab is selected yet, getTabAt gets -1,
            // returns null, and the update is skipped.
            handleTabSelected(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));
        });

        viewModel.getOnJobOfferTypes().observe(getViewLifecycleOwner(), jobOfferTypes -> {
            updateTabLayout(jobOfferTypes);
        });
    }

    private void updateTabLayout(List<JobOfferType> jobOfferTypes) {
        // Tabs are built only while the layout has none, so type lists from later refreshes leave
        // the existing tabs unchanged.
        if (jobOfferTypes != null && tabLayout.getTabCount() <= 0) {
            for (JobOfferType type : jobOfferTypes) {
                TabLayout.Tab tab = tabLayout.newTab().setText(type.getName());
                tabLayout.addTab(tab);
            }
            selectTabAll();
        }
    }

    private void selectTabAll() {
        if (tabLayout.getTabCount() > 0) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                // Matches the label "all" in any letter case and selects only the first match. If
                // there is no such tab, nothing is selected and the list is not filtered.
                if (tab != null && tab.getText() != null && tab.getText().toString().equalsIgnoreCase("all")) {
                    tab.select();
                    break;
                }
            }
        }
    }

    private void updateView(ArrayList<JobOffer> items) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A fresh adapter and layout manager are created for every filter result instead of
        // updating the existing adapter.
        jobOfferAdapter = new JobOfferAdapter(items, jobOffer -> {
            // The host is told about the tap first; then the view model requests that offer by its
            // id.
            if (mListener != null) {
                mListener.onHomeJobOffersClicked(jobOffer);
            }
            viewModel.loadJobOffer(jobOffer);
        });
        recyclerController.setAdapter(jobOfferAdapter);
    }

    public interface OnFragmentInteractionListener {
        void onHomeJobOffersClicked(JobOffer jobOffer);
    }
}
