/*
 * Mutable holder of public fields, not Parcelable; selected starts false, and the strings and date
 * start null.
 */
package com.evrevio.sportify.Data;

import java.util.Calendar;

public class BookingSlot {
    public Calendar date;
    public boolean availability;
    public String courtPrice,amountRedeem,amountEarn,gstRate,amountBalance;
    public boolean selected = false;
}
