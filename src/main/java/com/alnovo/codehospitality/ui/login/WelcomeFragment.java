/*
 * Entry screen with login and register buttons and no toolbar, passing each tap to the host
 * activity through its listener. onViewCreated looks up the buttons, wires ripple click listeners
 * that call the listener only while it is set, and hides the keyboard. onResume records a
 * crash-report breadcrumb and logs the screen as "Welcome" for analytics. The host must implement
 * this listener and the base class's toolbar listener, or attaching throws.
 */
package com.alnovo.codehospitality.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.ui.login.base.BaseToolbarFragment;
import com.alnovo.codehospitality.utils.AnalyticsHelper;
import com.alnovo.codehospitality.utils.CrashReporter;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.utils.RippleUtils;
import com.alnovo.codehospitality.utils.SystemUtils;

public class WelcomeFragment extends BaseToolbarFragment {

    TextView loginButton, registerButton;
    private OnFragmentInteractionListener mListener;

    /**
     * Must run before setListeners, which dereferences both button fields.
     */
    private void getViews(View view) {
        loginButton = view.findViewById(R.id.btnLogin);
        registerButton = view.findViewById(R.id.btnRegister);
    }

    private void setListeners() {
        registerButton.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                // Skips the call when onDetach has already cleared the listener.
                if (mListener != null) mListener.goRegisterFromWelcome();
            }
        });

        loginButton.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                if (mListener != null) {
                    mListener.goLoginFromWelcome();
                }
            }
        });

        // The circular ripple is applied after the click listeners are set, on the same two
        // buttons.
        RippleUtils.setRippleEffectCircle(loginButton);
        RippleUtils.setRippleEffectCircle(registerButton);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The breadcrumb name comes from the runtime class, for example
        // "WelcomeFragment.onResume".
        CrashReporter.addEvent(getClass().getSimpleName() + ".onResume");
        AnalyticsHelper.get(getContext()).logScreen(getActivity(), "Welcome");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getViews(view);
        setListeners();
        SystemUtils.hideKeyboard(getActivity());
    }

    @Override
    public void initToolbar() {
        // Passing true sets showToolbar to null rather than false, so the base class sends the
        // complete-hide state.
        hideToolbar(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_welcome, container, false);
    }

    /**
     * Implemented by the host activity; each method is triggered by one of the two buttons.
     */
    public interface OnFragmentInteractionListener {
        void goLoginFromWelcome();

        void goRegisterFromWelcome();
    }
}
