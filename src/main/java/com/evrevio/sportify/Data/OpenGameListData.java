/*
 * Carries one open game (its venue branch, schedule, booking flags, counters and two invitation
 * lists) as a plain holder that Android components can pass to each other through a Parcel. Values
 * are set one at a time, through the public fields or the matching setters, or all at once by the
 * Parcel constructor. writeToParcel and the Parcel constructor must walk the fields in the same
 * order, and that order is not the declaration order. The two nested lists hand their elements to
 * the CREATORs of FriendInvitationListData and OpenInvitationListData.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are public and also have getters and setters, so a value can change through either path;
 * both reach the same storage, and nothing is validated or copied on the way in or out.
 */
public class OpenGameListData implements Parcelable {

    public String gameTitle;
    public String longitude;
    public String latitude;


    public String contact;

    public String venueName;
    public String createdBy;
    public String courtName;
    public String date;
    /**
     * Starts as an empty list for objects built with the no-arg constructor, but the Parcel
     * constructor replaces it with whatever the parcel holds, which is null when a null list was
     * written.
     */
    public List<FriendInvitationListData> friendInvitationList = new ArrayList<>();
    public String gameId;
    public String gameStatus;
    /**
     * These counts are stored as strings, so any arithmetic on them needs parsing by the caller,
     * and a null or non-numeric value has to be handled there.
     */
    public String openInvitationCount;
    public String openAcceptedCount;
    public List<OpenInvitationListData> openInvitationList = new ArrayList<>();
    public String openInvitationStatus;
    public String sportType;
    public String time;
    public String totalAccepted;
    public String totalInvited;
    public String branchId;
    public String branchImage;
    public String branchCity;
    public String branchAddress;
    public String branchState;
    public String branchPostalCode;
    /**
     * The only primitive field; it has no null state, defaults to false, and travels through the
     * parcel as a single byte.
     */
    public boolean isBooked;
    public String venueBooked;
    public String slotAvailable;


    /**
     * Leaves every string null and isBooked false, with both invitation lists empty rather than
     * null.
     */
    public OpenGameListData() {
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

    public String getBranchPostalCode() {
        return branchPostalCode;
    }

    public void setBranchPostalCode(String branchPostalCode) {
        this.branchPostalCode = branchPostalCode;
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
     * Returns the stored list itself, so adding to or removing from it changes this object's
     * contents too.
     */
    public List<FriendInvitationListData> getFriendInvitationList() {
        return friendInvitationList;
    }

    /**
     * Stores the reference as given, null included; writeToParcel then sends a null list, which
     * comes back as null after unparceling.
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

    public boolean isBooked() {
        return isBooked;
    }

    public void setBooked(boolean booked) {
        isBooked = booked;
    }

    public String getOpenAcceptedCount() {
        return openAcceptedCount;
    }

    public void setOpenAcceptedCount(String openAcceptedCount) {
        this.openAcceptedCount = openAcceptedCount;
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

    public String getOpenInvitationStatus() {
        return openInvitationStatus;
    }

    public void setOpenInvitationStatus(String openInvitationStatus) {
        this.openInvitationStatus = openInvitationStatus;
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
     * Reads values back in exactly the sequence writeToParcel writes them, each read taking the
     * next entry. Moving, adding or dropping a line here without the same change in writeToParcel
     * shifts every later field onto the wrong value or breaks the reading of the lists.
     */
    protected OpenGameListData(Parcel in) {
        this.gameTitle = in.readString();
        this.venueName = in.readString();
        this.createdBy = in.readString();
        this.contact = in.readString();
        this.courtName = in.readString();
        this.date = in.readString();
        this.time = in.readString();
        this.branchId = in.readString();
        this.branchAddress = in.readString();
        this.branchCity = in.readString();
        this.branchState = in.readString();
        this.branchPostalCode = in.readString();
        this.branchImage = in.readString();
        // Any nonzero byte counts as true, though writeToParcel only ever produces 1 or 0.
        this.isBooked = in.readByte() != 0;
        this.totalAccepted = in.readString();
        this.totalInvited = in.readString();
        this.gameId = in.readString();
        this.sportType = in.readString();
        this.gameStatus = in.readString();
        this.openInvitationCount = in.readString();
        this.openAcceptedCount = in.readString();
        // Rebuilds each element through FriendInvitationListData.CREATOR; the length of -1 written
        // for a null list comes back as null rather than as an empty list.
        this.friendInvitationList = in.createTypedArrayList(FriendInvitationListData.CREATOR);
        this.openInvitationList = in.createTypedArrayList(OpenInvitationListData.CREATOR);
        this.openInvitationStatus = in.readString();
        this.longitude = in.readString();
        this.latitude = in.readString();
        this.venueBooked = in.readString();
        this.slotAvailable = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel, and other Parcelable
     * classes can name it to read lists of this type, so it must stay public, static, final and
     * named CREATOR.
     */
    public static final Creator<OpenGameListData> CREATOR = new Creator<OpenGameListData>() {
        @Override
        public OpenGameListData createFromParcel(Parcel in) {
            return new OpenGameListData(in);
        }

        @Override
        public OpenGameListData[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new OpenGameListData[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here is the layout shared with the Parcel constructor: gameTitle is first, the
        // isBooked byte is fourteenth, the two lists follow openAcceptedCount, and slotAvailable
        // is last.
        parcel.writeString(gameTitle);
        parcel.writeString(venueName);
        parcel.writeString(createdBy);
        parcel.writeString(contact);
        parcel.writeString(courtName);
        parcel.writeString(date);
        parcel.writeString(time);
        parcel.writeString(branchId);
        parcel.writeString(branchAddress);
        parcel.writeString(branchCity);
        parcel.writeString(branchState);
        parcel.writeString(branchPostalCode);
        parcel.writeString(branchImage);
        // true is written as 1 and false as 0.
        parcel.writeByte((byte) (isBooked ? 1 : 0));
        parcel.writeString(totalAccepted);
        parcel.writeString(totalInvited);
        parcel.writeString(gameId);
        parcel.writeString(sportType);
        parcel.writeString(gameStatus);
        parcel.writeString(openInvitationCount);
        parcel.writeString(openAcceptedCount);
        // Each element writes itself through its own writeToParcel, so the element classes decide
        // what sits inside each list section.
        parcel.writeTypedList(friendInvitationList);
        parcel.writeTypedList(openInvitationList);
        parcel.writeString(openInvitationStatus);
        parcel.writeString(longitude);
        parcel.writeString(latitude);
        parcel.writeString(venueBooked);
        parcel.writeString(slotAvailable);
    }
}
