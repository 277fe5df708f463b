/*
 * Shows one server-hosted content page inside a WebView, chosen by an integer type passed through
 * newInstance. onCreate reads the type, picks the toolbar title and binds a fragment-scoped
 * SettingsViewModel. onCreateView then builds a WebInfoController, registers its observer and
 * requests the page slug for that type, so the loaded HTML reaches the WebView through the view
 * model's page LiveData. Links tapped in the page open through ChromeTabUtils instead of inside
 * the WebView. The host context must implement OnFragmentInteractionListener.
 */
package com.alnovo.codehospitality.ui.main.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.SearchStatus;
import com.alnovo.codehospitality.model.unguarded.TabsStatus;
import com.alnovo.codehospitality.model.unguarded.ToolbarStatus;
import com.alnovo.codehospitality.ui.main.base.BaseAuthorizeFragment;
import com.alnovo.codehospitality.utils.link.ChromeTabUtils;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link SettingsWebViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsWebViewFragment extends BaseAuthorizeFragment {

    /**
     * Bundle key for the page type: newInstance writes it and onCreate reads it.
     */
    private static final String ARG_PARAM1 = "param1";

    private OnFragmentInteractionListener mListener;
    private int type;
    private String title;
    private SettingsViewModel viewModel;
    private WebView webView;
    private WebInfoController webInfoController;

    public SettingsWebViewFragment() {
        // Required empty public constructor
    }

    private void initView(View view) {
        webView = view.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from also loading the link itself after it has
                // been opened externally.
                ChromeTabUtils.openLink(requireContext(), url);
                return true;
            }
        });

        // Needs viewModel, which onCreate has set by the time onCreateView calls this method.
        webInfoController = new WebInfoController(webView, viewModel);
    }


    /**
     * param1 should be one of the SettingsWebViewConstants values; any other value gives no title
     * and loads no page.
     */
    public static SettingsWebViewFragment newInstance(int param1) {
        SettingsWebViewFragment fragment = new SettingsWebViewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public SearchStatus getSearchStatus() {
        return new SearchStatus().setShowSearch(false);
    }

    @Override
    public TabsStatus getTabsStatus() {
        return null;
    }

    @Override
    public ToolbarStatus getToolbarStatus() {
        // The title is the one chosen in onCreate for the page type, and stays null when the type
        // matched no constant.
        return new ToolbarStatus().setShowToolbar(true)
                .setVisibleLeft(true)
                .setVisibleRight1(false)
                .setVisibleRight2(false)
                .setVisibleSpinner(false)
                .setTitle(title);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a context that lacks the listener interface fails at once with a
        // RuntimeException.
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
        // The view model is scoped to this fragment, so each fragment instance has its own page
        // LiveData.
        viewModel = ViewModelProviders.of(this).get(SettingsViewModel.class);
        getBaseUI().setBaseViewModel(viewModel);

        // Without arguments, type stays 0, which equals CLUB_RULES. onCreateView then still loads
        // the club rules page while the title remains null.
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_PARAM1);
            switch (type) {
                case SettingsWebViewConstants.CLUB_RULES:
                    title = getString(R.string.club_rules);
                    break;
                case SettingsWebViewConstants.CONTACT_CODE:
                    title = getString(R.string.contact_code);
                    break;
                case SettingsWebViewConstants.APPLY_JOB_POLICY:
                    title = getString(R.string.title_apply_terms);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings_web_view, container, false);
        initView(view);
        // The observer is registered before the request starts, so the page result is rendered
        // into the WebView when it arrives.
        webInfoController.setObservers(this);

        // Maps each type to the slug the server expects; the job application terms use the
        // privacy-policy page.
        switch (type) {
            case SettingsWebViewConstants.CLUB_RULES:
                webInfoController.getPageContent("club-rules-and-faq");
                break;
            case SettingsWebViewConstants.CONTACT_CODE:
                webInfoController.getPageContent("contact-code");
                break;
            case SettingsWebViewConstants.APPLY_JOB_POLICY:
                webInfoController.getPageContent("privacy-policy");
                break;
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {

    }
}
