package com.alnovo.codehospitality.ui.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.ui.login.base.BaseToolbarFragment;

/**
 * Membership subscription screen, hosted by LoginActivity. The host must implement
 * OnFragmentInteractionListener.
 */
public class PaymentFragment extends BaseToolbarFragment {

    public PaymentFragment() {
    }

    public static PaymentFragment newInstance() {
        return new PaymentFragment();
    }

    @Override
    public void initToolbar() {
        hideToolbar(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }

    public interface OnFragmentInteractionListener {
        void onSubscribed();
    }
}
