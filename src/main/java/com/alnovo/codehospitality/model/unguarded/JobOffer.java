/*
 * Holds one job listing as fifteen string fields and lets it pass between Android components
 * through Parcelable. writeToParcel flattens the fields in a fixed sequence, and the protected
 * Parcel constructor, used by CREATOR, reads them back in that same sequence. Other code builds
 * instances with the empty constructor and the setters, then reads them through the getters. No
 * field is validated or derived from another.
 */
package com.alnovo.codehospitality.model.unguarded;

import android.os.Parcel;
import android.os.Parcelable;

public class JobOffer implements Parcelable {

    /**
     * Every field is a String and may be null; Parcel.writeString and readString carry a null
     * through unchanged.
     */
    private String id;
    private String title;
    private String jobType;
    private String address;
    private String typeOfContract;
    private String covers;
    private String salary;
    private String reference;
    private String image;
    private String clientName;
    private String clientEmail;
    private String clientPhone;
    private String clientLink;
    private String description;
    private String locationId;

    /**
     * Leaves every field null until setters fill it.
     */
    public JobOffer() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.jobType);
        dest.writeString(this.address);
        dest.writeString(this.typeOfContract);
        dest.writeString(this.covers);
        dest.writeString(this.salary);
        dest.writeString(this.reference);
        dest.writeString(this.image);
        dest.writeString(this.clientName);
        dest.writeString(this.clientEmail);
        dest.writeString(this.clientPhone);
        dest.writeString(this.clientLink);
        dest.writeString(this.description);
        dest.writeString(this.locationId);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, from id through locationId.
     * For example, the ninth readString fills image because image was the ninth string written.
     */
    protected JobOffer(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.jobType = in.readString();
        this.address = in.readString();
        this.typeOfContract = in.readString();
        this.covers = in.readString();
        this.salary = in.readString();
        this.reference = in.readString();
        this.image = in.readString();
        this.clientName = in.readString();
        this.clientEmail = in.readString();
        this.clientPhone = in.readString();
        this.clientLink = in.readString();
        this.description = in.readString();
        this.locationId = in.readString();
    }

    /**
     * Static Parcelable hook that Android looks up by name to rebuild JobOffer objects, and arrays
     * of them, from a Parcel.
     */
    public static final Parcelable.Creator<JobOffer> CREATOR = new Parcelable.Creator<JobOffer>() {
        @Override
        public JobOffer createFromParcel(Parcel source) {
            return new JobOffer(source);
        }

        @Override
        public JobOffer[] newArray(int size) {
            // Returns an array of nulls of the requested length for the framework to fill.
            return new JobOffer[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public String getClientLink() {
        return clientLink;
    }

    public String getClientName() {
        return clientName;
    }

    public String getClientPhone() {
        return clientPhone;
    }

    public String getCovers() {
        return covers;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getJobType() {
        return jobType;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getReference() {
        return reference;
    }

    public String getSalary() {
        return salary;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeOfContract() {
        return typeOfContract;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public void setClientLink(String clientLink) {
        this.clientLink = clientLink;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    public void setCovers(String covers) {
        this.covers = covers;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypeOfContract(String typeOfContract) {
        this.typeOfContract = typeOfContract;
    }
}
