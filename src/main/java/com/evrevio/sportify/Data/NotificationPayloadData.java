/*
 * Carries three strings (a game id, a type and a title) as a Parcelable so they can be passed
 * between Android components. All three start null until set, and CREATOR rebuilds instances
 * through the protected Parcel constructor.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationPayloadData implements Parcelable {

    private String gameId;
    private String noti_type;
    private String title;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getNoti_type() {
        return noti_type;
    }

    public void setNoti_type(String noti_type) {
        this.noti_type = noti_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the reads in the Parcel constructor, because a Parcel keeps
     * values by position alone.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gameId);
        dest.writeString(this.noti_type);
        dest.writeString(this.title);
    }

    /**
     * Used when building an instance by hand; the fields stay null, and writeString accepts those
     * nulls.
     */
    public NotificationPayloadData() {
    }

    protected NotificationPayloadData(Parcel in) {
        this.gameId = in.readString();
        this.noti_type = in.readString();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<NotificationPayloadData> CREATOR = new Parcelable.Creator<NotificationPayloadData>() {
        @Override
        public NotificationPayloadData createFromParcel(Parcel source) {
            return new NotificationPayloadData(source);
        }

        @Override
        public NotificationPayloadData[] newArray(int size) {
            return new NotificationPayloadData[size];
        }
    };
}
