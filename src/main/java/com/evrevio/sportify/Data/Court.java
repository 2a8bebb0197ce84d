/*
 * Carries one court group's details, mostly as strings plus a list of PeakHourSlot entries, and
 * lets Android pass it between components as a Parcelable. writeToParcel and the Parcel
 * constructor form a pair: each handles the same seven values in the same order. A field added to
 * one must be added to the other at the same position.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Court implements Parcelable {




    public String groupId;
    public String groupName;
    public String sportType;
    public String groupStatus;
    public String groupCount;
    /**
     * Starts empty so a Court built with the no-arg constructor does not return null here.
     * Unparcelling replaces it with whatever was written, which is null if null was written.
     */
    public List<PeakHourSlot> peakHourSlots = new ArrayList<>();
    public String groupStandard;

    public Court(){


    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
     * later value into the wrong field.
     */
    protected Court(Parcel in) {
        groupId = in.readString();
        groupName = in.readString();
        sportType = in.readString();
        groupStatus = in.readString();
        groupCount = in.readString();
        peakHourSlots = in.createTypedArrayList(PeakHourSlot.CREATOR);
        groupStandard = in.readString();
    }

    public static final Creator<Court> CREATOR = new Creator<Court>() {
        @Override
        public Court createFromParcel(Parcel in) {
            return new Court(in);
        }

        @Override
        public Court[] newArray(int size) {
            return new Court[size];
        }
    };

    public String getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(String groupCount) {
        this.groupCount = groupCount;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupStandard() {
        return groupStandard;
    }

    public String getGroupStatus() {
        return groupStatus;
    }

    public List<PeakHourSlot> getPeakHourSlots() {
        return peakHourSlots;
    }

    public String getSportType() {
        return sportType;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupStandard(String groupStandard) {
        this.groupStandard = groupStandard;
    }

    public void setGroupStatus(String groupStatus) {
        this.groupStatus = groupStatus;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in this Court.
     */
    public void setPeakHourSlots(List<PeakHourSlot> peakHourSlots) {
        this.peakHourSlots = peakHourSlots;
    }

    public void setSportType(String sportType) {
        this.sportType = sportType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeString(sportType);
        dest.writeString(groupStatus);
        dest.writeString(groupCount);
        dest.writeTypedList(peakHourSlots);
        dest.writeString(groupStandard);
    }
}
