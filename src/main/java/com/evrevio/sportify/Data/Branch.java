/*
 * Describes one venue branch and carries it between Android components through a Parcel: address,
 * pricing, location, contact, partner and GST fields, image URLs, its courts, a player count, and
 * lists of public holidays and blocked dates. writeToParcel and the Parcel constructor share one
 * field order that differs from the declaration order, so both must change together. Courts,
 * holidays and blocked dates are rebuilt through the Court, PublicHolidayData and BlockedDateData
 * creators. Accessors hand out and store references directly, with no copying.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Branch implements Parcelable {
    /**
     * The strings on this line and the next are null on a fresh instance. Each is null again after
     * a Parcel round trip if it was null when written.
     */
    public String branchAddress,minimumPrice,branchName,branchId,gstRate,branchOfficeNo,branchCity,branchState;
    public String branchPostalCode,businessSegmentCode,latitude,longtitude,companyPartnerType,gstStatus,branchHoles,duration,branchRemark,branchRegion,bookingPeriod,publishDays;
    /**
     * The four lists start empty, but the Parcel constructor replaces each with what was written,
     * so a list written as null reads back as null.
     */
    public List<String> imageURL = new ArrayList<>();
    public List<Court> court = new ArrayList<>();
    /**
     * Parcelled as an int rather than a string, between the court list and branchHoles.
     */
    public int branchPlayer = 0;
    public List<PublicHolidayData> publicHolidayDatas = new ArrayList<>();
    public List<BlockedDateData> blockedDateDataList = new ArrayList<>();

    public Branch() {
    }

    /**
     * Reads in write order: address, minimumPrice and name, the image URL string list, branchId,
     * then ten strings through gstStatus, the court list, branchPlayer, six strings from
     * branchHoles to publishDays, and finally the holiday and blocked-date lists. A read out of
     * step with writeToParcel misreads every later value.
     */
    protected Branch(Parcel in) {
        branchAddress = in.readString();
        minimumPrice = in.readString();
        branchName = in.readString();
        // createStringArrayList pairs with writeStringList; a null list written there comes back
        // as null here.
        imageURL = in.createStringArrayList();
        branchId = in.readString();
        gstRate = in.readString();
        branchOfficeNo = in.readString();
        branchCity = in.readString();
        branchState = in.readString();
        branchPostalCode = in.readString();
        businessSegmentCode = in.readString();
        latitude = in.readString();
        longtitude = in.readString();
        companyPartnerType = in.readString();
        gstStatus = in.readString();
        court = in.createTypedArrayList(Court.CREATOR);
        branchPlayer = in.readInt();
        branchHoles = in.readString();
        duration = in.readString();
        branchRemark = in.readString();
        branchRegion = in.readString();
        bookingPeriod = in.readString();
        publishDays = in.readString();
        publicHolidayDatas = in.createTypedArrayList(PublicHolidayData.CREATOR);
        // Each element is rebuilt by BlockedDateData's Parcel constructor, which reads a string
        // and then an int.
        blockedDateDataList = in.createTypedArrayList(BlockedDateData.CREATOR);
    }

    /**
     * CREATOR rebuilds a Branch from a Parcel; newArray returns an array of the given size filled
     * with null.
     */
    public static final Creator<Branch> CREATOR = new Creator<Branch>() {
        @Override
        public Branch createFromParcel(Parcel in) {
            return new Branch(in);
        }

        @Override
        public Branch[] newArray(int size) {
            return new Branch[size];
        }
    };

    /**
     * Returns the stored list itself, so adding or removing entries changes this branch and what
     * writeToParcel later writes.
     */
    public List<BlockedDateData> getBlockedDateDataList() {
        return blockedDateDataList;
    }

    public void setBlockedDateDataList(List<BlockedDateData> blockedDateDataList) {
        this.blockedDateDataList = blockedDateDataList;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getBranchRemark() {
        return branchRemark;
    }

    public void setBranchRemark(String branchRemark) {
        this.branchRemark = branchRemark;
    }

    public String getBranchRegion() {
        return branchRegion;
    }

    public void setBranchRegion(String branchRegion) {
        this.branchRegion = branchRegion;
    }

    public String getBookingPeriod() {
        return bookingPeriod;
    }

    public void setBookingPeriod(String bookingPeriod) {
        this.bookingPeriod = bookingPeriod;
    }

    public String getPublishDays() {
        return publishDays;
    }

    public void setPublishDays(String publishDays) {
        this.publishDays = publishDays;
    }

    public List<PublicHolidayData> getPublicHolidayDatas() {
        return publicHolidayDatas;
    }

    public void setPublicHolidayDatas(List<PublicHolidayData> publicHolidayDatas) {
        this.publicHolidayDatas = publicHolidayDatas;
    }

    public String getBranchHoles() {
        return branchHoles;
    }

    public void setBranchHoles(String branchHoles) {
        this.branchHoles = branchHoles;
    }

    public int getBranchPlayer() {
        return branchPlayer;
    }

    public void setBranchPlayer(int branchPlayer) {
        this.branchPlayer = branchPlayer;
    }

    public String getBusinessSegmentCode() {
        return businessSegmentCode;
    }

    public void setBusinessSegmentCode(String businessSegmentCode) {
        this.businessSegmentCode = businessSegmentCode;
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

    public String getCompanyPartnerType() {
        return companyPartnerType;
    }

    public void setCompanyPartnerType(String companyPartnerType) {
        this.companyPartnerType = companyPartnerType;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }

    public String getGstStatus() {
        return gstStatus;
    }

    public void setGstStatus(String gstStatus) {
        this.gstStatus = gstStatus;
    }

    public String getBranchAddress() {
        return branchAddress;
    }

    public String getMinimumPrice() {
        return minimumPrice;
    }

    /**
     * Returns the live image URL list, which is empty rather than null on a fresh instance.
     */
    public List<String> getImageURL() {
        return imageURL;
    }

    public String getBranchId() {
        return branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    /**
     * Returns the live court list; a caller's changes show up in the next writeToParcel.
     */
    public List<Court> getCourt() {
        return court;
    }

    public String getBranchCity() {
        return branchCity;
    }

    public String getBranchOfficeNo() {
        return branchOfficeNo;
    }

    public String getGstRate() {
        return gstRate;
    }

    public void setBranchAddress(String branchAddress) {
        this.branchAddress = branchAddress;
    }

    public void setBranchCity(String branchCity) {
        this.branchCity = branchCity;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setBranchOfficeNo(String branchOfficeNo) {
        this.branchOfficeNo = branchOfficeNo;
    }

    public void setCourt(List<Court> court) {
        this.court = court;
    }

    public void setGstRate(String gstRate) {
        this.gstRate = gstRate;
    }

    public void setImageURL(List<String> imageURL) {
        this.imageURL = imageURL;
    }

    public void setMinimumPrice(String minimumPrice) {
        this.minimumPrice = minimumPrice;
    }

    @Override
    public int describeContents() {
        // Returns 0, so the parcel is declared to hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(branchAddress);
        dest.writeString(minimumPrice);
        dest.writeString(branchName);
        // writeStringList records the count and then each string. A null list gets a marker that
        // createStringArrayList turns back into null.
        dest.writeStringList(imageURL);
        dest.writeString(branchId);
        dest.writeString(gstRate);
        dest.writeString(branchOfficeNo);
        dest.writeString(branchCity);
        dest.writeString(branchState);
        dest.writeString(branchPostalCode);
        dest.writeString(businessSegmentCode);
        dest.writeString(latitude);
        dest.writeString(longtitude);
        dest.writeString(companyPartnerType);
        dest.writeString(gstStatus);
        // writeTypedList invokes each Court's writeToParcel in turn, and the constructor reads
        // them back with Court.CREATOR at this same position.
        dest.writeTypedList(court);
        // Written as an int, so the constructor's readInt at the matching spot must stay in place.
        dest.writeInt(branchPlayer);
        dest.writeString(branchHoles);
        dest.writeString(duration);
        dest.writeString(branchRemark);
        dest.writeString(branchRegion);
        dest.writeString(bookingPeriod);
        dest.writeString(publishDays);
        dest.writeTypedList(publicHolidayDatas);
        // This is the last write, so new fields go after it here and after blockedDateDataList in
        // the constructor.
        dest.writeTypedList(blockedDateDataList);
    }
}
