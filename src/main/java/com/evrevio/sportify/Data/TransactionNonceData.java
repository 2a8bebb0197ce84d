/*
 * Carries one booking's details between Android components as a Parcelable: booked courts, branch
 * location and contact fields, charges kept as strings, status strings and optional game data.
 * writeToParcel writes the booked-courts list, thirty-one strings, one byte for isGameCreate and
 * the game-detail list, and the Parcel constructor reads them back in that order. The fields are
 * declared in the same order, which makes the layout easy to check. Public fields and their
 * getters and setters touch the same state, so both ways of access see the same values. The lists
 * start empty in the no-argument constructor but can come back null after unparcelling.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TransactionNonceData implements Parcelable{

    /**
     * Created empty so the no-argument constructor gives a non-null list; the Parcel constructor
     * replaces it, with null if a null list was written.
     */
    public ArrayList<BookedCourts> bookedCourtsArrayList = new ArrayList<>();
    public String bookingId;
    public String branchName;
    public String branchAddress;
    public String branchImage;
    public String branchId;
    public String branchCity;
    public String branchState;
    public String branchPostalCode;
    /**
     * Time and date values are plain text here; no format is parsed or enforced.
     */
    public String time;
    public String paymentMethod;
    public String bookingType;
    public String bookingMadeOn;
    public String sportType;
    /**
     * Rate, subtotal, surcharge and grand total are plain strings; this class does no arithmetic
     * on them and never checks that they add up.
     */
    public String gstRate;
    public String subtotal;
    public String gstSurcharge;
    public String grandTotal;
    public String branchContactNumber;
    public String branchEmail;
    /**
     * Coordinates are kept as text; nothing here parses them or checks their range.
     */
    public String latitude;
    public String longitude;
    public String gstStatus;
    public String redeemAmount;
    public String discount;
    public String golfer;
    public String caddy;
    public String buggy;

    // booking status
    public String paymentStatus;
    public String bookingStatus;
    public String bookingStatusMessage;
    public String bookingRefCode;

    // extra data when game create
    public boolean isGameCreate = false;
    /**
     * Written and read on every parcel whatever isGameCreate holds: an empty list stays empty, and
     * a null one comes back null.
     */
    public ArrayList<GameDetailData> gameDetailDataArrayList = new ArrayList<>();

    /**
     * Every read must match the write in the same position. One missing or extra readString would
     * shift all later values, for example moving bookingStatus into paymentStatus.
     */
    protected TransactionNonceData(Parcel in) {
        // Elements are rebuilt through BookedCourts.CREATOR; a list written as null comes back as
        // null, not as an empty list.
        bookedCourtsArrayList = in.createTypedArrayList(BookedCourts.CREATOR);
        bookingId = in.readString();
        branchName = in.readString();
        branchAddress = in.readString();
        branchImage = in.readString();
        branchId = in.readString();
        branchCity = in.readString();
        branchState = in.readString();
        branchPostalCode = in.readString();
        time = in.readString();
        paymentMethod = in.readString();
        bookingType = in.readString();
        bookingMadeOn = in.readString();
        sportType = in.readString();
        gstRate = in.readString();
        subtotal = in.readString();
        gstSurcharge = in.readString();
        grandTotal = in.readString();
        branchContactNumber = in.readString();
        branchEmail = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        gstStatus = in.readString();
        redeemAmount = in.readString();
        discount = in.readString();
        golfer = in.readString();
        caddy = in.readString();
        buggy = in.readString();
        paymentStatus = in.readString();
        bookingStatus = in.readString();
        bookingStatusMessage = in.readString();
        bookingRefCode = in.readString();
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        isGameCreate = in.readByte() != 0;
        gameDetailDataArrayList = in.createTypedArrayList(GameDetailData.CREATOR);
    }

    /**
     * Android looks this field up by name when rebuilding objects from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<TransactionNonceData> CREATOR = new Creator<TransactionNonceData>() {
        @Override
        public TransactionNonceData createFromParcel(Parcel in) {
            return new TransactionNonceData(in);
        }

        @Override
        public TransactionNonceData[] newArray(int size) {
            return new TransactionNonceData[size];
        }
    };

    /**
     * Leaves every string null and isGameCreate false, with both lists empty.
     */
    public TransactionNonceData() {

    }

    public String getBookingRefCode() {
        return bookingRefCode;
    }

    public void setBookingRefCode(String bookingRefCode) {
        this.bookingRefCode = bookingRefCode;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public boolean isGameCreate() {
        return isGameCreate;
    }

    public void setGameCreate(boolean gameCreate) {
        isGameCreate = gameCreate;
    }

    public String getGstRate() {
        return gstRate;
    }

    public void setGstRate(String gstRate) {
        this.gstRate = gstRate;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public void setBookingStatus(String bookingStatus) {
        this.bookingStatus = bookingStatus;
    }

    public String getBookingStatusMessage() {
        return bookingStatusMessage;
    }

    public void setBookingStatusMessage(String bookingStatusMessage) {
        this.bookingStatusMessage = bookingStatusMessage;
    }

    public String getGolfer() {
        return golfer;
    }

    public void setGolfer(String golfer) {
        this.golfer = golfer;
    }

    public String getCaddy() {
        return caddy;
    }

    public void setCaddy(String caddy) {
        this.caddy = caddy;
    }

    public String getBuggy() {
        return buggy;
    }

    public void setBuggy(String buggy) {
        this.buggy = buggy;
    }

    public String getRedeemAmount() {
        return redeemAmount;
    }

    public void setRedeemAmount(String redeemAmount) {
        this.redeemAmount = redeemAmount;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getGstStatus() {
        return gstStatus;
    }

    public void setGstStatus(String gstStatus) {
        this.gstStatus = gstStatus;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    /**
     * Returns the stored list, not a copy, so edits made through the result change this object.
     */
    public ArrayList<BookedCourts> getBookedCourtsArrayList() {
        return bookedCourtsArrayList;
    }

    /**
     * Stores the given reference as is, including null.
     */
    public void setBookedCourtsArrayList(ArrayList<BookedCourts> bookedCourtsArrayList) {
        this.bookedCourtsArrayList = bookedCourtsArrayList;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getBookingMadeOn() {
        return bookingMadeOn;
    }

    public void setBookingMadeOn(String bookingMadeOn) {
        this.bookingMadeOn = bookingMadeOn;
    }

    public String getBookingType() {
        return bookingType;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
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

    public String getBranchContactNumber() {
        return branchContactNumber;
    }

    public void setBranchContactNumber(String branchContactNumber) {
        this.branchContactNumber = branchContactNumber;
    }

    public String getBranchEmail() {
        return branchEmail;
    }

    public void setBranchEmail(String branchEmail) {
        this.branchEmail = branchEmail;
    }

    public String getBranchImage() {
        return branchImage;
    }

    public void setBranchImage(String branchImage) {
        this.branchImage = branchImage;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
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

    /**
     * Like the courts list, the live list is returned, and the setter stores whatever reference it
     * gets, including null.
     */
    public ArrayList<GameDetailData> getGameDetailDataArrayList() {
        return gameDetailDataArrayList;
    }

    public void setGameDetailDataArrayList(ArrayList<GameDetailData> gameDetailDataArrayList) {
        this.gameDetailDataArrayList = gameDetailDataArrayList;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getGstSurcharge() {
        return gstSurcharge;
    }

    public void setGstSurcharge(String gstSurcharge) {
        this.gstSurcharge = gstSurcharge;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getSportType() {
        return sportType;
    }

    public void setSportType(String sportType) {
        this.sportType = sportType;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * 0 means no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored. The write order here is what the Parcel constructor depends on, and a
     * field added on only one side would throw off every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first because the constructor reads it first; writeTypedList stores a size and
        // each element, or -1 for a null list.
        dest.writeTypedList(bookedCourtsArrayList);
        dest.writeString(bookingId);
        dest.writeString(branchName);
        dest.writeString(branchAddress);
        dest.writeString(branchImage);
        dest.writeString(branchId);
        dest.writeString(branchCity);
        dest.writeString(branchState);
        dest.writeString(branchPostalCode);
        dest.writeString(time);
        dest.writeString(paymentMethod);
        dest.writeString(bookingType);
        dest.writeString(bookingMadeOn);
        dest.writeString(sportType);
        dest.writeString(gstRate);
        dest.writeString(subtotal);
        dest.writeString(gstSurcharge);
        dest.writeString(grandTotal);
        dest.writeString(branchContactNumber);
        dest.writeString(branchEmail);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(gstStatus);
        dest.writeString(redeemAmount);
        dest.writeString(discount);
        dest.writeString(golfer);
        dest.writeString(caddy);
        dest.writeString(buggy);
        dest.writeString(paymentStatus);
        dest.writeString(bookingStatus);
        dest.writeString(bookingStatusMessage);
        dest.writeString(bookingRefCode);
        // Stored as one byte, 1 or 0, to match the readByte check in the constructor.
        dest.writeByte((byte) (isGameCreate ? 1 : 0));
        dest.writeTypedList(gameDetailDataArrayList);
    }
}
