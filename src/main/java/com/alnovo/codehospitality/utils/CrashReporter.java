/*
 * Sends diagnostic context to Firebase Crashlytics: log lines for network calls, tagged messages
 * and screen names, recorded exceptions, the user id, and custom keys that summarise loaded lists.
 * The list setters each build one string of entries in reverse list order, joined by " @ ", and
 * pass it to setValue. setValue runs the text through LogUtils.prettyJson and stores it under a
 * key, so a later call with the same key replaces the earlier summary. No state is kept in this
 * class; every call goes straight to the shared Crashlytics instance.
 */
package com.alnovo.codehospitality.utils;

import com.alnovo.codehospitality.model.unguarded.Category;
import com.alnovo.codehospitality.model.unguarded.JobCategory;
import com.alnovo.codehospitality.model.unguarded.JobOffer;
import com.alnovo.codehospitality.model.unguarded.Location;
import com.alnovo.codehospitality.model.unguarded.Offer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.URI;
import java.util.ArrayList;

public class CrashReporter {

    /**
     * Custom-key names used with setValue; each key holds a single string at a time.
     */
    public final static String USER = "user";
    public final static String OFFERS = "offers";
    public final static String NEAREST = "nearest";
    public final static String FAVORITES = "Favorites";
    public final static String OFFERS_LOCATION = "offers_location";
    public final static String JOBS_LOCATION = "jobs-location";
    public final static String JOB_OFFERS = "job-offers";
    public final static String JOB_CATEGORIES = "job-categories";
    public final static String SUB_LOCATIONS = "sub-locations";
    public final static String LOCATIONS = "locations";
    public final static String CATEGORIES = "Categories";
    public final static String CURRENT_FILTER = "current-filter";
    public final static String MY_LOCATION = "my-location";
    public final static String FLAVOR = "flavor";
    public final static String BUILD_TYPE = "build-type";
    public final static String ANDROID_SKU = "Android-sku";
    public final static String SESSION = "session";

    // Intentionally does nothing.
    public static void addEvent(String log) {
    }

    /**
     * Writes one multi-line log entry built from the method, URL, response code, error message and
     * body, for example "GET <url>" followed by "code : 404". A null url throws a
     * NullPointerException at toString.
     */
    public static void addNetworkEvent(URI url, String method, int responseCode,
                                       long requestLength, long responseLength, long tookInMillis, long timestamp,
                                       String errorMessage, String body) {
        FirebaseCrashlytics.getInstance().log(method + " " + url.toString() + "\n" +
                "code : " + responseCode + "\n error msg :" + errorMessage + "\n body" + body);
    }

    /**
     * Prefixes the message with its tag so entries from different callers can be told apart in the
     * crash log.
     */
    public static void log(String TAG, String message) {
        FirebaseCrashlytics.getInstance().log("tag - " + TAG + " :\n" + message);
    }

    /**
     * A null exception is skipped rather than passed on to Crashlytics.
     */
    public static void logException(final Exception e) {
        if (e != null) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Screen names are written as ordinary log lines rather than a custom key, so each change
     * shows up in sequence.
     */
    public static void setScreenName(String screenName) {
        FirebaseCrashlytics.getInstance().log("screen - " + screenName);
    }

    /**
     * Null is replaced with an empty string before it is set as the user id.
     */
    public static void setUserIdentifier(String userIdentifier) {
        if (userIdentifier == null) userIdentifier = "";
        FirebaseCrashlytics.getInstance().setUserId(userIdentifier);
    }

    public static void setLocations(ArrayList<Location> locations, boolean subLocation) {
        // A null list stores the literal text null, while an empty list stores an empty string, so
        // the two cases stay distinguishable in the report.
        if (locations == null) {
            setValue(subLocation ? SUB_LOCATIONS : LOCATIONS, "null");
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Walks from the last element to the first, so for [A with id 1, B with id 2] the stored
        // value is "B - 2 @ A - 1 @ ".
        for (int i = locations.size() - 1; i >= 0; i--) {
            stringBuilder.append(locations.get(i).getName());
            stringBuilder.append(" - ");
            stringBuilder.append(locations.get(i).getId());
            stringBuilder.append(" @ ");
        }
        setValue(subLocation ? SUB_LOCATIONS : LOCATIONS, stringBuilder.toString());
    }

    public static void setCategories(ArrayList<Category> categories) {
        StringBuilder stringBuilder = new StringBuilder();
        // Unlike setLocations, a null list here ends up as an empty string, the same as an empty
        // list.
        if (categories != null) {
            for (int i = categories.size() - 1; i >= 0; i--) {
                stringBuilder.append(categories.get(i).getName());
                stringBuilder.append(" - ");
                stringBuilder.append(categories.get(i).getId());
                stringBuilder.append(" @ ");
            }
        }
        setValue(CATEGORIES, stringBuilder.toString());
    }

    public static void setJobCategories(ArrayList<JobCategory> jobCategories) {
        StringBuilder stringBuilder = new StringBuilder();
        // jobCategories must not be null, since size() is called on it directly.
        for (int i = jobCategories.size() - 1; i >= 0; i--) {
            // With more than 50 entries only ids are written to keep the value shorter; 51
            // categories give 51 bare ids, each followed by " @ ".
            if (jobCategories.size() > 50) {
                stringBuilder.append(jobCategories.get(i).getId());
            } else {
                stringBuilder.append(jobCategories.get(i).getName());
                stringBuilder.append(" - ");
                stringBuilder.append(jobCategories.get(i).getId());
            }
            stringBuilder.append(" @ ");
        }
        setValue(JOB_CATEGORIES, stringBuilder.toString());
    }

    /**
     * Follows the same pattern as setJobCategories, with the title as the readable part and the
     * same 50-entry cutoff.
     */
    public static void setJobOffers(ArrayList<JobOffer> jobOffers) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = jobOffers.size() - 1; i >= 0; i--) {
            if (jobOffers.size() > 50) {
                stringBuilder.append(jobOffers.get(i).getId());
            } else {
                stringBuilder.append(jobOffers.get(i).getTitle());
                stringBuilder.append(" - ");
                stringBuilder.append(jobOffers.get(i).getId());
            }
            stringBuilder.append(" @ ");
        }
        setValue(JOB_OFFERS, stringBuilder.toString());
    }

    /**
     * true stores the summary under FAVORITES and false under OFFERS; the establishment is the
     * readable part of each entry.
     */
    public static void setOffers(ArrayList<Offer> offers, boolean nearest) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = offers.size() - 1; i >= 0; i--) {
            if (offers.size() > 50) {
                stringBuilder.append(offers.get(i).getId());
            } else {
                stringBuilder.append(offers.get(i).getEstablishment());
                stringBuilder.append(" - ");
                stringBuilder.append(offers.get(i).getId());
            }
            stringBuilder.append(" @ ");
        }
        setValue(nearest ? FAVORITES : OFFERS, stringBuilder.toString());
    }

    public static void setValue(String key, String value) {
        // The null check comes after prettyJson, so a null result from that call is stored as an
        // empty string.
        value = LogUtils.prettyJson(value);
        value = value == null ? "" : value;
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
}
