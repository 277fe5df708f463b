/*
 * Settings menu screen. initView binds each row, and setListeners gives each one a ripple and a
 * click handler. Most rows only ask the host, through OnFragmentInteractionListener, to navigate
 * elsewhere. Sign out goes through the view model: signOut calls logout, and the getGoLogin
 * observer registered in onViewCreated then asks the host for the login screen. The membership row
 * opens an external page in a custom tab, and each resume logs a "Settings" screen view to
 * analytics.
 */
package com.alnovo.codehospitality.ui.main.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.SearchStatus;
import com.alnovo.codehospitality.model.unguarded.TabsStatus;
import com.alnovo.codehospitality.model.unguarded.ToolbarStatus;
import com.alnovo.codehospitality.ui.main.base.BaseAuthorizeFragment;
import com.alnovo.codehospitality.utils.AnalyticsHelper;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.utils.RippleUtils;
import com.alnovo.codehospitality.utils.link.ChromeTabUtils;

public class SettingsFragment extends BaseAuthorizeFragment
{
    /**
     * Scoped to this fragment in onCreate; it handles logout and emits goLogin.
     */
    private SettingsViewModel viewModel;
    private TextView tvAppVersion;
    private LinearLayout yourProfileLinearLayout;
    private LinearLayout resetPasswordLinearLayout;
    private LinearLayout notificationsLinearLayout;
    private LinearLayout clubRulesLinearLayout;
    private LinearLayout contactCodeLinearLayout;
    private LinearLayout signOutLinearLayout;
    LinearLayout promoCodeLinearLayout;
    private LinearLayout manageMembership;
    /**
     * Set in onAttach and cleared in onDetach; every click handler checks it for null first.
     */
    private OnFragmentInteractionListener mListener;

    public SettingsFragment()
    {
        // Required empty public constructor
    }

    private void initView(View v)
    {
        tvAppVersion = v.findViewById(R.id.tvAppVersion);
        yourProfileLinearLayout = v.findViewById(R.id.yourProfileLinearLayout);
        resetPasswordLinearLayout = v.findViewById(R.id.resetPasswordLinearLayout);
        notificationsLinearLayout = v.findViewById(R.id.notificationsLinearLayout);
        clubRulesLinearLayout = v.findViewById(R.id.clubRulesLinearLayout);
        contactCodeLinearLayout = v.findViewById(R.id.contactCodeLinearLayout);
        signOutLinearLayout = v.findViewById(R.id.signOutLinearLayout);
        promoCodeLinearLayout = v.findViewById(R.id.llPromoCode);
        manageMembership = v.findViewById(R.id.ll_manage_membership);
    }

    /**
     * Each row gets its ripple before its click handler, and all rows use the square ripple.
     */
    private void setListeners()
    {
        RippleUtils.setRippleEffectSquare(yourProfileLinearLayout);
        yourProfileLinearLayout.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v)
            {
                if (mListener != null)
                    mListener.goEditProfileFromSettings();
            }
        });
        RippleUtils.setRippleEffectSquare(resetPasswordLinearLayout);
        resetPasswordLinearLayout.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v)
            {
                if (mListener != null)
                    mListener.goResetPasswordFromSettings();
            }
        });
        RippleUtils.setRippleEffectSquare(clubRulesLinearLayout);
        clubRulesLinearLayout.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v)
            {
                if (mListener != null)
                    mListener.goClubRulesFromSettings();
            }
        });
        RippleUtils.setRippleEffectSquare(contactCodeLinearLayout);
        contactCodeLinearLayout.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v)
            {
                if (mListener != null)
                    mListener.goContactsFromSettings();
            }
        });
        RippleUtils.setRippleEffectSquare(signOutLinearLayout);
        // Sign out does not navigate by itself; navigation waits for the view model's goLogin
        // event.
        signOutLinearLayout.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v)
            {
                signOut();
            }
        });
        RippleUtils.setRippleEffectSquare(promoCodeLinearLayout);
        promoCodeLinearLayout.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v)
            {
                if (mListener != null)
                    mListener.goEditPromoCode();
            }
        });
        RippleUtils.setRippleEffectSquare(manageMembership);
        // Opens a fixed address through ChromeTabUtils; requireContext throws if the fragment is
        // no longer attached at click time.
        manageMembership.setOnClickListener(v -> openLink("https://www.members.example/log-in/"));
    }

    @Override
    public SearchStatus getSearchStatus()
    {
        return new SearchStatus().setShowSearch(false);
    }

    @Override
    public ToolbarStatus getToolbarStatus()
    {
        // The left toolbar item is hidden here, unlike the sub-screens, so only the title is
        // shown.
        return new ToolbarStatus().setShowToolbar(true)
            .setVisibleLeft(false)
            .setVisibleRight1(false)
            .setVisibleRight2(false)
            .setVisibleSpinner(false)
            .setTitle(getString(R.string.settings));
    }

    @Override
    public TabsStatus getTabsStatus()
    {
        // Returns null rather than a TabsStatus object, while the other settings screens return
        // one with tabs hidden.
        return null;
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the callback interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(SettingsViewModel.class);
        getBaseUI().setBaseViewModel(viewModel);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        initView(v);
        // Listeners are attached as soon as the views are bound.
        setListeners();
        return v;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The version label is a fixed string set here, not read from the installed package.
        tvAppVersion.setText("v5.0.13");
        setObservers();
    }

    public interface OnFragmentInteractionListener
    {

        void goEditProfileFromSettings();

        void goResetPasswordFromSettings();

        void goClubRulesFromSettings();

        void goContactsFromSettings();

        /**
         * Called by the getGoLogin observer after logout, not by a row click.
         */
        void goLoginFromSettings();

        void goEditPromoCode();
    }

    protected void setObservers()
    {
        // Tied to the view lifecycle, so a recreated view gets a fresh observer; the emitted value
        // is ignored.
        viewModel.getGoLogin().observe(getViewLifecycleOwner(), b -> {
            if (mListener != null)
                mListener.goLoginFromSettings();
        });
    }

    public void signOut()
    {
        // Produces no navigation itself; the result arrives through getGoLogin.
        viewModel.logout();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so coming back from a sub-screen logs the screen again.
        AnalyticsHelper.get(getContext()).logScreen(getActivity(), "Settings");
    }

    private void openLink(String url)
    {
        // requireContext throws when the fragment is detached, instead of passing null on.
        ChromeTabUtils.openLink(requireContext(), url);
    }
}
