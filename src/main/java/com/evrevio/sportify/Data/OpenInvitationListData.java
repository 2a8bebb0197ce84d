/*
 * Holds one open-invitation entry (an invitation id, a customer id, a name and a joining status)
 * and lets it travel inside a Parcel; OpenGameListData reads and writes lists of these through
 * CREATOR. The Parcel constructor reads the four strings in the order writeToParcel writes them
 * (invitationId, name, joiningStatus, customerId), which differs from the field order.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenInvitationListData implements Parcelable {
    public String customerId;
    public String invitationId;
    public String name;
    public String joiningStatus;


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

    public OpenInvitationListData() {
    }


    /**
     * Any reordering here has to be mirrored in writeToParcel, or the strings land in the wrong
     * fields; for example, the name would show up as the invitation id.
     */
    protected OpenInvitationListData(Parcel in) {
        invitationId = in.readString();
        name = in.readString();
        joiningStatus = in.readString();
        customerId = in.readString();
    }

    public static final Creator<OpenInvitationListData> CREATOR = new Creator<OpenInvitationListData>() {
        @Override
        public OpenInvitationListData createFromParcel(Parcel in) {
            return new OpenInvitationListData(in);
        }

        @Override
        public OpenInvitationListData[] newArray(int size) {
            return new OpenInvitationListData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(invitationId);
        parcel.writeString(name);
        parcel.writeString(joiningStatus);
        parcel.writeString(customerId);
    }
}
