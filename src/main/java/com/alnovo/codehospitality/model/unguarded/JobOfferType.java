package com.alnovo.codehospitality.model.unguarded;

/**
 * A job offer type; JobOffer.jobType holds its name, and "All" matches every offer.
 */
public class JobOfferType {

    private String name;

    public String getName() {
        return name;
    }
}
