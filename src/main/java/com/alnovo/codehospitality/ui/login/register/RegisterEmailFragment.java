/*
 * Collects the registration email address twice, checks it live as the user types, checks it again
 * on submit, and passes the shared user object forward once both checks pass. onCreateView binds
 * the widgets, then onViewCreated prefills from the inherited user and attaches the text watchers,
 * so the fields exist before they are filled or watched. goNext is the only forward path: it needs
 * an attached host listener, writes the address onto the user and calls registerMailGoNext. The
 * toolbar back action returns the same user to the base listener.
 */
package com.alnovo.codehospitality.ui.login.register;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.alnovo.codehospitality.utils.EtValidator;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.views.fonts.GaleenTextInputEditTextView;
import com.google.android.material.textfield.TextInputLayout;

public class RegisterEmailFragment extends RegisterFragment {

    private TextInputLayout inputEmail;
    private GaleenTextInputEditTextView etEmail;
    private TextInputLayout inputEmailConfirm;
    private GaleenTextInputEditTextView etEmailConfirm;

    /**
     * Host contract. onAttach rejects any context that does not implement it, so mListener is set
     * while the fragment is attached and cleared in onDetach.
     */
    public interface OnFragmentInteractionListener {
        void registerMailGoNext(User user);
    }
    private OnFragmentInteractionListener mListener;

    private void initView(View v){
        inputEmail = v.findViewById(R.id.inputEmail);
        etEmail = v.findViewById(R.id.etEmail);

        inputEmailConfirm = v.findViewById(R.id.inputEmailConfirm);
        etEmailConfirm = v.findViewById(R.id.etEmailConfirm);
    }

    /**
     * Only the first field is prefilled, so the confirmation must be typed again. A null user or
     * an empty stored email leaves both fields blank.
     */
    private void populateView() {
        if(user!=null && !TextUtils.isEmpty(user.getEmail())){
            etEmail.setText(user.getEmail());
            etEmail.setSelection(etEmail.getText().length());
        }
    }

    private void setListeners(){
        etEmail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Revalidates the whole current text after every edit, not just the changed
                // characters.
                EtValidator.isValidEmail(getActivity(),etEmail, inputEmail,etEmail.getText().toString(), getString(R.string.err_register_email),false);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        etEmailConfirm.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // An emptied confirmation gets the not-empty check with an empty value instead of
                // the comparison. The form then scrolls down so the last field is in view.
                if(TextUtils.isEmpty(etEmailConfirm.getText().toString())){
                    EtValidator.isNotEmptyField(getActivity(), etEmailConfirm, inputEmailConfirm, "", getString(R.string.err_register_email), false);
                    scrollToBottom();
                }else{
                    // Compares the confirmation against the first field's current text; only a
                    // mismatch scrolls down.
                    if(!EtValidator.confirmSame(getActivity(),etEmailConfirm, inputEmailConfirm, etEmail.getText().toString(),getString(R.string.err_register_email_not_same), false)){
                        scrollToBottom();
                    }
                }

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    @Override
    public boolean goNext(){
        if(mListener != null) {
            // The single & evaluates both validators even when the first one fails, so both fields
            // are checked in one tap. Unlike the watchers, these calls leave out the trailing
            // false argument.
            if (EtValidator.confirmSame(getActivity(),etEmailConfirm, inputEmailConfirm,etEmail.getText().toString(),getString(R.string.err_register_email_not_same)) & EtValidator.isValidEmail(getActivity(),etEmail, inputEmail,etEmail.getText().toString(), getString(R.string.err_register_email))){
                // The stored address is the raw text of the first field, and it is written only
                // after both checks pass.
                user.setEmail(etEmail.getText().toString());
                mListener.registerMailGoNext(user);
                return true;
            }
        }
        return false;
    }

    //******************************************************
    //          FRAMEWORK ↓
    //******************************************************

    @Override
    public void initToolbar() {
        String title = getString(R.string.title_register_email);
        initToolbar(true, true, title, new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                // Hands back the user as it stands; the text currently in the fields is not copied
                // onto it.
                if (baseListener != null) baseListener.registerGoPrevious(user);
            }
        }, new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                // The forward button goes through the inherited enter handling instead of calling
                // goNext directly.
                handleEnterAction();
            }
        });
    }

    /**
     * These two hooks tell the base class which field gets focus first and which field ends the
     * form.
     */
    @Override
    public EditText getFirstFocusableEt() {
        return etEmail;
    }

    @Override
    public EditText getLastClickableEt() {
        return etEmailConfirm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register_email, container, false);
        // Views are bound here, before onViewCreated uses them to prefill and attach listeners.
        initView(v);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateView();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so coming back to this step records another screen view.
        AnalyticsHelper.get(getContext()).logScreen(getActivity(),"Register Email");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
