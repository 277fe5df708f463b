package com.alnovo.codehospitality.repository.network;

import com.alnovo.codehospitality.R;

/**
 * The result of one request: the body text and HTTP status, plus what the callbacks parse from
 * it and the message to show when it fails.
 */
public class NetworkResponse {

    public String json;
    public Object object;
    public Object object2;
    public int responseCode;
    /**
     * String resource shown by MainCallback.onError; callbacks replace it for known errors.
     */
    public int errorMsg = R.string.err_general;
    /**
     * Set when the screen shows the error itself, so onError shows nothing.
     */
    public boolean withoutErrorCheck;
    public String message;

    public NetworkResponse(String json, int responseCode) {
        this.json = json;
        this.responseCode = responseCode;
    }

    /**
     * A failed request that got no answer: the message says why.
     */
    public NetworkResponse(String message) {
        this.message = message;
    }

    public boolean isResponsePositive() {
        return responseCode >= 200 && responseCode < 300;
    }
}
