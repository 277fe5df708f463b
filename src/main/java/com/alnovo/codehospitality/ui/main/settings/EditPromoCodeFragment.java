/*
 * Screen for changing the user's promo (referral) code. onCreate creates the SettingsViewModel and
 * registers the result observer. onCreateView binds the views, and onViewCreated prefills the
 * field and wires the save button and keyboard action, which both go through sendPromoCode. A code
 * that passes sendPromoCode's checks goes to viewModel.applyPromoCode, and the getRefCode result
 * decides where the user lands: back through the host listener, or out to LoginActivity. The host
 * activity must implement OnFragmentInteractionListener, which also serves the toolbar back arrow
 * and the referral link row.
 */
package com.alnovo.codehospitality.ui.main.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.model.unguarded.RefCodeResponse;
import com.alnovo.codehospitality.model.unguarded.SearchStatus;
import com.alnovo.codehospitality.model.unguarded.TabsStatus;
import com.alnovo.codehospitality.model.unguarded.ToolbarStatus;
import com.alnovo.codehospitality.ui.login.LoginActivity;
import com.alnovo.codehospitality.ui.main.base.BaseAuthorizeFragment;
import com.alnovo.codehospitality.utils.EtValidator;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.utils.RippleUtils;
import com.alnovo.codehospitality.views.fonts.GaleenTextInputEditTextView;
import com.alnovo.codehospitality.views.fonts.GaleenTextInputLayout;
import com.alnovo.codehospitality.views.fonts.GaleenTextView;

public class EditPromoCodeFragment extends BaseAuthorizeFragment
{

    /**
     * Passed to EtValidator together with etCode whenever the code is checked.
     */
    private GaleenTextInputLayout inputCode;
    private GaleenTextInputEditTextView etCode;
    private GaleenTextView btnSave;
    private GaleenTextView tvReferralMsg;
    private GaleenTextView tvReferralMsg1;
    private GaleenTextView tvReferralMsgLink;
    LinearLayout referralMsgLinkLayout;

    /**
     * Host activity used as the callback target; set in onAttach and cleared in onDetach, so every
     * callback checks it for null first.
     */
    private OnFragmentInteractionListener mListener;

    public EditPromoCodeFragment() {
        // Required empty public constructor
    }

    private SettingsViewModel viewModel;

    private void initView(View v)
    {
        inputCode = (GaleenTextInputLayout) v.findViewById(R.id.inputCode);
        etCode = (GaleenTextInputEditTextView) v.findViewById(R.id.etCode);
        btnSave = (GaleenTextView) v.findViewById(R.id.btnSave);
        tvReferralMsg = (GaleenTextView) v.findViewById(R.id.tvReferralMsg);
        tvReferralMsg1 = (GaleenTextView) v.findViewById(R.id.tvReferralMsg1);
        tvReferralMsgLink = (GaleenTextView) v.findViewById(R.id.tvReferralMsgLink);
        referralMsgLinkLayout = (LinearLayout) v.findViewById(R.id.llReferralMsgLink);
    }

    /**
     * Returns true only when a request was made. The field must pass EtValidator.isNotEmptyField,
     * which gets err_register_code as its message, and must differ, ignoring case, from the user's
     * current referral code. Example: stored "abc12" is shown as "ABC12"; saving that unchanged
     * text matches under equalsIgnoreCase, so nothing is sent and false is returned.
     */
    private boolean sendPromoCode()
    {
        boolean send = false;
        if (EtValidator.isNotEmptyField(getActivity(), etCode, inputCode, etCode.getText().toString(), getString(R.string.err_register_code))) {
            // The comparison ignores case because onViewCreated shows the stored code uppercased;
            // an exact comparison would treat the untouched prefill as a new code.
            if (!etCode.getText().toString().equalsIgnoreCase(repository.getMyUser().getReferralCode())) {
                String refCode = etCode.getText().toString();
                // The outcome is handled by the getRefCode observer from setObservers; this method
                // only reports whether the request was made.
                viewModel.applyPromoCode(refCode);
                send = true;
            }
        }
        return send;
    }

    /**
     * Because && binds tighter than ||, the test passes for an Enter key event, or for
     * IME_ACTION_DONE with any event, including null. After a successful send it returns false,
     * leaving the action to the default handling.
     */
    boolean onEditorAction(TextView v, int actionsId, KeyEvent event)
    {
        // Consumes the action when the code was not sent
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionsId == EditorInfo.IME_ACTION_DONE) {
            return !sendPromoCode();
        }
        return false;
    }

    @Override
    public SearchStatus getSearchStatus()
    {
        return new SearchStatus().setShowSearch(false);
    }

    @Override
    public ToolbarStatus getToolbarStatus()
    {
        // Back arrow shown and wired to editPromoCodeReturn; search, tabs, the right-hand icons
        // and the spinner are hidden.
        return new ToolbarStatus().setShowToolbar(true)
            .setVisibleLeft(true)
            .setVisibleRight1(false)
            .setVisibleRight2(false)
            .setVisibleSpinner(false)
            .setTitle(getString(R.string.title_edit_promo_code))
            .setLeftClick(v -> {
                if (mListener != null) {
                    mListener.editPromoCodeReturn();
                }
            });
    }

    @Override
    public TabsStatus getTabsStatus()
    {
        return new TabsStatus().setShowTabs(false);
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive callbacks, before any tap could need
        // them.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the same view model instance is returned across
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(SettingsViewModel.class);
        getBaseUI().setBaseViewModel(viewModel);
        // Registered with the fragment itself as lifecycle owner, so it is added once per fragment
        // instance rather than once per created view.
        setObservers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_edit_promo_code, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // After this, taps on the toolbar or link row and refCode results no longer reach the
        // host.
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        User myUser = repository.getMyUser();
        // Prefills only when the user already has a code; it is uppercased and the cursor is put
        // after the last character so typing appends.
        if (!TextUtils.isEmpty(myUser.getReferralCode())) {
            etCode.setText(myUser.getReferralCode().toUpperCase());
            etCode.setSelection(etCode.getText().length());
        }
        // Wired here because initView has already bound the views in onCreateView.
        setListeners();
    }

    private void setListeners()
    {
        // The return value is ignored here; when nothing is sent the screen simply stays as it is.
        btnSave.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v)
            {
                sendPromoCode();
            }
        });
        RippleUtils.setRippleEffectCircle(btnSave);
        etCode.setOnEditorActionListener((v, actionsId, event) -> onEditorAction(v, actionsId, event));
        referralMsgLinkLayout.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v)
            {
                if (mListener != null)
                    mListener.showCancelSubscriptionExample();
            }
        });
        RippleUtils.setRippleEffectSquare(referralMsgLinkLayout);
    }

    private void setObservers()
    {
        viewModel.getRefCode().observe(this, new Observer<RefCodeResponse>() {
            @Override
            public void onChanged(@Nullable RefCodeResponse refCodeResponse)
            {
                // Null responses are ignored. A free response returns to the previous screen; any
                // other response starts LoginActivity and finishes the current activity.
                if (mListener != null && refCodeResponse != null) {
                    if (refCodeResponse.isFree()) {
                        mListener.editPromoCodeReturn();
                    } else {
                        LoginActivity.show(getActivity());
                        getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * editPromoCodeReturn is fired by the back arrow and by a free refCode result;
     * showCancelSubscriptionExample is fired by the referral link row.
     */
    public interface OnFragmentInteractionListener
    {

        void editPromoCodeReturn();
        void showCancelSubscriptionExample();
    }
}
