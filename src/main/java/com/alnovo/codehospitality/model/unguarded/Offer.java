/*
 * Models one offer with its text, contact details, dates, coordinates, flags and availability
 * slots, filled by JSON mapping or setters and passed between Android components as a Parcelable.
 * Two distanceTo overloads build android.location.Location objects from the stored coordinates to
 * measure metres to another offer or to a given location. Search forms of establishment and
 * headline are produced lazily by Filter.escapeFromFrench and cached in fields. writeToParcel and
 * the Parcel constructor share one field order, and some fields, including the search caches and
 * distanceToMe, are not part of it.
 */
package com.alnovo.codehospitality.model.unguarded;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.alnovo.codehospitality.utils.CodeUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Offer implements Parcelable {


    /**
     * String constants for contact kinds; this class itself never reads them.
     */
    public static final String CONTACT_TYPE_PHONE = "PHONE";
    public static final String CONTACT_TYPE_WEBSITE = "WEBSITE";
    public static final String CONTACT_TYPE_EMAIL = "EMAIL";

    /**
     * Reservation kind names; reservationType is a free String and no setter restricts it to
     * these.
     */
    public static final String RESERVATION_TYPE_RESERVATION_REQUIRED = "RESERVATION_REQUIRED";
    public static final String RESERVATION_TYPE_WALK_IN_ONLY = "WALK_IN_ONLY";
    public static final String RESERVATION_TYPE_WALK_IN_OR_RESERVATION = "WALK_IN_OR_RESERVATION";

    private String id;
    private String timezone;
    private String createdAt;
    private String updatedAt;
    private String imageId;
    private String reservationType;
    private String headline;
    /**
     * Cache for getEstablishmentForSearch, where null means not computed yet. It is not parcelled,
     * so an unparcelled copy recomputes it on first use.
     */
    private String establishmentLowerCase;
    /**
     * Cache for getHeadlineForSearch, with the same null-means-not-computed rule and the same
     * absence from the parcel.
     */
    private String headlineLowerCase;
    private String description;
    private String startDate;
    private String endDate;
    private String locationId;

    /**
     * The field initialiser gives 10 whenever a constructor builds the object and nothing later
     * overwrites it. The Parcel constructor replaces it with the parcelled value.
     */
    private int maxNumberOfPeople = 10;
    private String establishment;
    private String address;
    private String nearestTube;
    private String phone;
    private String website;
    private String email;
    private String twitter;
    private String instagram;
    private String clickToBook;
    private String offerType;
    private String redemptionUrl;
    /**
     * Stored in degrees and 0.0 if never set; the distanceTo methods treat 0.0 as a real
     * coordinate.
     */
    private double latitude;
    private double longitude;
    private boolean isNew;
    private boolean isUpdated;
    private boolean isFavourite;

    /**
     * transient keeps it out of Gson serialisation by default, and writeToParcel omits it, so it
     * is 0 after either round trip. It is a public field for other code to set.
     */
    public transient float distanceToMe = 0;

    /**
     * Maps the JSON key spelled offerAvailablitySlots onto this field.
     */
    @SerializedName("offerAvailablitySlots")
    private ArrayList<AvailabilitySlot> offerAvailabilitySlots;

    private ArrayList<String> offerTypes;

    private String categoryName;

    private boolean hasPartySize;

    public Offer() {
    }

    /**
     * Returns metres between this offer and another, computed by Location.distanceTo on the two
     * coordinate pairs. It returns 0 when the other offer is null, has a null id, or has the same
     * id as this one, so an offer compared with itself gives 0. If only this offer's id is null,
     * the other's id never equals it and the distance is computed.
     */
    public double distanceTo(Offer offer) {
        if (offer != null && offer.getId() != null && !offer.getId().equals(id)) {
            // The provider name plays no part here; Location only holds the coordinates for the
            // distance calculation.
            Location location = new Location("");
            location.setLatitude(latitude);
            location.setLongitude(longitude);

            Location offerLocation = new Location("");
            offerLocation.setLatitude(offer.getLatitude());
            offerLocation.setLongitude(offer.getLongitude());

            // Location.distanceTo yields a float in metres, widened to double on return.
            return offerLocation.distanceTo(location);

        }
        return 0;
    }

    /**
     * Computes the search form of establishment once and returns the cached string afterwards.
     * setEstablishment does not clear the cache, so the first computed value stays.
     */
    public String getEstablishmentForSearch() {
        if (establishmentLowerCase == null) {
            establishmentLowerCase = Filter.escapeFromFrench(this.establishment);
        }
        return establishmentLowerCase;
    }

    /**
     * Computes the search form of headline once and returns the cached string afterwards.
     * setHeadline does not clear the cache.
     */
    public String getHeadlineForSearch() {
        if (headlineLowerCase == null) {
            headlineLowerCase = Filter.escapeFromFrench(this.headline);
        }
        return headlineLowerCase;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.timezone);
        dest.writeString(this.id);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeString(this.imageId);
        dest.writeString(this.reservationType);
        dest.writeString(this.headline);
        dest.writeString(this.description);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeString(this.locationId);
        dest.writeInt(this.maxNumberOfPeople);
        dest.writeString(this.establishment);
        dest.writeString(this.address);
        dest.writeString(this.phone);
        dest.writeString(this.website);
        dest.writeString(this.email);
        dest.writeString(this.twitter);
        dest.writeString(this.instagram);
        dest.writeString(this.nearestTube);
        dest.writeString(this.clickToBook);
        dest.writeString(this.offerType);
        dest.writeString(this.redemptionUrl);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUpdated ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFavourite ? (byte) 1 : (byte) 0);
        // A null list is written as a null marker, and createStringArrayList then returns null, so
        // null survives the round trip.
        dest.writeStringList(this.offerTypes);
        // Each AvailabilitySlot is flattened by its own writeToParcel, and the reader rebuilds
        // them with AvailabilitySlot.CREATOR.
        dest.writeTypedList(this.offerAvailabilitySlots);
        dest.writeString(this.categoryName);
    }

    /**
     * Returns metres from the given location to this offer's coordinates, or 0 when the location
     * is null. For example, an offer whose coordinates were never set yields the distance to 0,0
     * on the equator, not 0.
     */
    public double distanceTo(Location location) {
        if (location == null) {
            return 0;
        }
        Location locationOffer = new Location("");
        locationOffer.setLatitude(latitude);
        locationOffer.setLongitude(longitude);

        return location.distanceTo(locationOffer);
    }

    /**
     * Mirrors writeToParcel and reads in the identical order. establishmentLowerCase,
     * headlineLowerCase and distanceToMe are not in the parcel and stay at null, null and 0.
     */
    protected Offer(Parcel in) {
        this.timezone = in.readString();
        this.id = in.readString();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.imageId = in.readString();
        this.reservationType = in.readString();
        this.headline = in.readString();
        this.description = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.locationId = in.readString();
        this.maxNumberOfPeople = in.readInt();
        this.establishment = in.readString();
        this.address = in.readString();
        this.phone = in.readString();
        this.website = in.readString();
        this.email = in.readString();
        this.twitter = in.readString();
        this.instagram = in.readString();
        this.nearestTube = in.readString();
        this.clickToBook = in.readString();
        this.offerType = in.readString();
        this.redemptionUrl = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        // Any non-zero byte reads as true, matching the 1 or 0 written.
        this.isNew = in.readByte() != 0;
        this.isUpdated = in.readByte() != 0;
        this.isFavourite = in.readByte() != 0;
        this.offerTypes = in.createStringArrayList();
        this.offerAvailabilitySlots = in.createTypedArrayList(AvailabilitySlot.CREATOR);
        this.categoryName = in.readString();
    }

    /**
     * Parcelable hook that Android finds by name to rebuild Offer objects and arrays.
     */
    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel source) {
            return new Offer(source);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getClickToBook() {
        return clickToBook;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEstablishment() {
        return establishment;
    }

    public String getHeadline() {
        return headline;
    }

    public String getId() {
        return id;
    }

    public String getImageId() {
        return imageId;
    }

    public String getInstagram() {
        return instagram;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocationId() {
        return locationId;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getMaxNumberOfPeople() {
        return maxNumberOfPeople;
    }

    public String getNearestTube() {
        return nearestTube;
    }

    /**
     * Returns the live list, not a copy, so changes made through it show in this offer.
     */
    public ArrayList<AvailabilitySlot> getOfferAvailabilitySlots() {
        return offerAvailabilitySlots;
    }

    public String getOfferType() {
        return offerType;
    }

    public ArrayList<String> getOfferTypes() {
        return offerTypes;
    }

    public String getPhone() {
        return phone;
    }

    public String getRedemptionUrl() {
        return redemptionUrl;
    }

    public String getReservationType() {
        return reservationType;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getWebsite() {
        return website;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setClickToBook(String clickToBook) {
        this.clickToBook = clickToBook;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEstablishment(String establishment) {
        this.establishment = establishment;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public void setHasPartySize(boolean hasPartySize) {
        this.hasPartySize = hasPartySize;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMaxNumberOfPeople(int maxNumberOfPeople) {
        this.maxNumberOfPeople = maxNumberOfPeople;
    }

    public void setNearestTube(String nearestTube) {
        this.nearestTube = nearestTube;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setOfferAvailabilitySlots(ArrayList<AvailabilitySlot> offerAvailabilitySlots) {
        this.offerAvailabilitySlots = offerAvailabilitySlots;
    }

    public void setOfferType(String offerType) {
        this.offerType = offerType;
    }

    public void setOfferTypes(ArrayList<String> offerTypes) {
        this.offerTypes = offerTypes;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRedemptionUrl(String redemptionUrl) {
        this.redemptionUrl = redemptionUrl;
    }

    public void setReservationType(String reservationType) {
        this.reservationType = reservationType;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public void setUpdated(boolean updated) {
        isUpdated = updated;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Delegates to CodeUtils.takeImageUrl with imageId, so that helper's handling of a null
     * imageId applies here.
     */
    public String takeImageUrl() {
        return CodeUtils.takeImageUrl(this.imageId);
    }

    /**
     * Convenience constructor for the core text fields and flags. All other fields keep their
     * defaults, including maxNumberOfPeople at 10 and the coordinates at 0,0.
     */
    public Offer(String id, String establishment, String headline, String description, boolean isNew, boolean isUpdated,
            boolean isFavourite) {
        this.id = id;
        this.establishment = establishment;
        this.headline = headline;
        this.description = description;
        this.isNew = isNew;
        this.isUpdated = isUpdated;
        this.isFavourite = isFavourite;
    }

    /**
     * False by default.
     */
    public boolean hasPartySize() {
        return hasPartySize;
    }
}
