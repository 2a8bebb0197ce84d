/*
 * Declares a single callback that hands its implementer one boolean flag.
 */
package com.evrevio.sportify.Interface;

public interface CourtAvailabilityListener {
    void timeNotAvailable(boolean available);
}
