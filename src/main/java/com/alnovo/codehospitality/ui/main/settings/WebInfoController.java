/*
 * Connects a WebView to SettingsViewModel's page content. getPageContent asks the view model for a
 * page by slug, and setObservers renders each published Page into the WebView. When built with an
 * Activity, it also hides the soft keyboard before each render.
 */
package com.alnovo.codehospitality.ui.main.settings;

import android.app.Activity;
import android.graphics.Color;
import android.webkit.WebView;

import androidx.lifecycle.LifecycleOwner;

import com.alnovo.codehospitality.model.unguarded.Page;
import com.alnovo.codehospitality.utils.SystemUtils;

public class WebInfoController {

    private WebView webView;
    private Activity activity;
    private SettingsViewModel viewModel;

    public WebInfoController(WebView webView, SettingsViewModel viewModel) {
        this.webView = webView;
        this.viewModel = viewModel;

        // So that we can see the background.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void setupWebView(Page p) {
        // activity is set only by the three-argument constructor, so the two-argument form never
        // touches the keyboard.
        if (activity != null)
            SystemUtils.hideKeyboard(activity);
        SystemUtils.loadData(webView, p.getContent(), 0);
    }

    public WebInfoController(Activity activity, WebView webView, SettingsViewModel viewModel) {
        this(webView, viewModel);
        this.activity = activity;
    }

    public void getPageContent(String pageSlug) {
        viewModel.loadPageContent(pageSlug);
    }

    public void setObservers(LifecycleOwner owner) {
        viewModel.getPageUpdated().observe(owner, p -> setupWebView((Page) p));
    }
}
