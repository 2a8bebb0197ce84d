/*
 * Gathers everything about one booking and passes it between Android components via a Parcel: its
 * assigned courts, branch details, amounts, payment and status strings, a reward list, and a game
 * flag with its details. The Parcel constructor and writeToParcel walk the fields in one fixed
 * sequence. Nested lists go through the BookedCourts and RewardDetailData creators, and the two
 * nested objects go through writeParcelable and readParcelable. Getters and setters expose the
 * stored references directly, so a caller holding a returned list or nested object shares it with
 * this instance.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BookingData implements Parcelable {

    /**
     * Starts empty so a fresh instance can be filled without a null check. Reading from a Parcel
     * replaces it with whatever was written, which is null if a null list was written.
     */
    public List<BookedCourts> bookedCourtsList = new ArrayList<>();
    public String bookingId;
    public String branchName;
    public String branchAddress;
    public String branchImage;
    public String branchId;
    public String branchCity;
    public String branchState;
    public String branchPostalCode;
    public String time;
    public String paymentMethod;
    public String bookingType;
    public String bookingMadeOn;
    public String sportType;
    /**
     * Amounts and rates are kept as text; nothing in this class parses or totals them.
     */
    public String gstRate;
    public String subtotal;
    public String gstSurcharge;
    public String grandTotal;
    public String branchContactNumber;
    public String branchEmail;
    public String lattitude;
    public String longitude;
    public String gstStatus;
    public String redeemAmount;
    public String discount;
    public String golfer;
    public String caddy;
    public String buggy;
    public String paymentStatus;
    public String bookingStatus;
    public String bookingStatusMessage;
    public String bookingRefCode;
    /**
     * Like the lists, this default object is discarded when the instance comes from a Parcel, and
     * a null written there reads back as null.
     */
    public PaymentData paymentData = new PaymentData();
    public String paymentDueDate;
    /**
     * Package-private, unlike the other fields, so outside this package it is reachable only
     * through getRewardDetailDataList and setRewardDetailDataList.
     */
    List<RewardDetailData> rewardDetailDataList = new ArrayList<>();
    /**
     * Parcelled as a single byte: 1 for true, 0 for false.
     */
    public boolean isGameCreate;
    public GameDetailData gameDetailData = new GameDetailData();

    /**
     * The no-argument constructor leaves both lists empty, the two nested objects freshly created,
     * every string null and isGameCreate false.
     */
    public BookingData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: the courts list, thirty-one
     * strings through bookingRefCode, paymentData, paymentDueDate, the reward list, the game flag
     * byte and gameDetailData. Inserting, removing or reordering a field on one side only misreads
     * every value after it.
     */
    protected BookingData(Parcel in) {
        bookedCourtsList = in.createTypedArrayList(BookedCourts.CREATOR);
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
        lattitude = in.readString();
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
        // Uses the PaymentData class loader so the nested Parcelable's class can be resolved while
        // unmarshalling.
        paymentData = in.readParcelable(PaymentData.class.getClassLoader());
        paymentDueDate = in.readString();
        rewardDetailDataList = in.createTypedArrayList(RewardDetailData.CREATOR);
        // Any nonzero byte counts as true, which matches the 1 or 0 that writeToParcel writes.
        isGameCreate = in.readByte() != 0;
        gameDetailData = in.readParcelable(GameDetailData.class.getClassLoader());
    }

    public String getPaymentDueDate() {
        return paymentDueDate;
    }

    public void setPaymentDueDate(String paymentDueDate) {
        this.paymentDueDate = paymentDueDate;
    }

    public String getBookingRefCode() {
        return bookingRefCode;
    }

    public void setBookingRefCode(String bookingRefCode) {
        this.bookingRefCode = bookingRefCode;
    }

    /**
     * Returns the nested object by reference; after Parcel restoration it is null if null was
     * written.
     */
    public PaymentData getPaymentData() {
        return paymentData;
    }

    public void setPaymentData(PaymentData paymentData) {
        this.paymentData = paymentData;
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

    /**
     * Returns the stored list itself, so adding to it changes this booking's reward list.
     */
    public List<RewardDetailData> getRewardDetailDataList() {
        return rewardDetailDataList;
    }

    /**
     * Stores the given list as is, null included; writeToParcel then writes it as a null typed
     * list.
     */
    public void setRewardDetailDataList(List<RewardDetailData> rewardDetailDataList) {
        this.rewardDetailDataList = rewardDetailDataList;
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

    /**
     * Returns the live list, so callers that change it also change what writeToParcel will write.
     */
    public List<BookedCourts> getBookedCourtsList() {
        return bookedCourtsList;
    }

    public void setBookedCourtsList(List<BookedCourts> bookedCourtsList) {
        this.bookedCourtsList = bookedCourtsList;
    }

    public String getGstStatus() {
        return gstStatus;
    }

    public void setGstStatus(String gstStatus) {
        this.gstStatus = gstStatus;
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
     * As with getPaymentData, this can be null after Parcel restoration if null was written, so
     * callers should check it before use.
     */
    public GameDetailData getGameDetailData() {
        return gameDetailData;
    }

    public void setGameDetailData(GameDetailData gameDetailData) {
        this.gameDetailData = gameDetailData;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getGstRate() {
        return gstRate;
    }

    public void setGstRate(String gstRate) {
        this.gstRate = gstRate;
    }

    public String getGstSurcharge() {
        return gstSurcharge;
    }

    public void setGstSurcharge(String gstSurcharge) {
        this.gstSurcharge = gstSurcharge;
    }

    public boolean isGameCreate() {
        return isGameCreate;
    }

    public void setGameCreate(boolean gameCreate) {
        isGameCreate = gameCreate;
    }

    public String getLattitude() {
        return lattitude;
    }

    public void setLattitude(String lattitude) {
        this.lattitude = lattitude;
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

    @Override
    public int describeContents() {
        // Returns 0, declaring that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the count and then calls each BookedCourts writeToParcel in turn.
        // A null list is written so that createTypedArrayList reads it back as null.
        dest.writeTypedList(bookedCourtsList);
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
        dest.writeString(lattitude);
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
        // flags is passed down so nested objects see the same write context, such as
        // PARCELABLE_WRITE_RETURN_VALUE.
        dest.writeParcelable(paymentData, flags);
        dest.writeString(paymentDueDate);
        // Written after paymentDueDate and before the flag byte, matching where the constructor
        // reads with RewardDetailData.CREATOR.
        dest.writeTypedList(rewardDetailDataList);
        dest.writeByte((byte) (isGameCreate ? 1 : 0));
        // This is the last field written and must stay last in the constructor too; a new field
        // means appending to both methods at the same position.
        dest.writeParcelable(gameDetailData, flags);
    }

    /**
     * CREATOR lets Parcel-based readers rebuild a BookingData from its bytes. newArray only
     * allocates an array of null slots; for example, size 3 gives three nulls.
     */
    public static final Creator<BookingData> CREATOR = new Creator<BookingData>() {
        @Override
        public BookingData createFromParcel(Parcel in) {
            return new BookingData(in);
        }

        @Override
        public BookingData[] newArray(int size) {
            return new BookingData[size];
        }
    };
}
