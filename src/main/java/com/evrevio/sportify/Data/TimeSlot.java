/*
 * Mutable holder for one bookable time slot, with public fields for date, band, price, pricing
 * ids, duration and the insurance, buggy and caddy values.
 */
package com.evrevio.sportify.Data;

import java.util.Date;

public class TimeSlot {

    public Date date;
    public String slotType;
    public String slotBand;
    public double slotPrice;
    public String lowerTime;
    public String upperTime;
    public String golfPricingId;
    public String minimumPlayer;
    public String groupSlotId;

    /**
     * A new slot starts unselected and available.
     */
    public boolean selected = false;
    public boolean availability = true;

    public double duration;

    public String insurance;
    public String insuranceStatus;

    //buggy
    public String buggy;
    public String buggyStatus;

    //caddy
    public String caddy;
    public String caddyStatus;

}
