/*
 * Describes an offer category, either loaded from JSON through its Gson-annotated fields or built
 * locally with Android resource ids for its name and images. Filter keeps a list of selected
 * categories and matches their ids against each offer's type ids, with TYPE_ALL acting as a
 * wildcard. The object is Parcelable: the Parcel constructor reads back the twelve fields in the
 * order writeToParcel writes them, and the selected flag is not carried.
 */
package com.alnovo.codehospitality.model.unguarded;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category implements Parcelable {
    /**
     * These are id values compared through getId(). Filter.checkCategories treats a selected
     * category whose id equals TYPE_ALL as matching any offer that has at least one type.
     */
    public static final String TYPE_FAVOURITE = "FAVOURITE";
    public static final String TYPE_ALL = "ALL";
    public static final String TYPE_NEW = "NEW";
    public static final String TYPE_NEAR = "TYPE_NEAR";
    public static final String TYPE_CAREERS = "CAREERS";

    /**
     * Local resource ids with no Expose or SerializedName annotation. They are set through the
     * four-argument constructor or setters, not from the JSON keys below.
     */
    private int imageResID;
    private int imageResIDSelected;
    private int nameResID;

    @Expose
    @SerializedName("createdAt")
    private String createdAt;

    @Expose
    @SerializedName("homeIconId")
    private String homeIconId;

    @Expose
    @SerializedName("homeIconSelectedId")
    private String homeIconSelectedId;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("position")
    private int position;

    @Expose
    @SerializedName("searchIconId")
    private String searchIconId;

    @Expose
    @SerializedName("searchIconSelectedId")
    private String searchIconSelectedId;

    @Expose
    @SerializedName("updatedAt")
    private String updatedAt;


    /**
     * UI selection state. transient keeps it out of Gson serialization and writeToParcel skips it,
     * so a parcelled copy always starts unselected.
     */
    public transient boolean selected;

    /**
     * Chooses one of four remote icon ids. useForSearch true selects the search pair, otherwise
     * the home pair, and within the pair the selected variant is used when selected is set.
     * Example: useForSearch false with selected true returns homeIconSelectedId.
     */
    public String takeImageForAdapter(boolean useForSearch) {
        if (useForSearch) {
            return selected ? getSearchIconSelectedId() : getSearchIconId();
        } else {
            return selected ? getHomeIconSelectedId() : getHomeIconId();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the Parcel layout: three ints, four strings, an int for position,
        // then three strings. Category(Parcel) must read in the same sequence.
        dest.writeInt(this.imageResID);
        dest.writeInt(this.imageResIDSelected);
        dest.writeInt(this.nameResID);
        dest.writeString(this.createdAt);
        dest.writeString(this.homeIconId);
        dest.writeString(this.homeIconSelectedId);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.position);
        dest.writeString(this.searchIconId);
        dest.writeString(this.searchIconSelectedId);
        dest.writeString(this.updatedAt);
    }

    public Category() {
    }

    /**
     * Builds a locally defined category from resource ids. The name, icon ids and position stay at
     * their defaults.
     */
    public Category(String id, int nameResID, int imageResID, int imageResIDSelected) {
        this.id = id;
        this.nameResID = nameResID;
        this.imageResID = imageResID;
        this.imageResIDSelected = imageResIDSelected;
    }

    /**
     * Id-only instance, enough for Filter.checkCategory, which compares nothing but ids.
     */
    public Category(String id) {
        this.id = id;
    }

    /**
     * Each read consumes the next value, so any change to writeToParcel's order must be mirrored
     * here.
     */
    protected Category(Parcel in) {
        this.imageResID = in.readInt();
        this.imageResIDSelected = in.readInt();
        this.nameResID = in.readInt();
        this.createdAt = in.readString();
        this.homeIconId = in.readString();
        this.homeIconSelectedId = in.readString();
        this.id = in.readString();
        this.name = in.readString();
        this.position = in.readInt();
        this.searchIconId = in.readString();
        this.searchIconSelectedId = in.readString();
        this.updatedAt = in.readString();

    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public String getCreatedAt() {
        return createdAt;
    }

    public String getHomeIconId() {
        return homeIconId;
    }

    public String getHomeIconSelectedId() {
        return homeIconSelectedId;
    }

    public String getId() {
        return id;
    }

    public int getImageResID() {
        return imageResID;
    }

    public int getImageResIDSelected() {
        return imageResIDSelected;
    }

    public String getName() {
        return name;
    }

    public int getNameResID() {
        return nameResID;
    }

    public int getPosition() {
        return position;
    }

    public String getSearchIconId() {
        return searchIconId;
    }

    public String getSearchIconSelectedId() {
        return searchIconSelectedId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setHomeIconId(String homeIconId) {
        this.homeIconId = homeIconId;
    }

    public void setHomeIconSelectedId(String homeIconSelectedId) {
        this.homeIconSelectedId = homeIconSelectedId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageResID(int imageResID) {
        this.imageResID = imageResID;
    }

    public void setImageResIDSelected(int imageResIDSelected) {
        this.imageResIDSelected = imageResIDSelected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameResID(int nameResID) {
        this.nameResID = nameResID;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSearchIconId(String searchIconId) {
        this.searchIconId = searchIconId;
    }

    public void setSearchIconSelectedId(String searchIconSelectedId) {
        this.searchIconSelectedId = searchIconSelectedId;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
