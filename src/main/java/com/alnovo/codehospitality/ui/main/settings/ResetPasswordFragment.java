/*
 * Password change screen with old, new and confirmation fields. The reset button and the Done
 * action both run doReset. doReset validates all three fields and, only when every check passes,
 * sends the old and new password to SettingsViewModel.resetPassword. The stored password used for
 * the old-password check is read from the repository's credentials in onViewCreated. When the view
 * model reports a change through getPasswordChanged, the host is told to go back, the same call
 * the toolbar back arrow makes.
 */
package com.alnovo.codehospitality.ui.main.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.SearchStatus;
import com.alnovo.codehospitality.model.unguarded.TabsStatus;
import com.alnovo.codehospitality.model.unguarded.ToolbarStatus;
import com.alnovo.codehospitality.repository.Repository;
import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.ui.main.base.BaseAuthorizeFragment;
import com.alnovo.codehospitality.utils.EtValidator;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.utils.RippleUtils;
import com.alnovo.codehospitality.utils.SystemUtils;
import com.alnovo.codehospitality.views.fonts.GaleenTextInputEditTextView;
import com.google.android.material.textfield.TextInputLayout;

public class ResetPasswordFragment extends BaseAuthorizeFragment
{

    private TextInputLayout inputOldPass;
    private GaleenTextInputEditTextView etOldPass;
    private TextInputLayout inputPass;
    private GaleenTextInputEditTextView etPass;
    private TextInputLayout inputConfirm;
    private GaleenTextInputEditTextView etConfirm;
    private LinearLayout btnShowPassword;
    private TextView tvShowPass;
    private TextView btnReset;

    /**
     * Obtained from RepositoryFactory in the constructor; here it is only used to read the stored
     * credentials.
     */
    private Repository repository;
    /**
     * Stored password taken from credentials[1]; stays null when the array or that entry is null.
     */
    private String currentPass;
    private OnFragmentInteractionListener mListener;

    public ResetPasswordFragment()
    {
        // Required empty public constructor
        repository = RepositoryFactory.provide();
    }

    private SettingsViewModel viewModel;

    private void initView(View v)
    {
        inputOldPass = v.findViewById(R.id.inputOldPass);
        etOldPass = v.findViewById(R.id.etOldPass);
        inputPass = v.findViewById(R.id.inputPass);
        etPass = v.findViewById(R.id.etPass);
        inputConfirm = v.findViewById(R.id.inputConfirm);
        etConfirm = v.findViewById(R.id.etConfirm);
        btnShowPassword = v.findViewById(R.id.btnShowPassword);
        tvShowPass = v.findViewById(R.id.tvShowPass);
        btnReset = v.findViewById(R.id.btnReset);
    }

    /**
     * All three checks run even after one fails, so every field is validated in one pass. In order
     * they compare the confirmation with the new password, check the new password's format, and
     * compare the typed old password with currentPass. Example: a valid new password with a
     * mismatched confirmation returns false and sends nothing.
     */
    private boolean doReset()
    {
        boolean reset = true;
        if (!EtValidator.confirmSame(getActivity(), etConfirm, inputConfirm, etPass.getText().toString(), getString(R.string.err_confirm_pass))) {
            reset = false;
        }
        if (!EtValidator.isValidPassword(getActivity(), etPass, inputPass, etPass.getText().toString(), getString(R.string.err_register_pass))) {
            reset = false;
        }
        // Here the reference value is currentPass, the stored password, not the text of another
        // field.
        if (!EtValidator.confirmSame(getActivity(), etOldPass, inputOldPass, currentPass, getString(R.string.err_confirm_old_pass))) {
            reset = false;
        }

        if (reset) {
            String oldPass = etOldPass.getText().toString();
            String newPassword = etPass.getText().toString();
            // The typed old password is sent, not currentPass; the check above has already
            // compared the two.
            sendResetPassword(oldPass, newPassword);
        }
        return reset;
    }

    private void setListeners()
    {
        RippleUtils.setRippleEffectCircle(btnReset);
        btnReset.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v)
            {
                doReset();
            }
        });

        // One tap toggles all three fields together, and they share a single label, tvShowPass.
        RippleUtils.setRippleEffectSquare(btnShowPassword);
        btnShowPassword.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                GaleenTextInputEditTextView.showHidePass(etOldPass, tvShowPass);
                GaleenTextInputEditTextView.showHidePass(etPass, tvShowPass);
                GaleenTextInputEditTextView.showHidePass(etConfirm, tvShowPass);
            }
        });

        // The condition groups as (event non-null and Enter) or IME_ACTION_DONE, because && binds
        // tighter than ||.
        etConfirm.setOnEditorActionListener((v, actionId, event) -> {
            boolean keyboardAction = false;
            // Keeps the keyboard open while the input is invalid
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                // On success the keyboard is hidden explicitly and false is returned.
                if (doReset()) {
                    SystemUtils.hideKeyboard(getActivity(), etConfirm);
                } else {
                    keyboardAction = true;
                }
            }

            return keyboardAction;
        });
    }

    @Override
    public SearchStatus getSearchStatus()
    {
        return new SearchStatus().setShowSearch(false);
    }

    @Override
    public ToolbarStatus getToolbarStatus()
    {
        // Back arrow visible and wired to resetPasswordGoPrevious; the other toolbar items are
        // hidden.
        return new ToolbarStatus().setShowToolbar(true)
            .setVisibleLeft(true)
            .setVisibleRight1(false)
            .setVisibleRight2(false)
            .setVisibleSpinner(false)
            .setTitle(getString(R.string.reset_password))
            .setLeftClick(v -> {
                if (mListener != null)
                    mListener.resetPasswordGoPrevious();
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
        // Fails at attach time when the host does not implement the callback interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, so the same instance is returned across configuration changes.
        viewModel = ViewModelProviders.of(this).get(SettingsViewModel.class);
        getBaseUI().setBaseViewModel(viewModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_reset_password, container, false);
        initView(v);
        // Listeners are set right after the views are bound, still inside onCreateView.
        setListeners();
        return v;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The observer uses the view lifecycle, so each newly created view gets its own observer,
        // which is removed together with that view.
        setObservers();
        // Only index 1 is read, as the current password; when it is missing, currentPass keeps its
        // previous value.
        String[] credentials = repository.getCredentials();
        if (credentials != null && credentials[1] != null)
            currentPass = credentials[1];
    }

    public interface OnFragmentInteractionListener
    {

        /**
         * Called both by the back arrow and after the view model reports a changed password.
         */
        void resetPasswordGoPrevious();
    }

    protected void setObservers()
    {
        // Any emission returns to the previous screen; the emitted value itself is ignored.
        viewModel.getPasswordChanged().observe(getViewLifecycleOwner(), v -> {
            if (mListener != null)
                mListener.resetPasswordGoPrevious();
        });
    }

    /**
     * Thin wrapper around the view model; doReset calls it only after all three checks pass.
     */
    public void sendResetPassword(String oldPass, String newPassword)
    {
        viewModel.resetPassword(oldPass, newPassword);
    }
}
