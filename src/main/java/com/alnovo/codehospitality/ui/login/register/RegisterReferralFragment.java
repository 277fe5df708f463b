/*
 * Runs the optional referral-code step of registration, switching between a message with skip/save
 * buttons and an input for the code. The save button first reveals the input, and
 * showReferralCodeInput then hides both buttons and replaces the toolbar with save and cancel
 * actions. goNext decides by the input's visibility: a visible input sends the trimmed code to
 * validateCode, and a hidden one sends the user on through registerReferralGoNext. The host
 * reports a rejected code back through onNotCorrectCode.
 */
package com.alnovo.codehospitality.ui.login.register;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.ui.login.base.RegisterFragment;
import com.alnovo.codehospitality.utils.AnalyticsHelper;
import com.alnovo.codehospitality.utils.DialogUtils;
import com.alnovo.codehospitality.utils.EtValidator;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.utils.RippleUtils;
import com.alnovo.codehospitality.utils.SystemUtils;
import com.alnovo.codehospitality.views.fonts.GaleenTextInputEditTextView;
import com.alnovo.codehospitality.views.fonts.GaleenTextView;
import com.google.android.material.textfield.TextInputLayout;

public class RegisterReferralFragment extends RegisterFragment {

    /**
     * The host activity, set in onAttach and cleared in onDetach; goNext returns false while it is
     * null.
     */
    private OnFragmentInteractionListener mListener;

    private TextInputLayout inputCode;
    private GaleenTextInputEditTextView etCode;
    private GaleenTextView tvReferralMsg;
    private GaleenTextView skipBtn;
    private GaleenTextView btnSave;

    public RegisterReferralFragment() {
        // Required empty public constructor
    }

    /**
     * Shows the message in place of the input; because goNext checks the input's visibility, this
     * also switches it to the no-code path.
     */
    private void hideReferralCodeInput() {
        inputCode.setVisibility(View.GONE);
        tvReferralMsg.setVisibility(View.VISIBLE);
    }

    private void initView(View v) {
        inputCode = v.findViewById(R.id.inputCode);
        etCode = v.findViewById(R.id.etCode);
        skipBtn = v.findViewById(R.id.btnSkip);
        btnSave = v.findViewById(R.id.btnSave);
        tvReferralMsg = v.findViewById(R.id.tvReferralMsg);
    }

    private void populateView() {
        if(user != null && !TextUtils.isEmpty(user.getReferralCode())) {
            etCode.setText(user.getReferralCode());
            // The cursor is moved to the end of the restored code so that typing continues after
            // it.
            etCode.setSelection(etCode.getText().length());
        }
    }

    private void setListeners() {
        RippleUtils.setRippleEffectCircle(skipBtn);
        skipBtn.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                // Reset on skip
                if (inputCode.getVisibility() != View.GONE) {
                    // Hiding the input first makes the following handleEnterAction meet goNext's
                    // no-code branch, so a half-typed code is not validated.
                    hideReferralCodeInput();
                }
                handleEnterAction();

            }
        });

        RippleUtils.setRippleEffectCircle(btnSave);
        btnSave.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                // The first tap only reveals the input; a tap while the input is visible goes on
                // to handleEnterAction.
                if (inputCode.getVisibility() == View.GONE) {
                    showReferralCodeInput();
                } else {
                    handleEnterAction();
                }
            }
        });

    }

    private void showReferralCodeInput() {
        // Show input
        inputCode.setVisibility(View.VISIBLE);
        // Clears an error left from an earlier attempt, so the field shows none when it reappears.
        inputCode.setError(null);
        etCode.requestFocus();
        SystemUtils.showKeyboard(getActivity());

        // Hide current msg
        tvReferralMsg.setVisibility(View.GONE);

        // Update buttons
        skipBtn.setText(R.string.btn_cancel_referral);
        btnSave.setText(R.string.btn_save_referral);

        // Hide buttons.
        skipBtn.setVisibility(View.GONE);
        btnSave.setVisibility(View.GONE);

        // Update toolbar.
        scrollToBottom();
        // The toolbar's cancel action hides the input before handleEnterAction, which makes it
        // behave like skip; its other action proceeds with the input still visible and so submits
        // the code.
        setToolbar(true, true, getString(R.string.title_register_referral), new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                hideReferralCodeInput();
                handleEnterAction();
            }
        }, new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                handleEnterAction();
            }
        }, getString(R.string.btn_save_referral), getString(R.string.btn_cancel_referral), R.drawable.rounded_button, R.drawable.rounded_button, R.color.text_color_title, R.color.text_color_title);
    }

    @Override
    public boolean goNext() {
        if(mListener != null) {
            // With the input visible, a blank or whitespace-only code fails here, because it is
            // trimmed before the empty check, e.g. "  " becomes "" and is rejected.
            if (inputCode.getVisibility() == View.VISIBLE) {
                String value = etCode.getText().toString().trim();
                if (!EtValidator.isNotEmptyField(getActivity(), etCode, inputCode, value, getString(R.string.err_register_code))) {
                    return false;
                }
                mListener.validateCode(value);
            } else {
                mListener.registerReferralGoNext(user);
            }
            // Returning true only means the request was passed on; the code's result comes back
            // later through onNotCorrectCode if it is rejected.
            return true;
        }

        return false;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_referral, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.get(this.getContext()).logScreen(getActivity(), "Register Referral");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateView();
        setListeners();
    }

    @Override
    public EditText getFirstFocusableEt() {
        // No field is named for first focus, unlike the other steps.
        return null;
    }

    @Override
    public EditText getLastClickableEt() {
        return etCode;
    }

    @Override
    public void initToolbar() {
        // No right-hand action is supplied here; the toolbar with save and cancel actions is set
        // only once the code input is shown.
        initToolbar(
                true, false,
                getString(R.string.title_register_referral),
                new RippleOnClickListener() {
                    @Override
                    public void onClickListener(View v) {
                        if (baseListener != null) {
                            baseListener.registerGoPrevious(user);
                        }
                    }
                },
                null,
                getString(R.string.menu_next), getString(R.string.menu_back),
                R.drawable.rounded_button_blue, R.drawable.rounded_button_blue,
                R.color.text_color, R.color.text_color

        );
    }

    /**
     * Called from outside this fragment when a submitted code is rejected, and it shows that error
     * in a dialog.
     */
    public void onNotCorrectCode() {
        DialogUtils.showError(getActivity(), getString(R.string.err_wrong_ref_code));
    }

    public interface OnFragmentInteractionListener {
        void registerReferralGoNext(User user);
        void validateCode(String code);
    }
}
