/*
 * Pairs an offer id with a slot type, an optional party size and a position. The position is given
 * either as an Android Location or as raw latitude and longitude, depending on which constructor
 * is used. Equality and hashing look only at offerId, so two instances with the same id but
 * different positions count as one entry in sets and map keys.
 */
package com.alnovo.codehospitality.model.unguarded;

import android.location.Location;

public class OfferAndLocation {

    private String offerId;
    private String slotType;
    /**
     * An Integer, so an absent party size can be null.
     */
    private Integer partySize;
    private double lat;
    private double lng;
    /**
     * Set by the first constructor only, and the second leaves it null. The first constructor in
     * turn leaves lat and lng at 0.
     */
    private Location location;

    public OfferAndLocation(String offerId, Location location, String slotType, Integer partySize) {
        this.offerId = offerId;
        this.location = location;
        this.slotType = slotType;
        this.partySize = partySize;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OfferAndLocation)) {
            return false;
        }
        OfferAndLocation offer = (OfferAndLocation)obj;
        if (offerId == null) {
            return false;
        }
        return offerId.equals(offer.offerId);
    }

    public OfferAndLocation(String offerId, String slotType, double lat, double lng, Integer partySize) {
        this.offerId = offerId;
        this.slotType = slotType;
        this.lat = lat;
        this.lng = lng;
        this.partySize = partySize;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public Location getLocation() {
        return location;
    }

    public String getOfferId() {
        return offerId;
    }

    public Integer getPartySize() {
        return partySize;
    }

    public String getSlotType() {
        return slotType;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: it hashes offerId only and gives 0 for a null id. Changing
        // offerId through setOfferId while the object sits in a hash set or serves as a map key
        // makes it unfindable.
        return offerId == null ? 0 : offerId.hashCode();
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setPartySize(Integer partySize) {
        this.partySize = partySize;
    }

    public void setSlotType(String slotType) {
        this.slotType = slotType;
    }
}
