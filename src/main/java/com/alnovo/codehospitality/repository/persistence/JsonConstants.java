/*
 * Holds shared JSON key names as string constants, with the PUSH_ keys grouped first and the other
 * field keys after them.
 */
package com.alnovo.codehospitality.repository.persistence;

/**
 * JSON key constants
 */

public class JsonConstants {
    public static final String PUSH_TITLE = "title";
    public static final String PUSH_MSG = "mesg";
    public static final String PUSH_BODY = "body";
    public static final String PUSH_TYPE = "type";
    public static final String PUSH_OFFER_ID = "offerId";
    /**
     * Same key string as PUSH_TYPE, so both constants name the same JSON field, and editing only
     * one value would split them.
     */
    public static final String TYPE = "type";
    public static final String DEVICE_ID = "deviceId";
    public static final String PARTY_SIZE = "partySize";
    public static final String CURRENT_POSITION = "currentPosition";
    public static final String CURRENT_EMPLOYER = "currentEmployer";
    public static final String CONTACT_NUMBER = "contactNumber";
    public static final String SUBSCRIBE_TO_EMAIL_LIST = "subscribeToEmailList";
}
