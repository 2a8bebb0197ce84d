package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device record the server keeps for a logged-in customer (login response "deviceData",
 * stored as JSON in the "deviceData" preference). Field names match the JSON keys so Gson can map
 * it; a key the server leaves out stays null.
 */
public class DeviceData implements Parcelable {

    private String deviceToken;
    private String platformType;
    private String platformVersion;
    private String appVersion;
    private String deviceModel;
    /**
     * OneSignal player id of this device; game creation registers it for the game's pushes.
     */
    private String playerId;

    public DeviceData() {
    }

    /**
     * Reads the six strings in the order writeToParcel writes them.
     */
    protected DeviceData(Parcel in) {
        deviceToken = in.readString();
        platformType = in.readString();
        platformVersion = in.readString();
        appVersion = in.readString();
        deviceModel = in.readString();
        playerId = in.readString();
    }

    public static final Creator<DeviceData> CREATOR = new Creator<DeviceData>() {
        @Override
        public DeviceData createFromParcel(Parcel in) {
            return new DeviceData(in);
        }

        @Override
        public DeviceData[] newArray(int size) {
            return new DeviceData[size];
        }
    };

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getPlatformType() {
        return platformType;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceToken);
        dest.writeString(platformType);
        dest.writeString(platformVersion);
        dest.writeString(appVersion);
        dest.writeString(deviceModel);
        dest.writeString(playerId);
    }
}
