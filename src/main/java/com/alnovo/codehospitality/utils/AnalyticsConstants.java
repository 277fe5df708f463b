/*
 * Holds fixed screen-name strings, one per app screen, for use as the screenName given to
 * analytics screen logging.
 */
package com.alnovo.codehospitality.utils;

public class AnalyticsConstants {

    /**
     * The values are the labels that get reported. Renaming one records the screen under a new
     * name instead of continuing the old one.
     */
    public static final String SCREEN_WELCOME = "Welcome";
    public static final String SCREEN_LOGIN = "Login";
    public static final String SCREEN_REGISTER_EMAIL = "Register Email";
    public static final String SCREEN_REGISTER_PASSWORD = "Register Password";
    public static final String SCREEN_REGISTER_NAMES = "Register Names";
    public static final String SCREEN_REGISTER_SELECT_LOCATION = "Register Select Location";
    public static final String SCREEN_REGISTER_EMPLOYMENT = "Register Employment";
    public static final String SCREEN_REGISTER_REFERRAL = "Register Referral";
    public static final String SCREEN_HOME = "Home";
    public static final String SCREEN_JOB_OFFERS = "Job Offers";
    public static final String SCREEN_JOB_OFFER_DETAILS = "Job Offer Details";
    public static final String SCREEN_JOB_APPLY = "Job Apply";
    public static final String SCREEN_PAYMENT = "Payment";
    public static final String SCREEN_SETTINGS = "Settings";

}
