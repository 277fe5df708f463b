/*
 * Holds a user's savings summary (unlocked offer count, saved amount, currency strings, last visit
 * and membership expiry) and lets it pass between Android components as a Parcelable. Values come
 * in through the setters or the eight-argument constructor. writeToParcel writes them field by
 * field, and the Parcel constructor that CREATOR calls reads them back in the same order. Any new
 * field must be written and read at the same position in both methods, or every later field is
 * read from the wrong bytes.
 */
package com.alnovo.codehospitality.model.unguarded;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contains the saving info.
 */
public class Saving implements Parcelable{

    /**
     * Unlocked offers count.
     */
    private int unlockedOffersCount;
    /**
     * Saving amount to be displayed.
     */
    private double savedAmount;
    /**
     * Currency.
     */
    private String currency;
    /**
     * Currency with the value.
     */
    private String currencyWithPrice;
    /**
     * Last user's visit.
     */
    private String lastVisitName;
    /**
     * Explanatory message about the main saving.
     */
    private String msgSavingBase;
    /**
     * Both dates are kept as plain strings; nothing here parses them or checks their format.
     */
    private String dateOfLastVisit;
    private String membershipExpiryDate;


    /**
     * Leaves every field at its default (zero count and amount, null strings), so callers can fill
     * an instance through the setters.
     */
    public Saving() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: one int, one double, then six strings in
     * field order. Swapping any two reads on either side shifts every value after them.
     */
    protected Saving(Parcel in) {
        unlockedOffersCount = in.readInt();
        savedAmount = in.readDouble();
        currency = in.readString();
        currencyWithPrice = in.readString();
        lastVisitName = in.readString();
        msgSavingBase = in.readString();
        dateOfLastVisit = in.readString();
        membershipExpiryDate = in.readString();
    }

    /**
     * The Android parcelling framework uses this to rebuild Saving objects; createFromParcel hands
     * the parcel to the protected constructor above.
     */
    public static final Creator<Saving> CREATOR = new Creator<Saving>() {
        @Override
        public Saving createFromParcel(Parcel in) {
            return new Saving(in);
        }

        @Override
        public Saving[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null, which is what
            // Parcelable.Creator expects.
            return new Saving[size];
        }
    };

    public int getUnlockedOffersCount() {
        return unlockedOffersCount;
    }

    public double getSavedAmount() {
        return savedAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencyWithPrice() {
        return currencyWithPrice;
    }

    public String getLastVisitName() {
        return lastVisitName;
    }

    public String getMsgSavingBase() {
        return msgSavingBase;
    }

    public void setUnlockedOffersCount(int unlockedOffersCount) {
        this.unlockedOffersCount = unlockedOffersCount;
    }

    public void setSavedAmount(double savedAmount) {
        this.savedAmount = savedAmount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCurrencyWithPrice(String currencyWithPrice) {
        this.currencyWithPrice = currencyWithPrice;
    }

    public void setLastVisitName(String lastVisitName) {
        this.lastVisitName = lastVisitName;
    }

    public void setMsgSavingBase(String msgSavingBase) {
        this.msgSavingBase = msgSavingBase;
    }

    public String getDateOfLastVisit() {
        return dateOfLastVisit;
    }

    public void setDateOfLastVisit(String dateOfLastVisit) {
        this.dateOfLastVisit = dateOfLastVisit;
    }

    public String getMembershipExpiryDate() {
        return membershipExpiryDate;
    }

    public void setMembershipExpiryDate(String membershipExpiryDate) {
        this.membershipExpiryDate = membershipExpiryDate;
    }

    /**
     * Sets all eight fields at once with no checks, so a negative count or a null currency is
     * stored as given.
     */
    public Saving(int unlockedOffersCount,double savedAmount,String currency,String currencyWithPrice,
                  String lastVisitName,String msgSavingBase, String dateOfLastVisit, String membershipExpiryDate){
        this.unlockedOffersCount= unlockedOffersCount;
        this.savedAmount =savedAmount;
        this.currency=currency;
        this.currencyWithPrice=currencyWithPrice;
        this.lastVisitName=lastVisitName;
        this.msgSavingBase=msgSavingBase;
        this.dateOfLastVisit =dateOfLastVisit;
        this.membershipExpiryDate=membershipExpiryDate;

    }

    @Override
    public int describeContents() {
        // Zero declares that the parcelled form carries no file descriptors; only an int, a double
        // and strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument i is not used. The write order here must stay identical to the read
        // order in the Parcel constructor.
        parcel.writeInt(unlockedOffersCount);
        parcel.writeDouble(savedAmount);
        parcel.writeString(currency);
        parcel.writeString(currencyWithPrice);
        parcel.writeString(lastVisitName);
        parcel.writeString(msgSavingBase);
        parcel.writeString(dateOfLastVisit);
        parcel.writeString(membershipExpiryDate);
    }
}
