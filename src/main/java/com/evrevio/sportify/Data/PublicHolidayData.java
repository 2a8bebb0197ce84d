/*
 * Parcelable record for one holiday entry: an int date and two strings, written and read back in
 * the order holidayDate, newCycle, realDate.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

public class PublicHolidayData implements Parcelable{

    /**
     * The 0 and empty-string defaults apply only to the no-argument constructor; the Parcel
     * constructor replaces them with whatever was written, including null strings.
     */
    public int holidayDate = 0;
    public String newCycle = "";
    public String realDate = "";

    public PublicHolidayData() {

    }

    /**
     * The read order must match writeToParcel exactly, because the values are taken by position.
     */
    protected PublicHolidayData(Parcel in) {
        holidayDate = in.readInt();
        newCycle = in.readString();
        realDate = in.readString();
    }

    public static final Creator<PublicHolidayData> CREATOR = new Creator<PublicHolidayData>() {
        @Override
        public PublicHolidayData createFromParcel(Parcel in) {
            return new PublicHolidayData(in);
        }

        @Override
        public PublicHolidayData[] newArray(int size) {
            return new PublicHolidayData[size];
        }
    };

    public int getHolidayDate() {
        return holidayDate;
    }

    public void setHolidayDate(int holidayDate) {
        this.holidayDate = holidayDate;
    }

    public String getNewCycle() {
        return newCycle;
    }

    public void setNewCycle(String newCycle) {
        this.newCycle = newCycle;
    }

    public String getRealDate() {
        return realDate;
    }

    public void setRealDate(String realDate) {
        this.realDate = realDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(holidayDate);
        dest.writeString(newCycle);
        dest.writeString(realDate);
    }
}
