/*
 * Represents one entry of a notification list as private string fields with getters and setters,
 * and makes it passable through a Parcel. Every field starts as an empty string, so any getter
 * returns "" rather than null until a setter or the Parcel constructor assigns otherwise.
 * writeToParcel and the Parcel constructor share a fixed field order that acts as the serialized
 * format.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationListData implements Parcelable {

    /**
     * Defaults to "" like every field here; a null given to a setter is kept and survives a Parcel
     * round trip as null, so the empty default is not an invariant.
     */
    private String notiId = "";
    private String gameId = "";
    private String bookingId = "";
    private String receiverId = "";
    private String senderId = "";
    private String status = "";
    /**
     * noti_type and notiType below are two independent fields with their own accessors and Parcel
     * slots; setting one leaves the other unchanged.
     */
    private String noti_type = "";
    /**
     * Separate from notiId above; each is stored and parcelled on its own.
     */
    private String notificationId = "";
    private String addedon = "";
    private String title = "";
    private String description = "";
    private String senderName = "";
    private String notificationTime = "";
    private String gameCustomerId = "";
    private String notiType = "";

    /**
     * Leaves all fifteen fields as empty strings.
     */
    public NotificationListData() {
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getNotiId() {
        return notiId;
    }

    public void setNotiId(String notiId) {
        this.notiId = notiId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNoti_type() {
        return noti_type;
    }

    public void setNoti_type(String noti_type) {
        this.noti_type = noti_type;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getAddedon() {
        return addedon;
    }

    public void setAddedon(String addedon) {
        this.addedon = addedon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(String notificationTime) {
        this.notificationTime = notificationTime;
    }

    public String getGameCustomerId() {
        return gameCustomerId;
    }

    public void setGameCustomerId(String gameCustomerId) {
        this.gameCustomerId = gameCustomerId;
    }

    public String getNotiType() {
        return notiType;
    }

    public void setNotiType(String notiType) {
        this.notiType = notiType;
    }

    /**
     * Static creator looked up by Android under the name CREATOR; it delegates to the protected
     * Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Creator<NotificationListData> CREATOR = new Creator<NotificationListData>() {
        @Override
        public NotificationListData createFromParcel(Parcel in) {
            return new NotificationListData(in);
        }

        @Override
        public NotificationListData[] newArray(int size) {
            return new NotificationListData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all fifteen strings in declaration order; the constructor reads them back by
     * position, so any added field must be appended at the same point in both methods or later
     * values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(notiId);
        dest.writeString(gameId);
        dest.writeString(bookingId);
        dest.writeString(receiverId);
        dest.writeString(senderId);
        dest.writeString(status);
        dest.writeString(noti_type);
        dest.writeString(notificationId);
        dest.writeString(addedon);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(senderName);
        dest.writeString(notificationTime);
        dest.writeString(gameCustomerId);
        dest.writeString(notiType);
    }

    /**
     * Every value comes straight from readString and replaces the empty defaults, so a string
     * written as null is restored as null.
     */
    protected NotificationListData(Parcel in) {
        notiId = in.readString();
        gameId = in.readString();
        bookingId = in.readString();
        receiverId = in.readString();
        senderId = in.readString();
        status = in.readString();
        noti_type = in.readString();
        notificationId = in.readString();
        addedon = in.readString();
        title = in.readString();
        description = in.readString();
        senderName = in.readString();
        notificationTime = in.readString();
        gameCustomerId = in.readString();
        notiType = in.readString();
    }
}
