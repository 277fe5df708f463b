/*
 * Adapts a ServerOperation's lifecycle to a screen's BaseEvents: onPreExecute starts the loader
 * for loaderId, and onPostExecute, onError and onCancel stop it again. onError then shows the
 * response's errorMsg resource, or err_general when there is no response, unless withoutErrorCheck
 * is set or no screen listens. The other hooks do nothing here and are left for subclasses to
 * fill. The task passed to setTask lets the screen ask whether this callback's request is still in
 * flight.
 */
package com.alnovo.codehospitality.repository.network;

import android.os.AsyncTask;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.InfoMessage;
import com.alnovo.codehospitality.ui.base.BaseEvents;
import com.alnovo.codehospitality.utils.LogUtils;

/**
 * The callback of every server call. The loader id picks what the screen shows while the call
 * runs: 271 nothing, 272 the screen's progress bar, 273 the progress dialog. Errors are shown
 * through the events, which may be null when no screen listens.
 */
public class MainCallback implements NetworkOperationCallback {
    private static final String TAG = "MainCallback";

    protected BaseEvents events;
    protected int loaderId;
    private AsyncTask<Action, Void, NetworkResponse> task;

    public MainCallback(BaseEvents events, int loaderId) {
        this.events = events;
        this.loaderId = loaderId;
    }

    public void setTask(AsyncTask<Action, Void, NetworkResponse> task) {
        this.task = task;
    }

    public boolean isTaskRunning() {
        // False before setTask is called; a PENDING or RUNNING task counts as running until it
        // finishes or is cancelled.
        return task != null && task.getStatus() != AsyncTask.Status.FINISHED && !task.isCancelled();
    }

    protected void startLoading() {
        if (events != null) events.startLoading(loaderId);
    }

    protected void stopLoading() {
        if (events != null) events.stopLoading(loaderId);
    }

    protected void logError(String message, NetworkResponse response) {
        // Reads the code and body directly, so the response passed in must not be null.
        LogUtils.error(TAG, message + " (" + response.responseCode + ") " + response.json);
    }

    @Override
    public void inTheEndOfDoInBackground(NetworkResponse result) {
    }

    @Override
    public void onCancel() {
        // A cancelled task reports here instead of onPostExecute, so without this the progress bar
        // or dialog would stay up.
        stopLoading();
    }

    @Override
    public void onError(String errorType, NetworkResponse result) {
        stopLoading();
        // A null result takes the general message; withoutErrorCheck leaves the message to the
        // screen, but the loader is still stopped.
        if (events != null && (result == null || !result.withoutErrorCheck)) {
            events.showMessage(new InfoMessage(result != null ? result.errorMsg : R.string.err_general));
        }
    }

    @Override
    public void onNoNetwork() {
        // Only shows the message.
        if (events != null) events.showMessage(new InfoMessage(R.string.err_no_network));
    }

    @Override
    public void onOldData(NetworkResponse result) {
    }

    @Override
    public void onPostExecute(NetworkResponse result) {
        // Only stops the loader; subclasses read the parsed result before or after calling this.
        stopLoading();
    }

    @Override
    public void onPreExecute() {
        startLoading();
    }

    @Override
    public void onProgress(int what) {
    }
}
