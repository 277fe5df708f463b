package com.alnovo.codehospitality.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alnovo.codehospitality.model.unguarded.InfoMessage;
import com.alnovo.codehospitality.utils.DialogUtils;
import com.google.android.material.snackbar.Snackbar;

/**
 * What a screen (an activity or a fragment) shows for its view model: the loaders, the progress
 * dialog, messages and error dialogs. Every call is skipped quietly once the host is gone.
 */
public class BaseUI implements BaseEvents {

    /**
     * Loader ids of MainCallback: 272 the screen's progress bar, 273 the progress dialog.
     */
    private static final int LOADER_PROGRESS_BAR = 272;
    private static final int LOADER_PROGRESS_DIALOG = 273;

    private Activity activity;
    private Fragment fragment;
    private View parentView;
    private View progressBar;
    private ProgressDialog progressDialog;

    public BaseUI(Activity activity) {
        this.activity = activity;
    }

    public BaseUI(Fragment fragment, Context context) {
        this.fragment = fragment;
    }

    private Activity getHost() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    /**
     * The activity shown now, or null when the host is gone or going.
     */
    private Activity getActivity() {
        Activity host = getHost();
        return host == null || host.isFinishing() || host.isDestroyed() ? null : host;
    }

    /**
     * Binds the view model to this screen: its server calls report here.
     */
    public void setBaseViewModel(BaseViewModel viewModel) {
        viewModel.setNetworkCallback(this);
    }

    /**
     * The view snackbars are shown on.
     */
    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    /**
     * The progress bar of loader 272.
     */
    public void setProgressBar(View progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void showProgressDialog(String message, DialogInterface.OnCancelListener onCancel) {
        Activity host = getActivity();
        if (host == null) return;
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(host);
        }
        progressDialog.setMessage(message);
        // Only a dialog with a cancel listener can be cancelled with back.
        progressDialog.setCancelable(onCancel != null);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(onCancel);
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        // A dialog whose activity was destroyed has no window left to dismiss.
        if (progressDialog != null && progressDialog.isShowing() && getHost() != null && !getHost().isDestroyed()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void startLoading(int loaderId) {
        if (loaderId == LOADER_PROGRESS_BAR) {
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        } else if (loaderId == LOADER_PROGRESS_DIALOG) {
            showProgressDialog(null, null);
        }
    }

    @Override
    public void stopLoading(int loaderId) {
        if (loaderId == LOADER_PROGRESS_BAR) {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
        } else if (loaderId == LOADER_PROGRESS_DIALOG) {
            hideProgressDialog();
        }
    }

    /**
     * A snackbar on the parent view (or the fragment's view, or the activity's content).
     */
    @Override
    public void showMessage(InfoMessage message) {
        Activity host = getActivity();
        if (host == null || message == null || message.getMessageResId() == 0) return;
        View view = parentView;
        if (view == null && fragment != null) view = fragment.getView();
        if (view == null) view = host.findViewById(android.R.id.content);
        DialogUtils.show(host, Snackbar.make(view, message.getMessageResId(), Snackbar.LENGTH_LONG));
    }

    @Override
    public void showErrorDialog(String message) {
        DialogUtils.showError(getActivity(), message);
    }
}
