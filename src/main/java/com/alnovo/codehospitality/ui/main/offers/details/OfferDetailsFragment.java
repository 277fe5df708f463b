/*
 * Shows the details of one offer passed in through the fragment arguments, and lets the user
 * contact the venue, book, and redeem the offer. onCreate puts the offer into a ViewModel and
 * registers observers. onViewCreated then binds the header, description, address and contact
 * buttons, and reports the offer as seen with the user's location when one can be had. Redeeming
 * goes through the ViewModel, which emits events back to this fragment: a party-size dialog, a
 * location request, a link to open, or a redeem code to show in a child dialog. Contact and
 * booking buttons open the dialer, map, mail, Twitter, Instagram or a custom tab.
 */
package com.alnovo.codehospitality.ui.main.offers.details;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import biz.kasual.materialnumberpicker.MaterialNumberPicker;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.Offer;
import com.alnovo.codehospitality.model.unguarded.SearchStatus;
import com.alnovo.codehospitality.model.unguarded.TabsStatus;
import com.alnovo.codehospitality.model.unguarded.ToolbarStatus;
import com.alnovo.codehospitality.ui.main.base.BaseAuthorizeFragment;
import com.alnovo.codehospitality.ui.main.controllers.LocationController;
import com.alnovo.codehospitality.ui.main.offers.OffersAdapter;
import com.alnovo.codehospitality.ui.main.offers.RedeemOfferDialogFragment;
import com.alnovo.codehospitality.utils.AnalyticsHelper;
import com.alnovo.codehospitality.utils.IntentUtils;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.utils.RippleUtils;
import com.alnovo.codehospitality.utils.SystemUtils;
import com.alnovo.codehospitality.utils.link.ChromeTabUtils;
import com.alnovo.codehospitality.views.fonts.GaleenTextView;

import java.util.GregorianCalendar;

/**
 * Implements the redeem dialog's listener; the host activity must implement
 * OnFragmentInteractionListener, which onAttach enforces.
 */
public class OfferDetailsFragment extends BaseAuthorizeFragment implements RedeemOfferDialogFragment.Listener {

    /**
     * Bundle key under which newInstance stores the offer and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Offer as read from the arguments; showPartySizeDialog reads its offer type from here rather
     * than from the ViewModel.
     */
    private Offer offer;
    private LinearLayout llMetro;
    private GaleenTextView ivCall, btnReservation, btnRedeem;
    private GaleenTextView ivWeb;
    private GaleenTextView ivMail;
    private GaleenTextView ivTwitter;
    private GaleenTextView ivInstagram;
    private OnFragmentInteractionListener mListener;
    private GaleenTextView tvAddress, tvMetro, tvOfferDescription, tvPeople;
    private WebView descriptionWebView;
    private OfferDetailsViewModel viewModel;
    /**
     * Guards the analytics event so it is logged at most once per fragment instance, even if the
     * ViewModel emits the offer again.
     */
    private boolean isScreenLogged = false;
    /**
     * Root view saved in onViewCreated so later offer updates from the observer can rebuild the
     * header on it.
     */
    private View view;
    private OffersAdapter.ViewHolder holder;
    /**
     * False until setContacts has run once; ripple effects are applied only while it is false, so
     * rebinding does not add them again.
     */
    private boolean isViewFirstTimeSet = false;

    /**
     * Reuses the offers list's ViewHolder so the header looks like a list item, and builds a fresh
     * holder on every call. Only the favourite callback does anything; it forwards to the host and
     * is skipped once onDetach has cleared the listener.
     */
    private void initHeader(View view) {
        holder = new OffersAdapter.ViewHolder(view, new OffersAdapter.Callback() {
            @Override
            public void onOfferClicked(Offer offer, int offerViewPosition, ImageView sharedView) {

            }

            @Override
            public void updateFavouriteOffer(Offer offer) {
                if (mListener != null)
                    mListener.updateFavouriteOffer(offer);
            }

            @Override
            public void onFinishLoadingImage() {

            }
        }, ContextCompat.getColor(getContext(), R.color.map_offer_bkg_selected), ContextCompat.getColor(getContext(), R.color.map_offer_bkg));
        // Binds from the ViewModel's offer, not the argument copy, so updated data is shown.
        holder.onBind(viewModel.getOffer());
    }

    private void initView(View view) {
        tvPeople = view.findViewById(R.id.tvPeople);
        descriptionWebView = view.findViewById(R.id.descriptionWebView);
        tvAddress = view.findViewById(R.id.tvAddress);
        llMetro = view.findViewById(R.id.llMetro);
        tvMetro = view.findViewById(R.id.tvMetro);
        ivCall = view.findViewById(R.id.ivCall);
        ivWeb = view.findViewById(R.id.ivWeb);
        ivMail = view.findViewById(R.id.ivMail);
        ivTwitter = view.findViewById(R.id.ivTwitter);
        ivInstagram = view.findViewById(R.id.ivInstagram);
        btnReservation = view.findViewById(R.id.btnReservation);
        btnRedeem = view.findViewById(R.id.btnRedeem);
    }

    /**
     * Stores the offer as a Parcelable so the fragment can be recreated with its arguments intact.
     */
    public static OfferDetailsFragment newInstance(Offer offer) {
        OfferDetailsFragment fragment = new OfferDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, offer);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from setUpViewForOffer, which runs before setContacts sets the flag, so the ripple is
     * added on the first pass only.
     */
    private void setAddress() {
        tvAddress.setText(viewModel.getOffer().getAddress());
        if (!isViewFirstTimeSet)
            RippleUtils.setRippleEffectSquare(tvAddress);
        tvAddress.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                // Latitude and longitude are turned into strings by concatenating them with an
                // empty string; the marker label is the establishment name.
                IntentUtils.openMapWithMarker(getContext(), viewModel.getOffer().getLatitude() + "", viewModel.getOffer().getLongitude() + "", viewModel.getOffer().getEstablishment(), "");
            }
        });
    }

    /**
     * The call button is shown only when the phone is non-empty. Its listener is also what the
     * PHONE case of the booking button triggers.
     */
    private void setCall() {
        if (!TextUtils.isEmpty(viewModel.getOffer().getPhone())) {
            ivCall.setVisibility(View.VISIBLE);
            if (!isViewFirstTimeSet)
                RippleUtils.setRippleEffectSquare(ivCall);
            ivCall.setOnClickListener(new RippleOnClickListener() {
                @Override
                public void onClickListener(View v) {
                    if (viewModel.getOffer() != null)
                        IntentUtils.openDailer(getActivity(), viewModel.getOffer().getPhone());
                }
            });
        } else ivCall.setVisibility(View.GONE);
    }

    /**
     * Order matters only for the flag: every setter checks isViewFirstTimeSet before it is set to
     * true at the end. Each call replaces the click listeners.
     */
    private void setContacts() {
        setRedeemOffer();
        setMakeReservation();
        setCall();
        setWebsite();
        setMail();
        setTW();
        setInstagram();
        isViewFirstTimeSet = true;
    }

    private void setInstagram() {
        if (!TextUtils.isEmpty(viewModel.getOffer().getInstagram())) {
            ivInstagram.setVisibility(View.VISIBLE);
            if (!isViewFirstTimeSet)
                RippleUtils.setRippleEffectSquare(ivInstagram);
            ivInstagram.setOnClickListener(new RippleOnClickListener() {
                @Override
                public void onClickListener(View v) {

                    if (viewModel.getOffer() != null)
                        IntentUtils.openInstagram(getActivity(), viewModel.getOffer().getInstagram());
                }
            });
        } else ivInstagram.setVisibility(View.GONE);
    }

    private void setMail() {
        if (!TextUtils.isEmpty(viewModel.getOffer().getEmail())) {
            ivMail.setVisibility(View.VISIBLE);
            if (!isViewFirstTimeSet)
                RippleUtils.setRippleEffectSquare(ivMail);
            ivMail.setOnClickListener(new RippleOnClickListener() {
                @Override
                public void onClickListener(View v) {

                    if (viewModel.getOffer() != null) {
                        IntentUtils.sendEmailMessage(getActivity(), viewModel.getOffer().getEmail(), "", "", getString(R.string.title_select_app));
                    }
                }
            });
        } else ivMail.setVisibility(View.GONE);
    }

    /**
     * Booking has no action of its own. It runs the matching contact button's listener by a
     * simulated click, based on the offer's click-to-book value, and does nothing for any value
     * other than PHONE, WEBSITE or EMAIL.
     */
    private void setMakeReservation() {
        if (!isViewFirstTimeSet)
            RippleUtils.setRippleEffectCircle(btnReservation);
        btnReservation.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                switch (viewModel.getOffer().getClickToBook()) {
                    case "PHONE":
                        ivCall.performClick();
                        break;
                    case "WEBSITE":
                        ivWeb.performClick();
                        break;
                    case "EMAIL":
                        ivMail.performClick();
                        break;
                }
            }
        });
    }

    /**
     * Called in onCreate with the fragment as lifecycle owner, so events are delivered only while
     * the fragment is at least started. That happens after onViewCreated has assigned the view
     * fields.
     */
    private void setObservers() {
        viewModel.getOpenDialog().observe(this, aVoid -> {
            showPartySizeDialog();
        });

        viewModel.getOnLinkBasedOffer().observe(this, s -> {
            ChromeTabUtils.openLink(requireContext(), s);
        });

        // Rebuilds the whole view each time the ViewModel publishes an offer; the analytics event
        // is sent only for the first non-null one.
        viewModel.getOnOffer().observe(this, offer -> {
            setUpViewForOffer();
            setContacts();
            if (!isScreenLogged && offer != null) {

                AnalyticsHelper.get(getContext()).logEventPresentOffer(offer.getId(), offer.getEstablishment(), offer.getCategoryName());

                isScreenLogged = true;
            }
        });

        viewModel.getOnRedeemCode().observe(this, s -> {
            showRedeemDialog(s);
        });

        // On a true value, shows a progress dialog whose cancel action tells the redeem location
        // callback that the request was cancelled. It then asks the base listener for a GPS fix
        // delivered to that same callback.
        viewModel.getOnRequestLocation().observe(this, aBoolean -> {
            if (aBoolean != null && aBoolean && baseListener != null) {
                getBaseUI().showProgressDialog(getString(R.string.msg_getting_location), dialog -> {
                    viewModel.getLocationCallbackRedeem().onLocationCanceled();
                });
                baseListener.requestGpsLocation(viewModel.getLocationCallbackRedeem(), getString(R.string.msg_getting_location), false, false);
            }
        });
    }

    /**
     * Redeeming starts in the ViewModel, which answers through the observers with a party-size
     * dialog, a link or a redeem code.
     */
    private void setRedeemOffer() {
        if (!isViewFirstTimeSet)
            RippleUtils.setRippleEffectCircle(btnRedeem);
        btnRedeem.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                viewModel.redeem();
            }
        });
    }

    private void setTW() {
        if (!TextUtils.isEmpty(viewModel.getOffer().getTwitter())) {
            ivTwitter.setVisibility(View.VISIBLE);
            if (!isViewFirstTimeSet)
                RippleUtils.setRippleEffectSquare(ivTwitter);
            ivTwitter.setOnClickListener(new RippleOnClickListener() {
                @Override
                public void onClickListener(View v) {
                    if (viewModel.getOffer() != null) {
                        // Drops one leading @, so "@venue" becomes "venue"; a handle without one
                        // is used as is.
                        String twitterNickname = viewModel.getOffer().getTwitter().startsWith("@") ? viewModel.getOffer().getTwitter().substring(1, viewModel.getOffer().getTwitter().length()) : viewModel.getOffer().getTwitter();
                        IntentUtils.openTwitter(getActivity(), twitterNickname);
                    }
                }
            });
        } else ivTwitter.setVisibility(View.GONE);
    }

    /**
     * Reads every value from the ViewModel's offer and relies on the view field set in
     * onViewCreated.
     */
    private void setUpViewForOffer() {
        initHeader(view);
        // Zero or a negative limit means no cap; for example 4 shows the max_people text formatted
        // with 4.
        if (viewModel.getOffer().getMaxNumberOfPeople() <= 0)
            tvPeople.setText(R.string.unlimited_people);
        else tvPeople.setText(getString(R.string.max_people, viewModel.getOffer().getMaxNumberOfPeople()));
        SystemUtils.loadData(descriptionWebView, viewModel.getOffer().getDescription(), 3);
        descriptionWebView.setBackgroundColor(Color.TRANSPARENT);
        tvAddress.getTextSize();
        setAddress();
        // The metro row is always hidden here.
        llMetro.setVisibility(View.GONE);

        //Stop WebView from opening Default Browser

        descriptionWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ChromeTabUtils.openLink(requireContext(), url);
                // Returning true keeps the WebView from loading the link itself after it has been
                // handed to a custom tab.
                return true;
            }
        });

        // Hidden when the offer has no click-to-book value, so the switch in setMakeReservation
        // only runs for offers that have one.
        btnReservation.setVisibility(viewModel.getOffer().getClickToBook() == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Its listener also serves the WEBSITE case of the booking button.
     */
    private void setWebsite() {
        if (!TextUtils.isEmpty(viewModel.getOffer().getWebsite())) {
            ivWeb.setVisibility(View.VISIBLE);
            if (!isViewFirstTimeSet)
                RippleUtils.setRippleEffectSquare(ivWeb);
            ivWeb.setOnClickListener(new RippleOnClickListener() {
                @Override
                public void onClickListener(View v) {
                    if (viewModel.getOffer() != null) {
                        ChromeTabUtils.openLink(requireContext(), viewModel.getOffer().getWebsite());
                    }
                }
            });
        } else ivWeb.setVisibility(View.GONE);
    }

    /**
     * Asks for a party size of 1 to 20, stores it in the ViewModel, then either asks for a
     * location first or redeems at once.
     */
    private void showPartySizeDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());
        alertDialogBuilder.setTitle(getString(R.string.party_size));
        final MaterialNumberPicker numberPicker = new MaterialNumberPicker.Builder(requireContext())
                .minValue(1)
                .maxValue(20)
                .defaultValue(1)
                .backgroundColor(Color.WHITE)
                .separatorColor(getResources().getColor(R.color.colorPrimary))
                .textColor(getResources().getColor(R.color.colorPrimary))
                .textSize(20)
                .enableFocusability(false)
                .wrapSelectorWheel(true)
                .build();
        // The picker values stay 1 to 20; only the labels change. Index 0 to 18 show "1" to "19"
        // and index 19 shows "  20+", so a returned value of 20 means twenty or more.
        String[] nums = new String[20];
        for (int i = 0; i < nums.length; i++) nums[i] = i < 19 ? String.valueOf(i + 1) : "  20+";
        numberPicker.setDisplayedValues(nums);
        alertDialogBuilder.setView(numberPicker);
        alertDialogBuilder.setPositiveButton("OK",
                (dialog, id) -> {
                    //PartySizeSet
                    int partySize = numberPicker.getValue();
                    viewModel.setPartySize(partySize);
                    // Location-based offers go through requestLocation, whose observer drives the
                    // GPS request above; every other type redeems without a location.
                    if (offer.getOfferType().equals("LOCATION_BASED")){
                        viewModel.requestLocation();
                    }else {
                        viewModel.redeemWithoutLocation();
                    }
                });

        alertDialogBuilder.setNegativeButton("Cancel",
                (dialog, id) -> dialog.cancel());

        alertDialogBuilder.show();
    }

    /**
     * A null code is passed on as an empty string; the dialog gets the current time from a new
     * GregorianCalendar.
     */
    private void showRedeemDialog(@Nullable String code) {
        RedeemOfferDialogFragment dialog = RedeemOfferDialogFragment.newInstance(
                code == null ? "" : code,
                viewModel.getOffer().getEstablishment(),
                new GregorianCalendar());
        dialog.show(getChildFragmentManager(), "dialog");
    }

    @Override
    public ToolbarStatus getToolbarStatus() {
        return new ToolbarStatus()
                .setShowToolbar(true)
                .setVisibleLeft(true)
                .setVisibleSpinner(false)
                .setVisibleRight1(false)
                .setVisibleRight2(false)
                .setTitle(null);
    }

    /**
     * Reports the offer as seen in three ways: with the cached location if LocationController has
     * one; else through a GPS request whose result goes to the ViewModel's callback; else with a
     * null location when no base listener is attached.
     */
    public void getUsersLocationAndUpdateServer() {
        if (LocationController.getMyLocation() != null) {
            viewModel.sendOfferSeen(LocationController.getMyLocation());

        } else if (baseListener != null) {
            baseListener.requestGpsLocation(viewModel.getLocationCallback(), "", null, false);
        } else {
            viewModel.sendOfferSeen(null);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails fast when the host cannot receive favourite updates.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to this fragment, so it survives configuration changes, and so
        // does its offer.
        viewModel = ViewModelProviders.of(this).get(OfferDetailsViewModel.class);
        getBaseUI().setBaseViewModel(viewModel);
        // Observers are registered before the offer is set, so the observer of the published offer
        // can react to it.
        setObservers();
        if (getArguments() != null) {
            offer = getArguments().getParcelable(ARG_PARAM1);
            viewModel.setOffer(offer);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offer_details, container, false);
        initView(view);
        getBaseUI().setProgressBar(view.findViewById(R.id.offerProgress));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops referring to the old host; the header callback checks for
        // null.
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an offer nothing is bound, and the view field stays unset.
        if (viewModel.getOffer() == null)
            return;
        this.view = view;
        setUpViewForOffer();
        setContacts();
        getUsersLocationAndUpdateServer();
    }

    @Override
    public SearchStatus getSearchStatus() {
        return new SearchStatus().setShowSearch(false);
    }

    @Override
    public TabsStatus getTabsStatus() {
        return new TabsStatus().setShowTabs(true);
    }

    /**
     * Lets the host react when the user toggles an offer's favourite state in the header.
     */
    public interface OnFragmentInteractionListener {
        void updateFavouriteOffer(Offer offer);
    }
}
