package com.alnovo.codehospitality.model.unguarded;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A club location, or one of its blocks (sub-locations). Gson binds the field names.
 */
public class Location implements Parcelable {
    public static final String ID_ALL = "ID_ALL";

    private String id;
    private String name;
    private double latitude;
    private double longitude;

    public Location() {
    }

    /**
     * The "all blocks" entry of the block spinner; its id means no block restriction.
     */
    public static Location createAllBlocksLocation() {
        Location location = new Location();
        location.setId(ID_ALL);
        location.setName("All blocks");
        return location;
    }

    protected Location(Parcel in) {
        id = in.readString();
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Spinners and list adapters show this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
