/*
 * Holds the identity fields of a logged-in customer, plus a nested DeviceData, and lets the whole
 * object be passed between Android components as a Parcelable. writeToParcel writes the six
 * strings in a fixed order followed by the DeviceData, and the Parcel constructor reads them back
 * in exactly that order. CREATOR is the entry point the framework uses to rebuild instances from a
 * Parcel, so adding a field means changing the writer and the reader together.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

public class UserLoginData implements Parcelable {
    private String customerId;
    private String customerName;
    private String customerProfileImage;
    private String customerMobile; //Hp number
    private String customerCountryCode;
    private String customerStatus;
    /**
     * Starts as an empty DeviceData, so getDeviceData returns non-null on an object built with the
     * no-arg constructor unless a setter stores null.
     */
    private DeviceData deviceData = new DeviceData();

    public UserLoginData(){

    }

    // Constructor for Parcelable
    protected UserLoginData(Parcel in) {
        // Reads must follow writeToParcel's order exactly; since the first six values are all
        // strings, swapping two lines silently swaps their values instead of failing.
        customerId = in.readString();
        customerName = in.readString();
        customerProfileImage = in.readString();
        customerMobile = in.readString();
        customerCountryCode = in.readString();
        customerStatus = in.readString();
        // The DeviceData class loader lets readParcelable find and rebuild the nested object; if
        // null was written, null comes back here, replacing the default instance.
        deviceData = in.readParcelable(DeviceData.class.getClassLoader());

    }

    // Parcelable Creator
    public static final Creator<UserLoginData> CREATOR = new Creator<UserLoginData>() {
        @Override
        public UserLoginData createFromParcel(Parcel in) {
            return new UserLoginData(in);
        }

        @Override
        public UserLoginData[] newArray(int size) {
            return new UserLoginData[size];
        }
    };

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

    public String getCustomerProfileImage() {
        return customerProfileImage;
    }

    public void setCustomerProfileImage(String customerProfileImage) {
        this.customerProfileImage = customerProfileImage;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public String getCustomerCountryCode() {
        return customerCountryCode;
    }

    public void setCustomerCountryCode(String customerCountryCode) {
        this.customerCountryCode = customerCountryCode;
    }

    public String getCustomerStatus() {
        return customerStatus;
    }

    public void setCustomerStatus(String customerStatus) {
        this.customerStatus = customerStatus;
    }

    public DeviceData getDeviceData() {
        return deviceData;
    }

    public void setDeviceData(DeviceData deviceData) {
        this.deviceData = deviceData;
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customerId);
        dest.writeString(customerName);
        dest.writeString(customerProfileImage);
        dest.writeString(customerMobile);
        dest.writeString(customerCountryCode);
        dest.writeString(customerStatus);
        // The caller's flags are passed on, so the nested object is written under the same rules
        // as this one.
        dest.writeParcelable(deviceData, flags);
    }

}
