/*
 * Robolectric tests of venue browsing and booking: the three sport tabs under Home_Fragment,
 * paging and pull to refresh, the region and filter dialogs, and slot picking in
 * Time_Slot_Activity through multi-week booking, reward credit and the hand-off to payment or
 * confirmation. Most tests first edit backend.State under a lock on State.class, then open screens
 * through the helpers at the end of the file. openVenueList signs in and waits for all three
 * lists, venueIntent and openVenue tap a row's image, and pickCourtAndDate taps a court type, then
 * a date, then waits for slots. The first group follows whole user tasks and the second pins down
 * edge cases.
 */
package com.evrevio.sportify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrevio.sportify.Data.CourtsConstant;
import com.evrevio.sportify.Data.PaymentData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.State;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class VenueBookingJobsTest extends AppTestSupport {

    // ------------------------------------------------------------------ jobs

    @Test
    public void browseVenuesBySportWithPagingAndPullToRefresh() throws Exception {
        // Branch "21" is copied under ids "900" to "909" and "9010", eleven in all. With the
        // original that makes 12 futsal venues in the region, more than one page of 10 holds.
        synchronized (State.class) {
            // eleven more futsal venues in the default region, so the list needs a second page
            for (int i = 0; i < 11; i++) {
                JsonObject copy = State.branches.get("21").deepCopy();
                copy.addProperty("branchId", "90" + i);
                copy.addProperty("branchName", "Extra Futsal " + i);
                State.branches.put("90" + i, copy);
            }
        }
        MainActivity main = openVenueList();
        Home_Fragment home = home(main);
        TabLayout tabs = home.tabLayout;
        assertEquals(Arrays.asList("Futsal", "Badminton", "Golf"),
                Arrays.asList(tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));

        RecyclerView futsal = list(main, Futsal_Fragment.class);
        // The first page loads 10 rows.
        waitFor(() -> futsal.getAdapter().getItemCount() == 10);
        assertEquals("Goal Futsal Cheras", row(futsal, 0, R.id.courtName));
        assertEquals("From: \nRM60.00 /hr", row(futsal, 0, R.id.priceTextView));
        futsal.scrollToPosition(9);
        // Scrolling to row 9, the last of the first page, loads the second page: 10 + 2 = 12.
        waitFor(() -> futsal.getAdapter().getItemCount() == 12);
        // every page sends the states again; the filter keeps one entry per state (§4 item 27)
        assertEquals(14, CourtsConstant.filterStateListDatas.size());

        tabs.getTabAt(1).select();
        RecyclerView badminton = list(main, Badminton_Fragment.class);
        waitFor(() -> badminton.getAdapter().getItemCount() == 1);
        assertEquals("Arena Badminton KL", row(badminton, 0, R.id.courtName));
        // Golf prices are per person ("/pax") rather than per hour, as the futsal row shows.
        RecyclerView golf = list(main, Golf_Fragment.class);
        waitFor(() -> golf.getAdapter().getItemCount() == 1);
        assertEquals("From: \nRM300.00 /pax", row(golf, 0, R.id.priceTextView));

        synchronized (State.class) {
            // Adds a second badminton venue, a copy of branch "11", after the list has loaded, so
            // only a refresh can bring it in.
            JsonObject copy = State.branches.get("11").deepCopy();
            copy.addProperty("branchId", "950");
            copy.addProperty("branchName", "New Badminton Hall");
            State.branches.put("950", copy);
        }
        // The new venue comes in as row 1, after the existing one.
        pullToRefresh(main, Badminton_Fragment.class);
        waitFor(() -> badminton.getAdapter().getItemCount() == 2);
        assertEquals("New Badminton Hall", row(badminton, 1, R.id.courtName));
    }

    @Test
    public void pickingARegionReloadsEveryList() throws Exception {
        MainActivity main = openVenueList();
        // pickRegion also asserts that the dialog closed after the pick.
        pickRegion(main, "Selangor");

        assertEquals("Selangor", ((TextView) main.findViewById(R.id.state)).getText().toString());
        waitFor(() -> "Kickoff Arena Shah Alam".equals(row(list(main, Futsal_Fragment.class), 0, R.id.courtName)));
        waitFor(() -> "Shuttle Hub PJ".equals(row(list(main, Badminton_Fragment.class), 0, R.id.courtName)));
        waitFor(() -> "Kelab Golf Seri Kembangan".equals(row(list(main, Golf_Fragment.class), 0, R.id.courtName)));
        // The picked region is stored in the shared CourtsConstant.stateCode, and the lists read
        // it on each reload.
        assertEquals("B", CourtsConstant.stateCode);
    }

    @Test
    public void filterNarrowsTheListsAndClearAllUndoesIt() throws Exception {
        MainActivity main = openVenueList();
        waitFor(() -> list(main, Futsal_Fragment.class).getAdapter().getItemCount() == 1);

        shadowOf(main).clickMenuItem(R.id.filter_court);
        // The filter opens with the current region already filled in as its state.
        assertEquals("Wilayah Persekutuan", text(main, R.id.filter_state_input));
        pick(main, R.id.filter_state_input, R.id.filter_state_spinner, "Selangor");
        pick(main, R.id.filter_city_input, R.id.filter_city_spinner, "Shah Alam");
        // The court-type choices shown once the state and city are picked.
        assertEquals(Arrays.asList("Vinyl Court", "Grass Court", "Synthetic Turf"), items(main, R.id.filter_courtType_spinner));
        pick(main, R.id.filter_court_input, R.id.filter_courtType_spinner, "Synthetic Turf");
        ((EditText) main.findViewById(R.id.filter_keywordEditText)).setText("kick");
        main.findViewById(R.id.filter_proceed).performClick();

        // Proceeding closes the dialog; its views then no longer exist in the activity.
        waitFor(() -> main.findViewById(R.id.filter_proceed) == null);
        assertEquals("Selangor", text(main, R.id.state));
        waitFor(() -> "Kickoff Arena Shah Alam".equals(row(list(main, Futsal_Fragment.class), 0, R.id.courtName)));
        waitFor(() -> !refreshing(main, Badminton_Fragment.class));
        // The filter applies to every sport. Badminton is checked only after its refresh has
        // stopped, so an empty list means no match rather than a load still running.
        assertEquals(0, list(main, Badminton_Fragment.class).getAdapter().getItemCount());

        shadowOf(main).clickMenuItem(R.id.filter_court);
        // Reopening the filter shows the city picked last time.
        assertEquals("Shah Alam", text(main, R.id.filter_city_input));
        main.findViewById(R.id.filter_clearAll).performClick();
        // Clear all puts the city back to its "City" placeholder and empties the keyword.
        assertEquals("City", text(main, R.id.filter_city_input));
        assertEquals("", text(main, R.id.filter_keywordEditText));
        main.findViewById(R.id.filter_proceed).performClick();
        waitFor(() -> main.findViewById(R.id.filter_proceed) == null);
        // After clearing and proceeding, the lists still show venues of the region picked earlier,
        // so clear all does not reset the state.
        waitFor(() -> "Shuttle Hub PJ".equals(row(list(main, Badminton_Fragment.class), 0, R.id.courtName)));
        waitFor(() -> "Kickoff Arena Shah Alam".equals(row(list(main, Futsal_Fragment.class), 0, R.id.courtName)));
    }

    @Test
    public void bookFutsalCourtOnLaterWeeksWithRewardCreditGoesToPayment() throws Exception {
        MainActivity main = openVenueList();
        Time_Slot_Activity slots = openVenue(main, Futsal_Fragment.class, 0);
        assertEquals("Goal Futsal Cheras", text(slots, R.id.courtNameTextView));
        // Court type 0 on date position 1.
        pickCourtAndDate(slots, 0, 1);
        tap(slots.courtTimeSlotRecyclerView, 0); // the 6:00 PM - 8:00 PM band
        waitFor(() -> "Proceed payment".equals(text(slots, R.id.proceed)));
        // A 100 subtotal plus 6% comes to 106, the grand total.
        assertEquals("RM 100.00", text(slots, R.id.subtotal));
        assertEquals("RM 106.00", text(slots, R.id.grandTotal));

        slots.findViewById(R.id.multibook).performClick();
        // The repeat list offers four more weeks of the same slot.
        waitFor(() -> slots.mbListView.getAdapter() != null && slots.mbListView.getAdapter().getCount() == 4);
        // getView builds the first row and clicks it, adding the slot a week later. Both totals
        // double: 200 and 212.
        slots.mbListView.getAdapter().getView(0, null, slots.mbListView).performClick(); // the same slot a week later
        assertEquals("RM 200.00", text(slots, R.id.subtotal));
        assertEquals("RM 212.00", text(slots, R.id.grandTotal));
        slots.findViewById(R.id.reward_amount).performClick();
        assertEquals("RM 30.00", text(slots, R.id.reward_balance));
        // The 30 reward balance comes off the grand total: 212 - 30 = 182.
        assertEquals("RM 182.00", text(slots, R.id.grandTotal));

        slots.findViewById(R.id.proceed).performClick();
        Intent next = nextStarted(slots);
        assertEquals(Payment_Activity.class.getName(), next.getComponent().getClassName());
        PaymentData pay = next.getParcelableExtra("paymentData");
        assertEquals("Goal Futsal Cheras", pay.getVenue());
        assertEquals("Futsal", pay.getSportEvent());
        assertEquals("6:00 PM", pay.getStartTime());
        assertEquals("8:00 PM", pay.getEndTime());
        // Two booking ids, one for each week.
        assertEquals(2, pay.getBookingId().size());
        assertEquals("182.00", pay.getTotalPaidAmount());
        assertEquals(30.0, pay.getDiscount(), 0.001);
        // The booking call has already stored both bookings in the backend as "unpaid", before
        // payment starts.
        synchronized (State.class) {
            for (String id : pay.getBookingId()) {
                JsonObject bk = State.bookings.get(id);
                assertEquals("1", bk.get("customerId").getAsString());
                assertEquals("21", bk.get("branchId").getAsString());
                assertEquals("unpaid", bk.get("bookingStatus").getAsString());
            }
        }
    }

    @Test
    public void badmintonBookingCoveredByRewardCreditOpensTheConfirmation() throws Exception {
        MainActivity main = openVenueList();
        pickRegion(main, "Selangor");
        waitFor(() -> "Shuttle Hub PJ".equals(row(list(main, Badminton_Fragment.class), 0, R.id.courtName)));
        Time_Slot_Activity slots = openVenue(main, Badminton_Fragment.class, 0);
        pickCourtAndDate(slots, 0, 1);
        // The first tap picks the start and the second the end, so positions 4 and 5 give a
        // booking from 9:00 to 10:00 AM.
        tap(slots.courtTimeSlotRecyclerView, 4); // 9:00 AM
        tap(slots.courtTimeSlotRecyclerView, 5); // to 10:00 AM
        waitFor(() -> "Proceed payment".equals(text(slots, R.id.proceed)));
        slots.findViewById(R.id.reward_amount).performClick();
        assertEquals("RM 16.00", text(slots, R.id.subtotal));
        // The 30 reward balance covers the whole 16, so the grand total falls to 0.
        assertEquals("RM 0.00", text(slots, R.id.grandTotal));

        slots.findViewById(R.id.proceed).performClick();
        Intent next = nextStarted(slots);
        // A zero total skips the payment screen and opens the booking confirmation directly.
        assertEquals(Booking_Confirmation_Activity.class.getName(), next.getComponent().getClassName());
        Booking_Confirmation_Activity done = open(Booking_Confirmation_Activity.class, next);
        assertEquals("Shuttle Hub PJ", text(done, R.id.bc_detail_venue));
        assertEquals("9:00 AM - 10:00 AM", text(done, R.id.bc_detail_time));
        assertEquals("RM16.00", text(done, R.id.bc_subtotal));
        assertEquals("RM 16.00", text(done, R.id.bc_discount));
        assertEquals("RM 0.00", text(done, R.id.bc_gstSurcharge));
        // The grand total is shown without decimals here, as "RM0".
        assertEquals("RM0", text(done, R.id.bc_grandTotal));
        String ref = text(done, R.id.bc_refCode);
        synchronized (State.class) {
            // The reward spent is taken off the balance: 30 - 16 = 14.
            assertEquals(14.0, State.rewardBalance("1"), 0.001);
            // The shown reference is the booking id after its first three characters. That id
            // finds the booking, which is marked "success" once fully paid by credit.
            JsonObject bk = State.bookings.get(ref.substring(3));
            assertEquals("success", bk.get("bookingStatus").getAsString());
        }
    }

    @Test
    public void bookedSlotIsNoLongerFree() throws Exception {
        MainActivity main = openVenueList();
        // The same venue intent is opened twice, so both screens show the same venue, court and
        // date.
        Intent venue = venueIntent(main, Badminton_Fragment.class, 0);
        Time_Slot_Activity first = open(Time_Slot_Activity.class, venue);
        pickCourtAndDate(first, 1, 1); // Parquet Court: one court
        tap(first.courtTimeSlotRecyclerView, 0);
        tap(first.courtTimeSlotRecyclerView, 1);
        waitFor(() -> "Proceed payment".equals(text(first, R.id.proceed)));
        first.findViewById(R.id.proceed).performClick();
        // Reaching payment means the first booking was stored as unpaid, which already takes the
        // court's only place.
        assertEquals(Payment_Activity.class.getName(), nextStarted(first).getComponent().getClassName());

        Time_Slot_Activity again = open(Time_Slot_Activity.class, venue);
        pickCourtAndDate(again, 1, 1);
        tap(again.courtTimeSlotRecyclerView, 0);
        tap(again.courtTimeSlotRecyclerView, 1);
        // On the second screen the same picks are refused: the proceed label goes back to asking
        // for a free slot, and the first slot is marked unavailable.
        waitFor(() -> "Select available time slot".equals(text(again, R.id.proceed)));
        assertEquals("Sorry, this time slot is fully booked", ShadowToast.getTextOfLatestToast());
        assertFalse(again.timeSlot.get(0).availability);

        // booking it anyway is refused by the backend and opens nothing
        ShadowToast.reset();
        again.findViewById(R.id.proceed).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The backend's refusal is matched on its "is fully booked" part, and no screen is
        // started.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("is fully booked"));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void nonPartnerVenueOffersTheCallToBook() throws Exception {
        MainActivity main = openVenueList();
        pickRegion(main, "Pulau Pinang");
        waitFor(() -> "Penang Futsal Centre".equals(row(list(main, Futsal_Fragment.class), 0, R.id.courtName)));
        Time_Slot_Activity slots = openVenue(main, Futsal_Fragment.class, 0);
        // A venue that is not a partner swaps the proceed button for a phone call and shows the
        // notice explaining why.
        assertEquals("Call to book", text(slots, R.id.proceed));
        assertEquals(View.VISIBLE, slots.findViewById(R.id.non_partner_message).getVisibility());
        slots.findViewById(R.id.proceed).performClick();
        Intent dial = shadowOf(slots).getNextStartedActivity();
        // The call starts as ACTION_DIAL with a tel: URI for the venue's number, so nothing is
        // dialled until the user confirms.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+60464110006", dial.getDataString());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void closingTheFilterWithoutProceedKeepsTheRegion() throws Exception {
        MainActivity main = openVenueList();
        waitFor(() -> list(main, Futsal_Fragment.class).getAdapter().getItemCount() == 1);
        shadowOf(main).clickMenuItem(R.id.filter_court);
        pick(main, R.id.filter_state_input, R.id.filter_state_spinner, "Johor");
        // Picking a state in the filter narrows the city choices to that state's cities, which for
        // Johor is one.
        assertEquals(Arrays.asList("Johor Bahru"), items(main, R.id.filter_city_spinner));
        // Closing rather than proceeding must throw away the state picked in the dialog.
        main.findViewById(R.id.filter_close).performClick();
        waitFor(() -> main.findViewById(R.id.filter_close) == null);

        pullToRefresh(main, Futsal_Fragment.class);
        waitFor(() -> !refreshing(main, Futsal_Fragment.class));
        // After a refresh the region is still "W", with the same label and the same first futsal
        // venue.
        assertEquals("W", CourtsConstant.stateCode);
        assertEquals("Wilayah Persekutuan", text(main, R.id.state));
        assertEquals("Goal Futsal Cheras", row(list(main, Futsal_Fragment.class), 0, R.id.courtName));
    }

    @Test
    public void aStartSlotAloneCannotBeBookedOrRepeated() throws Exception {
        MainActivity main = openVenueList();
        Time_Slot_Activity slots = openVenue(main, Badminton_Fragment.class, 0);
        pickCourtAndDate(slots, 1, 1);
        tap(slots.courtTimeSlotRecyclerView, 0);
        // A single tap picks only a start, so the label still asks for a time slot.
        assertEquals("Select booking time slot", text(slots, R.id.proceed));
        // the start is drawn picked, not in the unavailable red
        TextView start = slots.courtTimeSlotRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.startTime);
        // The picked start is drawn in #01C6C6, not in the red used for unavailable slots.
        assertEquals(Color.parseColor("#01C6C6"), start.getCurrentTextColor());
        slots.findViewById(R.id.multibook).performClick();
        // Both the repeat button and proceed refuse a start with no end, and neither starts a
        // screen.
        assertEquals("Select available start and end time slot", ShadowToast.getTextOfLatestToast());
        slots.findViewById(R.id.proceed).performClick();
        assertEquals("Please select valid time slots", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(slots).getNextStartedActivity());
        synchronized (State.class) {
            // No booking for branch "11" was stored.
            assertTrue(State.bookings.values().stream().noneMatch(b -> "11".equals(b.get("branchId").getAsString())));
        }
    }

    @Test
    public void anotherDatesPickSendsOnlyItsOwnBandIds() throws Exception {
        MainActivity main = openVenueList();
        Time_Slot_Activity slots = openVenue(main, Futsal_Fragment.class, 0);
        // firstDay(false) gives a weekday date position on the Grass Court, whose weekday band is
        // 2002.
        pickCourtAndDate(slots, 1, firstDay(false)); // Grass Court: the weekday band 2002
        tap(slots.courtTimeSlotRecyclerView, 0);
        tap(slots.courtTimeSlotRecyclerView, 1);
        waitFor(() -> "Proceed payment".equals(text(slots, R.id.proceed)));
        // Switching to a weekend date reloads the slots from band 2003. The 80 price shows that
        // the reload has happened.
        tap(slots.courtDateRecyclerView, firstDay(true)); // the weekend band 2003
        waitFor(() -> slots.timeSlot.get(0).slotPrice == 80);
        tap(slots.courtTimeSlotRecyclerView, 0);
        tap(slots.courtTimeSlotRecyclerView, 1);
        // Only the new date's band is kept. The 2002 picked on the weekday is not carried over.
        assertEquals(Arrays.asList("2003"), slots.groupSlotId);
    }

    @Test
    public void aWeekendDaysOwnBandIsListedOnce() throws Exception {
        int day = firstDay(true);
        synchronized (State.class) {
            JsonArray bands = bands("21", 1); // Grass Court: weekday and weekend bands 9:00 AM - 6:00 PM
            // Adds a 6:00 to 8:00 PM band for one weekend day, copied from the weekend band, with
            // its times as seconds from midnight: 64800 / 3600 = 18 and 72000 / 3600 = 20.
            addDayBand(bands, bands.get(1).getAsJsonObject(), day, "6:00 PM", 64800, "8:00 PM", 72000);
        }
        MainActivity main = openVenueList();
        Time_Slot_Activity slots = openVenue(main, Futsal_Fragment.class, 0);
        pickCourtAndDate(slots, 1, day);
        // Nine hourly slots from 9 AM to 6 PM, plus two from 6 to 8 PM, gives 11. The weekend
        // band's hours must not appear twice.
        assertEquals(11, slots.timeSlot.size()); // 9:00 AM to 8:00 PM, each hour once
    }

    @Test
    public void aCourtTypeWithDayNamedBandsKeepsItsSlotsAfterOneWithWeekBands() throws Exception {
        synchronized (State.class) {
            // Limits the Vinyl Court band to tomorrow's day name, so it only shows on that date.
            bands("21", 0).get(0).getAsJsonObject().addProperty("slotShowingDay", dayName(1)); // Vinyl Court: tomorrow only
        }
        MainActivity main = openVenueList();
        Time_Slot_Activity slots = openVenue(main, Futsal_Fragment.class, 0);
        // The Grass Court, which uses weekday and weekend bands, is picked first. The day-named
        // Vinyl bands must still be found after it.
        tap(slots.courtTypeRecyclerView, 1); // Grass Court: weekday and weekend bands
        tap(slots.courtTypeRecyclerView, 0);
        tap(slots.courtDateRecyclerView, 1);
        assertEquals(3, slots.timeSlot.size()); // 6:00, 8:00 and 10:00 PM
    }

    @Test
    public void scrollingTheDateAndCourtStripsKeepsThePickedSlot() throws Exception {
        synchronized (State.class) {
            JsonArray groups = State.branches.get("21").getAsJsonArray("courtGroup");
            // Four more copies of court type 1, so the type strip has rows scrolled out of view
            // that get rebound on return.
            for (int i = 0; i < 4; i++) groups.add(groups.get(1).deepCopy()); // more court types than the strip shows
        }
        MainActivity main = openVenueList();
        Time_Slot_Activity slots = openVenue(main, Futsal_Fragment.class, 0);
        pickCourtAndDate(slots, 0, 1);
        tap(slots.courtTimeSlotRecyclerView, 0);
        waitFor(() -> "Proceed payment".equals(text(slots, R.id.proceed)));
        // Each strip is scrolled to its end and back, which rebinds its rows. The picked slot,
        // subtotal and proceed label must survive this.
        for (RecyclerView strip : new RecyclerView[]{slots.courtDateRecyclerView, slots.courtTypeRecyclerView}) {
            strip.scrollToPosition(strip.getAdapter().getItemCount() - 1);
            waitFor(() -> true);
            strip.scrollToPosition(0);
            waitFor(() -> true);
        }
        assertEquals("RM 100.00", text(slots, R.id.subtotal));
        assertEquals("Proceed payment", text(slots, R.id.proceed));
    }

    @Test
    public void aVenueWithoutPicturesOrCourtTypesIsListedAndOpens() throws Exception {
        synchronized (State.class) {
            // Both arrays are emptied, so the venue has no pictures and no court types.
            State.branches.get("21").add("branchImages", new JsonArray());
            State.branches.get("21").add("courtGroup", new JsonArray());
        }
        MainActivity main = openVenueList();
        Time_Slot_Activity slots = openVenue(main, Futsal_Fragment.class, 0);
        assertEquals("Goal Futsal Cheras", text(slots, R.id.courtNameTextView));
        // no court type to pick: the options only ask for slots
        slots.findViewById(R.id.multibook).performClick();
        assertEquals("Select available start and end time slot", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStateCanBePickedBeforeTheListsHaveLoaded() throws Exception {
        signIn("+60123456789");
        // With no answers the lists never load, yet the filter's state picker must still work.
        StubBackend.offline = true;
        MainActivity main = open(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("fragment", "courtFragment"));
        shadowOf(main).clickMenuItem(R.id.filter_court);
        pick(main, R.id.filter_state_input, R.id.filter_state_spinner, "Johor");
        assertEquals("Johor", text(main, R.id.filter_state_input));
    }

    @Test
    public void rewardCreditWaitsForTheBalance() throws Exception {
        MainActivity main = openVenueList();
        Time_Slot_Activity slots = openVenue(main, Futsal_Fragment.class, 0);
        pickCourtAndDate(slots, 0, 1);
        // Going offline before the slot tap makes the reward-balance request time out. That toast
        // ends with a period.
        StubBackend.offline = true;
        tap(slots.courtTimeSlotRecyclerView, 0);
        waitFor(() -> "Connection timeout.".equals(ShadowToast.getTextOfLatestToast()));
        slots.findViewById(R.id.reward_amount).performClick();
        // With no balance received, tapping the reward does not show the credit row.
        assertEquals(View.GONE, slots.findViewById(R.id.reward_credit_LL).getVisibility());
    }

    @Test
    @Config(qualifiers = "ms")
    public void slotsAreListedWhateverTheDevicesLanguage() throws Exception {
        MainActivity main = openVenueList();
        Time_Slot_Activity slots = openVenue(main, Futsal_Fragment.class, 0);
        pickCourtAndDate(slots, 1, firstDay(false)); // Grass Court: weekday and weekend bands 9:00 AM - 6:00 PM
        // The weekday band from 9:00 AM to 6:00 PM gives 9 hourly slots.
        assertEquals(9, slots.timeSlot.size());
    }

    // ------------------------------------------------------------------ helpers

    /** The venue list with the three sports loaded, as a user sees it before picking anything. */
    private MainActivity openVenueList() throws Exception {
        signIn("+60123456789");
        MainActivity main = open(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("fragment", "courtFragment"));
        // Waits until all three sport lists hold venues. Tests that switch tabs or read rows then
        // need no further wait.
        waitFor(() -> list(main, Futsal_Fragment.class).getAdapter().getItemCount() > 0
                && list(main, Badminton_Fragment.class).getAdapter().getItemCount() > 0
                && list(main, Golf_Fragment.class).getAdapter().getItemCount() > 0);
        return main;
    }

    private static Home_Fragment home(MainActivity main) {
        // Home_Fragment is found by the "courtFragment" tag, the same value passed in the start
        // intent.
        return (Home_Fragment) main.getSupportFragmentManager().findFragmentByTag("courtFragment");
    }

    private static Fragment sport(MainActivity main, Class<? extends Fragment> type) {
        // Sport fragments are children of Home_Fragment, so they are searched in its child manager
        // by type. A missing one fails the test with its class name.
        for (Fragment f : home(main).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(MainActivity main, Class<? extends Fragment> type) {
        return sport(main, type).getView().findViewById(R.id.itemsRecyclerView);
    }

    private static boolean refreshing(MainActivity main, Class<? extends Fragment> type) {
        return ((SwipeRefreshLayout) sport(main, type).getView().findViewById(R.id.swiperefresh_courts)).isRefreshing();
    }

    private static void pullToRefresh(MainActivity main, Class<? extends Fragment> type) throws Exception {
        // Runs the same listener a pull gesture would fire, taken from SwipeRefreshLayout's
        // private mListener field. If that field's name changes, getDeclaredField throws
        // NoSuchFieldException.
        SwipeRefreshLayout swipe = sport(main, type).getView().findViewById(R.id.swiperefresh_courts);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Text of a view in the list's row at position (null while that row is not shown). */
    private static String row(RecyclerView list, int position, int id) {
        // Rows outside the laid-out range have no holder, so callers wait until this returns the
        // text they expect.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static void tap(RecyclerView list, int position) throws Exception {
        // An off-screen position has no view holder to click, so the list is scrolled there first
        // and the test waits for the holder.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The condition always holds. The call only lets work posted by the click run before the
        // next step.
        waitFor(() -> true);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pickRegion(MainActivity main, String state) throws Exception {
        main.findViewById(R.id.stateDialog).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView states = dialog.findViewById(R.id.stateList);
        // The row is found by its text. The view built for that position is passed to
        // performItemClick as the clicked row.
        int position = items(states.getAdapter()).indexOf(state);
        states.performItemClick(states.getAdapter().getView(position, null, states), position, position);
        assertFalse(dialog.isShowing());
    }

    /** Opens a drop-down of the filter dialog by its label and taps the row with that text. */
    private static void pick(MainActivity main, int label, int spinnerId, String item) {
        main.findViewById(label).performClick();
        AutoCompleteTextView spinner = main.findViewById(spinnerId);
        // assertTrue reports the missing item by name when the text is not in the drop-down.
        int position = items(main, spinnerId).indexOf(item);
        assertTrue(item, position >= 0);
        // Calls the drop-down's item listener directly with the position, as a tap on that row
        // would.
        spinner.getOnItemClickListener().onItemClick(null, spinner, position, position);
        // After the pick the label shows the picked text.
        assertEquals(item, text(main, label));
    }

    private static List<String> items(MainActivity main, int spinnerId) {
        return items(((AutoCompleteTextView) main.findViewById(spinnerId)).getAdapter());
    }

    private static List<String> items(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        // Each adapter item is turned into text with String.valueOf, so items of any type can be
        // compared with strings.
        for (int i = 0; i < adapter.getCount(); i++) out.add(String.valueOf(adapter.getItem(i)));
        return out;
    }

    /** Taps the venue image of the list's row and returns the screen it starts. */
    private static Intent venueIntent(MainActivity main, Class<? extends Fragment> type, int position) throws Exception {
        RecyclerView venues = list(main, type);
        waitFor(() -> venues.findViewHolderForAdapterPosition(position) != null);
        // The row's image is what opens the venue. The started intent must be for
        // Time_Slot_Activity.
        venues.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.courtImage).performClick();
        Intent next = nextStarted(main);
        assertEquals(Time_Slot_Activity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Time_Slot_Activity openVenue(MainActivity main, Class<? extends Fragment> type, int position) throws Exception {
        return open(Time_Slot_Activity.class, venueIntent(main, type, position));
    }

    private static void pickCourtAndDate(Time_Slot_Activity slots, int court, int day) throws Exception {
        // The court type is tapped before the date, because the date picks slots within the chosen
        // court type.
        tap(slots.courtTypeRecyclerView, court);
        tap(slots.courtDateRecyclerView, day);
        // The slot adapter is null until the first slots load, so both the adapter and its item
        // count are checked.
        waitFor(() -> slots.courtTimeSlotAdapter != null && slots.courtTimeSlotAdapter.getItemCount() > 0);
    }
}
