/*
 * A static booking list and its JSON text, shared across the whole process.
 */
package com.evrevio.sportify.Data;

import java.util.ArrayList;
import java.util.List;

public class ReserveBookingConstant {
    public static List<BookingData> bookingDataList = new ArrayList<>();
    public static String bookingJson;
}
