/*
 * Holds the pricing and timing of one slot, with base, walkin and cost variants of price, buggy,
 * caddy and insurance and their status strings, plus two surcharges, and carries it across a
 * Parcel. Every value is a String, set either through setters after the no-arg constructor or in
 * bulk by the Parcel constructor. writeToParcel and the Parcel constructor share one fixed
 * sequence of strings, so any field added or moved must change in both at the same position.
 * slotType and duration appear twice in that sequence, once near the start and once at the end.
 */
package com.evrevio.sportify.Data;

import android.os.Parcel;
import android.os.Parcelable;

public class PeakHourSlot implements Parcelable {
    private String slotShowingDay;
    private String duration;
    private String slotBand;
    private String slotType;
    /**
     * Prices are kept as strings, so any sum across slotPrice, the extras and the surcharges needs
     * parsing by the caller, and a null must be handled there.
     */
    private String slotPrice;
    /**
     * Start and end are held twice, as startTimeSec/endTimeSec and as startTime/endTime; the two
     * pairs are independent strings, and nothing here keeps them consistent.
     */
    private String startTimeSec;
    private String endTimeSec;
    private String startTime;
    private String endTime;
    private String groupSlotId;
    private String golfPricingId;
    private String buggy;
    private String buggyStatus;
    private String caddy;
    private String caddyStatus;
    private String insurance;
    private String insuranceStatus;
    /**
     * Like every other value, this is a string, so a caller comparing player counts has to parse
     * it first.
     */
    private String minimumPlayer;
    private String priceType;
    private String walkinprice;
    private String walkinbuggy;
    private String walkincaddy;
    private String walkininsurance;
    private String  walkinbuggyStatus;
    private String walkincaddyStatus;
    private String walkininsuranceStatus;
    private String costprice;
    private String costbuggy;
    private String costcaddy;
    private String costinsurance;
    private String costbuggyStatus;
    private String costcaddyStatus;
    private String costinsuranceStatus;
    private String surcharge1;
    private String surcharge2;

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public String getWalkinprice() {
        return walkinprice;
    }

    public void setWalkinprice(String walkinprice) {
        this.walkinprice = walkinprice;
    }

    public String getWalkinbuggy() {
        return walkinbuggy;
    }

    public void setWalkinbuggy(String walkinbuggy) {
        this.walkinbuggy = walkinbuggy;
    }

    public String getWalkincaddy() {
        return walkincaddy;
    }

    public void setWalkincaddy(String walkincaddy) {
        this.walkincaddy = walkincaddy;
    }

    public String getWalkininsurance() {
        return walkininsurance;
    }

    public void setWalkininsurance(String walkininsurance) {
        this.walkininsurance = walkininsurance;
    }

    public String getWalkinbuggyStatus() {
        return walkinbuggyStatus;
    }

    public void setWalkinbuggyStatus(String walkinbuggyStatus) {
        this.walkinbuggyStatus = walkinbuggyStatus;
    }

    public String getWalkincaddyStatus() {
        return walkincaddyStatus;
    }

    public void setWalkincaddyStatus(String walkincaddyStatus) {
        this.walkincaddyStatus = walkincaddyStatus;
    }

    public String getWalkininsuranceStatus() {
        return walkininsuranceStatus;
    }

    public void setWalkininsuranceStatus(String walkininsuranceStatus) {
        this.walkininsuranceStatus = walkininsuranceStatus;
    }

    public String getCostprice() {
        return costprice;
    }

    public void setCostprice(String costprice) {
        this.costprice = costprice;
    }

    public String getCostbuggy() {
        return costbuggy;
    }

    public void setCostbuggy(String costbuggy) {
        this.costbuggy = costbuggy;
    }

    public String getCostcaddy() {
        return costcaddy;
    }

    public void setCostcaddy(String costcaddy) {
        this.costcaddy = costcaddy;
    }

    public String getCostinsurance() {
        return costinsurance;
    }

    public void setCostinsurance(String costinsurance) {
        this.costinsurance = costinsurance;
    }

    public String getCostbuggyStatus() {
        return costbuggyStatus;
    }

    public void setCostbuggyStatus(String costbuggyStatus) {
        this.costbuggyStatus = costbuggyStatus;
    }

    public String getCostcaddyStatus() {
        return costcaddyStatus;
    }

    public void setCostcaddyStatus(String costcaddyStatus) {
        this.costcaddyStatus = costcaddyStatus;
    }

    public String getCostinsuranceStatus() {
        return costinsuranceStatus;
    }

    public void setCostinsuranceStatus(String costinsuranceStatus) {
        this.costinsuranceStatus = costinsuranceStatus;
    }

    public String getSurcharge1() {
        return surcharge1;
    }

    public void setSurcharge1(String surcharge1) {
        this.surcharge1 = surcharge1;
    }

    public String getSurcharge2() {
        return surcharge2;
    }

    public void setSurcharge2(String surcharge2) {
        this.surcharge2 = surcharge2;
    }

    public String getMinimumPlayer() {
        return minimumPlayer;
    }

    public void setMinimumPlayer(String minimumPlayer) {
        this.minimumPlayer = minimumPlayer;
    }

    public String getGolfPricingId() {
        return golfPricingId;
    }

    public void setGolfPricingId(String golfPricingId) {
        this.golfPricingId = golfPricingId;
    }

    public String getBuggy() {
        return buggy;
    }

    public void setBuggy(String buggy) {
        this.buggy = buggy;
    }

    public String getBuggyStatus() {
        return buggyStatus;
    }

    public void setBuggyStatus(String buggyStatus) {
        this.buggyStatus = buggyStatus;
    }

    public String getCaddy() {
        return caddy;
    }

    public void setCaddy(String caddy) {
        this.caddy = caddy;
    }

    public String getCaddyStatus() {
        return caddyStatus;
    }

    public void setCaddyStatus(String caddyStatus) {
        this.caddyStatus = caddyStatus;
    }

    public String getInsurance() {
        return insurance;
    }

    public void setInsurance(String insurance) {
        this.insurance = insurance;
    }

    public String getInsuranceStatus() {
        return insuranceStatus;
    }

    public void setInsuranceStatus(String insuranceStatus) {
        this.insuranceStatus = insuranceStatus;
    }

    public String getDuration() {
        return duration;
    }

    public String getStartTimeSec() {
        return startTimeSec;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getEndTimeSec() {
        return endTimeSec;
    }

    public String getSlotBand() {
        return slotBand;
    }

    public String getSlotPrice() {
        return slotPrice;
    }

    public String getSlotShowingDay() {
        return slotShowingDay;
    }

    public String getSlotType() {
        return slotType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Setter parameter names differ from the field names, but each setter still assigns its
     * matching field; for example, setEndTime stores into endTime.
     */
    public void setEndTime(String end_time) {
        this.endTime = end_time;
    }

    public void setEndTimeSec(String end_time_sec) {
        this.endTimeSec = end_time_sec;
    }

    public void setSlotBand(String slot_band) {
        this.slotBand = slot_band;
    }

    public void setSlotPrice(String slotPrice) {
        this.slotPrice = slotPrice;
    }

    public void setSlotShowingDay(String showingDay) {
        this.slotShowingDay = showingDay;
    }

    public void setSlotType(String slotType) {
        this.slotType = slotType;
    }

    public void setStartTime(String start_time) {
        this.startTime = start_time;
    }

    public void setStartTimeSec(String start_time_sec) {
        this.startTimeSec = start_time_sec;
    }
    public String getGroupSlotId() {
        return groupSlotId;
    }

    public void setGroupSlotId(String groupSlotId) {
        this.groupSlotId = groupSlotId;
    }
    /**
     * Leaves every field null, since no field has a default value.
     */
    public PeakHourSlot(){
    }




    /**
     * Reads strings strictly in writeToParcel's order: the nine slot fields, groupSlotId and
     * golfPricingId, the three base extras with their statuses, minimumPlayer and priceType, the
     * walkin group, the cost group, the two surcharges, and then slotType and duration again.
     * Every read takes the next string, so one line out of place shifts all later fields.
     */
    protected PeakHourSlot(Parcel in) {
        slotShowingDay = in.readString();
        duration = in.readString();
        slotBand = in.readString();
        slotType = in.readString();
        slotPrice = in.readString();
        startTimeSec = in.readString();
        endTimeSec = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        // groupSlotId is the tenth string and golfPricingId the eleventh, matching their positions
        // in writeToParcel.
        groupSlotId = in.readString();
        golfPricingId = in.readString();
        buggy= in.readString();
        buggyStatus= in.readString();
        caddy= in.readString();
        caddyStatus= in.readString();
        insurance= in.readString();
        insuranceStatus= in.readString();
        minimumPlayer=in.readString();
        priceType=in.readString();
        // The walkin group is read as price, buggy, caddy and insurance, then the three statuses;
        // the cost group below follows the same pattern.
        walkinprice=in.readString();
        walkinbuggy=in.readString();
        walkincaddy=in.readString();
        walkininsurance=in.readString();
        walkinbuggyStatus=in.readString();
        walkincaddyStatus=in.readString();
        walkininsuranceStatus=in.readString();
        costprice=in.readString();
        costbuggy=in.readString();
        costcaddy=in.readString();
        costinsurance=in.readString();
        costbuggyStatus=in.readString();
        costcaddyStatus=in.readString();
        costinsuranceStatus=in.readString();
        surcharge1=in.readString();
        surcharge2=in.readString();
        // These two reads take the trailing copies that writeToParcel puts after surcharge2,
        // assigning slotType and duration again with the values they already received. For
        // example, a slotType written at positions four and thirty-six reads back the same both
        // times.
        slotType = in.readString();
        duration = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel, and other Parcelable
     * classes can name it to read lists of slots, so it must stay public, static, final and named
     * CREATOR.
     */
    public static final Creator<PeakHourSlot> CREATOR = new Creator<PeakHourSlot>() {
        @Override
        public PeakHourSlot createFromParcel(Parcel in) {
            return new PeakHourSlot(in);
        }

        @Override
        public PeakHourSlot[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new PeakHourSlot[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Position matters here: slotShowingDay goes first and duration last, thirty-seven strings
        // in all, and each is read back into the same slot by the Parcel constructor.
        dest.writeString(slotShowingDay);
        dest.writeString(duration);
        dest.writeString(slotBand);
        dest.writeString(slotType);
        dest.writeString(slotPrice);
        dest.writeString(startTimeSec);
        dest.writeString(endTimeSec);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(groupSlotId);
        dest.writeString(golfPricingId);
        dest.writeString(buggy);
        dest.writeString(buggyStatus);
        dest.writeString(caddy);
        dest.writeString(caddyStatus);
        dest.writeString(insurance);
        dest.writeString(insuranceStatus);
        dest.writeString(minimumPlayer);
        dest.writeString(priceType);
        // The walkin group starts here, with price and then buggy, caddy and insurance followed by
        // their three statuses; the cost group starting at costprice uses the same order.
        dest.writeString(walkinprice);
        dest.writeString(walkinbuggy);
        dest.writeString(walkincaddy);
        dest.writeString(walkininsurance);
        dest.writeString(walkinbuggyStatus);
        dest.writeString(walkincaddyStatus);
        dest.writeString(walkininsuranceStatus);
        dest.writeString(costprice);
        dest.writeString(costbuggy);
        dest.writeString(costcaddy);
        dest.writeString(costinsurance);
        dest.writeString(costbuggyStatus);
        dest.writeString(costcaddyStatus);
        dest.writeString(costinsuranceStatus);
        dest.writeString(surcharge1);
        dest.writeString(surcharge2);
        // The trailing pair repeats slotType and duration so the parcel ends with them, and the
        // Parcel constructor reads this pair last.
        dest.writeString(slotType);
        dest.writeString(duration);
    }
}
