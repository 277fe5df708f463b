/*
 * Collects the user's first and last name as one step of registration and passes the updated user
 * on to the hosting activity. The views are bound in onCreateView and filled from the inherited
 * user in onViewCreated, so the edit texts exist before populateView touches them. goNext
 * validates both fields, copies the text into user and calls registerNameGoNext, and it returns
 * false when validation fails or no listener is attached. The toolbar's back action hands the same
 * user to the inherited baseListener, so names typed so far go back along with it.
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
import com.alnovo.codehospitality.utils.EtValidator;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.views.fonts.GaleenTextInputEditTextView;
import com.google.android.material.textfield.TextInputLayout;

public class RegisterNamesFragment extends RegisterFragment {

    /**
     * The host activity, set in onAttach and cleared in onDetach; while it is null, goNext does
     * nothing and returns false.
     */
    private OnFragmentInteractionListener mListener;

    private TextInputLayout inputFirstName;
    private GaleenTextInputEditTextView etFirstName;
    private TextInputLayout inputLastName;
    private GaleenTextInputEditTextView etLastName;

    public RegisterNamesFragment() {
        // Required empty public constructor
    }

    private void initView(View view) {
        inputFirstName = view.findViewById(R.id.inputFirstName);
        etFirstName = view.findViewById(R.id.etFirstName);
        inputLastName = view.findViewById(R.id.inputLastName);
        etLastName = view.findViewById(R.id.etLastName);
    }

    private void populateView() {
        // Only non-empty stored names are written, so returning to this step keeps earlier input
        // and leaves empty fields untouched otherwise.
        if(user != null) {
            if(!TextUtils.isEmpty(user.getFirstName())) {
                etFirstName.setText(user.getFirstName());
            }
            if(!TextUtils.isEmpty(user.getLastName())) {
                etLastName.setText(user.getLastName());
            }
        }
    }

    @Override
    public boolean goNext() {
        if(mListener != null) {
            // The non-short-circuit &= makes both validators run even when the first fails, so
            // each empty field gets its own error; last name is checked before first name.
            boolean isValidName = true;
            isValidName &= EtValidator.isNotEmptyField(getActivity(), etLastName, inputLastName, etLastName.getText().toString(), getString(R.string.err_empty_family));
            isValidName &= EtValidator.isNotEmptyField(getActivity(), etFirstName, inputFirstName, etFirstName.getText().toString(), getString(R.string.err_empty_name));
            // The user is changed only after both fields pass, so a failed attempt leaves the
            // previous names in user.
            if(isValidName) {
                user.setFirstName(etFirstName.getText().toString());
                user.setLastName(etLastName.getText().toString());
                mListener.registerNameGoNext(user);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException, not later inside goNext.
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
        View view = inflater.inflate(R.layout.fragment_register_names, container, false);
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
        AnalyticsHelper.get(this.getContext()).logScreen(getActivity(), "Register Names");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound the edit texts through initView, which populateView
        // needs.
        populateView();
    }

    @Override
    public EditText getFirstFocusableEt() {
        return etFirstName;
    }

    @Override
    public EditText getLastClickableEt() {
        return etLastName;
    }

    @Override
    public void initToolbar() {
        initToolbar(
                true, true,
                getString(R.string.title_register_name),
                new RippleOnClickListener() {
                    @Override
                    public void onClickListener(View v) {
                        // The keyboard is hidden before going back, and nothing happens if
                        // baseListener is null.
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
        void registerNameGoNext(User user);
    }
}
