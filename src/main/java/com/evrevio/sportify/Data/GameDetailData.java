/*
 * Carries the full detail of one game together with invitation fields and a notification type, and
 * parcels it so it can pass between Android components. It repeats every field of
 * CreatedGameListData and adds creator, contact, invitation and open-invitation status fields. The
 * two classes are not related by type and use different parcel layouts. writeToParcel and the
 * Parcel constructor handle all 34 values in one fixed order that both must keep: 31 strings, one
 * boolean as a byte and two typed lists. CreatedGameConstant keeps a list of these records.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GameDetailData implements Parcelable {

    public String gameId;
    public String createdBy;
    public String contact;
    public String gameStatus;
    /**
     * Counts such as totalAccepted and openInvitationCount, and coordinates like latitude, are
     * stored as strings, so callers convert them before arithmetic.
     */
    public String sportType;
    public String gameTitle;
    public String venueName;
    public String date;
    public String startDate;
    public String endDate;
    public String time;
    public String longitude;
    public String latitude;
    public String branchId;
    public String branchState;
    public String branchPostalCode;
    public String branchImage;
    public String branchAddress;
    public String branchCity;
    public String venueBooked;
    public String totalAccepted;
    public String totalInvited;
    public String slotAvailable;
    public String courtName;
    public String openInvitationStatus;
    public String openAcceptedCount;
    public String inviteeType;
    public String invitationStatus;
    public String invitationId;
    /**
     * Parcelled last, after slotAvailable, so any new field appended after it must be read after
     * it too.
     */
    public String noti_type;

    /**
     * The only primitive field; it travels as a single byte.
     */
    public boolean isBooked;

    public String openInvitationCount;

    /**
     * Start empty for objects made with the no-arg constructor. Unparcelling swaps in the lists
     * createTypedArrayList returns, which are null if null was written.
     */
    public List<FriendInvitationListData> friendInvitationList = new ArrayList<>();
    public List<OpenInvitationListData> openInvitationList = new ArrayList<>();

    /**
     * Accessors below read and write the public fields directly, with no validation.
     */
    public String getNoti_type() {
        return noti_type;
    }

    public void setNoti_type(String noti_type) {
        this.noti_type = noti_type;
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

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getOpenAcceptedCount() {
        return openAcceptedCount;
    }

    public void setOpenAcceptedCount(String openAcceptedCount) {
        this.openAcceptedCount = openAcceptedCount;
    }

    public String getInviteeType() {
        return inviteeType;
    }

    public void setInviteeType(String inviteeType) {
        this.inviteeType = inviteeType;
    }

    public String getOpenInvitationStatus() {
        return openInvitationStatus;
    }

    public void setOpenInvitationStatus(String openInvitationStatus) {
        this.openInvitationStatus = openInvitationStatus;
    }

    /**
     * Returns the static CREATOR, the same instance the field holds.
     */
    public static Creator<GameDetailData> getCREATOR() {
        return CREATOR;
    }

    public String getVenueBooked() {
        return venueBooked;
    }

    public void setVenueBooked(String venueBooked) {
        this.venueBooked = venueBooked;
    }

    public String getSlotAvailable() {
        return slotAvailable;
    }

    public void setSlotAvailable(String slotAvailable) {
        this.slotAvailable = slotAvailable;
    }

    public String getGameTitle() {
        return gameTitle;
    }

    public void setGameTitle(String gameTitle) {
        this.gameTitle = gameTitle;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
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

    public String getCourtName() {
        return courtName;
    }

    public void setCourtName(String courtName) {
        this.courtName = courtName;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<FriendInvitationListData> getFriendInvitationList() {
        return friendInvitationList;
    }

    /**
     * Stores the given list reference as is, so the caller and this object share one list.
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

    /**
     * isBooked() returns the field of the same name; Java keeps method and field names separate.
     */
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

    /**
     * Reads values in writeToParcel's order, which starts gameTitle, venueName, courtName,
     * createdBy, contact. That order differs from both the declaration order and
     * CreatedGameListData's layout, so a parcel written by that class would be misread here.
     */
    protected GameDetailData(Parcel in) {
        gameTitle = in.readString();
        venueName = in.readString();
        courtName = in.readString();
        createdBy = in.readString();
        contact = in.readString();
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
        // Any nonzero byte reads as true; writeToParcel writes 1 for true and 0 for false.
        isBooked = in.readByte() != 0;
        totalAccepted = in.readString();
        totalInvited = in.readString();
        gameId = in.readString();
        sportType = in.readString();
        gameStatus = in.readString();
        openInvitationCount = in.readString();
        // openAcceptedCount, inviteeType, invitationStatus and invitationId sit between
        // openInvitationCount and the lists, while openInvitationStatus comes after the lists.
        // This split must match writeToParcel exactly.
        openAcceptedCount = in.readString();
        inviteeType = in.readString();
        invitationStatus = in.readString();
        invitationId = in.readString();
        // Elements are rebuilt with each element class's CREATOR, so those classes' own read and
        // write orders must agree as well.
        friendInvitationList = in.createTypedArrayList(FriendInvitationListData.CREATOR);
        openInvitationList = in.createTypedArrayList(OpenInvitationListData.CREATOR);
        openInvitationStatus = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        venueBooked = in.readString();
        slotAvailable = in.readString();
        noti_type = in.readString();
    }

    /**
     * No-arg constructor lets callers fill fields directly or through setters before parcelling.
     */
    public GameDetailData(){}

    /**
     * Parcel and Bundle code finds this by the exact name CREATOR to rebuild one instance or
     * allocate an array of the given size.
     */
    public static final Creator<GameDetailData> CREATOR = new Creator<GameDetailData>() {
        @Override
        public GameDetailData createFromParcel(Parcel in) {
            return new GameDetailData(in);
        }

        @Override
        public GameDetailData[] newArray(int size) {
            return new GameDetailData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0, declaring no file descriptors in the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gameTitle);
        dest.writeString(venueName);
        dest.writeString(courtName);
        dest.writeString(createdBy);
        dest.writeString(contact);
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
        // The boolean goes out as byte 1 or 0 between branchImage and totalAccepted.
        dest.writeByte((byte) (isBooked ? 1 : 0));
        dest.writeString(totalAccepted);
        dest.writeString(totalInvited);
        dest.writeString(gameId);
        dest.writeString(sportType);
        dest.writeString(gameStatus);
        dest.writeString(openInvitationCount);
        dest.writeString(openAcceptedCount);
        dest.writeString(inviteeType);
        dest.writeString(invitationStatus);
        dest.writeString(invitationId);
        // Each list is written as its size, or -1 for null, then each element's own parcel data.
        dest.writeTypedList(friendInvitationList);
        dest.writeTypedList(openInvitationList);
        dest.writeString(openInvitationStatus);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(venueBooked);
        dest.writeString(slotAvailable);
        dest.writeString(noti_type);
    }


}
