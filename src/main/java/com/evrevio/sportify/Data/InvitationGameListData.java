/*
 * Carries one game invitation as mutable fields (venue, branch, schedule, counters, status strings
 * and two nested invitation lists) and lets Android pass it between components through a Parcel.
 * Every field is public and also has a plain getter and setter, so both routes read and write the
 * same storage with no validation or conversion. writeToParcel and the Parcel constructor must
 * walk the fields in exactly the same order. The CREATOR field is what the platform calls to
 * rebuild an instance from that stream.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class InvitationGameListData implements Parcelable {

    public String invitationId;
    /**
     * Starts as an empty string, unlike the other strings, which start null; a null passed to
     * setGameTitle replaces it and survives a Parcel round trip as null.
     */
    public String gameTitle="";
    public String venueName;
    public String createdBy;
    public String contact;
    public String courtName;
    public String date;
    public String time;
    public String branchId;
    public String branchAddress;
    public String branchCity;
    public String branchState;
    public String branchPostalCode;
    public String branchImage;
    /**
     * The only boolean field, written to the Parcel as one byte; it is independent of the String
     * venueBooked below, and no method here relates the two.
     */
    public boolean isBooked;
    /**
     * Kept as a String exactly as assigned; nothing here checks that the text is numeric, so
     * callers that compute with it must parse it themselves.
     */
    public String totalAccepted;
    public String totalInvited;
    public String gameId;
    public String sportType;
    public String invitationStatus;
    public String inviteeType;
    public String gameStatus;
    public String openInvitationCount;
    /**
     * Both lists start empty so a freshly built instance can be iterated without a null check; the
     * setters and the Parcel constructor replace the list object rather than copying into it.
     */
    public List<FriendInvitationListData> friendInvitationList = new ArrayList<>();
    public List<OpenInvitationListData> openInvitationList = new ArrayList<>();
    public String longitude;
    public String latitude;
    public String venueBooked;
    public String slotAvailable;

    /**
     * Leaves every field at its declared default: null strings, false for isBooked, an empty
     * gameTitle and empty lists.
     */
    public InvitationGameListData() {
    }

    public String getSlotAvailable() {
        return slotAvailable;
    }

    public void setSlotAvailable(String slotAvailable) {
        this.slotAvailable = slotAvailable;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getGameTitle() {
        return gameTitle;
    }

    public void setGameTitle(String gameTitle) {
        this.gameTitle = gameTitle;
    }

    public String getBranchAddress() {
        return branchAddress;
    }

    public void setBranchAddress(String branchAddress) {
        this.branchAddress = branchAddress;
    }

    public String getBranchCity() {
        return branchCity;
    }

    public void setBranchCity(String branchCity) {
        this.branchCity = branchCity;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getBranchImage() {
        return branchImage;
    }

    public void setBranchImage(String branchImage) {
        this.branchImage = branchImage;
    }

    public String getBranchState() {
        return branchState;
    }

    public void setBranchState(String branchState) {
        this.branchState = branchState;
    }

    public String getBranchPostalCode() {
        return branchPostalCode;
    }

    public void setBranchPostalCode(String branchPostalCode) {
        this.branchPostalCode = branchPostalCode;
    }

    public String getCourtName() {
        return courtName;
    }

    public void setCourtName(String courtName) {
        this.courtName = courtName;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the live list, not a copy, so adding or removing entries through it changes this
     * object and what a later writeToParcel emits.
     */
    public List<FriendInvitationListData> getFriendInvitationList() {
        return friendInvitationList;
    }

    /**
     * Stores the given reference as is; passing null makes getFriendInvitationList return null,
     * and that null comes back as null after a Parcel round trip.
     */
    public void setFriendInvitationList(List<FriendInvitationListData> friendInvitationList) {
        this.friendInvitationList = friendInvitationList;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameStatus() {
        return gameStatus;
    }

    public void setGameStatus(String gameStatus) {
        this.gameStatus = gameStatus;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public void setInvitationId(String invitationId) {
        this.invitationId = invitationId;
    }

    public String getInvitationStatus() {
        return invitationStatus;
    }

    public void setInvitationStatus(String invitationStatus) {
        this.invitationStatus = invitationStatus;
    }

    public String getInviteeType() {
        return inviteeType;
    }

    public void setInviteeType(String inviteeType) {
        this.inviteeType = inviteeType;
    }

    public boolean isBooked() {
        return isBooked;
    }

    public void setBooked(boolean booked) {
        isBooked = booked;
    }

    public String getOpenInvitationCount() {
        return openInvitationCount;
    }

    public void setOpenInvitationCount(String openInvitationCount) {
        this.openInvitationCount = openInvitationCount;
    }

    public List<OpenInvitationListData> getOpenInvitationList() {
        return openInvitationList;
    }

    public void setOpenInvitationList(List<OpenInvitationListData> openInvitationList) {
        this.openInvitationList = openInvitationList;
    }

    public String getSportType() {
        return sportType;
    }

    public void setSportType(String sportType) {
        this.sportType = sportType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTotalAccepted() {
        return totalAccepted;
    }

    public void setTotalAccepted(String totalAccepted) {
        this.totalAccepted = totalAccepted;
    }

    public String getTotalInvited() {
        return totalInvited;
    }

    public void setTotalInvited(String totalInvited) {
        this.totalInvited = totalInvited;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public String getVenueBooked() {
        return venueBooked;
    }

    public void setVenueBooked(String venueBooked) {
        this.venueBooked = venueBooked;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel;
     * createFromParcel delegates to the protected constructor, and newArray returns an array of
     * nulls of the requested size.
     */
    public static final Creator<InvitationGameListData> CREATOR = new Creator<InvitationGameListData>() {
        @Override
        public InvitationGameListData createFromParcel(Parcel in) {
            return new InvitationGameListData(in);
        }

        @Override
        public InvitationGameListData[] newArray(int size) {
            return new InvitationGameListData[size];
        }
    };

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back position by position,
     * since a Parcel stores no field names. Inserting, removing or reordering a line here without
     * the same change in the constructor shifts every later value into the wrong field. Null
     * strings are allowed by writeString and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(invitationId);
        dest.writeString(gameTitle);
        dest.writeString(venueName);
        dest.writeString(createdBy);
        dest.writeString(contact);
        dest.writeString(courtName);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(branchId);
        dest.writeString(branchAddress);
        dest.writeString(branchCity);
        dest.writeString(branchState);
        dest.writeString(branchPostalCode);
        dest.writeString(branchImage);
        // The boolean is encoded as 1 or 0 because it is written as a byte; the constructor
        // decodes any nonzero byte as true.
        dest.writeByte((byte) (isBooked ? 1 : 0));
        dest.writeString(totalAccepted);
        dest.writeString(totalInvited);
        dest.writeString(gameId);
        dest.writeString(sportType);
        dest.writeString(invitationStatus);
        dest.writeString(inviteeType);
        dest.writeString(gameStatus);
        dest.writeString(openInvitationCount);
        // Each nested entry is flattened by its own writeToParcel, so FriendInvitationListData and
        // OpenInvitationListData must themselves be Parcelable with matching CREATOR fields, which
        // the constructor passes to createTypedArrayList.
        dest.writeTypedList(friendInvitationList);
        dest.writeTypedList(openInvitationList);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(venueBooked);
        dest.writeString(slotAvailable);
    }

    /**
     * Returns 0 because no field holds a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Runs after the field initializers, so the default empty title and lists are overwritten by
     * whatever the Parcel holds; for example, a list written as null comes back as null rather
     * than as an empty list.
     */
    protected InvitationGameListData(Parcel in) {
        invitationId = in.readString();
        gameTitle = in.readString();
        venueName = in.readString();
        createdBy = in.readString();
        contact = in.readString();
        courtName = in.readString();
        date = in.readString();
        time = in.readString();
        branchId = in.readString();
        branchAddress = in.readString();
        branchCity = in.readString();
        branchState = in.readString();
        branchPostalCode = in.readString();
        branchImage = in.readString();
        isBooked = in.readByte() != 0;
        totalAccepted = in.readString();
        totalInvited = in.readString();
        gameId = in.readString();
        sportType = in.readString();
        invitationStatus = in.readString();
        inviteeType = in.readString();
        gameStatus = in.readString();
        openInvitationCount = in.readString();
        friendInvitationList = in.createTypedArrayList(FriendInvitationListData.CREATOR);
        openInvitationList = in.createTypedArrayList(OpenInvitationListData.CREATOR);
        longitude = in.readString();
        latitude = in.readString();
        venueBooked = in.readString();
        slotAvailable = in.readString();
    }
}
