/*
 * Static helpers the screens call to hide or show the soft keyboard, scroll to a view, turn HTML
 * into styled text or a web page, and register notification channels. Most of them return quietly
 * on a null activity, view or web view.
 */
package com.alnovo.codehospitality.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

/**
 * Keyboard, HTML and notification-channel helpers for the screens.
 */
public class SystemUtils {

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View focused = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token still identifies the window whose
        // keyboard should close.
        hideKeyboard(activity, focused != null ? focused : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard even when the user opened it explicitly.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The view may be null: then the keyboard is hidden from whatever has the focus.
     */
    public static void hideKeyboard(Fragment fragment, View view) {
        if (view != null) hideKeyboard(fragment.getActivity(), view);
        else hideKeyboard(fragment.getActivity());
    }

    public static void showKeyboard(Activity activity) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public static void scrollToView(ScrollView scrollView, View view) {
        if (scrollView == null || view == null) return;
        // Posting waits for the pending layout pass, so getTop has its final value. That offset is
        // relative to the view's parent.
        scrollView.post(() -> scrollView.smoothScrollTo(0, view.getTop()));
    }

    public static CharSequence parseHtml(String html) {
        if (html == null) return "";
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Shows server HTML in the web view. The mode tells the callers apart (0 pages, 1 job offers,
     * 3 offers); all get the same page.
     */
    public static void loadData(WebView webView, String html, int mode) {
        if (webView == null) return;
        // The HTML is passed as the format argument, not as the format, so a % in it is copied as
        // is. A null base URL loads the page as about:blank.
        webView.loadDataWithBaseURL(null, String.format(Constants.APPLY_BODY, html == null ? "" : html),
                "text/html", "UTF-8", null);
    }

    public static void addNotificationChannel(Context context, String channelId, String channelName) {
        // Notification channels exist only from Android 8.0, so on older versions the call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, channelName,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }
}
