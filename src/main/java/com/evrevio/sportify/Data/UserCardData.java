/*
 * Holds one saved card with ten string fields and a default flag, and carries it between screens
 * as a Parcelable. writeToParcel and the Parcel constructor must keep the same field order, since
 * the strings carry no names in the parcel. The Creator rebuilds each card when the
 * "userCardDataList" array list is read back.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved payment card of the customer (an element of the card list answers). Passed between the
 * payment screens as a Parcelable array list under "userCardDataList".
 */
public class UserCardData implements Parcelable {

    /**
     * All string fields start as "", so getters on a new card never return null until a setter
     * stores one.
     */
    private String expirationMonth = "";
    private String expirationYear = "";
    private String last4 = "";
    private String cardType = "";
    private String customerId = "";
    private String imageUrl = "";
    /**
     * Payment method token used to pay with or delete this card.
     */
    private String token = "";
    private String maskedNumber = "";
    private String expirationDate = "";
    /**
     * First digits of the card number, compared with a promotion's binCode.
     */
    private String bin = "";
    /**
     * false until set; only one byte is spent on it in the parcel.
     */
    private boolean cardDefault = false;

    public UserCardData() {
    }

    /**
     * Ten strings, then the default flag as a byte, in writeToParcel's order.
     */
    protected UserCardData(Parcel in) {
        // Ten readString calls in the same order writeToParcel writes; a mismatch would shift
        // values, for example putting the token into maskedNumber.
        expirationMonth = in.readString();
        expirationYear = in.readString();
        last4 = in.readString();
        cardType = in.readString();
        customerId = in.readString();
        imageUrl = in.readString();
        token = in.readString();
        maskedNumber = in.readString();
        expirationDate = in.readString();
        bin = in.readString();
        // Any non-zero byte counts as true, matching the 1 written for a default card.
        cardDefault = in.readByte() != 0;
    }

    /**
     * Used by Android when reading a single card or the Parcelable array list of cards.
     */
    public static final Creator<UserCardData> CREATOR = new Creator<UserCardData>() {
        @Override
        public UserCardData createFromParcel(Parcel in) {
            return new UserCardData(in);
        }

        @Override
        public UserCardData[] newArray(int size) {
            return new UserCardData[size];
        }
    };

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public String getLast4() {
        return last4;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMaskedNumber() {
        return maskedNumber;
    }

    public void setMaskedNumber(String maskedNumber) {
        this.maskedNumber = maskedNumber;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getBin() {
        return bin;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    /**
     * Tells whether this is the customer's default card; it travels in the parcel as one byte.
     */
    public boolean isCardDefault() {
        return cardDefault;
    }

    public void setCardDefault(boolean cardDefault) {
        this.cardDefault = cardDefault;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(expirationMonth);
        dest.writeString(expirationYear);
        dest.writeString(last4);
        dest.writeString(cardType);
        dest.writeString(customerId);
        dest.writeString(imageUrl);
        dest.writeString(token);
        dest.writeString(maskedNumber);
        dest.writeString(expirationDate);
        dest.writeString(bin);
        // The flag is written last as 1 or 0, after the ten strings, which is where the
        // constructor expects it.
        dest.writeByte((byte) (cardDefault ? 1 : 0));
    }
}
