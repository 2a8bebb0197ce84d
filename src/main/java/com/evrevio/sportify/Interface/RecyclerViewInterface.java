/*
 * Groups four click callbacks, each receiving the clicked View plus either a position, a
 * CourtDate, or a position together with its TimeSlot or BookingSlot list, so one implementer can
 * handle all four kinds of click.
 */
package com.evrevio.sportify.Interface;

import android.view.View;

import com.evrevio.sportify.Data.BookingSlot;
import com.evrevio.sportify.Data.CourtDate;
import com.evrevio.sportify.Data.TimeSlot;

import java.util.List;

public interface RecyclerViewInterface {
    void courtGroupRecyclerViewListClicked(View view, int position);
    void courtDateRecyclerViewListClicked(View view, CourtDate courtDate);
    void courtTimeSlotRecyclerViewListClicked(View view, int position, List<TimeSlot> timeSlotList);
    void multipleBookingListViewClicked(View view, int position, List<BookingSlot> bookingSlotList);
}
