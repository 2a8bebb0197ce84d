/*
 * Holds one customer's profile, meaning contact strings, an image reference and four
 * social-connection flags, and makes it a Parcelable so it can be passed between Android
 * components. writeToParcel writes the seven strings and then the four flags as single bytes. The
 * Parcel constructor reads them back in exactly that order, so the two methods share one layout
 * and must change together. Getters and setters read and write the same public fields directly.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileData implements Parcelable {

    public String customerId;
    public String customerName;
    public String customerEmail;
    public String customerCountryCode;
    public String customerMobile;
    public String occupation;
    public String customerProfileImage;

    /**
     * The flags start false, so an object from the no-argument constructor reports no linked
     * accounts until a setter or the Parcel constructor changes them.
     */
    public boolean isFacebookConnect = false;
    public boolean isGoogleConnect = false;
    public boolean isTwitterConnect = false;
    public boolean isLinkedinConnect = false;

    /**
     * Every string field stays null until a setter or direct assignment fills it.
     */
    public ProfileData() {

    }

    /**
     * Parcel values carry no names and are read by position, so this order must mirror
     * writeToParcel call for call. Swapping two readString calls would quietly put, for example,
     * the email into customerName.
     */
    protected ProfileData(Parcel in) {
        customerId = in.readString();
        customerName = in.readString();
        customerEmail = in.readString();
        customerCountryCode = in.readString();
        customerMobile = in.readString();
        occupation = in.readString();
        customerProfileImage = in.readString();

        // Any non-zero byte reads as true; writeToParcel only writes 1 or 0, so each flag comes
        // back as it was written.
        isFacebookConnect = in.readByte() != 0;
        isGoogleConnect = in.readByte() != 0;
        isTwitterConnect = in.readByte() != 0;
        isLinkedinConnect = in.readByte() != 0;
    }

    /**
     * Android looks this field up by name when rebuilding objects from a Parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<ProfileData> CREATOR = new Creator<ProfileData>() {
        @Override
        public ProfileData createFromParcel(Parcel in) {
            return new ProfileData(in);
        }

        @Override
        public ProfileData[] newArray(int size) {
            return new ProfileData[size];
        }
    };

    public String getCustomerCountryCode() {
        return customerCountryCode;
    }

    public void setCustomerCountryCode(String customerCountryCode) {
        this.customerCountryCode = customerCountryCode;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public String getCustomerProfileImage() {
        return customerProfileImage;
    }

    public void setCustomerProfileImage(String customerProfileImage) {
        this.customerProfileImage = customerProfileImage;
    }

    public boolean isFacebookConnect() {
        return isFacebookConnect;
    }

    public void setFacebookConnect(boolean facebookConnect) {
        isFacebookConnect = facebookConnect;
    }

    public boolean isGoogleConnect() {
        return isGoogleConnect;
    }

    public void setGoogleConnect(boolean googleConnect) {
        isGoogleConnect = googleConnect;
    }

    public boolean isTwitterConnect() {
        return isTwitterConnect;
    }

    public void setTwitterConnect(boolean twitterConnect) {
        isTwitterConnect = twitterConnect;
    }

    public boolean isLinkedinConnect() {
        return isLinkedinConnect;
    }

    public void setLinkedinConnect(boolean linkedinConnect) {
        isLinkedinConnect = linkedinConnect;
    }

    /**
     * Returning 0 declares that no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The layout is the same whatever flags the caller passes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so an unset field stays
        // unset after the round trip.
        dest.writeString(customerId);
        dest.writeString(customerName);
        dest.writeString(customerEmail);
        dest.writeString(customerCountryCode);
        dest.writeString(customerMobile);
        dest.writeString(occupation);
        dest.writeString(customerProfileImage);

        // Each flag becomes one byte, 1 for true and 0 for false, in the Facebook, Google,
        // Twitter, LinkedIn order the constructor reads.
        dest.writeByte((byte) (isFacebookConnect ? 0x01 : 0x00));
        dest.writeByte((byte) (isGoogleConnect ? 0x01 : 0x00));
        dest.writeByte((byte) (isTwitterConnect ? 0x01 : 0x00));
        dest.writeByte((byte) (isLinkedinConnect ? 0x01 : 0x00));
    }
}
