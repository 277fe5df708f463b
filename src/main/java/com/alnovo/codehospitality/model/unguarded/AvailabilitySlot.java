/*
 * Holds one availability window of an offer: a meal type, a start and end time kept as strings,
 * and a nullable yes/no flag for each weekday, plus an id and timestamps. It moves between Android
 * components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so the two must always change together. Filter reads the type and
 * weekday flags to decide whether an offer matches the selected day parts and days.
 */
package com.alnovo.codehospitality.model.unguarded;

import android.os.Parcel;
import android.os.Parcelable;

public class AvailabilitySlot implements Parcelable {
    /**
     * Meal-type values held in type. Filter maps its three day-part selections to these in the
     * order breakfast, lunch, dinner and compares them with equals, so the strings must match the
     * source data exactly.
     */
    public static final String TYPE_BREAKFAST = "BREAKFAST";
    public static final String TYPE_DINNER = "DINNER";
    public static final String TYPE_LUNCH = "LUNCH";

    public AvailabilitySlot() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the Parcel layout: four strings, seven Boolean values from Monday
        // through Sunday, then two strings. The Parcel constructor must mirror it.
        dest.writeString(this.id);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeString(this.type);
        // writeValue is used instead of writeBoolean so that a null flag stays distinct from false
        // when the object is rebuilt.
        dest.writeValue(this.isAvailableOnMonday);
        dest.writeValue(this.isAvailableOnTuesday);
        dest.writeValue(this.isAvailableOnWednesday);
        dest.writeValue(this.isAvailableOnThursday);
        dest.writeValue(this.isAvailableOnFriday);
        dest.writeValue(this.isAvailableOnSaturday);
        dest.writeValue(this.isAvailableOnSunday);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a slot for CREATOR. Each read consumes the next value in the stream, so reordering
     * any line here or in writeToParcel shifts every later field.
     */
    protected AvailabilitySlot(Parcel in) {
        this.id = in.readString();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.type = in.readString();
        // readValue returns the boxed Boolean, or null if null was written. A class loader is
        // passed because readValue needs one to resolve the stored type.
        this.isAvailableOnMonday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isAvailableOnTuesday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isAvailableOnWednesday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isAvailableOnThursday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isAvailableOnFriday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isAvailableOnSaturday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isAvailableOnSunday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.startTime = in.readString();
        this.endTime = in.readString();
    }

    /**
     * Required by Parcelable so the platform can recreate single slots and slot arrays from a
     * Parcel.
     */
    public static final Creator<AvailabilitySlot> CREATOR = new Creator<AvailabilitySlot>() {
        @Override
        public AvailabilitySlot createFromParcel(Parcel source) {
            return new AvailabilitySlot(source);
        }

        @Override
        public AvailabilitySlot[] newArray(int size) {
            return new AvailabilitySlot[size];
        }
    };

    private String id;
    private String createdAt;
    private String updatedAt;
    private String type;
    /**
     * Weekday flags are boxed so an absent value stays null. Filter.isGoodDay counts null as not
     * available.
     */
    private Boolean isAvailableOnMonday;
    private Boolean isAvailableOnTuesday;
    private Boolean isAvailableOnWednesday;
    private Boolean isAvailableOnThursday;
    private Boolean isAvailableOnFriday;
    private Boolean isAvailableOnSaturday;
    private Boolean isAvailableOnSunday;
    /**
     * Times are kept as raw strings; nothing here parses or checks their format.
     */
    private String startTime;
    private String endTime;

    public Boolean getAvailableOnFriday() {
        return isAvailableOnFriday;
    }

    public Boolean getAvailableOnMonday() {
        return isAvailableOnMonday;
    }

    public Boolean getAvailableOnSaturday() {
        return isAvailableOnSaturday;
    }

    public Boolean getAvailableOnSunday() {
        return isAvailableOnSunday;
    }

    public Boolean getAvailableOnThursday() {
        return isAvailableOnThursday;
    }

    public Boolean getAvailableOnTuesday() {
        return isAvailableOnTuesday;
    }

    public Boolean getAvailableOnWednesday() {
        return isAvailableOnWednesday;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setAvailableOnFriday(Boolean availableOnFriday) {
        isAvailableOnFriday = availableOnFriday;
    }

    public void setAvailableOnMonday(Boolean availableOnMonday) {
        isAvailableOnMonday = availableOnMonday;
    }

    public void setAvailableOnSaturday(Boolean availableOnSaturday) {
        isAvailableOnSaturday = availableOnSaturday;
    }

    public void setAvailableOnSunday(Boolean availableOnSunday) {
        isAvailableOnSunday = availableOnSunday;
    }

    public void setAvailableOnThursday(Boolean availableOnThursday) {
        isAvailableOnThursday = availableOnThursday;
    }

    public void setAvailableOnTuesday(Boolean availableOnTuesday) {
        isAvailableOnTuesday = availableOnTuesday;
    }

    public void setAvailableOnWednesday(Boolean availableOnWednesday) {
        isAvailableOnWednesday = availableOnWednesday;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
