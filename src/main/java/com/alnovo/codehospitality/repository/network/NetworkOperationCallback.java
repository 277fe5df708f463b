/*
 * Declares the hooks a network operation reports to: start, progress, cancel, no network, error,
 * stale data, final result, and an end-of-background hook whose result may be null.
 */
package com.alnovo.codehospitality.repository.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface NetworkOperationCallback {
    void inTheEndOfDoInBackground(@Nullable NetworkResponse result);

    void onCancel();

    void onError(String errorType, NetworkResponse result);

    void onNoNetwork();

    void onOldData(@NonNull NetworkResponse result);

    void onPostExecute(@NonNull NetworkResponse result);

    void onPreExecute();

    void onProgress(int what);
}
