/*
 * Shows a job application form, prefills it from the signed-in user, and on send validates the
 * fields, records the application through JobOffersViewModel and passes a composed email with an
 * optional attachment to IntentUtils. newInstance stores the recipient, subject and offer id as
 * arguments, and onCreate reads them back. onCreateView binds the views, and onViewCreated then
 * wires listeners and fills the form, so views exist before they are used. File picking is
 * delegated to an AttachHelper, and this fragment forwards its activity-result and permission
 * callbacks to it. The host activity must implement OnFragmentInteractionListener so the terms
 * screen can be opened.
 */
package com.alnovo.codehospitality.ui.main.jobOffers.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.model.unguarded.SearchStatus;
import com.alnovo.codehospitality.model.unguarded.TabsStatus;
import com.alnovo.codehospitality.model.unguarded.ToolbarStatus;
import com.alnovo.codehospitality.ui.main.base.BaseAuthorizeFragment;
import com.alnovo.codehospitality.ui.main.jobOffers.JobOffersViewModel;
import com.alnovo.codehospitality.utils.AnalyticsHelper;
import com.alnovo.codehospitality.utils.EtValidator;
import com.alnovo.codehospitality.utils.IntentUtils;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.utils.RippleUtils;
import com.alnovo.codehospitality.views.fonts.GaleenTextInputEditTextView;
import com.alnovo.codehospitality.views.fonts.GaleenTextInputLayout;
import com.alnovo.codehospitality.views.fonts.GaleenTextView;

public class JobApplyFragment extends BaseAuthorizeFragment {
    /**
     * Argument keys written by newInstance: param1 holds the email recipient, param2 the subject
     * and param3 the job offer id.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_ID = "param3";

    private String emailTo;
    private String subject;
    private String jobOfferId;
    private JobOffersViewModel viewModel;
    private AttachHelper attachHelper;
    /**
     * Set in onAttach and cleared in onDetach, so code running outside that window must check it
     * for null.
     */
    private OnFragmentInteractionListener mListener;

    private GaleenTextInputLayout inputFirstName;
    private GaleenTextInputEditTextView etFirstName;
    private GaleenTextInputLayout inputLastName;
    private GaleenTextInputEditTextView etLastName;
    private GaleenTextInputLayout inputEmail;
    private GaleenTextInputEditTextView etEmail;
    private GaleenTextInputLayout inputPhone;
    private GaleenTextInputEditTextView etPhone;
    private GaleenTextInputLayout inputJob;
    private GaleenTextInputEditTextView etJob;
    private GaleenTextInputLayout inputWorkplace;
    private GaleenTextInputEditTextView etWorkplace;
    private GaleenTextInputLayout inputMessage;
    private GaleenTextInputEditTextView etMessage;
    private GaleenTextView btnUploadFile;
    private CheckBox cbTerms;
    private GaleenTextView tvTerms;
    private LinearLayout llTerms;
    private GaleenTextView btnSend;

    public JobApplyFragment() {
        // Required empty public constructor
    }

    /**
     * This screen hides search and tabs and shows a toolbar with only the left control visible and
     * the offer details title.
     */
    @NonNull
    @Override
    public SearchStatus getSearchStatus() {
        return new SearchStatus().setShowSearch(Boolean.FALSE);
    }

    @NonNull
    @Override
    public ToolbarStatus getToolbarStatus() {
        return new ToolbarStatus().setShowToolbar(Boolean.TRUE)
                .setVisibleLeft(true)
                .setVisibleRight1(false)
                .setVisibleRight2(false)
                .setTitle(getString(R.string.job_offer_details_title))
                .setVisibleSpinner(false);
    }

    @NonNull
    @Override
    public TabsStatus getTabsStatus() {
        return new TabsStatus().setShowTabs(Boolean.FALSE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper is null before onViewCreated; after it stores a picked Uri, initAttachBtn
        // refreshes the upload button icon to match.
        if (attachHelper != null) {
            attachHelper.onActivityResult(requestCode, resultCode, data);
            initAttachBtn();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws a RuntimeException when the host lacks the listener, so mListener is non-null for
        // as long as the fragment is attached.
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
        viewModel = ViewModelProviders.of(this).get(JobOffersViewModel.class);
        getBaseUI().setBaseViewModel(viewModel);

        // Without arguments, emailTo, subject and jobOfferId stay null, for example when the empty
        // constructor is used instead of newInstance.
        if (getArguments() != null) {
            emailTo = getArguments().getString(ARG_PARAM1);
            subject = getArguments().getString(ARG_PARAM2);
            jobOfferId = getArguments().getString(ARG_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_apply, container, false);
        initView(view);
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets a permission answer resume the attach flow, which reopens the chooser or
        // shows the explanation dialog.
        if (attachHelper != null)
            attachHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen name "Job Apply" on every resume, not only on the first display.
        AnalyticsHelper.get(getContext()).logScreen(getActivity(), "Job Apply");
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created only when absent, so a picked Uri survives a view rebuild while this fragment
        // instance lives; it must exist before setListeners and setUpViews, which use it.
        if (attachHelper == null) attachHelper = new AttachHelper(this);
        setListeners();
        setUpViews();
        // Phone is the one profile-related field not prefilled below (email, names, job and
        // workplace are), so focus starts there.
        etPhone.requestFocus();
    }

    /**
     * Both body builders pass seven fields in this order: first name, last name, email, phone,
     * job, workplace, message; the placeholders in apply_email_body and apply_email_body_html must
     * follow the same order.
     */
    private String getEmailBody() {
        return getString(R.string.apply_email_body,
                etFirstName.getText().toString(), etLastName.getText().toString(),
                etEmail.getText().toString(), etPhone.getText().toString(),
                etJob.getText().toString(), etWorkplace.getText().toString(),
                etMessage.getText().toString());
    }

    private String getEmailBodyHtml() {
        // The HTML variant takes the resource text and fills it with String.format instead of
        // using getString's formatting arguments.
        return String.format(getText(R.string.apply_email_body_html).toString(),
                etFirstName.getText().toString(), etLastName.getText().toString(),
                etEmail.getText().toString(), etPhone.getText().toString(),
                etJob.getText().toString(), etWorkplace.getText().toString(),
                etMessage.getText().toString());
    }

    /**
     * Only adds the check icon with small padding when a file is selected; with no selection the
     * button keeps its layout appearance.
     */
    private void initAttachBtn() {
        if (attachHelper.getSelectedImageUri() != null) {
            btnUploadFile.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_24dp, 0, 0, 0);
            btnUploadFile.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.margin_small));
        }
    }

    /**
     * Must run before setListeners and setUpViews, which dereference every field bound here.
     */
    private void initView(View view) {
        tvTerms = view.findViewById(R.id.tvTerms);
        inputFirstName = view.findViewById(R.id.inputFirstName);
        etFirstName = view.findViewById(R.id.etFirstName);
        inputLastName = view.findViewById(R.id.inputLastName);
        etLastName = view.findViewById(R.id.etLastName);
        inputEmail = view.findViewById(R.id.inputEmail);
        etEmail = view.findViewById(R.id.etEmail);
        inputPhone = view.findViewById(R.id.inputPhone);
        etPhone = view.findViewById(R.id.etPhone);
        inputJob = view.findViewById(R.id.inputJob);
        etJob = view.findViewById(R.id.etJob);
        inputWorkplace = view.findViewById(R.id.inputWorkplace);
        etWorkplace = view.findViewById(R.id.etWorkplace);
        inputMessage = view.findViewById(R.id.inputMessage);
        etMessage = view.findViewById(R.id.etMessage);
        btnUploadFile = view.findViewById(R.id.btnUploadFile);
        cbTerms = view.findViewById(R.id.cbTerms);
        llTerms = view.findViewById(R.id.llTerms);
        btnSend = view.findViewById(R.id.btnSend);
    }

    /**
     * Use this factory method to create a new instance of this fragment
     * using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment JobApplyFragment.
     */
    @NonNull
    public static JobApplyFragment newInstance(String param1, String param2, String id) {
        JobApplyFragment fragment = new JobApplyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    private void sendEmail() {
        // Uses & rather than &&, so every validator runs even after one fails and each invalid
        // field shows its own error at once; for example, an empty first name and a malformed
        // email are both marked in the same tap.
        boolean valid = EtValidator.isNotEmptyField(getActivity(), etFirstName, inputFirstName, etFirstName.getText().toString(), getString(R.string.err_empty_name))
                & EtValidator.isNotEmptyField(getActivity(), etLastName, inputLastName, etLastName.getText().toString(), getString(R.string.err_empty_family))
                & EtValidator.isValidEmail(getActivity(), etEmail, inputEmail, etEmail.getText().toString(), getString(R.string.err_register_email))
                & EtValidator.isValidPhone(getActivity(), etPhone, inputPhone, getString(R.string.err_apply_phone), true)
                & EtValidator.isNotEmptyField(getActivity(), etJob, inputJob, etJob.getText().toString(), getString(R.string.err_no_job))
                & EtValidator.isNotEmptyField(getActivity(), etWorkplace, inputWorkplace, etWorkplace.getText().toString(), getString(R.string.err_no_employer));
        if (valid) {
            // The view model receives workplace before job, the reverse of the email body order.
            // It also gets the terms checkbox state as is, since the checkbox is not part of the
            // validity check. The message field goes only into the email.
            viewModel.applyForJobOffer(jobOfferId, etFirstName.getText().toString(), etLastName.getText().toString(),
                    etEmail.getText().toString(), etPhone.getText().toString(), etWorkplace.getText().toString(),
                    etJob.getText().toString(), cbTerms.isChecked());
            // The attachment is whatever AttachHelper currently holds, which is null when no file
            // was picked.
            IntentUtils.sendEmailMessage(getActivity(), emailTo, subject, getEmailBody(), getEmailBodyHtml(), getString(R.string.title_select_app), attachHelper.getSelectedImageUri());
        }
    }

    private void setListeners() {
        btnSend.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                sendEmail();
            }
        });

        btnUploadFile.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                attachHelper.openGallery(true);
            }
        });

        llTerms.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                // The null check matters because mListener is cleared in onDetach.
                if (mListener != null)
                    mListener.showTermsAndConditionsApplyJob();
            }
        });

        RippleUtils.setRippleEffectCircle(btnSend);
        RippleUtils.setRippleEffectCircle(btnUploadFile);
    }

    private void setUpViews() {
        // repository comes from the base class; the profile's email, names, employer and job title
        // prefill the form, and initAttachBtn restores the check icon if a file was already
        // picked.
        User user = repository.getMyUser();

        etEmail.setText(user.getEmail());
        etFirstName.setText(user.getFirstName());
        etLastName.setText(user.getLastName());
        etWorkplace.setText(user.getEmployer());
        etJob.setText(user.getJobTitle());
        initAttachBtn();
        String termsPart = getString(R.string.lbl_apply_cb_terms);
        String lbl_apply_cb = getString(R.string.lbl_apply_cb3, termsPart);
        SpannableString def = new SpannableString(lbl_apply_cb);
        // Underlines the last termsPart.length() characters, which relies on lbl_apply_cb3 placing
        // termsPart at its end; for example, a 40-character label with a 12-character termsPart
        // underlines indices 28 to 40.
        def.setSpan(new UnderlineSpan(), lbl_apply_cb.length() - termsPart.length(), lbl_apply_cb.length(), 0);
        tvTerms.setText(def);
    }

    /**
     * The host activity implements this to open the terms and conditions for a job application
     * when the terms row is tapped.
     */
    public interface OnFragmentInteractionListener {
        void showTermsAndConditionsApplyJob();
    }
}
