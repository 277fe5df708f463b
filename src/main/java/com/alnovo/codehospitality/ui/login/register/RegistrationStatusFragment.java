/*
 * Shows the registration status screen for the user passed in the fragment arguments, picking one
 * of several layouts from that user's status string. The host activity must implement
 * OnFragmentInteractionListener; onAttach enforces this, and the restart, start and file-selection
 * actions are handed to it. The lifecycle sets the order: onCreate reads the user, onCreateView
 * inflates and binds the views, and onViewCreated wires the listeners and then applies the status
 * layout. Every status method toggles the same shared views (title, message, sub-message, button
 * holder, upload area) and sets their text. A missing user or an unrecognised status falls back to
 * the unsuccessful layout and also shows an error dialog.
 */
package com.alnovo.codehospitality.ui.login.register;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.utils.DialogUtils;
import com.alnovo.codehospitality.utils.IntentUtils;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.utils.RippleUtils;
import com.alnovo.codehospitality.utils.SystemUtils;
import com.alnovo.codehospitality.utils.link.ChromeTabUtils;
import com.alnovo.codehospitality.views.fonts.GaleenTextView;

import java.io.File;

public class RegistrationStatusFragment extends RegisterFileFragment {
    /**
     * Bundle key under which newInstance stores the user and onCreate reads it back; both sides
     * must use the same key.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read in onCreate. It stays null when there are no arguments or no parcel under the key, and
     * setViewForUser then takes the unknown-status path.
     */
    private User mUser;

    /**
     * Bound in initView, so these are null until onCreateView has run.
     */
    private GaleenTextView tvTitleStatus, tvMsgStatus, btnStart, tvSubMsgStatus, tvMangeMembership;
    private FrameLayout btnHolder;
    private LinearLayout btnRestartRegistration, llUploadFile;

    /**
     * The host activity, set in onAttach and cleared in onDetach; each click handler checks it for
     * null because a tap can arrive after detach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * ACTION_SENDTO with a bare mailto URI limits matching apps to mail handlers, and the
     * recipients go in as the EXTRA_EMAIL array.
     */
    private void composeEmail(String[] addresses) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No email app: the tap does nothing, and the address stays readable in the message.
        }
    }

    /**
     * btnUploadFile, btnCapture and imageView are not declared in this class, so they are
     * inherited from RegisterFileFragment; they are assigned here so the upload layout can use
     * them.
     */
    private void initView(View v) {
        tvTitleStatus = v.findViewById(R.id.tvTitleStatus);
        tvMsgStatus = v.findViewById(R.id.tvMsgStatus);
        btnHolder = v.findViewById(R.id.btnHolder);
        btnStart = v.findViewById(R.id.btnStart);
        tvSubMsgStatus = v.findViewById(R.id.tvSubMsgStatus);
        btnRestartRegistration = v.findViewById(R.id.llRestart);
        tvMangeMembership = v.findViewById(R.id.tv_mange_membership);
        btnUploadFile = v.findViewById(R.id.btnUploadFile);
        btnCapture = v.findViewById(R.id.btnCapture);
        imageView = v.findViewById(R.id.imageView);
        llUploadFile = v.findViewById(R.id.llUploadFile);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param user user param
     * @return A new instance of fragment registrationStatusFragment.
     */
    public static RegistrationStatusFragment newInstance(User user) {
        // Storing the user in the argument bundle lets the framework hand it back to onCreate when
        // it recreates the fragment.
        RegistrationStatusFragment fragment = new RegistrationStatusFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, user);
        fragment.setArguments(args);
        return fragment;
    }

    private void setClickableSpannableToSpannableString(SpannableString spannableString, String text, ClickableSpan clickableSpan) {
        // Only the first occurrence of text is spanned. For a message "Write to a@b now" and text
        // "a@b", the start is 9 and the span covers 9 to 12.
        int startIndexOfLink = spannableString.toString().indexOf(text);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * FIRST_TIMER layout: the title and start button are shown, and the message is INVISIBLE, so
     * it is hidden but still takes its space.
     */
    private void setFirstTimerView() {
        tvTitleStatus.setVisibility(View.VISIBLE);
        tvMsgStatus.setVisibility(View.INVISIBLE);
        tvSubMsgStatus.setVisibility(View.VISIBLE);
        btnHolder.setVisibility(View.VISIBLE);
        llUploadFile.setVisibility(View.GONE);

        tvTitleStatus.setText(R.string.pending_successful);
        // Left empty here; setPriceAndTrial fills it in later.
        tvSubMsgStatus.setText("");
    }

    /**
     * Called once per view creation, before setViewForUser, so these three controls respond
     * whatever the status is.
     */
    private void setListeners() {
        RippleUtils.setRippleEffect(btnRestartRegistration);
        RippleUtils.setRippleEffectCircle(btnStart);
        btnRestartRegistration.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                if (mListener != null)
                    mListener.restartRegistration();
            }
        });

        btnStart.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                if (mListener != null)
                    mListener.startTrail(true);
            }
        });

        tvMangeMembership.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                ChromeTabUtils.openLink(requireContext(), "https://members.example/my-profile");
            }
        });
    }

    /**
     * WAITING_FOR_APPROVAL layout: only the message text is shown.
     */
    private void setPendingView() {
        tvTitleStatus.setVisibility(View.GONE);
        tvMsgStatus.setVisibility(View.VISIBLE);
        tvSubMsgStatus.setVisibility(View.GONE);
        btnHolder.setVisibility(View.GONE);
        llUploadFile.setVisibility(View.GONE);

        tvMsgStatus.setText(R.string.pending_subtitle);
    }

    /**
     * Used for REJECTED and SUSPENDED, and as the visual fallback in showUnknownStatus.
     */
    private void setUnsuccessfulView() {
        tvMsgStatus.setVisibility(View.VISIBLE);
        tvMsgStatus.setText(R.string.pending_unsuccessful_msg);
        tvTitleStatus.setVisibility(View.INVISIBLE);
        tvSubMsgStatus.setVisibility(View.VISIBLE);
        btnHolder.setVisibility(View.GONE);
        llUploadFile.setVisibility(View.GONE);

        tvTitleStatus.setText(R.string.pending_unsuccessful);
        String contact = getString(R.string.email_contact);
        SpannableString text = new SpannableString(getString(R.string.pending_unsuccessful_sub_msg, contact));
        // Underlines the last contact.length() characters, so the formatted string must end with
        // the contact address. With a 20-character contact in an 80-character text, the span
        // covers 60 to 80.
        text.setSpan(new UnderlineSpan(), text.length() - contact.length(), text.length(), 0);
        tvSubMsgStatus.setText(text);
        // The whole sub-message is tappable, not only the underlined part. setViewForUser removes
        // this listener before any layout is chosen.
        tvSubMsgStatus.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                IntentUtils.sendEmailMessage(getContext(), getString(R.string.email_contact),
                        "", "", getString(R.string.title_select_app));
            }
        });
    }

    /**
     * WAITING_FOR_PROOF layout: the upload area replaces the button holder, which is set
     * INVISIBLE, and setPhotoHelper comes from the superclass.
     */
    private void setUploadFileView() {
        tvTitleStatus.setVisibility(View.GONE);
        tvMsgStatus.setVisibility(View.VISIBLE);
        tvSubMsgStatus.setVisibility(View.GONE);
        btnHolder.setVisibility(View.INVISIBLE);
        llUploadFile.setVisibility(View.VISIBLE);

        tvMsgStatus.setText(R.string.pending_file_subtitle);
        setPhotoHelper();
        RippleUtils.setRippleEffectCircle(btnUploadFile);
        RippleUtils.setRippleEffectCircle(btnCapture);
    }

    private void setViewForUser() {
        // Clears any listener left by an earlier setUnsuccessfulView so the sub-message is not
        // tappable in other layouts.
        tvSubMsgStatus.setOnClickListener(null);
        if (mUser != null) {
            // The match is exact and case-sensitive; any other value goes to default.
            switch (mUser.getStatus()) {
                case "FIRST_TIMER":
                    setFirstTimerView();
                    break;

                case "WAITING_FOR_APPROVAL":
                    setPendingView();
                    break;

                case "REJECTED":
                case "SUSPENDED":
                    setUnsuccessfulView();
                    break;

                case "WAITING_FOR_PROOF":
                    setUploadFileView();
                    break;
                case "PAYMENT_REQUIRED":
                    showPaymentRequiredState();
                    break;
                default:
                    showUnknownStatus();
                    break;

            }
        } else {
            showUnknownStatus();
        }
    }

    /**
     * PAYMENT_REQUIRED layout: only the message is shown, with two clickable parts marked by the
     * substrings below.
     */
    private void showPaymentRequiredState() {

        String message = requireActivity().getString(R.string.pending_payment_message);
        SpannableString spannableString = new SpannableString(message);

        ClickableSpan goToProfileClickableSpan = createGoToProfileClickableSpan();
        ClickableSpan openEmailClickableSpan = createOpenEmailClickableSpan();
        // Both strings must occur literally in the pending_payment_message text for their spans to
        // land on them.
        String goToMyProfileLink = "members.example";
        String emailLink = "contact@members.example";

        setClickableSpannableToSpannableString(spannableString, goToMyProfileLink, goToProfileClickableSpan);
        setClickableSpannableToSpannableString(spannableString, emailLink, openEmailClickableSpan);

        tvMsgStatus.setText(spannableString);
        // LinkMovementMethod is what routes taps to the ClickableSpans, and the transparent
        // highlight avoids a coloured box when a span is pressed.
        tvMsgStatus.setMovementMethod(LinkMovementMethod.getInstance());
        tvMsgStatus.setHighlightColor(Color.TRANSPARENT);

        tvTitleStatus.setVisibility(View.GONE);
        tvSubMsgStatus.setVisibility(View.GONE);
        btnHolder.setVisibility(View.GONE);
        llUploadFile.setVisibility(View.GONE);

        btnHolder.setVisibility(View.GONE);
    }

    private void showUnknownStatus() {
        setUnsuccessfulView();
        // The dialog shows the raw status, or "null" when there is no user.
        DialogUtils.showError(getActivity(), "Unknown status : " + (mUser != null ? mUser.getStatus() : null));
    }

    @Override
    public void initToolbar() {
        // The toolbar is set up only for REJECTED and SUSPENDED; every other case, including a
        // null user, hides it.
        if (mUser != null && (mUser.getStatus().equals("REJECTED") || mUser.getStatus().equals("SUSPENDED"))) {
            initToolbar(false, false, null, null, null);
        } else {
            hideToolbar(false);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails fast at attach time, so later calls on mListener never need a type check.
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
            mUser = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_registration_status, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners go first because setUnsuccessfulView then sets its own sub-message listener
        // after setViewForUser has cleared the old one.
        setListeners();
        setViewForUser();
        // Hides any keyboard left open by an earlier registration screen.
        SystemUtils.hideKeyboard(getActivity());
    }

    private ClickableSpan createGoToProfileClickableSpan() {
        // Opens the profile page in a custom tab. updateDrawState only defers to super, so the
        // default link colour and underline apply.
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ChromeTabUtils.openLink(requireContext(), "https://members.example/my-profile");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
    }

    private ClickableSpan createOpenEmailClickableSpan() {
        // Opens a mail app through composeEmail with the single contact address as recipient.
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String[] email = {"contact@members.example"};
                composeEmail(email);
            }
        };
    }

    @Override
    public EditText getFirstFocusableEt() {
        return null;
    }

    @Override
    public EditText getLastClickableEt() {
        return null;
    }

    @Override
    public boolean goNext() {
        return false;
    }

    @Override
    public void onFileSelected(File filePath) {
        // Passes the file chosen through the superclass upload flow to the host, if it is still
        // attached.
        if (mListener != null)
            mListener.uploadFileOfProve(filePath);
    }

    public void setPriceAndTrial(String price, String trial) {
        // Fills the sub-message that setFirstTimerView leaves empty. Call this only after
        // onCreateView, since tvSubMsgStatus is null before then.
        tvSubMsgStatus.setText(getString(R.string.pending_successful_sub_msg, price, trial));
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void requestSubscriptionData();

        /**
         * The start button always passes true.
         */
        void startTrail(boolean showFlag);

        /**
         * Called from onFileSelected with the file the user picked.
         */
        void uploadFileOfProve(File filePath);

        /**
         * Triggered by the restart control.
         */
        void restartRegistration();
    }
}
