/*
 * Shows one job offer handed in through the fragment arguments and lets the user apply for it.
 * onCreate obtains the JobOffersViewModel, gives it to the base UI and reads the offer back from
 * the arguments. onCreateView binds the views, sends description links out of the WebView and
 * wires the apply button. onViewCreated then fills the views, but only when an offer was found.
 * Applying first reports the offer id to the view model, then asks the host activity, which must
 * implement OnFragmentInteractionListener, to start the application with the client email, a
 * subject built from the title, and the id.
 */
package com.alnovo.codehospitality.ui.main.jobOffers.details;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.JobOffer;
import com.alnovo.codehospitality.model.unguarded.SearchStatus;
import com.alnovo.codehospitality.model.unguarded.TabsStatus;
import com.alnovo.codehospitality.model.unguarded.ToolbarStatus;
import com.alnovo.codehospitality.ui.main.base.BaseAuthorizeFragment;
import com.alnovo.codehospitality.ui.main.jobOffers.JobOffersViewModel;
import com.alnovo.codehospitality.utils.AnalyticsHelper;
import com.alnovo.codehospitality.utils.CodeUtils;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.utils.RippleUtils;
import com.alnovo.codehospitality.utils.SystemUtils;
import com.alnovo.codehospitality.utils.link.ChromeTabUtils;

public class JobOfferDetailsFragment extends BaseAuthorizeFragment {
    /**
     * Bundle key under which newInstance stores the offer and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Set in onCreate from the arguments; stays null when none were given, and the views are then
     * left as inflated.
     */
    private JobOffer jobOffer;
    private JobOffersViewModel viewModel;

    /**
     * The host activity, set in onAttach and cleared in onDetach; while it is null, pressing apply
     * does nothing.
     */
    private OnFragmentInteractionListener mListener;

    private TextView titleTextView;
    private TextView referenceTextView;
    private TextView addressTextView;
    private TextView typeOfContractTextView;
    private TextView locationTextView;
    private TextView coversTextView;
    private TextView salaryTextView;
    private TextView contactTextView;
    private WebView descriptionWebView;
    private TextView applyTextView;
    private ImageView jobOfferImageView;

    public JobOfferDetailsFragment() { }

    /**
     * Must run before any method that touches these view fields, which is why onCreateView calls
     * it first.
     */
    private void initView(View rootView) {
        jobOfferImageView = rootView.findViewById(R.id.jobOfferImageView);
        titleTextView = rootView.findViewById(R.id.titleTextView);
        referenceTextView = rootView.findViewById(R.id.referenceTextView);
        addressTextView = rootView.findViewById(R.id.addressTextView);
        typeOfContractTextView = rootView.findViewById(R.id.typeOfContractTextView);
        locationTextView = rootView.findViewById(R.id.locationTextView);
        coversTextView = rootView.findViewById(R.id.coversTextView);
        salaryTextView = rootView.findViewById(R.id.salaryTextView);
        contactTextView = rootView.findViewById(R.id.contactTextView);
        descriptionWebView = rootView.findViewById(R.id.descriptionWebView);
        applyTextView = rootView.findViewById(R.id.applyTextView);
    }

    /**
     * The offer travels in the arguments bundle as a Parcelable, so it is kept with the fragment's
     * arguments rather than only in a field.
     */
    public static JobOfferDetailsFragment newInstance(JobOffer jobOffer) {
        JobOfferDetailsFragment fragment = new JobOfferDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, jobOffer);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The view model is told about the application for this offer id before the host receives the
     * email, the localized subject with the title formatted in, and the id. Both steps are skipped
     * while detached.
     */
    private void sendEmailMessage() {
        if (mListener != null) {
            viewModel.openApplicationForm(jobOffer.getId());
            mListener.applyForJob(
                    jobOffer.getClientEmail(),
                    getString(R.string.apply_job_subject, jobOffer.getTitle()),
                    jobOffer.getId());
        }
    }

    private void setImage() {
        // With no image URL the image view keeps its layout default; a failed load shows the
        // accent colour instead.
        if (!TextUtils.isEmpty(jobOffer.getImage())) {
            CodeUtils.getPicasso(getContext())
                    .load(jobOffer.getImage())
                    .error(R.color.colorAccent)
                    .into(jobOfferImageView);
        }
    }

    private void setListeners() {
        // A click goes through applyForJobOffer to sendEmailMessage.
        RippleUtils.setRippleEffectCircle(applyTextView);
        applyTextView.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                applyForJobOffer();
            }
        });
    }

    private void setUpViewForJobOffer(View rootView) {
        setImage();
        setupWebView();
        titleTextView.setText(jobOffer.getTitle());
        referenceTextView.setText(jobOffer.getReference());
        addressTextView.setText(jobOffer.getAddress());
        typeOfContractTextView.setText(jobOffer.getTypeOfContract());
        locationTextView.setText(jobOffer.getAddress());
        coversTextView.setText(jobOffer.getCovers());
        salaryTextView.setText(jobOffer.getSalary());
        contactTextView.setText(jobOffer.getClientName());
    }

    private void setupWebView() {
        // A colour value of 0 is fully transparent, so the fragment background shows behind the
        // HTML description.
        descriptionWebView.setBackgroundColor(0);
        SystemUtils.loadData(descriptionWebView, jobOffer.getDescription(), 1);
    }

    @Override
    public SearchStatus getSearchStatus() {
        return new SearchStatus().setShowSearch(false);
    }

    @Override
    public ToolbarStatus getToolbarStatus() {
        // Only the left toolbar control and the details title are shown; both right-hand controls
        // and the spinner are hidden.
        return new ToolbarStatus()
                .setShowToolbar(true)
                .setVisibleLeft(true)
                .setVisibleRight1(false)
                .setVisibleRight2(false)
                .setTitle(getString(R.string.job_offer_details_title))
                .setVisibleSpinner(false);
    }

    @Override
    public TabsStatus getTabsStatus() {
        return null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails at attach time when the host cannot receive apply requests.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so each details screen has its own view model, which the base
        // UI is then given.
        viewModel = ViewModelProviders.of(this).get(JobOffersViewModel.class);
        getBaseUI().setBaseViewModel(viewModel);

        if (getArguments() != null)
            jobOffer = getArguments().getParcelable(ARG_PARAM1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_offer_details, container, false);
        initView(view);
        // Links tapped inside the description are not loaded in the WebView: returning true
        // cancels its own navigation, and the URL is opened through ChromeTabUtils instead.
        descriptionWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                ChromeTabUtils.openLink(requireContext(), url);
                return true;
            }
        });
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
        // Logged on every resume, so returning to this screen is counted again.
        AnalyticsHelper.get(getContext()).logScreen(getActivity(), "Job Offer Details");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Guard for a fragment created without an offer in its arguments.
        if (jobOffer == null) return;
        setUpViewForJobOffer(view);
    }

    private void applyForJobOffer() {
        sendEmailMessage();
    }

    public interface OnFragmentInteractionListener {
        void applyForJob(String email, String subject, String id);
    }
}
