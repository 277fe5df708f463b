/*
 * Shows offers either as a vertical list or as a horizontal strip over a map, taking them from a
 * preset argument list or from the repository by category and filter. updateView(boolean) picks
 * the source and passes it to updateView(list, loadInMap). In list mode, or for the "TYPE_NEAR"
 * category, that method caches and shows a shuffled list; in map mode it sorts the offers by
 * distance to the user first. updateView(list) then rebuilds the layout manager and adapter.
 * currentSelectedPosition is shared by the list, the adapter and the map, and selectOffer keeps
 * all three in step. mapController is created in onCreateView before any other view work, and
 * onPause and onResume rely on it existing.
 */
package com.alnovo.codehospitality.ui.main.offers;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.Category;
import com.alnovo.codehospitality.model.unguarded.Filter;
import com.alnovo.codehospitality.model.unguarded.Offer;
import com.alnovo.codehospitality.model.unguarded.SearchStatus;
import com.alnovo.codehospitality.model.unguarded.TabsStatus;
import com.alnovo.codehospitality.model.unguarded.ToolbarStatus;
import com.alnovo.codehospitality.ui.main.base.BaseAuthorizeFragment;
import com.alnovo.codehospitality.ui.main.controllers.LocationController;
import com.alnovo.codehospitality.ui.main.controllers.RecyclerWithEmptyViewController;
import com.alnovo.codehospitality.utils.CodeUtils;
import com.alnovo.codehospitality.utils.LogUtils;
import com.alnovo.codehospitality.utils.RippleOnClickListener;

import java.util.ArrayList;
import java.util.Collections;

public class OffersFragment extends BaseAuthorizeFragment {
    /**
     * Argument keys. PARAM1 holds the category, PARAM2 the map flag, PARAM3 a preset offer list
     * and PARAM4 the filter; onCreate reads them back under the same keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    @Nullable
    private Category category;
    private boolean showMap;
    @Nullable
    private ArrayList<Offer> offers;
    @Nullable
    private Filter filter;

    /**
     * Cache filled by shuffleOffers. Once it is set, every later call returns it whatever list is
     * passed in, until updateView(), updateProperties or onViewCreated (for favourites) clears it.
     */
    private ArrayList<Offer> offersShuffled = null;
    /**
     * Index of the selected offer in the displayed list. selectOffer sets it, updateView() and
     * updateProperties reset it to 0, and calculateMapRadius requires it to be a valid index.
     */
    private int currentSelectedPosition;

    private RecyclerView recyclerView;
    private OffersAdapter offersAdapter;
    @Nullable
    private OnListFragmentInteractionListener mListener;
    private TextView emptyView;
    private RecyclerWithEmptyViewController recyclerController;

    private MapController mapController;
    /**
     * Replaced on every run of updateView(list) and stays null until then; the scroll listener
     * reads it through a callback at call time, so it always gets the current instance.
     */
    CenterLayoutManager centerLayoutManager;
    private RecyclerScrollListenerWithSelectOnFirstVisibleItem scrollListener;
    ImageView shadowView;

    /**
     * Starts at 10. Only calculateMapRadius assigns it, and only to raise it, so the radius never
     * shrinks while this fragment lives.
     */
    private double mapRadius = 10;
    private View spacer;

    public OffersFragment() {
    }

    /**
     * Widens mapRadius around the selected offer. It raises the radius to the offer's distance
     * from the last known location, keeps the ten smallest distances from that offer to every
     * offer (itself included, at 0) in ascending order, and raises the radius to the largest
     * nonzero value kept. Example: distances 0, 3, 1 give [0, 1, 3, -1, ...]. The 1 displaces the
     * 3 into the next slot. Slot 2 holds 3, which is below 10, so mapRadius stays 10.
     */
    private void calculateMapRadius(ArrayList<Offer> offers) {
        Offer selectedOffer = offers.get(currentSelectedPosition);
        double distanceToMe = selectedOffer.distanceTo(LocationController.getLastLocation());
        if (mapRadius < distanceToMe) {
            mapRadius = distanceToMe;
        }
        int limit = 10;
        // Fixed-size sorted buffer; -1 marks a slot that has not been filled yet, since real
        // distances are never negative.
        double[] selectedInRadius = new double[limit];
        for (int i = 0; i < limit; i++) {
            selectedInRadius[i] = -1;
        }
        for (Offer offer : offers) {
            double distance = selectedOffer.distanceTo(offer);
            for (int i = 0; i < limit; i++) {
                // An empty slot means every earlier slot is smaller, so distance goes at the end of
                // the filled part.
                if (selectedInRadius[i] == -1) {
                    selectedInRadius[i] = distance;
                    break;
                } else if (selectedInRadius[i] >= distance) {
                    double z = selectedInRadius[i];
                    selectedInRadius[i] = distance;
                    distance = z;
                    for (int j = i + 1; j < limit; j++) {
                        z = selectedInRadius[j];
                        selectedInRadius[j] = distance;
                        distance = z;
                    }
                    break;
                }
            }
        }

        // Looks only at the highest slot that is filled and not zero. Empty slots (-1) and zero
        // distances are skipped, such as the selected offer's distance to itself. That slot can
        // raise mapRadius but never lower it.
        for (int i=limit-1; i>=0; i--) {
            if (selectedInRadius[i] <= 0) {
                continue;
            }
            if (selectedInRadius[i] > mapRadius) {
                mapRadius = selectedInRadius[i];
            }
            break;
        }

        LogUtils.d("mapRadius", mapRadius+"");
    }

    @Nullable
    private Offer getFirstValidOffer(ArrayList<Offer> offers) {
        // Scans from the front and returns the first offer whose id is not null, or null for an
        // empty list or one where every id is null.
        for (int i=0; i<offers.size(); i++) {
            if (offers.get(i).getId() != null) {
                return offers.get(i);
            }
        }
        return null;
    }

    @Nullable
    private Offer getLastValidOffer(ArrayList<Offer> offers) {
        // Mirror of getFirstValidOffer, scanning from the end.
        for (int i=offers.size()-1; i>=0; i--) {
            if (offers.get(i).getId() != null) {
                return offers.get(i);
            }
        }
        return null;
    }

    private void getViews(View view) {
        shadowView = view.findViewById(R.id.ivShadow);
        initRecyclerView(view);
    }

    private void initRecyclerView(@NonNull View view) {
        recyclerView = view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.emptyView);
        emptyView.setText(isFavorite() ? R.string.err_no_favorites : R.string.err_no_search_results_found);
        recyclerController = new RecyclerWithEmptyViewController(recyclerView, emptyView);

        // The listener gets the item width and the selected and normal background colours. It
        // reaches the layout manager only through getLinearLayoutManager, which returns whatever
        // centerLayoutManager holds at that moment.
        scrollListener = new RecyclerScrollListenerWithSelectOnFirstVisibleItem(new RecyclerScrollListenerWithSelectOnFirstVisibleItem.OnEvent() {

            @Override
            public boolean canSelectItem() {
                return false;
            }

            @Override
            public void onScrollFinished(int itemPosition, int leftMargin, int rightMargin) {
            }

            @Override
            public LinearLayoutManager getLinearLayoutManager() {
                return centerLayoutManager;
            }
        }, getResources().getDimensionPixelSize(R.dimen.map_offer_item_width), ContextCompat.getColor(getContext(), R.color.map_offer_bkg_selected), ContextCompat.getColor(getContext(), R.color.map_offer_bkg));
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Renders the list first; the map is loaded with the category zoom only when loadInMap is set.
     */
    private void loadOffers(ArrayList<Offer> offers, boolean loadInMap) {
        LogUtils.d("loadOffers", "on location");
        updateView(offers);
        if (loadInMap) {
            mapController.setOffersWithZoom(offers, currentSelectedPosition, getZoomLevel());
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param filter Filter object, to fetch only filtered offers
     * @return A new instance of fragment OffersFragment.
     */
    public static OffersFragment newInstance(Category category, Boolean showMap, Filter filter) {
        OffersFragment fragment = new OffersFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, category);
        // When showMap is null no key is stored, and onCreate then falls back to true, so map mode
        // is the default.
        if (showMap != null) {
            args.putBoolean(ARG_PARAM2, showMap);
        }
        args.putParcelable(ARG_PARAM4, filter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment OffersFragment.
     */
    public static OffersFragment newInstance(Category category, ArrayList<Offer> offers, boolean showMap) {
        OffersFragment fragment = new OffersFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, category);
        // The preset list makes updateView(boolean) skip the repository; no filter is stored, so
        // onCreate reads it as null.
        args.putParcelableArrayList(ARG_PARAM3, offers);
        args.putBoolean(ARG_PARAM2, showMap);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the list highlight, the map marker and the scroll position on the same offer. Before
     * the first updateView(list) there is no layout manager, so the scroll is skipped.
     */
    private void selectOffer(int position, Offer offer) {
        currentSelectedPosition = position;
        offersAdapter.selectItem(currentSelectedPosition);
        mapController.selectOfferById(offer.getId());
        if (centerLayoutManager != null) {
            recyclerView.scrollToPosition(currentSelectedPosition);
        }
    }

    private void setMap(Bundle savedInstanceState, View view) {
        final float zoom = getZoomLevel();
        mapController = new MapController(savedInstanceState, view, new MapController.Event() {
            @Override
            public void onMarkerSelected(Offer offer, int position) {
                // Marker taps act only in map mode and once an adapter exists; the position is
                // looked up in the adapter, because the list order can differ from the order the
                // map was given.
                if (offersAdapter != null && showMap) {
                    selectOffer(offersAdapter.getPosition(offer), offer);
                }
            }

            @Override
            public Context getContext() {
                return getActivity();
            }
        }, zoom);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Returns null for a null list and the cached list when one exists. For "TYPE_NEAR" the list
     * keeps its order and the same object is cached. Otherwise a trailing offer with a null id is
     * removed, and the list passed in is shuffled in place before a copy is cached. Because of
     * this, on a fresh cache, the map calls in updateView(list, loadInMap) see the same order as
     * the list. Example: [A, B, X] with X's id null becomes a shuffle of [A, B].
     */
    private ArrayList<Offer> shuffleOffers(@Nullable ArrayList<Offer> offers) {
        if (offers == null) {
            return null;
        }

        if (offersShuffled != null) {
            return offersShuffled;
        }

        if (category != null && category.getId().equals("TYPE_NEAR")) {
            offersShuffled = offers;
        } else {
            if (offers.size() > 0 && offers.get(offers.size() - 1).getId() == null) {
                offers.remove(offers.size() - 1);
            }
            Collections.shuffle(offers);
            offersShuffled = new ArrayList<>(offers);
        }

        return offersShuffled;
    }

    @Override
    public ToolbarStatus getToolbarStatus() {
        // Favourites hide the left button, the first right button and the spinner, and show their
        // own title. The second right button toggles between map and list, swaps its icon and
        // redraws with loadInMap false, so the map markers are not reloaded.
        return new ToolbarStatus()
                .setShowToolbar(true)
                .setVisibleLeft(!isFavorite())
                .setVisibleRight1(!isFavorite())
                .setVisibleRight2(true)
                .setVisibleSpinner(!isFavorite())
                .setTitle(isFavorite() ? getString(R.string.favorites_title) : null)
                .setRight2Click(new RippleOnClickListener() {
                    @Override
                    public void onClickListener(View view) {
                        showMap = !showMap;
                        ((ImageView)view).setImageResource(getMenuRes());
                        OffersFragment.this.updateView(false);
                    }
                })
                .setResRight2(getMenuRes());
    }

    @Override
    public SearchStatus getSearchStatus() {
        return isFavorite() ? new SearchStatus().setShowSearch(false) : null;
    }

    @Override
    public TabsStatus getTabsStatus() {
        return null;
    }

    private int getMenuRes() {
        return showMap ? R.drawable.ic_list : R.drawable.ic_map_items;
    }

    private float getZoomLevel() {
        // A null category gets the wider view, 13.
        return category != null && category.getId().equals("TYPE_NEAR") ? 15f : 13f;
    }

    private boolean isFavorite() {
        return CodeUtils.isFavorite(category);
    }

    /**
     * Sorts by distance when a location is already known. Otherwise it asks for a GPS fix through
     * baseListener: a fix sorts the offers, and a cancel shows them unsorted. With no known
     * location and a null baseListener, nothing is drawn.
     */
    public void getUsersLocationSortAndUpdateView(@Nullable final ArrayList<Offer> offers, boolean loadInMap) {
        if (LocationController.getMyLocation() != null) {
            CodeUtils.sortOffersByNearestToMe(offers, LocationController.getMyLocation());
            loadOffers(offers, loadInMap);
        } else if (baseListener != null) {
            baseListener.requestGpsLocation(new LocationController.Callback() {
                @Override
                public void onLocation(@NonNull Location location) {
                    CodeUtils.sortOffersByNearestToMe(offers, location);
                    loadOffers(offers, loadInMap);
                }

                @Override
                public void onLocationCanceled() {
                    loadOffers(offers, loadInMap);
                }
            }, "", null, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getParcelable(ARG_PARAM1);
            // A missing map flag defaults to true. Without any arguments the fields keep their
            // defaults, so showMap is false.
            showMap = getArguments().getBoolean(ARG_PARAM2, true);
            offers = getArguments().getParcelableArrayList(ARG_PARAM3);
            filter = getArguments().getParcelable(ARG_PARAM4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offers, container, false);
        // The map controller is built before getViews so later callbacks and lifecycle calls can
        // use it.
        setMap(savedInstanceState, view);
        getViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here, so the adapter callbacks check it for null before forwarding.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onOfferClicked(Offer item, ImageView categoryImage);

        void updateFavouriteOffer(Offer item);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapController.pauseMap();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapController.resumeMap();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The favourites screen drops any active filter before it loads.
        if (isFavorite() && baseListener != null) {
            baseListener.clearFilter();
        }
        // The favourites are read again each time their list is shown: one may have changed in an
        // offer's details meanwhile.
        if (isFavorite()) offersShuffled = null;
        // Loads the list and also the map markers.
        updateView(true);
    }

    public void refreshList() {
        // Redraws the current adapter's rows without querying or reshuffling.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void updateFavorites() {
        if (isFavorite()) {
            updateView();
        }
    }

    /**
     * Resets the selection and both offer caches and refreshes the toolbar, but does not redraw; a
     * following updateView call renders the new category. A null showMap keeps the current mode.
     */
    public void updateProperties(Category category, Boolean showMap, Filter filter) {
        if (showMap != null) {
            this.showMap = showMap;
        }
        this.category = category;
        this.filter = filter;
        currentSelectedPosition = 0;
        offers = null;
        offersShuffled = null;
        if (baseListener != null) {
            baseListener.setToolbar(getToolbarStatus());
        }
    }

    public void updateView() {
        // The "TYPE_NEAR" list is left as it is; for other categories all caches are dropped and
        // the offers are fetched again.
        if (category != null && category.getId().equals("TYPE_NEAR")) {
            return;
        }

        currentSelectedPosition = 0;
        offersShuffled = null;
        offers = null;
        updateView(true);
    }

    private void updateView(boolean loadInMap) {
        ArrayList<Offer> realOffers;
        if (offers == null) {
            realOffers = repository.getOffers(category, filter);
        } else {
            realOffers = offers;
        }
        updateView(realOffers, loadInMap);
    }

    public void updateView(ArrayList<Offer> offers, boolean loadInMap) {
        // List mode and "TYPE_NEAR" use the cached or shuffled order; map mode for other
        // categories sorts by distance, which may wait for a GPS fix.
        if (!showMap || (category != null && category.getId().equals("TYPE_NEAR"))) {
            updateView(shuffleOffers(offers));
            if (loadInMap) {
                // "TYPE_NEAR" with at least two offers fits the map to a computed radius; every
                // other case uses the fixed category zoom.
                if (category != null && category.getId().equals("TYPE_NEAR") && offers.size() > 1) {
                    calculateMapRadius(offers);
                    mapController.setOffersInRadius(offers, currentSelectedPosition, mapRadius);
                } else {
                    mapController.setOffersWithZoom(offers, currentSelectedPosition, getZoomLevel());
                }
            }
            return;
        }
        getUsersLocationSortAndUpdateView(offers, loadInMap);
    }

    private void updateView(ArrayList<Offer> offers) {
        // Skipped while the fragment is detached, because the adapter and layout manager need the
        // activity.
        if (getActivity() == null) {
            return;
        }

        // Map mode gives a strip that wraps its content at the bottom, over the map; list mode
        // fills the parent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, showMap ? FrameLayout.LayoutParams.WRAP_CONTENT: FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM;
        recyclerView.setLayoutParams(layoutParams);

        recyclerView.setLayoutManager((showMap) ? new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false) : new CenterLayoutManager(getContext()));
        centerLayoutManager = ((CenterLayoutManager)recyclerView.getLayoutManager());

        centerLayoutManager.setCenterSelected(showMap);
        shadowView.setVisibility(showMap ? View.VISIBLE: View.GONE);

        offersAdapter = new OffersAdapter(getActivity(), offers, new OffersAdapter.Callback() {
            @Override
            public void onOfferClicked(Offer offer, int position, ImageView categoryImage) {
                // first select offer in map or list view
                if (showMap && currentSelectedPosition != position) {
                    selectOffer(position, offer);
                    // second for map mode only, when offer is already selected
                } else if (mListener != null) {
                    if (category != null) {
                        offer.setCategoryName(category.getId());
                    }
                    mListener.onOfferClicked(offer, categoryImage);
                }
            }

            @Override
            public void updateFavouriteOffer(Offer offer) {
                if (mListener != null) {
                    mListener.updateFavouriteOffer(offer);
                }
            }

            @Override
            public void onFinishLoadingImage() {
            }
        }, showMap);
        emptyView.setText(isFavorite() ? R.string.err_no_favorites : R.string.err_no_search_results_found);
        // The count decides whether the empty view or the list is shown; a null list counts as 0.
        recyclerController.setAdapter(offersAdapter, offers != null ? offers.size() : 0);

        // Restores the selection on the new adapter and map in map mode, as long as the index is
        // still within the list.
        if (showMap && offers != null && offers.size() > currentSelectedPosition) {
            selectOffer(currentSelectedPosition, offers.get(currentSelectedPosition));
        }
    }

    public boolean isShowMap() {
        return showMap;
    }

}
