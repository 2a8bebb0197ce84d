/*
 * Holds one listed game with venue, branch, schedule, counts and two invitation lists, and moves
 * it across Android components as a Parcelable. Every value is a String except isBooked and the
 * two typed lists, so counts and coordinates stay text for callers to parse. The class declares
 * only the Parcel constructor, so there is no default constructor and instances come from CREATOR
 * unless a subclass or same-package code calls it. writeToParcel and that constructor must keep
 * one field order, which differs from the declaration order.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CreatedGameListData implements Parcelable {

   /**
    * gameId is declared first but parcelled near the end; the wire layout follows the parcel
    * methods, not this list.
    */
   public String gameId;
   public String sportType;
   public String venueName;
   public String date;
   public String startDate;
   public String endDate;
   public String time;
   public String courtName;
   public String branchId;
   public String branchState;
   public String branchPostalCode;
   /**
    * Defaults to an empty string, but the Parcel constructor overwrites it with the parcelled
    * value, which can be null.
    */
   public String branchImage = "";
   public String branchAddress;
   public String branchCity;
   public String openInvitationCount;
   public String gameTitle;
   public String longitude;
   public String latitude;
   /**
    * Shares its name with the isBooked() getter; Java keeps field and method names apart, so both
    * compile.
    */
   public boolean isBooked;
   public String totalAccepted;
   public String totalInvited;
   public String gameStatus;
   public String venueBooked;
   public String slotAvailable;
    /**
     * Both lists start empty, yet unparcelling assigns the result of createTypedArrayList, which
     * is null when null was written.
     */
    public List<FriendInvitationListData> friendInvitationList = new ArrayList<>();
    public List<OpenInvitationListData> openInvitationList = new ArrayList<>();

    public String getSlotAvailable() {
        return slotAvailable;
    }

    /**
     * Reads the 26 values in the order writeToParcel writes them, starting with gameTitle rather
     * than gameId. Any reorder shifts every later value into the wrong field.
     */
    protected CreatedGameListData(Parcel in) {
        gameTitle = in.readString();
        venueName = in.readString();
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
        // Any nonzero byte reads as true, so a byte of 1 becomes true and 0 becomes false.
        isBooked = in.readByte() != 0;
        totalAccepted = in.readString();
        totalInvited = in.readString();
        gameId = in.readString();
        sportType = in.readString();
        gameStatus = in.readString();
        openInvitationCount = in.readString();
        // Elements are rebuilt through FriendInvitationListData.CREATOR and
        // OpenInvitationListData.CREATOR, so each element type must parcel itself in a matching
        // order too.
        friendInvitationList = in.createTypedArrayList(FriendInvitationListData.CREATOR);
        openInvitationList = in.createTypedArrayList(OpenInvitationListData.CREATOR);
        longitude = in.readString();
        latitude = in.readString();
        venueBooked = in.readString();
        slotAvailable = in.readString();
    }



    /**
     * Lets Parcel and Bundle code rebuild single instances or allocate arrays of this type; the
     * Parcelable contract looks this field up by the exact name CREATOR.
     */
    public static final Creator<CreatedGameListData> CREATOR = new Creator<CreatedGameListData>() {
        @Override
        public CreatedGameListData createFromParcel(Parcel in) {
            return new CreatedGameListData(in);
        }

        @Override
        public CreatedGameListData[] newArray(int size) {
            return new CreatedGameListData[size];
        }
    };
    public void setSlotAvailable(String slotAvailable) {
        this.slotAvailable = slotAvailable;
    }
    /**
     * The accessors below read or write the public fields directly with no checks, so null and
     * unparsed text pass through unchanged.
     */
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

    public String getGameTitle() {
        return gameTitle;
    }

    public void setGameTitle(String gameTitle) {
        this.gameTitle = gameTitle;
    }

    public String getBranchCity() {
        return branchCity;
    }

    public void setBranchCity(String branchCity) {
        this.branchCity = branchCity;
    }

    public String getBranchAddress() {
        return branchAddress;
    }

    public void setBranchAddress(String branchAddress) {
        this.branchAddress = branchAddress;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public List<FriendInvitationListData> getFriendInvitationList() {
        return friendInvitationList;
    }

    /**
     * List setters keep the caller's list instance, so edits to it after the call are visible
     * here.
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

    @Override
    public int describeContents() {
        // Returns 0, declaring no file descriptors in the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gameTitle);
        dest.writeString(venueName);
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
        // Writing the flag as a byte at this slot keeps it between branchImage and totalAccepted,
        // where the constructor reads it.
        dest.writeByte((byte) (isBooked ? 1 : 0));
        dest.writeString(totalAccepted);
        dest.writeString(totalInvited);
        dest.writeString(gameId);
        dest.writeString(sportType);
        dest.writeString(gameStatus);
        dest.writeString(openInvitationCount);
        // Each typed list is written as its size, or -1 for a null list, followed by each
        // element's own writeToParcel output.
        dest.writeTypedList(friendInvitationList);
        dest.writeTypedList(openInvitationList);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(venueBooked);
        // slotAvailable is the last value; a new field appended here must also be read last in the
        // constructor.
        dest.writeString(slotAvailable);
    }




}
