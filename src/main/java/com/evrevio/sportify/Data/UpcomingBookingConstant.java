/*
 * A static, process-wide booking list that starts empty, plus its JSON text.
 */
package com.evrevio.sportify.Data;

import java.util.ArrayList;
import java.util.List;

public class UpcomingBookingConstant {

    public static List<BookingData> bookingDataList = new ArrayList<>();
    public static String bookingJson;
}
