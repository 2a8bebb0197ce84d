/*
 * Parcelable record for one promo code: strings, start and end values held as longs, used and
 * limit counts, and a nested list of PromoCardData. writeToParcel and the Parcel constructor share
 * one layout by position: six strings, two longs, six strings, two ints, then the typed list. A
 * field that is added or moved must change in both places at the same position. Getters and
 * setters expose the private fields with no copying or checks.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RewardDetailData implements Parcelable {

    /**
     * Fields start as empty strings, zeros and an empty list, so an object from the no-argument
     * constructor returns no nulls from its getters until a setter is passed null.
     */
    private String promoCodeId = "";
    private String promoType = "";
    private String cardType = "";
    private String promotionImage = "";
    private String promoTitle = "";
    private String promoCode = "";
    /**
     * Both are stored as raw long values; nothing here converts them or compares one with the
     * other.
     */
    private long startDate = 0;
    private long endDate = 0;
    private String promoAmount = "";
    private String amount_type = "";
    private String codeType = "";
    private String codeSpecificFor = "";
    private String status = "";
    private String addedon = "";
    /**
     * Both counts are kept as given; any comparison between them is left to callers.
     */
    private int usedPromo = 0;
    private int usageLimit = 0;
    /**
     * This starts empty, but after unparcelling it is whatever createTypedArrayList produced,
     * which is null if a null list was written.
     */
    private List<PromoCardData> cardDataList = new ArrayList<>();

    public RewardDetailData() {

    }

    /**
     * Each read takes the next value in the stream, so this sequence must match writeToParcel one
     * for one. Reading startDate with readInt instead of readLong, for example, would shift every
     * later field.
     */
    protected RewardDetailData(Parcel in) {
        promoCodeId = in.readString();
        promoType = in.readString();
        cardType = in.readString();
        promotionImage = in.readString();
        promoTitle = in.readString();
        promoCode = in.readString();
        startDate = in.readLong();
        endDate = in.readLong();
        promoAmount = in.readString();
        amount_type = in.readString();
        codeType = in.readString();
        codeSpecificFor = in.readString();
        status = in.readString();
        addedon = in.readString();
        usedPromo = in.readInt();
        usageLimit = in.readInt();
        // Each element is rebuilt through PromoCardData.CREATOR, so that type's own write and read
        // orders must stay in step as well.
        cardDataList = in.createTypedArrayList(PromoCardData.CREATOR);
    }

    public static final Creator<RewardDetailData> CREATOR = new Creator<RewardDetailData>() {
        @Override
        public RewardDetailData createFromParcel(Parcel in) {
            return new RewardDetailData(in);
        }

        @Override
        public RewardDetailData[] newArray(int size) {
            return new RewardDetailData[size];
        }
    };

    public String getPromoCodeId() {
        return promoCodeId;
    }

    public void setPromoCodeId(String promoCodeId) {
        this.promoCodeId = promoCodeId;
    }

    public String getPromoType() {
        return promoType;
    }

    public void setPromoType(String promoType) {
        this.promoType = promoType;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getPromotionImage() {
        return promotionImage;
    }

    public void setPromotionImage(String promotionImage) {
        this.promotionImage = promotionImage;
    }

    public String getPromoTitle() {
        return promoTitle;
    }

    public void setPromoTitle(String promoTitle) {
        this.promoTitle = promoTitle;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getPromoAmount() {
        return promoAmount;
    }

    public void setPromoAmount(String promoAmount) {
        this.promoAmount = promoAmount;
    }

    public String getAmount_type() {
        return amount_type;
    }

    public void setAmount_type(String amount_type) {
        this.amount_type = amount_type;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getCodeSpecificFor() {
        return codeSpecificFor;
    }

    public void setCodeSpecificFor(String codeSpecificFor) {
        this.codeSpecificFor = codeSpecificFor;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAddedon() {
        return addedon;
    }

    public void setAddedon(String addedon) {
        this.addedon = addedon;
    }

    public int getUsedPromo() {
        return usedPromo;
    }

    public void setUsedPromo(int usedPromo) {
        this.usedPromo = usedPromo;
    }

    public int getUsageLimit() {
        return usageLimit;
    }

    public void setUsageLimit(int usageLimit) {
        this.usageLimit = usageLimit;
    }

    /**
     * Returns the stored list itself, so adding to or clearing the result changes this object and
     * what it writes the next time it is parcelled.
     */
    public List<PromoCardData> getCardDataList() {
        return cardDataList;
    }

    /**
     * Stores the given reference as is, including null, which writeToParcel then writes as a null
     * list.
     */
    public void setCardDataList(List<PromoCardData> cardDataList) {
        this.cardDataList = cardDataList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(promoCodeId);
        dest.writeString(promoType);
        dest.writeString(cardType);
        dest.writeString(promotionImage);
        dest.writeString(promoTitle);
        dest.writeString(promoCode);
        dest.writeLong(startDate);
        dest.writeLong(endDate);
        dest.writeString(promoAmount);
        dest.writeString(amount_type);
        dest.writeString(codeType);
        dest.writeString(codeSpecificFor);
        dest.writeString(status);
        dest.writeString(addedon);
        dest.writeInt(usedPromo);
        dest.writeInt(usageLimit);
        // writeTypedList writes the size and then each element, or a -1 marker for a null list,
        // which createTypedArrayList reads back as null.
        dest.writeTypedList(cardDataList);
    }
}
