/*
 * Shows a web page with a toolbar whose left button reports back to the host activity. newInstance
 * stores a target string and a flag in the arguments, and onCreate reads them back and binds a
 * SettingsViewModel. onCreateView then takes one of two paths. When the flag is set, the string is
 * treated as a page identifier and WebInfoController fetches the content through the view model.
 * Otherwise the string is loaded directly as a URL with JavaScript enabled, and later navigations
 * are sent to a browser tab. The host must implement both this listener and the base class's
 * toolbar listener, or attaching throws.
 */
package com.alnovo.codehospitality.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.ui.login.base.BaseToolbarFragment;
import com.alnovo.codehospitality.ui.main.settings.SettingsViewModel;
import com.alnovo.codehospitality.ui.main.settings.WebInfoController;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.utils.SystemUtils;
import com.alnovo.codehospitality.utils.link.ChromeTabUtils;

public class WebFragment extends BaseToolbarFragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private WebView webView;
    private WebInfoController webInfoController;
    private SettingsViewModel viewModel;

    /**
     * Holds either a page identifier for WebInfoController or a URL for the WebView, depending on
     * isSlug.
     */
    private String slug;
    private boolean isSlug;

    private void initView(View view) {
        webView = view.findViewById(R.id.webView);
        // Needs viewModel, so it can only run after onCreate has created it.
        webInfoController = new WebInfoController(getActivity(), webView, viewModel);
    }

    private OnFragmentInteractionListener mListener;

    public WebFragment() {
    }

    public static WebFragment newInstance(String slug, boolean isSlug) {
        WebFragment fragment = new WebFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, slug);
        args.putBoolean(ARG_PARAM2, isSlug);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initToolbar() {
        // Shows only the left button with an empty title and passes no right click listener.
        initToolbar(true, false, "", new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {
                // Relies on mListener set in onAttach; onDetach clears it.
                mListener.onBackOfTermsAndConditions();
            }
        }, null);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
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
        // The view model is scoped to this fragment and is also registered with the base UI.
        viewModel = ViewModelProviders.of(this).get(SettingsViewModel.class);
        getBaseUI().setBaseViewModel(viewModel);

        // Without arguments the fields keep their defaults: slug null and isSlug false.
        if (getArguments() != null) {
            slug = getArguments().getString(ARG_PARAM1);
            isSlug = getArguments().getBoolean(ARG_PARAM2, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        initView(view);
        if (isSlug) {
            // Observers are set before getPageContent so the controller's result has a listener
            // when it arrives.
            webInfoController.setObservers(this);
            webInfoController.getPageContent(slug);
        } else {
            webView.getSettings().setJavaScriptEnabled(true);

            webView.loadUrl(slug);

            // Returning true from shouldOverrideUrlLoading cancels the WebView's own navigation,
            // so links followed inside the page open through ChromeTabUtils instead of in this
            // view.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                    ChromeTabUtils.openLink(requireContext(), url);
                    return true;
                }
            });
        }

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
        // Hides the soft keyboard once the view exists.
        SystemUtils.hideKeyboard(getActivity());
    }

    /**
     * Implemented by the host activity and called by the toolbar's left button.
     */
    public interface OnFragmentInteractionListener {
        void onBackOfTermsAndConditions();
    }
}
