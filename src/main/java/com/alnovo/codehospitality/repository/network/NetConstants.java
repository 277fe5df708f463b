/*
 * Holds the fixed settings the network layer builds requests from: feature flags, header names and
 * values, endpoint paths relative to the server address, and the server and image host addresses.
 * Two of the paths are format templates whose %s slots take ids. The only state that changes at
 * run time is the CDN flag, which makes getServerImageAddress switch between the main server and
 * the CDN host.
 */
package com.alnovo.codehospitality.repository.network;

public class NetConstants {
    public static final boolean SHOULD_ADD_LOCALE = false;
    public static final boolean SHOULD_USE_SSL = false;

    public static final String HEADER_AUTHORIZATION = "x-auth-token";
    public static final String HEADER_LOCALE_FIELD = "User-Locale";
    public static final String HEADER_LOCALE = "EN";

    public static final String API_SESSIONS = "v1.0/sessions";
    public static final String API_SESSIONS_LOGOUT = "v1.0/sessions/logout";
    public static final String API_USERS = "v1.1/users";
    public static final String API_IMAGES = "v1.0/images";
    public static final String API_OFFERS = "v1.1/offers";
    /**
     * Template for String.format: passing offer id "42" gives "v1.0/offers/42/view".
     */
    public static final String API_OFFER = "v1.0/offers/%s/view";
    public static final String API_FAVOURITES = "v1.0/favourites";
    public static final String API_LOCATIONS = "v1.0/locations";
    public static final String API_DEVICES = "v1.0/user-devices";
    public static final String API_PAGES = "v1.0/pages";
    public static final String API_SPONSOR = "v1.0/sponsors";
    public static final String API_SAVING = "v1.0/users/dashboard/savings";
    public static final String API_IAP = "v1.0/subscriptions";
    public static final String API_REFERRAL_CODE = "/v1.0/referral-code-id";

    public static final String API_JOB_OFFER_TYPES = "v1.0/job-offers/types";
    /**
     * Takes two arguments in order, location id then type id; the type id goes into the query
     * string.
     */
    public static final String API_JOB_OFFERS_BY_JOB_OFFER_TYPE = "v1.0/locations/%s/job-offers?typeId=%s";
    public static final String API_JOB_OFFERS = "v1.0/job-offers";

    public static final String API_ALL_JOB_CATEGORIES = "v1.0/job-categories";
    public static final String API_ALL_JOB_OFFERS = "v1.0/job-offers";

    /**
     * The system property app.serverAddress points the app at another server (the local backend).
     */
    static String serverAddress = System.getProperty("app.serverAddress", "https://app-backend.example/");

    private static boolean withCdnProblem = false;

    /**
     * Built once at class load from serverAddress, which must stay declared above it because
     * static fields initialise in text order. Later changes to serverAddress do not update this
     * value.
     */
    public static final String SERVER_IMAGE = serverAddress + "resources/images/";

    /**
     * Image host: the main server while the CDN flag is set, otherwise the CDN host (the system
     * property app.cdnAddress, if set).
     */
    public static String getServerImageAddress() {
        if (withCdnProblem)
            return serverAddress;
        else return System.getProperty("app.cdnAddress", "https://cdn.example/");
    }

    public static void setWithCdnProblem(boolean withCdnProblem) {
        NetConstants.withCdnProblem = withCdnProblem;
    }

    public static final boolean DEBUG = false;
}
