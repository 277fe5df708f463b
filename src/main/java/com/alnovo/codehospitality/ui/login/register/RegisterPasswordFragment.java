/*
 * Collects the password and its confirmation during registration, checks both as the user types,
 * and passes the updated user on to the hosting activity. onCreateView binds the views and then
 * sets the listeners, because setListeners uses the fields initView assigns. Each keystroke
 * re-runs the validator for that field, but only goNext decides whether to continue: it checks
 * both fields, stores the password in user and calls registerPassGoNext. A single show/hide button
 * toggles visibility on both fields at once.
 */
package com.alnovo.codehospitality.ui.login.register;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.ui.login.base.RegisterFragment;
import com.alnovo.codehospitality.utils.AnalyticsHelper;
import com.alnovo.codehospitality.utils.EtValidator;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.utils.RippleUtils;
import com.alnovo.codehospitality.views.fonts.GaleenTextInputEditTextView;
import com.google.android.material.textfield.TextInputLayout;

public class RegisterPasswordFragment extends RegisterFragment {

    private OnFragmentInteractionListener mListener;

    private TextInputLayout inputPass;
    private GaleenTextInputEditTextView etPass;
    private TextInputLayout inputConfirm;
    private GaleenTextInputEditTextView etConfirm;
    private LinearLayout btnShowPassword;
    private TextView tvShowPass;


    public RegisterPasswordFragment() {
        // Required empty public constructor
    }

    private void initView(View view) {
        inputPass = view.findViewById(R.id.inputPass);
        etPass = view.findViewById(R.id.etPass);
        inputConfirm = view.findViewById(R.id.inputConfirm);
        etConfirm = view.findViewById(R.id.etConfirm);
        btnShowPassword = view.findViewById(R.id.btnShowPassword);
        tvShowPass = view.findViewById(R.id.tvShowPass);
    }

    private void setListeners() {
        RippleUtils.setRippleEffect(btnShowPassword);
        // The same label view is passed with both fields, so one tap applies the show/hide toggle
        // to the password and the confirmation together.
        btnShowPassword.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                GaleenTextInputEditTextView.showHidePass(etPass, tvShowPass);
                GaleenTextInputEditTextView.showHidePass(etConfirm, tvShowPass);
            }
        });

        etPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The message depends on length: after typing "abc" and deleting it, the length is
                // 0 and err_register_empty_pass is shown, while any non-empty text that fails gets
                // err_register_pass.
                int errorId = etPass.getText().length() == 0 ? R.string.err_register_empty_pass : R.string.err_register_pass;
                EtValidator.isValidPassword(getActivity(), etPass, inputPass, etPass.getText().toString(), getString(errorId), false);
            }
        });

        etConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int errorID = etConfirm.getText().length() == 0 ? R.string.err_register_empty_pass : R.string.err_confirm_pass;
                // The confirmation is compared against the current password text, and the view
                // scrolls to the bottom whenever that comparison fails.
                if(!EtValidator.confirmSame(getActivity(), etConfirm, inputConfirm, etPass.getText().toString(), getString(errorID), false)){
                    scrollToBottom();
                }
            }
        });
    }

    @Override
    public boolean goNext() {
        if(mListener != null) {
            boolean isValidPass = true;
            // Both checks run because of the non-short-circuit &=, so a mismatch and a weak
            // password can be flagged in the same attempt; the confirmation is checked first.
            isValidPass &= EtValidator.confirmSame(getActivity(), etConfirm, inputConfirm, etPass.getText().toString(), getString(R.string.err_confirm_pass));
            isValidPass &= EtValidator.isValidPassword(getActivity(), etPass, inputPass, etPass.getText().toString(), getString(R.string.err_register_pass));
            if(isValidPass) {
                // Only the first field is stored; once the checks pass, the confirmation adds
                // nothing further.
                user.setPassword(etPass.getText().toString());
                mListener.registerPassGoNext(user);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface causes a RuntimeException as soon as the
        // fragment attaches.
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
        View view = inflater.inflate(R.layout.fragment_register_password, container, false);
        initView(view);
        // The listeners are attached here instead of onViewCreated, right after initView has
        // assigned every view they reference.
        setListeners();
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
        AnalyticsHelper.get(this.getContext()).logScreen(getActivity(), "Register Password");
    }

    @Override
    public EditText getFirstFocusableEt() {
        return etPass;
    }

    @Override
    public EditText getLastClickableEt() {
        return etConfirm;
    }

    @Override
    public void initToolbar() {
        initToolbar(
                true, true,
                getString(R.string.title_register_pass),
                new RippleOnClickListener() {
                    @Override
                    public void onClickListener(View v) {
                        // The keyboard is hidden before going back to the previous step with the
                        // current user.
                        if (baseListener != null) {
                            hideKeyboard();
                            baseListener.registerGoPrevious(user);
                        }
                    }
                },
                new RippleOnClickListener() {
                    @Override
                    public void onClickListener(View v) {
                        handleEnterAction();
                    }
                }
        );
    }

    public interface OnFragmentInteractionListener {
        void registerPassGoNext(User user);
    }
}
