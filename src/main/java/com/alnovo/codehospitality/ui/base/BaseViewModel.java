package com.alnovo.codehospitality.ui.base;

import androidx.lifecycle.ViewModel;

import com.alnovo.codehospitality.MyApplication;
import com.alnovo.codehospitality.model.unguarded.InfoMessage;
import com.alnovo.codehospitality.repository.Repository;
import com.alnovo.codehospitality.repository.RepositoryFactory;

/**
 * Base of the view models: the repository, and the screen (BaseEvents) their server calls report
 * to. The screen is null until a BaseUI binds itself through setBaseViewModel.
 */
public class BaseViewModel extends ViewModel {

    public Repository repository = RepositoryFactory.provide();

    private BaseEvents networkCallback;

    void setNetworkCallback(BaseEvents networkCallback) {
        this.networkCallback = networkCallback;
    }

    /**
     * The bound screen, or null.
     */
    protected BaseEvents getNetworkCallback() {
        return networkCallback;
    }

    protected void showMessage(int messageResId) {
        if (networkCallback != null) networkCallback.showMessage(new InfoMessage(messageResId));
    }

    protected void showErrorDialog(int messageResId) {
        setShowErrorDialog(MyApplication.getInstance().getString(messageResId));
    }

    protected void setShowErrorDialog(String message) {
        if (networkCallback != null) networkCallback.showErrorDialog(message);
    }

    /**
     * Reloads the view model's data; nothing by default.
     */
    protected void refresh() {
    }
}
