/*
 * Home screen with the category grid and a careers entry; it passes every user action to the host
 * activity through OnFragmentInteractionListener. getToolbarStatus describes its toolbar: a
 * savings icon on the left, the filter button, the location spinner and a button that opens all
 * categories. When the view is created it wires the careers button, builds the grid and asks the
 * base listener to clear any filter. Only while the repository's flag is unset does it ask the
 * host to play the savings animation.
 */
package com.alnovo.codehospitality.ui.main.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.Category;
import com.alnovo.codehospitality.model.unguarded.SearchStatus;
import com.alnovo.codehospitality.model.unguarded.TabsStatus;
import com.alnovo.codehospitality.model.unguarded.ToolbarStatus;
import com.alnovo.codehospitality.repository.Repository;
import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.ui.main.base.BaseAuthorizeFragment;
import com.alnovo.codehospitality.utils.AnalyticsHelper;
import com.alnovo.codehospitality.utils.RippleOnClickListener;

import java.util.ArrayList;

public class HomeFragment extends BaseAuthorizeFragment {

    private Repository repository;
    private GridLayoutManager layoutManager;

    private OnFragmentInteractionListener mListener;

    private RecyclerView recyclerView;
    private ImageView ivCareers;
    private CategoryAdapter categoryAdapter;

    private boolean isShown;

    /**
     * The repository comes from RepositoryFactory at construction, so it exists before the view
     * does.
     */
    public HomeFragment() {
        this.repository = RepositoryFactory.provide();
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.categoriesRecyclerView);
        ivCareers = view.findViewById(R.id.ivCareers);
    }

    /**
     * Uses a flag kept in the repository so the savings animation is requested once; the flag is
     * set before the host is told, so it stays set even when no listener is attached.
     */
    private void showAnimation() {

        isShown = repository.getIsAnimationShown();

        if(isShown == true) {
            return;
        }

        repository.setIsAnimationShown(true);

        if(mListener != null) {
            mListener.onHomeShowSavingAnimation();
        }
    }

    // *** Lifecycle ***

    @Override
    public ToolbarStatus getToolbarStatus() {
        // Right1 gets no click here, so ToolbarController installs its default filter dialog;
        // right2 reports a Category built from "ALL".
        return new ToolbarStatus() // Home
                .setShowToolbar(true)
                .setVisibleLeft(true)
                .setResLeft(R.drawable.ic_savings_blue)
                .setLeftClick(new RippleOnClickListener() {
                    @Override
                    public void onClickListener(View v) {
                        if(mListener != null) {
                            mListener.onHomeSavingClicked();
                        }
                    }
                })
                .setVisibleRight1(true)
                .setVisibleRight2(true)
                .setVisibleSpinner(true)
                .setRight2Click(new RippleOnClickListener() {
                    @Override
                    public void onClickListener(View v) {
                        if(mListener != null) {
                            mListener.onHomeCategoriesClicked(new Category("ALL"));
                        }
                    }
                })
                .setResRight2(R.drawable.ic_map_items);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement the callback interface; attaching to any other context
        // throws at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; each use of the listener checks it for null first.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsHelper.get(getContext()).logScreen(getActivity(), "Home");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The careers button and the grid are wired before the filter is cleared and the one-time
        // animation is requested.
        setListeners();
        setCategories();
        if(baseListener != null) {
            baseListener.clearFilter();
        }

        showAnimation();
    }

    // *** Business logic ***

    public void setCategories() {
        recyclerView.setHasFixedSize(true);

        // Unselect
        ArrayList<Category> categories = repository.getCategories();
        // Clears the selected flag on each category the repository returns, so the grid starts
        // with no highlighted tile.
        if(categories != null) {
            for(int i = categories.size() - 1; i >= 0; i--) {
                categories.get(i).selected = false;
            }
        }

        categoryAdapter = new CategoryAdapter(repository.getCategories(), category -> {
            if(mListener != null) {
                mListener.onHomeCategoriesClicked(category);
            }
        }, false, R.layout.category_item);

        recyclerView.setAdapter(categoryAdapter);

        // Two columns; the span lookup below gives the last category the whole row, which matches
        // CategoryAdapter's careers view type for that position. With five categories, positions 0
        // to 3 fill two rows and position 4 spans both columns.
        layoutManager = new GridLayoutManager(getContext(), 2);

        // the last item spans the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (repository.getCategories().size() - 1) == position ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
    }

    private void setListeners() {
        ivCareers.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onHomeCareersClicked();
            }
        });
    }

    @Override
    public TabsStatus getTabsStatus() {
        return null;
    }

    @Override
    public SearchStatus getSearchStatus() {
        return null;
    }

    // *** Callbacks ***

    public interface OnFragmentInteractionListener {
        void onHomeSavingClicked();
        void onHomeShowSavingAnimation();
        void onHomeCareersClicked();
        void onHomeCategoriesClicked(Category category);
    }
}
