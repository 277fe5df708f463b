/*
 * Thin static wrappers over android.util.Log. error also hands the message to CrashReporter, and
 * prettyJson indents JSON text.
 */
package com.alnovo.codehospitality.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logging wrapper over android.util.Log. error() also leaves the message in the crash log.
 */
public class LogUtils {
    private static final String TAG = "CodeHospitality";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null", so a missing value still logs.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        // The raw message is passed on here, without the String.valueOf step used for Log.
        CrashReporter.log(tag, msg);
    }

    /**
     * Indents JSON text; anything else, null included, comes back unchanged.
     */
    public static String prettyJson(String text) {
        if (text == null) return null;
        try {
            String trimmed = text.trim();
            // Example: "  {"a":1}" comes back with "a": 1 on its own line, indented two spaces.
            // The result is built from the trimmed text; non-JSON input comes back with its spaces
            // kept.
            if (trimmed.startsWith("{")) return new JSONObject(trimmed).toString(2);
            if (trimmed.startsWith("[")) return new JSONArray(trimmed).toString(2);
        } catch (JSONException ignored) {
        }
        return text;
    }
}
