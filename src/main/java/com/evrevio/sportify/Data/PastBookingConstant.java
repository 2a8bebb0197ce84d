package com.evrevio.sportify.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list in a static field, shared by every caller and living as long as the process.
 * It is not synchronized, so it should be touched from one thread only.
 */
public class PastBookingConstant {
    public static List<BookingData> bookingDataList = new ArrayList<>();
    // the last page the cached list holds
    public static int pageNum = 1;
}
