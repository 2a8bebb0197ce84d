/*
 * Holds one process-wide static int, zero until assigned; instances carry no state.
 */
package com.evrevio.sportify.Data;

public class BookingPagePosition {
    public static int position;

    public BookingPagePosition() {
    }
}
