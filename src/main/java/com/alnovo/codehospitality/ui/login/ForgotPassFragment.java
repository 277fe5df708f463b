/*
 * Collects an e-mail address for a password reset and hands it to the host activity. newInstance
 * stores the address in the arguments, onCreate reads it, and onViewCreated puts it in the field
 * with the cursor at the end and shows the keyboard. The send button and the Enter or Done key
 * both go through doSend, which validates with EtValidator before calling the listener. The
 * listener is attached in onAttach and cleared in onDetach, so nothing is sent while it is null.
 * The toolbar's back action hides the keyboard and asks the host to return.
 */
package com.alnovo.codehospitality.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.ui.login.base.BaseToolbarFragment;
import com.alnovo.codehospitality.utils.EtValidator;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.utils.SystemUtils;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Asks for the e-mail address to send a password reset to; it starts with the address typed on
 * the login screen. The host must implement OnFragmentInteractionListener.
 */
public class ForgotPassFragment extends BaseToolbarFragment {
    /**
     * Argument key of the address to start with.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Null when the fragment was made without arguments.
     */
    private String email;

    private OnFragmentInteractionListener mListener;

    private EditText etEmail;
    private TextInputLayout inputEmail;
    private TextView btnSend;

    /**
     * The framework recreates fragments through this empty public constructor.
     */
    public ForgotPassFragment() {
    }

    /**
     * Keeping the address in the arguments lets it survive the fragment being recreated.
     */
    public static ForgotPassFragment newInstance(String email) {
        ForgotPassFragment fragment = new ForgotPassFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, email);
        fragment.setArguments(args);
        return fragment;
    }

    private void getViews(View v) {
        etEmail = v.findViewById(R.id.etEmail);
        inputEmail = v.findViewById(R.id.inputEmail);
        btnSend = v.findViewById(R.id.btnSend);
    }

    /**
     * Returns true when the address is valid and was handed to the host.
     */
    private boolean doSend() {
        // EtValidator gets the field, its layout and the error text; a null listener or a failed
        // check returns false without sending.
        if (mListener != null && EtValidator.isValidEmail(getActivity(), etEmail, inputEmail,
                etEmail.getText().toString(), getString(R.string.err_email))) {
            mListener.sendForgotPassword(etEmail.getText().toString());
            // The keyboard is hidden only after a send.
            SystemUtils.hideKeyboard(getActivity(), etEmail);
            return true;
        }
        return false;
    }

    private void setListeners() {
        // The click ignores doSend's result.
        btnSend.setOnClickListener((v) -> doSend());

        etEmail.setOnEditorActionListener((v, id, e) -> {
            // Reacts to a hardware Enter key event or the IME Done action.
            if ((e != null && e.getKeyCode() == KeyEvent.KEYCODE_ENTER) || id == EditorInfo.IME_ACTION_DONE) {
                // Consumes the action only when the send was refused, so its default handling is
                // skipped; after a send it runs as usual.
                return !doSend();
            }
            return false;
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host without the interface fails at once, when the fragment is attached.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was made through the constructor rather than newInstance.
        if (getArguments() != null) {
            email = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so clicks after detaching reach no host.
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getViews(view);
        setListeners();
        // A null or empty address leaves the field empty.
        if (!TextUtils.isEmpty(email)) {
            etEmail.setText(email);
            // Puts the cursor after the prefilled text.
            etEmail.setSelection(etEmail.getText().length());
        }
        etEmail.requestFocus();
        // The field was focused just before, so the keyboard opens for it.
        SystemUtils.showKeyboard(getActivity());
    }

    @Override
    public void initToolbar() {
        // The click listener given here hides the keyboard and tells the host to leave this
        // screen.
        initToolbar(true, false, getString(R.string.login_forgot_password_title), new RippleOnClickListener() {
            @Override
            public void onClickListener(View view) {
                SystemUtils.hideKeyboard(getActivity(), etEmail);
                if (mListener != null) mListener.onReturnFromForgotPass();
            }
        }, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_forgot_pass, container, false);
    }

    /**
     * Implemented by the host activity, which sends the request and handles going back.
     */
    public interface OnFragmentInteractionListener {
        void sendForgotPassword(String email);

        void onReturnFromForgotPass();
    }
}
