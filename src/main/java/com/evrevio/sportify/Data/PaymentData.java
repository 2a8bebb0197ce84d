/*
 * Bundles the values of one payment (booking ids, clientToken, amounts, start and end times,
 * venue, sport event, date, gst, discount and a reward list) so they can move between Android
 * components through a Parcel. Most values are strings; only discount is a double. The Parcel
 * constructor and writeToParcel walk the fields in the same order, with the string list first and
 * the typed reward list last, whose elements are built by RewardDetailData.CREATOR.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PaymentData implements Parcelable {
    /**
     * Starts empty for objects made with the no-arg constructor; after unparceling it holds
     * whatever createStringArrayList returned, which is null if a null list was written.
     */
    private ArrayList<String> bookingId = new ArrayList<>();
    private String clientToken;
    private String totalPaidAmount;
    private String startTime;
    private String endTime;
    private String venue;
    private String sportEvent;
    private String  date ;
    private String gst;
    /**
     * The only numeric field; it defaults to 0.0 and is sent with writeDouble, so its slot in the
     * parcel holds a double, not a string.
     */
    private double discount;
    private String subTotal;

    /**
     * Like bookingId, this starts empty but may become null after unparceling if a null list was
     * written.
     */
    private List<RewardDetailData> rewardDetailDataList = new ArrayList<>();

    public String getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getGst() {
        return gst;
    }

    public void setGst(String gst) {
        this.gst = gst;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSportEvent() {
        return sportEvent;
    }

    public void setSportEvent(String sportEvent) {
        this.sportEvent = sportEvent;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public List<RewardDetailData> getRewardDetailDataList() {
        return rewardDetailDataList;
    }

    public void setRewardDetailDataList(List<RewardDetailData> rewardDetailDataList) {
        this.rewardDetailDataList = rewardDetailDataList;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public PaymentData() {
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * object.
     */
    public ArrayList<String> getBookingId() {
        return bookingId;
    }

    public void setBookingId(ArrayList<String> bookingId) {
        this.bookingId = bookingId;
    }

    public String getClientToken() {
        return clientToken;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    public String getTotalPaidAmount() {
        return totalPaidAmount;
    }

    public void setTotalPaidAmount(String totalPaidAmount) {
        this.totalPaidAmount = totalPaidAmount;
    }


    protected PaymentData(Parcel in) {
        // Must stay the first read because writeToParcel writes the booking id list first, and
        // every later read depends on the position this one leaves behind.
        bookingId = in.createStringArrayList();
        clientToken = in.readString();
        totalPaidAmount = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        venue = in.readString();
        sportEvent = in.readString();
        date = in.readString();
        gst = in.readString();
        // Read as a double to match writeDouble; reading it as a string would misalign subTotal
        // and the reward list that follow it.
        discount = in.readDouble();
        subTotal=in.readString();
        rewardDetailDataList = in.createTypedArrayList(RewardDetailData.CREATOR);
    }

    public static final Creator<PaymentData> CREATOR = new Creator<PaymentData>() {
        @Override
        public PaymentData createFromParcel(Parcel in) {
            return new PaymentData(in);
        }

        @Override
        public PaymentData[] newArray(int size) {
            return new PaymentData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes a length and then each string; a null list is written so that
        // createStringArrayList returns null on the other side.
        parcel.writeStringList(bookingId);
        parcel.writeString(clientToken);
        parcel.writeString(totalPaidAmount);
        parcel.writeString(startTime);
        parcel.writeString(endTime);
        parcel.writeString(venue);
        parcel.writeString(sportEvent);
        parcel.writeString(date);
        parcel.writeString(gst);
        parcel.writeDouble(discount);
        parcel.writeString(subTotal);
        // Each RewardDetailData writes itself through its own writeToParcel, so that class decides
        // the layout inside this final section.
        parcel.writeTypedList(rewardDetailDataList);
    }


}
