/*
 * User account model that is filled from JSON through Gson annotations and passed between Android
 * components as a Parcelable. Each JSON-mapped field names its key with @SerializedName. The
 * Parcel constructor and writeToParcel move the same fields in the same fixed order, so the two
 * must be changed together. The string constants are the values the status field can be compared
 * against.
 */
package com.alnovo.codehospitality.model.guarded;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User implements Parcelable {
    /**
     * Compare getStatus against these constants; note that SUCCESS holds the text "ACTIVE", not
     * "SUCCESS".
     */
    public static final String PAYMENT_REQUIRED = "PAYMENT_REQUIRED";
    public static final String SUCCESS = "ACTIVE";
    public static final String WAITING_FOR_PROOF = "WAITING_FOR_PROOF";
    public static final String WAITING_FOR_APPROVAL = "WAITING_FOR_APPROVAL";
    public static final String REJECTED = "REJECTED";
    public static final String FIRST_TIMER = "FIRST_TIMER";
    public static final String SUSPENDED = "SUSPENDED";
    
    @Expose
    @SerializedName("status")
    private String status = WAITING_FOR_PROOF;
    @Expose
    @SerializedName("token")
    public String token;
    @Expose
    @SerializedName("referralCodeId")
    private String referralCodeId;
    @Expose
    @SerializedName("referralCode")
    private String referralCode;
    @Expose
    @SerializedName("password")
    private String password;
    @Expose
    @SerializedName("locationId")
    private String locationId;
    @Expose
    @SerializedName("lastName")
    private String lastName;
    @Expose
    @SerializedName("zipCode")
    private String zipCode;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("jobCategoryId")
    private String jobCategoryId;
    @Expose
    @SerializedName("jobTitle")
    private String jobTitle;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("firstName")
    private String firstName;
    @Expose
    @SerializedName("employer")
    private String employer;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("codeId")
    private String codeId;
    /**
     * Has no Gson annotations, unlike the other fields, but it is still written to and read from
     * the parcel.
     */
    private int redemptionsCount;
    
    /**
     * Gson skips transient fields by default, and this one is not parceled either, so it is lost
     * both in JSON and across a Parcel.
     */
    public transient String refType = null;
    
    public User() {
    }
    
    /**
     * Reads 17 strings and then one int in exactly the order writeToParcel writes them. Adding,
     * removing or reordering a field on only one side shifts every later value into the wrong
     * field.
     */
    protected User(Parcel in) {
        codeId = in.readString();
        email = in.readString();
        employer = in.readString();
        firstName = in.readString();
        id = in.readString();
        jobTitle = in.readString();
        jobCategoryId = in.readString();
        country = in.readString();
        city = in.readString();
        zipCode = in.readString();
        lastName = in.readString();
        locationId = in.readString();
        password = in.readString();
        referralCode = in.readString();
        referralCodeId = in.readString();
        // A null status written to the parcel comes back as null, not as the WAITING_FOR_PROOF
        // default.
        status = in.readString();
        token = in.readString();
        redemptionsCount = in.readInt();
    }
    
    /**
     * The write order here is the contract the Parcel constructor reads back; redemptionsCount
     * must remain the last value, written as an int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codeId);
        dest.writeString(email);
        dest.writeString(employer);
        dest.writeString(firstName);
        dest.writeString(id);
        dest.writeString(jobTitle);
        dest.writeString(jobCategoryId);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(zipCode);
        dest.writeString(lastName);
        dest.writeString(locationId);
        dest.writeString(password);
        dest.writeString(referralCode);
        dest.writeString(referralCodeId);
        dest.writeString(status);
        dest.writeString(token);
        dest.writeInt(redemptionsCount);
    }
    
    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }
    
    /**
     * Android looks up this static CREATOR field by reflection to rebuild User objects and arrays
     * from a Parcel.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }
        
        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
    
    public String getCity() {
        return city;
    }
    
    public String getCodeId() {
        return codeId;
    }
    
    public String getCountry() {
        return country;
    }
    
    public String getEmail() {
        return email;
    }
    
    public String getEmployer() {
        return employer;
    }
    
    public String getFirstName() {
        return firstName;
    }
    
    public String getId() {
        return id;
    }
    
    public String getJobCategoryId() {
        return jobCategoryId;
    }
    
    public String getJobTitle() {
        return jobTitle;
    }
    
    public String getLastName() {
        return lastName;
    }
    
    public String getLocationId() {
        return locationId;
    }
    
    public String getPassword() {
        return password;
    }
    
    public int getRedemptionsCount() {
        return redemptionsCount;
    }
    
    public String getReferralCode() {
        return referralCode;
    }
    
    public String getReferralCodeId() {
        return referralCodeId;
    }
    
    public String getStatus() {
        return status;
    }
    
    public String getToken() {
        return token;
    }
    
    public String getZipCode() {
        return zipCode;
    }
    
    public void setCity(String city) {
        this.city = city;
    }
    
    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }
    
    public void setCountry(String country) {
        this.country = country;
    }
    
    public void setEmail(String email) {
        this.email = email;
    }
    
    public void setEmployer(String employer) {
        this.employer = employer;
    }
    
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setJobCategoryId(String jobCategoryId) {
        this.jobCategoryId = jobCategoryId;
    }
    
    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }
    
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
    
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
    
    public void setRedemptionsCount(int redemptionsCount) {
        this.redemptionsCount = redemptionsCount;
    }
    
    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }
    
    public void setReferralCodeId(String referralCodeId) {
        this.referralCodeId = referralCodeId;
    }
    
    /**
     * Any string is accepted, including values that match none of the status constants.
     */
    public void setStatus(String status) {
        this.status = status;
    }
    
    /**
     * The token field is also public, so it can be changed without this setter.
     */
    public void setToken(String token) {
        this.token = token;
    }
    
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
