/*
 * Plain mutable record for one reward entry. Each field is a private String behind a getter and a
 * setter, with no checks or conversion.
 */
package com.evrevio.sportify.Data;

/**
 * Not Parcelable, and it has only the implicit no-argument constructor, so every field starts null
 * until its setter runs.
 */
public class RewardData {

    private String merchandiseId;
    private String qrcodeId;
    /**
     * value and valueType are both kept as text; nothing here parses value as a number.
     */
    private String value;
    private String image;
    private String valueType;
    private String addedon;
    private String redeemCode;
    private String expireMessage;

    public String getMerchandiseId() {
        return merchandiseId;
    }

    public void setMerchandiseId(String merchandiseId) {
        this.merchandiseId = merchandiseId;
    }

    public String getQrcodeId() {
        return qrcodeId;
    }

    public void setQrcodeId(String qrcodeId) {
        this.qrcodeId = qrcodeId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getAddedon() {
        return addedon;
    }

    public void setAddedon(String addedon) {
        this.addedon = addedon;
    }

    public String getRedeemCode() {
        return redeemCode;
    }

    public void setRedeemCode(String redeemCode) {
        this.redeemCode = redeemCode;
    }

    public String getExpireMessage() {
        return expireMessage;
    }

    public void setExpireMessage(String expireMessage) {
        this.expireMessage = expireMessage;
    }
}
