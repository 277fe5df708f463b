/*
 * Final registration step. It collects employer and job title, an optional photo proving
 * employment and agreement to the terms, then hands the user and the file to the host.
 * onCreateView binds the views, and onViewCreated prefills the fields, wires the club rules, terms
 * and privacy links, builds the PhotoHelper and redraws any image picked earlier. PhotoHelper
 * reports a compressed file through a callback that stores it in fileToProve, which goNext later
 * passes on; lifecycle, activity-result and permission callbacks are forwarded to the helper.
 * goNext checks both text fields and then the terms checkbox, and reports failures through field
 * errors, scrolling or a dialog.
 */
package com.alnovo.codehospitality.ui.login.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.ui.login.base.RegisterFragment;
import com.alnovo.codehospitality.utils.AnalyticsHelper;
import com.alnovo.codehospitality.utils.DialogUtils;
import com.alnovo.codehospitality.utils.EtValidator;
import com.alnovo.codehospitality.utils.LogUtils;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.utils.RippleUtils;
import com.alnovo.codehospitality.utils.SystemUtils;
import com.alnovo.codehospitality.utils.photo.PhotoHelper;
import com.alnovo.codehospitality.views.fonts.GaleenTextInputEditTextView;
import com.alnovo.codehospitality.views.fonts.GaleenTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import java.io.File;

public class RegisterEmploymentFragment extends RegisterFragment {

    private TextInputLayout inputWorkplace;
    private GaleenTextInputEditTextView etWorkplace;
    private TextInputLayout inputJob;
    private GaleenTextInputEditTextView etJob;
    private GaleenTextView btnUploadFile;
    private ImageView btnCapture;
    private CheckBox cbTerms;
    private LinearLayout llTerms;
    private LinearLayout llClubRules;
    private ImageView imageView;

    /**
     * Created in onViewCreated and destroyed in onDetach. The null checks in the forwarding
     * callbacks cover the time before it exists.
     */
    PhotoHelper photoHelper;
    /**
     * Held on the fragment, not the view, so a file picked earlier survives a rebuilt view and is
     * redrawn in onViewCreated. It stays null when no photo was chosen and is passed to the host
     * as null in that case.
     */
    private File fileToProve;

    /**
     * Set by isCheckedTerms and used by goNext, which shows the message once and then resets it to
     * null.
     */
    private String error;
    LinearLayout llParent;
    LinearLayout privacyPolicyLayout;
    LinearLayout llUploadParent;

    public interface OnFragmentInteractionListener {
        void registerEmploymentGoNext(User user, File fileToProve);
        void showPrivacy();
        void showClubRules();
        void showTermsAndConditions();
    }
    private OnFragmentInteractionListener mListener;

    private void initView(View v){
        llParent = v.findViewById(R.id.llParent);
        privacyPolicyLayout = v.findViewById(R.id.llPrivacyPolicy);
        inputWorkplace = v.findViewById(R.id.inputWorkplace);
        etWorkplace = v.findViewById(R.id.etWorkplace);
        inputJob = v.findViewById(R.id.inputJob);
        etJob = v.findViewById(R.id.etJob);
        btnUploadFile = v.findViewById(R.id.btnUploadFile);
        btnCapture = v.findViewById(R.id.btnCapture);
        cbTerms = v.findViewById(R.id.cbTerms);
        llTerms = v.findViewById(R.id.llTerms);
        llClubRules = v.findViewById(R.id.llClubRules);
        imageView = v.findViewById(R.id.imageView);
        llUploadParent = v.findViewById(R.id.llUploadParent);
    }

    private void populateView() {
        if(user!=null){
            if(!TextUtils.isEmpty(user.getEmployer())) etWorkplace.setText(user.getEmployer());
            if(!TextUtils.isEmpty(user.getJobTitle())) etJob.setText(user.getJobTitle());

            // Users whose reference type is exactly "STAFF_INCENTIVE" do not see the upload
            // section. A null refType keeps it visible.
            if (user.refType != null && user.refType.equals("STAFF_INCENTIVE")) {
                llUploadParent.setVisibility(View.GONE);
            }
        }
    }

    private void setListeners(){
        RippleUtils.setRippleEffectCircle(btnUploadFile);
        RippleUtils.setRippleEffectCircle(btnCapture);

        RippleUtils.setRippleEffectSquare(llClubRules);
        llClubRules.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                // Each link hides the keyboard before the host shows its page, and does nothing
                // while the fragment is detached.
                if(mListener!=null) {
                    hideKeyboard();
                    mListener.showClubRules();
                }
            }
        });

        RippleUtils.setRippleEffectSquare(llTerms);
        llTerms.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                if(mListener!=null) {
                    hideKeyboard();
                    mListener.showTermsAndConditions();
                }
            }
        });

        RippleUtils.setRippleEffectSquare(privacyPolicyLayout);
        privacyPolicyLayout.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                if(mListener!=null) {
                    hideKeyboard();
                    mListener.showPrivacy();
                }
            }
        });

    }

    private boolean hasFileToUpload(){
        return true;
    }

    /**
     * When the box is unchecked, records the terms error and scrolls the checkbox into view. The
     * return value is the checkbox state, read again.
     */
    private boolean isCheckedTerms(){
        if(!cbTerms.isChecked()){
            error = getString(R.string.err_terms);
            SystemUtils.scrollToView(scrollView,cbTerms);
        }
        return cbTerms.isChecked();
    }

    private void setPhotoHelper(){
        // The callback may deliver null. The attachment button is refreshed only while the
        // fragment is attached.
        photoHelper = new PhotoHelper(imageView, btnCapture,btnUploadFile, getActivity(), false, (compressedFile,fileName) -> {
            LogUtils.d("file name", compressedFile == null ? "null" : compressedFile.getAbsolutePath());
            fileToProve = compressedFile;
            if(mListener!=null) initAttachmentBtn();
        });

        // The last three arguments are two permission-denied message ids and a drawable id. The
        // four zeros are passed as given.
        photoHelper.setResources(0, 0, 0,0, R.string.no_read_write_permission, R.string.no_read_write_permission_camera, R.drawable.red);
    }

    /**
     * This only ever switches the upload button to the check icon; nothing here clears it.
     */
    private void initAttachmentBtn(){
        //Attachment
        if(fileToProve!=null){
            btnUploadFile.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_24dp, 0, 0, 0);
            btnUploadFile.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.margin_small));
        }
    }

    @Override
    public boolean goNext(){
        if(mListener != null) {
            // The single & runs both field validators, so each field shows its own error in the
            // same pass.
            if (EtValidator.isNotEmptyField(getActivity(),etJob, inputJob, etJob.getText().toString(), getString(R.string.err_no_job)) &
                    EtValidator.isNotEmptyField(getActivity(),etWorkplace, inputWorkplace, etWorkplace.getText().toString(), getString(R.string.err_no_employer)) &
                    hasFileToUpload()) {
                // Terms are checked only after the text fields pass. With an unchecked box and an
                // empty job field, only the job field error appears.
                hideKeyboard();
                if(isCheckedTerms()) {
                    user.setEmployer(etWorkplace.getText().toString());
                    user.setJobTitle(etJob.getText().toString());
                    mListener.registerEmploymentGoNext(user,fileToProve);
                    // Also cleared on success so a stale message cannot show on a later failure.
                    error=null;
                    return true;
                }else if(error!=null){
                    DialogUtils.showError(getActivity(),error);
                    error=null;
                }
                // This branch skips scrollToTop, so the view stays at the checkbox that
                // isCheckedTerms scrolled to.
                return false;
            }
        }
        // Reached when a text field fails or no host is attached.
        scrollToTop();
        return false;
    }

    //******************************************************
    //          FRAMEWORK ↓
    //******************************************************

    @Override
    public void initToolbar() {
        // Relabels the right toolbar button with the finish text; its click calls goNext directly.
        setRightButtonText(getString(R.string.menu_finish));
        String title = getString(R.string.title_register_employment);
        initToolbar(true, true, title, new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                if (baseListener != null) {
                    hideKeyboard();
                    baseListener.registerGoPrevious(user);
                }
            }
        }, new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                goNext();
            }
        });
    }

    @Override
    public EditText getFirstFocusableEt() {
        return etWorkplace;
    }

    @Override
    public EditText getLastClickableEt() {
        return etJob;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register_employment, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateView();
        setListeners();
        setPhotoHelper();

        // The exists() check skips files that are no longer on disk.
        if(fileToProve!=null && fileToProve.exists()){
            // Waits for a layout pass so the ImageView has a measured width and height for
            // Picasso's resize. The listener removes itself, so the load runs once.
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Picasso.get().load(fileToProve).resize(imageView.getWidth(), imageView.getHeight()).centerInside().into(imageView);
                }
            });
        }

        // Restores the check icon on the rebuilt view when a file was already chosen.
        initAttachmentBtn();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(photoHelper!=null) photoHelper.onResumeCheckIfIsForMe();
        AnalyticsHelper.get(getContext()).logScreen(getActivity(),"Register Employment");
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
        // The listener is cleared first, so a photo callback that still arrives stores the file
        // but skips the button update.
        if(photoHelper!=null) photoHelper.destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to PhotoHelper with its request code unchanged; the fragment does
        // not filter it.
        if(photoHelper!=null) photoHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(photoHelper!=null) photoHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

}
