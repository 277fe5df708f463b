package com.alnovo.codehospitality.model.unguarded;

/**
 * The result of a referral-code check: its id is sent with the registration, and the type
 * STAFF_INCENTIVE needs no proof of employment.
 */
public class RefCode {

    private String id;
    private String type;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
