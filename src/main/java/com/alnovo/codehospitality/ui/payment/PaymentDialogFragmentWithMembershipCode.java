/*
 * A dialog that lets the user reveal a code field, submit a membership code and pass the applied
 * result to a host listener. onCreate prepares BaseUI and a fragment-scoped view model.
 * onCreateView inflates the layout and then runs initView, setListeners and setObservers in that
 * order, because the last two use the views initView looks up. When the view model publishes a
 * RefCodeResponse, a free code calls onCodeApplied. Otherwise its Android SKU goes to
 * doPurchaseDiscountedSubscription. The host must call setListener; without a listener, results
 * are ignored.
 */
package com.alnovo.codehospitality.ui.payment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.RefCodeResponse;
import com.alnovo.codehospitality.repository.Repository;
import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.ui.base.BaseUI;
import com.alnovo.codehospitality.utils.CrashReporter;
import com.alnovo.codehospitality.utils.EtValidator;
import com.alnovo.codehospitality.views.fonts.GaleenTextInputEditTextView;
import com.alnovo.codehospitality.views.fonts.GaleenTextInputLayout;
import com.alnovo.codehospitality.views.fonts.GaleenTextView;

public class PaymentDialogFragmentWithMembershipCode extends DialogFragment {

    public Repository repository = RepositoryFactory.provide();
    private OnFragmentInteractionListener mListener;
    private MembershipCodeViewModel viewModel;
    private BaseUI baseUI;

    private GaleenTextInputLayout inputCode;
    private GaleenTextInputEditTextView etCode;
    private GaleenTextView btnSubmit;
    private GaleenTextView btnShowCode;
    private LinearLayout llPromoCode;


    public PaymentDialogFragmentWithMembershipCode() {
    }

    private void hideCodeLayout() {
        btnShowCode.setVisibility(View.VISIBLE);
        llPromoCode.setVisibility(View.GONE);
    }

    private void initView(View view) {
        // promo code
        inputCode = view.findViewById(R.id.inputCode);
        etCode = view.findViewById(R.id.etCode);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        btnShowCode = view.findViewById(R.id.btnShowCode);
        llPromoCode = view.findViewById(R.id.llPromoCode);
    }

    private boolean sendPromoCode() {
        // EtValidator checks that the field is non-empty and is given the error text to use. Only
        // a non-empty code is sent. The returned boolean drives the editor action handler.
        if (EtValidator.isNotEmptyField(getActivity(), etCode, inputCode, etCode.getText().toString(), getString(R.string.err_register_code))) {
            viewModel.submitPromoCode(etCode.getText().toString());
            return true;
        } else {
            return false;
        }
    }

    private void setListeners() {
        btnShowCode.setOnClickListener(v -> {
            llPromoCode.setVisibility(View.VISIBLE);
            btnShowCode.setVisibility(View.GONE);
        });
        btnSubmit.setOnClickListener(v -> sendPromoCode());
        etCode.setOnEditorActionListener((view, actionId, keyEvent) -> {
            // Because && binds tighter than ||, either an Enter key event or the IME Done action
            // submits the code. The handler returns true (consumed) only when validation fails;
            // after a successful submit it returns false so the editor's default action still
            // runs.
            if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                return !sendPromoCode();
            } else {
                return false;
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseUI = new BaseUI(this, getContext());
        // Scoping the view model to this fragment keeps it, and any request in flight, across
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(MembershipCodeViewModel.class);
        baseUI.setBaseViewModel(viewModel);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_dialog_fragment_with_membership_code, container, false);
        baseUI.setParentView(view);

        // Log App Crash event
        CrashReporter.addEvent(getClass().getSimpleName() + ".onViewCreated");

        initView(view);
        setListeners();
        setObservers();

        return view;
    }


    @Override
    public void onDetach() {
        // Any progress dialog shown through BaseUI is hidden before the fragment leaves its
        // activity. The listener is then dropped, so later results reach no host.
        baseUI.hideProgressDialog();
        super.onDetach();
        mListener = null;
    }

    protected void setObservers() {
        viewModel.getOnRefCodeChecked().observe(this, refCode -> {

        });
        // The getter returns a raw LiveData, so the lambda is cast to give refCode its
        // RefCodeResponse type.
        viewModel.getOnRefCodeApplied().observe(this, (Observer<RefCodeResponse>) refCode -> {
            if (refCode != null && mListener != null) {
                if (refCode.isFree()) {
                    mListener.onCodeApplied();
                } else {
                    // The SKU chain is non-null here because the view model publishes a non-free
                    // code only when it has an Android SKU.
                    mListener.doPurchaseDiscountedSubscription(refCode.getSkus().getAndroidSKU());
                }
            }
        });
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Implemented by the host. The observer calls onCodeApplied for free codes and
     * doPurchaseDiscountedSubscription with the Android SKU for the rest.
     */
    public interface OnFragmentInteractionListener {
        void onCodeApplied();

        void doPurchaseDiscountedSubscription(String sku);

        void doPurchase();
    }
}
