/*
 * Holds one assigned court within a booking, with its booking id and date, and flattens it into a
 * Parcel. Fields go out in the order assignedCourt, date, bookingId, which is not their
 * declaration order, and the Parcel constructor reads them back in that same order. Changing only
 * one side shifts every later value.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class BookedCourts implements Parcelable {
    public String bookingId;
    public String assignedCourt;

    public Date date;

    public BookedCourts() {
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getAssignedCourt() {
        return assignedCourt;
    }

    public void setAssignedCourt(String assignedCourt) {
        this.assignedCourt = assignedCourt;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * The Date travels as its millisecond value from getTime(). For example, a date of 1000 ms is
     * written as 1000L and rebuilt as new Date(1000).
     */
    protected BookedCourts(Parcel in) {
        assignedCourt = in.readString();
        long tmpDate = in.readLong();
        // -1 marks a missing date
        date = tmpDate == -1 ? null : new Date(tmpDate);
        bookingId = in.readString();
    }

    public static final Creator<BookedCourts> CREATOR = new Creator<BookedCourts>() {
        @Override
        public BookedCourts createFromParcel(Parcel in) {
            return new BookedCourts(in);
        }

        @Override
        public BookedCourts[] newArray(int size) {
            return new BookedCourts[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(assignedCourt);
        dest.writeLong(date != null ? date.getTime() : -1L);
        dest.writeString(bookingId);
    }
}
