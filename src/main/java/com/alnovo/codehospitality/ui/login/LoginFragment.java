/*
 * Shows an email and password login form and passes the entered credentials to the hosting
 * activity instead of logging in itself. onAttach requires the host to implement
 * OnFragmentInteractionListener. onCreate reads an optional prefilled email from the arguments,
 * and onViewCreated binds the views, wires the listeners and chooses which field gets focus.
 * doLogin forwards the credentials only when both fields validate, and showLoginError is called
 * from outside to mark the field the server rejected. mListener is cleared in onDetach, so every
 * use of it checks for null first.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.LoginError;
import com.alnovo.codehospitality.ui.login.base.BaseToolbarFragment;
import com.alnovo.codehospitality.utils.AnalyticsHelper;
import com.alnovo.codehospitality.utils.EtValidator;
import com.alnovo.codehospitality.utils.FragmentUtils;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.utils.RippleUtils;
import com.alnovo.codehospitality.utils.SystemUtils;
import com.alnovo.codehospitality.views.fonts.GaleenTextInputEditTextView;
import com.google.android.material.textfield.TextInputLayout;

public class LoginFragment extends BaseToolbarFragment {
    /**
     * Key under which newInstance stores the prefilled email and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";

    private String email;

    private OnFragmentInteractionListener mListener;

    private LinearLayout btnShowPassword;
    private TextView btnLogin;
    private TextView tvShowPass;
    private LinearLayout btnForgotPassword;
    private EditText etEmail, etPassword;
    private TextInputLayout inputEmail, inputPass;
    private ScrollView svMain;

    /**
     * Android recreates fragments through this no-argument constructor, so the email travels in
     * the arguments Bundle and not in a constructor.
     */
    public LoginFragment() {

    }

    /**
     * Returns true only when a listener is attached and both fields pass validation. In every
     * other case it scrolls down so the errors and the button are visible, and returns false.
     */
    private boolean doLogin() {
        if (mListener != null) {
            // The single & does not short-circuit, so both validators always run and both fields
            // can show their errors at once, even when the password has already failed.
            if (EtValidator.isValidPassword(getActivity(), etPassword, inputPass,
                            etPassword.getText().toString(), getString(R.string.err_pass)) &
                    EtValidator.isValidEmail(getActivity(), etEmail, inputEmail,
                            etEmail.getText().toString(), getString(R.string.err_email))) {
                mListener.doLoginFromLoginFragment(etEmail.getText().toString(),
                        etPassword.getText().toString());
                SystemUtils.hideKeyboard(getActivity(), etPassword);
                // Clears errors left by an earlier showLoginError call, because this attempt
                // passed local validation.
                inputEmail.setError(null);
                inputPass.setError(null);
                return true;
            }
        }
        scrollToBottom();
        return false;
    }

    private void getViews(View v) {
        // svMain is set only when the root view is itself a ScrollView; otherwise it stays null
        // and scrollToBottom does nothing.
        if(v instanceof ScrollView) svMain = (ScrollView) v;
        btnLogin = v.findViewById(R.id.btnLogin);
        etEmail = v.findViewById(R.id.etEmail);
        etPassword = v.findViewById(R.id.etPassword);
        btnShowPassword = v.findViewById(R.id.btnShowPassword);
        btnForgotPassword = v.findViewById(R.id.btnForgotPassword);
        tvShowPass = v.findViewById(R.id.tvShowPass);
        inputEmail = v.findViewById(R.id.inputEmail);
        inputPass = v.findViewById(R.id.inputPass);
    }

    public static LoginFragment newInstance(String email) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, email);
        fragment.setArguments(args);
        return fragment;
    }

    private void setListeners() {
        // The boolean result of doLogin is ignored here; doLogin already shows its own errors.
        btnLogin.setOnClickListener((v) -> doLogin());

        RippleUtils.setRippleEffectCircle(btnLogin);
        RippleUtils.setRippleEffect(btnForgotPassword);

        btnForgotPassword.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View view) {
                if(mListener != null) mListener.goForgotPasswordFromLogin(etEmail.getText().toString());
            }
        });

        RippleUtils.setRippleEffect(btnShowPassword);
        btnShowPassword.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View view) {
                GaleenTextInputEditTextView.showHidePass(etPassword, tvShowPass);
            }
        });

        etPassword.setOnEditorActionListener((v, id, e) -> {
            if ((e != null && e.getKeyCode() == KeyEvent.KEYCODE_ENTER) || id == EditorInfo.IME_ACTION_DONE) {
                // Returns true, so the action counts as handled, only when doLogin fails; the
                // keyboard stays up for a correction. After a successful login it returns false
                // and the default action proceeds.
                return !doLogin();
            }
            return false;
        });
    }

    protected void scrollToBottom() {
        if(svMain == null) return;
        // Uses the view's own height as the y offset; ScrollView clamps scrollTo to its scrollable
        // range.
        svMain.scrollTo(0, svMain.getHeight());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails right away on attach, not later on the
        // first click.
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
        if (getArguments() != null) {
            email = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that clicks arriving after detach do not call into the old activity.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen view on every resume, not only on first creation.
        AnalyticsHelper.get(getContext()).logScreen(getActivity(), "Login");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getViews(view);
        setListeners();
        // With a prefilled email, focus moves to the password field; otherwise the email field
        // gets focus.
        if(!TextUtils.isEmpty(email)){
            etEmail.setText(email);
            etPassword.requestFocus();
        }else etEmail.requestFocus();
        SystemUtils.showKeyboard(getActivity());
    }

    /**
     * Does nothing before the views are bound (inputEmail is null). Otherwise it marks exactly one
     * field: LoginError(true) puts the error on the email field, any other value on the password
     * field.
     */
    void showLoginError(LoginError loginError) {
        if(loginError == null) return;
        if(inputEmail == null) return;
        if(loginError.isUserName()){
            inputEmail.setError(getString(R.string.err_wrong_username));
            inputPass.setError(null);
        }else{
            inputEmail.setError(null);
            inputPass.setError(getString(R.string.err_wrong_user_password));
        }
    }

    @Override
    public void initToolbar() {
        initToolbar(true, false, null, new RippleOnClickListener() {
            @Override
            public void onClickListener(View view) {
                // Pops the back stack and hides the keyboard that onViewCreated opened.
                FragmentUtils.createBuilder(getActivity()).pop();
                SystemUtils.hideKeyboard(getActivity(), etEmail);
            }
        }, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    /**
     * Contract the host activity must fulfil; onAttach enforces it.
     */
    public interface OnFragmentInteractionListener {
        void goForgotPasswordFromLogin(String email);

        void doLoginFromLoginFragment(String userName, String pass);
    }
}
