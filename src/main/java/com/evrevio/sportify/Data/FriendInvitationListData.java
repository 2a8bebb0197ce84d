/*
 * Holds one friend invitation as five strings and parcels them. Lists of it travel inside the game
 * records that hold them, which rebuild elements through its CREATOR.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendInvitationListData implements Parcelable {

    public String invitationId;
    public String name;
    public String joiningStatus;
    public String phoneNumber;
    public String customerId;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public void setInvitationId(String invitationId) {
        this.invitationId = invitationId;
    }

    public String getJoiningStatus() {
        return joiningStatus;
    }

    public void setJoiningStatus(String joiningStatus) {
        this.joiningStatus = joiningStatus;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * No-arg constructor for building an entry field by field; the Parcel constructor serves
     * CREATOR.
     */
    public FriendInvitationListData(){}

    /**
     * Reads the five strings in the same order writeToParcel writes them: invitationId, name,
     * joiningStatus, phoneNumber, customerId.
     */
    protected FriendInvitationListData(Parcel in) {
        invitationId = in.readString();
        name = in.readString();
        joiningStatus = in.readString();
        phoneNumber = in.readString();
        customerId = in.readString();
    }

    public static final Creator<FriendInvitationListData> CREATOR = new Creator<FriendInvitationListData>() {
        @Override
        public FriendInvitationListData createFromParcel(Parcel in) {
            return new FriendInvitationListData(in);
        }

        @Override
        public FriendInvitationListData[] newArray(int size) {
            return new FriendInvitationListData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0, declaring no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of the five may be null; writeString records a null and readString returns it as
        // null.
        dest.writeString(invitationId);
        dest.writeString(name);
        dest.writeString(joiningStatus);
        dest.writeString(phoneNumber);
        dest.writeString(customerId);

    }


}
