/*
 * Holds one game as shown from a notification: the same venue, branch, schedule, counter and
 * invitation-list fields as an invitation entry, plus a start date, an end date and a notification
 * type string. Public fields and their getters and setters share one storage with no checks or
 * conversion. Instances cross component boundaries through a Parcel. writeToParcel and the Parcel
 * constructor must visit fields in an identical sequence, and CREATOR rebuilds the object from
 * that stream.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class NotificationDetailData implements Parcelable {

    public String invitationId;
    /**
     * The only string field with a non-null default; every other string is null until set or read
     * from a Parcel.
     */
    public String gameTitle="";
    public String venueName;
    public String createdBy;
    public String contact;
    public String courtName;
    public String date;
    /**
     * startDate and endDate sit beside the single date field as separate strings; nothing here
     * derives one from the others or checks their format or order.
     */
    public String startDate;
    public String endDate;
    public String time;
    public String branchId;
    public String branchAddress;
    public String branchCity;
    public String branchState;
    public String branchPostalCode;
    public String branchImage;
    /**
     * Written as a single byte and read back as nonzero-is-true; it is a separate value from the
     * venueBooked string, and setBooked changes only this one.
     */
    public boolean isBooked;
    public String totalAccepted;
    public String totalInvited;
    public String gameId;
    public String sportType;
    public String invitationStatus;
    public String inviteeType;
    public String gameStatus;
    public String openInvitationCount;
    /**
     * Start as empty lists so a new instance can be looped over directly; the setters and the
     * Parcel constructor replace the list reference instead of filling the existing one.
     */
    public List<FriendInvitationListData> friendInvitationList = new ArrayList<>();
    public List<OpenInvitationListData> openInvitationList = new ArrayList<>();
    public String longitude;
    public String latitude;
    public String slotAvailable;
    public String venueBooked;
    /**
     * Free-form type text; no method here reads it to change behaviour.
     */
    public String noti_type;

    /**
     * Creates an instance with defaults: an empty title, empty lists, false for isBooked and null
     * for the rest.
     */
    public NotificationDetailData() {
    }

    public String getSlotAvailable() {
        return slotAvailable;
    }

    public void setSlotAvailable(String slotAvailable) {
        this.slotAvailable = slotAvailable;
    }

    public String getVenueBooked() {
        return venueBooked;
    }

    public void setVenueBooked(String venueBooked) {
        this.venueBooked = venueBooked;
    }

    public String getNoti_type() {
        return noti_type;
    }

    public void setNoti_type(String noti_type) {
        this.noti_type = noti_type;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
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

    public String getBranchPostalCode() {
        return branchPostalCode;
    }

    public void setBranchPostalCode(String branchPostalCode) {
        this.branchPostalCode = branchPostalCode;
    }

    public String getBranchState() {
        return branchState;
    }

    public void setBranchState(String branchState) {
        this.branchState = branchState;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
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
     * Hands out the live list, so changes made by the caller show up here and in the next
     * writeToParcel.
     */
    public List<FriendInvitationListData> getFriendInvitationList() {
        return friendInvitationList;
    }

    /**
     * Keeps the caller's list object itself; a null here is written by writeTypedList as an absent
     * list and read back as null.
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

    public String getGameTitle() {
        return gameTitle;
    }

    public void setGameTitle(String gameTitle) {
        this.gameTitle = gameTitle;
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

    /**
     * Static creator that Android finds by the field name CREATOR; createFromParcel hands the
     * stream to the protected constructor, and newArray makes an array of nulls of the given
     * length.
     */
    public static final Creator<NotificationDetailData> CREATOR = new Creator<NotificationDetailData>() {
        @Override
        public NotificationDetailData createFromParcel(Parcel in) {
            return new NotificationDetailData(in);
        }

        @Override
        public NotificationDetailData[] newArray(int size) {
            return new NotificationDetailData[size];
        }
    };

    /**
     * Zero means the parcelled data contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The sequence here is the wire format: a Parcel keeps values by position only, so the
     * constructor must read the same types in the same order. slotAvailable precedes venueBooked
     * here, the reverse of InvitationGameListData, and startDate, endDate and noti_type appear
     * only here. A Parcel written by one class therefore cannot be read by the other's CREATOR.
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
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(time);
        dest.writeString(branchId);
        dest.writeString(branchAddress);
        dest.writeString(branchCity);
        dest.writeString(branchState);
        dest.writeString(branchPostalCode);
        dest.writeString(branchImage);
        // Stores true as 1 and false as 0 in one byte.
        dest.writeByte((byte) (isBooked ? 1 : 0));
        dest.writeString(totalAccepted);
        dest.writeString(totalInvited);
        dest.writeString(gameId);
        dest.writeString(sportType);
        dest.writeString(invitationStatus);
        dest.writeString(inviteeType);
        dest.writeString(gameStatus);
        dest.writeString(openInvitationCount);
        // Each list element is written by its own writeToParcel; a null list is written as a
        // negative length marker, which createTypedArrayList turns back into null.
        dest.writeTypedList(friendInvitationList);
        dest.writeTypedList(openInvitationList);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(slotAvailable);
        dest.writeString(venueBooked);
        dest.writeString(noti_type);
    }

    /**
     * The field initializers have already run when this body starts, so the default title and
     * empty lists are replaced by the Parcel values; an empty list round-trips as empty, a null
     * one as null.
     */
    protected NotificationDetailData(Parcel in) {
        invitationId = in.readString();
        gameTitle = in.readString();
        venueName = in.readString();
        createdBy = in.readString();
        contact = in.readString();
        courtName = in.readString();
        date = in.readString();
        startDate = in.readString();
        endDate = in.readString();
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
        // The element creators must be the ones matching the types written in writeToParcel, or
        // the nested entries are rebuilt from the wrong layout.
        friendInvitationList = in.createTypedArrayList(FriendInvitationListData.CREATOR);
        openInvitationList = in.createTypedArrayList(OpenInvitationListData.CREATOR);
        longitude = in.readString();
        latitude = in.readString();
        // Read before venueBooked to match the write order above; swapping these two lines alone
        // would silently exchange the two values.
        slotAvailable = in.readString();
        venueBooked = in.readString();
        noti_type = in.readString();
    }
}
