/*
 * Holds one promotion card entry as six strings and carries it between screens as a Parcelable,
 * writing and reading the fields in one fixed order.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One card of a promotion's "cardList": the promotion applies when the paying card's bin equals
 * binCode. All fields start empty.
 */
public class PromoCardData implements Parcelable {

    /**
     * Every field starts as "" so a card built by the no-arg constructor returns "" rather than
     * null from its getters.
     */
    private String cardId = "";
    private String binCode = "";
    private String cardName = "";
    private String cardType = "";
    private String cardStatus = "";
    private String addedon = "";

    public PromoCardData() {
    }

    /**
     * Same order as writeToParcel.
     */
    protected PromoCardData(Parcel in) {
        // All six fields are strings, so reading them in any other order than writeToParcel would
        // swap values silently instead of failing.
        cardId = in.readString();
        binCode = in.readString();
        cardName = in.readString();
        cardType = in.readString();
        cardStatus = in.readString();
        addedon = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild the card from a Parcel, including inside
     * lists of cards.
     */
    public static final Creator<PromoCardData> CREATOR = new Creator<PromoCardData>() {
        @Override
        public PromoCardData createFromParcel(Parcel in) {
            return new PromoCardData(in);
        }

        @Override
        public PromoCardData[] newArray(int size) {
            return new PromoCardData[size];
        }
    };

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getBinCode() {
        return binCode;
    }

    public void setBinCode(String binCode) {
        this.binCode = binCode;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getAddedon() {
        return addedon;
    }

    public void setAddedon(String addedon) {
        this.addedon = addedon;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract the Parcel constructor reads back; adding a field means
        // adding it at the same place in both.
        dest.writeString(cardId);
        dest.writeString(binCode);
        dest.writeString(cardName);
        dest.writeString(cardType);
        dest.writeString(cardStatus);
        dest.writeString(addedon);
    }
}
