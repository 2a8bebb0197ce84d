/*
 * Carries a block date as a string plus an int value and moves it between Android components
 * through a Parcel. The Parcel constructor reads the string then the int, the same order
 * writeToParcel writes them, so any change must keep both sides matching.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

public class BlockedDateData implements Parcelable{
    private String blockDate = "";
    private int unixBlockDate = 0;

    public BlockedDateData() {
    }

    /**
     * If writeToParcel wrote a null string, it comes back as null here and replaces the
     * empty-string default.
     */
    protected BlockedDateData(Parcel in) {
        blockDate = in.readString();
        unixBlockDate = in.readInt();
    }

    public String getBlockDate() {
        return blockDate;
    }

    public void setBlockDate(String blockDate) {
        this.blockDate = blockDate;
    }

    public int getUnixBlockDate() {
        return unixBlockDate;
    }

    public void setUnixBlockDate(int unixBlockDate) {
        this.unixBlockDate = unixBlockDate;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(blockDate);
        dest.writeInt(unixBlockDate);
    }

    /**
     * Branch's Parcel constructor uses this CREATOR to rebuild its blocked-date list.
     */
    public static final Creator<BlockedDateData> CREATOR = new Creator<BlockedDateData>() {
        @Override
        public BlockedDateData createFromParcel(Parcel in) {
            return new BlockedDateData(in);
        }

        @Override
        public BlockedDateData[] newArray(int size) {
            return new BlockedDateData[size];
        }
    };

}
