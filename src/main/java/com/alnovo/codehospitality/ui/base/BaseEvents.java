package com.alnovo.codehospitality.ui.base;

import android.content.DialogInterface;

import com.alnovo.codehospitality.model.unguarded.InfoMessage;

/**
 * What a screen does for the server calls of its view model: loaders, progress dialog, messages.
 */
public interface BaseEvents {

    void showProgressDialog(String message, DialogInterface.OnCancelListener onCancel);

    void hideProgressDialog();

    /**
     * 272 shows the screen's progress bar, 273 the progress dialog; other ids show nothing.
     */
    void startLoading(int loaderId);

    void stopLoading(int loaderId);

    void showMessage(InfoMessage message);

    void showErrorDialog(String message);
}
