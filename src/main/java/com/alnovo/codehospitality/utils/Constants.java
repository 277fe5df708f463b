/*
 * Holds app-wide constant values shared by other classes: action and key names for passing an
 * offer, external web links, date and time format patterns, a request header value, a contact
 * address, HTML template strings and two request codes.
 */
package com.alnovo.codehospitality.utils;

public class Constants {
    public static final String DIR_CATEGORIES = "imageCategories";

    public static final String ACTION_VIEW_OFFERR = "VIEW_OFFER";
    public static final String OFFER_ID = "OFFER_ID";
    public static final String OFFER_ID_KEY = "offerId";
    public static final String LOCATION_BASED = "LOCATION_BASED";

    public static final String PROFILE_LINK = "https://venueapp.example/my-profile";
    public static final String CAREERS_LINK = "https://www.venueapp.example/careers/?utm_source=app_listing&utm_medium=app&utm_campaign=APP_careers&utm_content=home_button";
    public static final String MANAGE_PROFILE_LINK = "https://www.venueapp.example/log-in/";
    public static final String PRIVACY_POLICY_URL = "https://www.venueapp.example/app/privacy-policy";
    /**
     * The server pattern is purely numeric, while the two display patterns differ only in day
     * padding: d renders the fifth day as 5 and dd renders it as 05.
     */
    public static final String SAVINGS_DATE_FORMAT_SERVER = "yyyy-MM-dd";
    public static final String SAVINGS_DATE_FORMAT = "EEEE, d MMMM yyyy";
    public static final String REDEEM_DATE_FORMAT = "EEEE, dd MMMM yyyy";
    public static final String REDEEM_TIME_FORMAT = "kk:mm";
    public static final String HEADER_OS = "ANDROID";
    public static final String CONTACT_INFO_EMAIL = "contact@venueapp.example";
    public static final String CANCEL_SUBSCRIPTION_EXAMPLE = "https://support.google.com/googleplay/answer/7018481";
    public static final String CODE_HOSPITALITY_ACCOUNT = "venueapp.example";


    public static final String FakeLocationId = "7103f135-c82e-4fc0-a50a-d2f3031a6e6d";

    public static final boolean WITH_TRANSITION_OFFER = false;

    /**
     * The single %s marks where the body markup is inserted inside the html and body elements.
     */
    public static final String APPLY_BODY = "<!DOCTYPE html><html><body>%s</body></html>";
    public static final String HTML_FONT = "<font face='Raisonne' size='2' color='#989898'>";

    /**
     * The permission request code and the activity request code are distinct values, so results
     * for the two attach steps can be told apart.
     */
    public static final int PERMISSION_CODE_READ_EXTERNAL_STORAGE_ATTACH = 303;
    public static final int START_ACTIVITY_CODE_PICK_PICTURE_ATTACH = 304;
}
