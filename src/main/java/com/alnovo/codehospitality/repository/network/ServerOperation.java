/*
 * Sends one Action to the server on an AsyncTask and reports the outcome to a MainCallback.
 * executeSynchronously builds the URL from serverAddress, the endpoint and the query parameters,
 * adds the session token and locale headers, picks the body, runs the call and records it with
 * CrashReporter. doInBackground calls it and gives 2xx results to the callback's background hook;
 * onPostExecute then chooses the success or error hook on the main thread. The static client is
 * shared by every operation.
 */
package com.alnovo.codehospitality.repository.network;

import android.os.AsyncTask;

import com.alnovo.codehospitality.utils.CrashReporter;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs one Action against the server. The callback's hooks run in this order: onPreExecute,
 * inTheEndOfDoInBackground (background thread, 2xx only), then onPostExecute for a 2xx answer or
 * onError for anything else, checked after inTheEndOfDoInBackground, which may change the code.
 */
class ServerOperation extends AsyncTask<Action, Void, NetworkResponse> {
    /**
     * Media type of every JSON request body, including the empty one sent with a bodiless POST or
     * PUT.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Connect times out after 30 seconds and read after 60; a timeout surfaces as an IOException
     * in executeSynchronously.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

    private final MainCallback callback;
    /**
     * Null sends the request without an Authorization header.
     */
    private final String sessionToken;

    ServerOperation(MainCallback callback, String sessionToken) {
        this.callback = callback;
        this.sessionToken = sessionToken;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) callback.onPreExecute();
    }

    @Override
    protected NetworkResponse doInBackground(Action... actions) {
        // Only the first action is run; any further actions are ignored.
        NetworkResponse response = executeSynchronously(actions[0], sessionToken);
        // Runs on the background thread, so a callback can parse the body here; a code it sets on
        // the response decides the hook chosen in onPostExecute.
        if (callback != null && response.isResponsePositive()) callback.inTheEndOfDoInBackground(response);
        return response;
    }

    @Override
    protected void onPostExecute(NetworkResponse response) {
        // With no callback the result is dropped.
        if (callback == null) return;
        if (response.isResponsePositive()) callback.onPostExecute(response);
        else callback.onError(String.valueOf(response.responseCode), response);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute once the task was cancelled.
        if (callback != null) callback.onCancel();
    }

    /**
     * Blocks until the server answers. Never returns null: a request that gets no answer gives a
     * response with code 0.
     */
    static NetworkResponse executeSynchronously(Action action, String sessionToken) {
        // Start time for the duration and timestamp given to CrashReporter.
        long start = System.currentTimeMillis();
        HttpUrl url = buildUrl(action);
        String verb = action.httpVerb();
        Request.Builder request = new Request.Builder().url(url);
        if (sessionToken != null) request.header(NetConstants.HEADER_AUTHORIZATION, sessionToken);
        if (NetConstants.SHOULD_ADD_LOCALE) request.header(NetConstants.HEADER_LOCALE_FIELD, NetConstants.HEADER_LOCALE);
        // Any action body is sent as JSON, whatever the verb.
        RequestBody body = action.body != null ? RequestBody.create(JSON, action.body) : null;
        // For methodCode 5 the verb becomes POST and the JSON body is replaced by a multipart form
        // whose single "file" part is action.file as image/jpeg.
        if (action.methodCode == 5) {
            verb = "POST";
            body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", action.file.getName(),
                            RequestBody.create(MediaType.parse("image/jpeg"), action.file))
                    .build();
        } else if (body == null && ("POST".equals(verb) || "PUT".equals(verb))) {
            // OkHttp rejects POST and PUT without a body, so an empty JSON body is supplied.
            body = RequestBody.create(JSON, "");
        }
        request.method(verb, body);
        NetworkResponse response;
        String error = null;
        // Any HTTP status, 4xx and 5xx included, yields a response with that code; the body is
        // read fully before the response is closed.
        try (Response answer = client.newCall(request.build()).execute()) {
            response = new NetworkResponse(answer.body() != null ? answer.body().string() : null, answer.code());
        } catch (IOException e) {
            // No answer at all (no connection, timeout) leaves responseCode 0, which
            // isResponsePositive rejects, so onError follows.
            error = e.toString();
            response = new NetworkResponse(error);
        }
        // Every request is recorded, failed or not; sizes are string lengths, 0 when there is no
        // body.
        CrashReporter.addNetworkEvent(url.uri(), verb, response.responseCode,
                action.body != null ? action.body.length() : 0, response.json != null ? response.json.length() : 0,
                System.currentTimeMillis() - start, start, error, action.body);
        return response;
    }

    /**
     * serverAddress ends with "/", so a leading "/" of the endpoint and surrounding spaces are
     * dropped before the two are joined.
     */
    private static HttpUrl buildUrl(Action action) {
        // For example, " //users/1 " becomes "users/1" before it is appended.
        String endpoint = action.endpoint.trim();
        while (endpoint.startsWith("/")) endpoint = endpoint.substring(1);
        // HttpUrl.get throws IllegalArgumentException if the joined text is not a valid http or
        // https URL.
        HttpUrl.Builder url = HttpUrl.get(NetConstants.serverAddress + endpoint).newBuilder();
        if (action.queryParams != null) {
            // The map is raw, so keys and values go through String.valueOf; a null value is sent
            // as "null", and OkHttp encodes both.
            for (Object entry : action.queryParams.entrySet()) {
                Map.Entry param = (Map.Entry) entry;
                url.addQueryParameter(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
            }
        }
        return url.build();
    }
}
