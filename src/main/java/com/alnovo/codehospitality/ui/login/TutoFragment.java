/*
 * Shows the tutorial pager and turns its last-page login and register taps into calls on the host
 * activity. onAttach takes the host as the listener and onDetach clears it, which is why the pager
 * callback checks for null before forwarding. onViewCreated builds the pager controller over the
 * inflated fragment_tuto view and closes any open keyboard. onResume records the Tutorial screen
 * each time the fragment comes back to the front.
 */
package com.alnovo.codehospitality.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.ui.login.base.BaseToolbarFragment;
import com.alnovo.codehospitality.ui.login.tutorial.TutorialPagerController;
import com.alnovo.codehospitality.utils.AnalyticsHelper;
import com.alnovo.codehospitality.utils.SystemUtils;

/**
 * Entry screen: the tutorial pager, whose last page offers login and registration; the toolbar is
 * hidden completely. The host must implement OnFragmentInteractionListener.
 */
public class TutoFragment extends BaseToolbarFragment {

    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host without the interface fails here, at attach time, instead of at the first tap.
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
        // This runs on every resume, so coming back from another screen or from the background
        // logs the screen again.
        AnalyticsHelper.get(getContext()).logScreen(getActivity(), "Tutorial");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller works on the view passed in, so it relies on onCreateView having inflated
        // fragment_tuto.
        new TutorialPagerController(getContext(), view, new TutorialPagerController.Callback() {
            @Override
            public void onLoginClick() {
                // The listener is null after onDetach, so a late click is ignored.
                if (mListener != null) mListener.goLoginFromWelcome();
            }

            @Override
            public void onRegisterClick() {
                if (mListener != null) mListener.goRegisterFromWelcome();
            }
        });
        SystemUtils.hideKeyboard(getActivity());
    }

    @Override
    public void initToolbar() {
        hideToolbar(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tuto, container, false);
    }

    public interface OnFragmentInteractionListener {
        void goLoginFromWelcome();

        void goRegisterFromWelcome();
    }
}
