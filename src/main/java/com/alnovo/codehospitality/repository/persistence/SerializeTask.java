/*
 * Runs a supplied computation on an AsyncTask background thread and hands its result to a callback
 * on the main thread. Either part may be null: a null computation yields a null result, and a null
 * callback discards it.
 */
package com.alnovo.codehospitality.repository.persistence;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

public class SerializeTask<T> extends AsyncTask<Object, Void, T> {
    public interface ReturnObject<T> {
        void onResult(@Nullable T data);
    }

    public interface DoObject<T> {
        T execute();
    }

    private ReturnObject<T> returnObject;
    private DoObject<T> doObject;

    public SerializeTask(ReturnObject<T> returnObject, DoObject<T> doObject) {
        this.returnObject = returnObject;
        this.doObject = doObject;
    }

    @Override
    protected T doInBackground(Object... objects) {
        return doObject != null ? doObject.execute() : null;
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        if(returnObject != null)
            returnObject.onResult(result);
    }

}
