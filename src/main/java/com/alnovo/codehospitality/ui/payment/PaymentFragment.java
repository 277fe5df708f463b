/*
 * Lets the user subscribe at full price or through a membership code dialog, and tells the host
 * activity once the membership is active. The subscribe button buys SKU_MEMBERSHIP. The code
 * button opens the dialog with this fragment as its listener; the dialog either reports a free
 * code through onCodeApplied or hands back a discounted SKU to doPurchaseDiscountedSubscription.
 * Both purchase paths share purchase, whose result either reaches the host through onSubscribed or
 * reveals the failure text.
 */
package com.alnovo.codehospitality.ui.payment;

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

import billing.BillingService;

/**
 * Membership subscription screen, hosted by LoginActivity. The subscription, or the discounted
 * one of a paid membership code, is bought through the billing service; a free code or a paid
 * purchase ends in onSubscribed. The host must implement OnFragmentInteractionListener.
 */
public class PaymentFragment extends BaseToolbarFragment implements
        PaymentDialogFragmentWithMembershipCode.OnFragmentInteractionListener {
    private static final String SKU_MEMBERSHIP = "membership";

    private OnFragmentInteractionListener mListener;
    /**
     * This is null until the code button is tapped, and each tap replaces it with a new dialog. It
     * is kept so that a discounted purchase can close it.
     */
    private PaymentDialogFragmentWithMembershipCode codeDialog;

    private TextView tvPaymentResult;

    public PaymentFragment() {
    }

    public static PaymentFragment newInstance() {
        return new PaymentFragment();
    }

    /**
     * The billing result names the purchased SKU, which is ignored here; only the purchased flag
     * decides between reporting success and showing the result text.
     */
    private void purchase(String sku) {
        BillingService.purchase(getActivity(), sku, (purchasedSku, purchased) -> {
            if (purchased) {
                // The billing callback can arrive after the fragment has detached, when mListener
                // is null.
                if (mListener != null) mListener.onSubscribed();
            } else {
                tvPaymentResult.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onCodeApplied() {
        if (mListener != null) mListener.onSubscribed();
    }

    @Override
    public void doPurchaseDiscountedSubscription(String sku) {
        // The code is taken; the purchase goes on from this screen.
        if (codeDialog != null) codeDialog.dismiss();
        purchase(sku);
    }

    @Override
    public void doPurchase() {
        purchase(SKU_MEMBERSHIP);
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
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvPaymentResult = view.findViewById(R.id.tvPaymentResult);
        view.findViewById(R.id.btnSubscribe).setOnClickListener(v -> doPurchase());
        view.findViewById(R.id.btnMembershipCode).setOnClickListener(v -> {
            codeDialog = new PaymentDialogFragmentWithMembershipCode();
            codeDialog.setListener(this);
            // It is shown through the child fragment manager, so the dialog belongs to this
            // fragment rather than to the activity.
            codeDialog.show(getChildFragmentManager(), "membershipCode");
        });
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
