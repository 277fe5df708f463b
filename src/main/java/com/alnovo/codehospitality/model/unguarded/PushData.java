/*
 * Bundles five strings, a boolean and an int, filled through setters, and passes them between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor share one field
 * order: the five strings, then the boolean as a byte, then the int. Nothing here validates or
 * links the fields to one another.
 */
package com.alnovo.codehospitality.model.unguarded;

import android.os.Parcel;
import android.os.Parcelable;

public class PushData implements Parcelable {

    private String offerId;
    private String type;
    private String mesg;
    private String body;
    private String title;
    /**
     * Defaults to false and is written to the parcel as byte 1 or 0.
     */
    private boolean fromNotification;
    /**
     * A plain int, so it is 0 when never set and has no null state.
     */
    private int notificationId;

    public PushData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.offerId);
        dest.writeString(this.type);
        dest.writeString(this.mesg);
        dest.writeString(this.body);
        dest.writeString(this.title);
        dest.writeByte(this.fromNotification ? (byte) 1 : (byte) 0);
        dest.writeInt(this.notificationId);
    }

    protected PushData(Parcel in) {
        this.offerId = in.readString();
        this.type = in.readString();
        this.mesg = in.readString();
        this.body = in.readString();
        this.title = in.readString();
        // Any non-zero byte reads back as true.
        this.fromNotification = in.readByte() != 0;
        this.notificationId = in.readInt();
    }

    /**
     * Parcelable hook that the framework finds by name to rebuild PushData objects and arrays.
     */
    public static final Parcelable.Creator<PushData> CREATOR = new Parcelable.Creator<PushData>() {
        @Override
        public PushData createFromParcel(Parcel source) {
            return new PushData(source);
        }

        @Override
        public PushData[] newArray(int size) {
            return new PushData[size];
        }
    };

    public String getBody() {
        return body;
    }

    public String getMesg() {
        return mesg;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isFromNotification() {
        return fromNotification;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setFromNotification(boolean fromNotification) {
        this.fromNotification = fromNotification;
    }

    public void setMesg(String mesg) {
        this.mesg = mesg;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
