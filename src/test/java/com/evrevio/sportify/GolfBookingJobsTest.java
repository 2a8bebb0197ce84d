/*
 * Drives the golf tee-time screen end to end under Robolectric, from the venue list to the payment
 * or confirmation screen, with the stub backend behind it. Each test signs a customer in, then
 * opens a club on the Golf tab of MainActivity. It picks a date and a tee time on
 * Time_Slot_Golf_Activity and checks the counters, the prices and the label of the proceed button.
 * It also checks the intent that gets started and the bookings kept in backend.State. Some tests
 * change a club's time bands in State before the club is opened, so the screen loads the changed
 * schedule. The helpers idle the main looper and wait for the price-check dialogs to close, so
 * asynchronous answers have landed before anything is asserted.
 */
package com.evrevio.sportify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrevio.sportify.Data.CourtsConstant;
import com.evrevio.sportify.Data.PaymentData;
import com.evrevio.sportify.Data.TransactionNonceData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import backend.State;

/**
 * Activities, dialogs and toasts all run in the JVM here. Each read or change of backend.State
 * takes the lock on State.class, the same lock the stub backend data is guarded by in these tests.
 */
@RunWith(RobolectricTestRunner.class)
public class GolfBookingJobsTest extends AppTestSupport {

    @Test
    public void instantTeeTimeGoesToPaymentWithTheTappedSlotsPrice() throws Exception {
        signIn("+60123456789");
        Time_Slot_Golf_Activity golf = openClub("Selangor", "B", "Kelab Golf Seri Kembangan");
        int day = tapFutureWeekday(golf);
        tapTeeTime(golf, "7:00 AM");
        // 2 golfers (minimum) at RM 150, 1 compulsory buggy at RM 60, insurance 2 x RM 5
        assertEquals("RM 370.00", text(golf, R.id.golf_subtotal));
        // The proceed label is only set once the screen's price check has answered, so the test
        // waits for it instead of reading it right away.
        waitFor(() -> "Proceed payment".equals(text(golf, R.id.golf_proceed)));
        assertEquals("2", text(golf, R.id.golfer_count));
        assertEquals("1", text(golf, R.id.buggy_count));

        // A third golfer also raises the buggy floor to 2. The new total is 3 x 150 + 2 x 60 + 3 x
        // 5 = 450 + 120 + 15 = 585.
        golf.findViewById(R.id.golfer_plusFL).performClick();
        waitFor(() -> "RM 585.00".equals(text(golf, R.id.golf_grandTotal)));
        assertEquals("3", text(golf, R.id.golfer_count));
        assertEquals("2", text(golf, R.id.buggy_count));

        golf.findViewById(R.id.golf_proceed).performClick();
        Intent next = nextStarted(golf);
        assertEquals(Payment_Activity.class.getName(), next.getComponent().getClassName());
        // The PaymentData handed on carries the subtotal with its "RM " prefix, while
        // totalPaidAmount is the bare number.
        PaymentData pay = next.getParcelableExtra("paymentData");
        assertEquals("Golf", pay.getSportEvent());
        assertEquals("RM 585.00", pay.getSubTotal());
        assertEquals("7:00 AM", pay.getStartTime());
        assertEquals("585.00", pay.getTotalPaidAmount());
        assertEquals(1, pay.getBookingId().size());
        // Proceeding has already created an unpaid instant booking in the backend. Its id is the
        // only one in the PaymentData.
        synchronized (State.class) {
            JsonObject bk = State.bookings.get(pay.getBookingId().get(0));
            assertEquals("instant", bk.get("bookingType").getAsString());
            assertEquals("3", bk.get("golfer").getAsString());
            assertEquals("2", bk.get("buggy").getAsString());
            assertEquals("unpaid", bk.get("bookingStatus").getAsString());
            assertEquals("7:00 AM", bk.get("time").getAsString());
            // startTs is in epoch seconds at 7:00 on the tapped day, which is exactly what dayAt
            // builds.
            assertEquals(dayAt(day, 7, 0), bk.get("startTs").getAsLong());
        }
    }


    @Test
    public void instantTeeTimeCoveredByRewardCreditOpensTheConfirmation() throws Exception {
        signIn("+60123456789");
        synchronized (State.class) {
            // Customer "1" is given RM 1000 of earned reward before the screen opens, so the
            // screen's reward balance reads it.
            State.customers.get("1").addProperty("amountEarn", 1000);
        }
        Time_Slot_Golf_Activity golf = openClub("Selangor", "B", "Kelab Golf Seri Kembangan");
        tapFutureWeekday(golf);
        tapTeeTime(golf, "7:00 AM");
        waitFor(() -> "Proceed payment".equals(text(golf, R.id.golf_proceed)));
        // Tapping the reward amount applies the credit. The RM 370 subtotal is fully covered, so
        // nothing is left to pay.
        golf.findViewById(R.id.golf_reward_amount).performClick();
        assertEquals("RM 1000.00", text(golf, R.id.golf_reward_balance));
        assertEquals("RM 0.00", text(golf, R.id.golf_grandTotal));

        // With a zero total, proceeding skips Payment_Activity and books at once. Only the
        // confirmation screen is started, and it carries no requestBooking flag.
        golf.findViewById(R.id.golf_proceed).performClick();
        Intent next = nextStarted(golf);
        assertEquals(Booking_Confirmation_Activity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("requestBooking"));
        TransactionNonceData done = next.getParcelableExtra("bookingConfirmation");
        assertEquals("2", done.getGolfer());
        synchronized (State.class) {
            JsonObject bk = State.bookings.get(done.getBookingId());
            assertEquals("success", bk.get("bookingStatus").getAsString());
            // The booking records 370 redeemed, and the customer keeps 1000 - 370 = 630.
            assertEquals(370.0, bk.get("redeemAmount").getAsDouble(), 0.001);
            assertEquals(630.0, State.rewardBalance("1"), 0.001);
        }
        Booking_Confirmation_Activity confirmation = open(Booking_Confirmation_Activity.class, next);
        assertEquals(done.getBookingRefCode(), text(confirmation, R.id.bc_refCode));
    }

    @Test
    public void requestTeeTimeIsSentAfterTheDialogAndShowsInTheRequestTab() throws Exception {
        signIn("+60123456789");
        Time_Slot_Golf_Activity golf = openClub("Selangor", "B", "Kelab Golf Seri Kembangan");
        int day = tapFutureWeekday(golf);
        tapTeeTime(golf, "1:00 PM");
        // 1:00 PM on a weekday is a request slot, so the button asks for a request instead of
        // payment.
        waitFor(() -> "Request booking".equals(text(golf, R.id.golf_proceed)));

        golf.findViewById(R.id.golf_proceed).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the dialog must send nothing and start nothing. The later count of request
        // bookings being exactly 1 confirms that.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(golf).getNextStartedActivity());
        golf.findViewById(R.id.golf_proceed).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = nextStarted(golf);
        assertEquals(Booking_Confirmation_Activity.class.getName(), next.getComponent().getClassName());
        // A request reaches the confirmation screen with requestBooking set and a "Pending" status
        // instead of a paid one.
        assertTrue(next.getBooleanExtra("requestBooking", false));
        TransactionNonceData request = next.getParcelableExtra("bookingConfirmation");
        assertEquals("Pending", request.getBookingStatus());
        synchronized (State.class) {
            assertEquals(1, State.bookings.values().stream().filter(b -> "request".equals(b.get("bookingType").getAsString())).count());
            JsonObject bk = State.bookings.get(request.getBookingId());
            assertEquals("Pending", bk.get("bookingStatus").getAsString());
            assertEquals("3003", bk.get("golfPricingId").getAsString());
            assertEquals(dayAt(day, 13, 0), bk.get("startTs").getAsLong());
        }
        Booking_Confirmation_Activity confirmation = open(Booking_Confirmation_Activity.class, next);
        assertEquals(request.getBookingStatusMessage(), text(confirmation, R.id.bc_message));

        // The bookings list is opened afresh to show that the pending request also appears there.
        MainActivity bookings = open(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("fragment", "bookingFragment"));
        View[] row = new View[1];
        waitFor(() -> (row[0] = withText(bookings.getWindow().getDecorView(), R.id.reserve_branchName, "Kelab Golf Seri Kembangan")) != null);
        View item = row[0];
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        assertEquals("Pending", ((TextView) item.findViewById(R.id.reserve_status)).getText().toString());
    }

    @Test
    public void countersKeepTheTeeTimesLimitsAndEveryChangeIsPriced() throws Exception {
        signIn("+60123456789");
        Time_Slot_Golf_Activity golf = openClub("Selangor", "B", "Kelab Golf Seri Kembangan");
        tapFutureWeekday(golf);
        tapTeeTime(golf, "7:00 AM");
        // The first price check gives the 7:00 AM defaults: 2 golfers and 1 buggy, for RM 370.
        waitFor(() -> "RM 370.00".equals(text(golf, R.id.golf_grandTotal)));
        assertEquals("Included", text(golf, R.id.golf_buggy_price));
        assertEquals("Excluded", text(golf, R.id.golf_caddy_price));

        click(golf, R.id.golfer_minusFL);        // not below the tee time's minimum of 2
        click(golf, R.id.buggy_minusFL);         // a compulsory buggy stays
        assertEquals("2", text(golf, R.id.golfer_count));
        assertEquals("1", text(golf, R.id.buggy_count));
        for (int i = 0; i < 3; i++) click(golf, R.id.golfer_plusFL);   // at most 4 in a flight
        for (int i = 0; i < 3; i++) click(golf, R.id.buggy_plusFL);    // no more buggies than golfers
        for (int i = 0; i < 3; i++) click(golf, R.id.buggy_minusFL);   // 3 golfers made 2 buggies the floor
        // Two caddies added and one taken away leave a single caddy. That caddy adds RM 50 to the
        // total.
        click(golf, R.id.caddy_plusFL);
        click(golf, R.id.caddy_plusFL);
        click(golf, R.id.caddy_minusFL);
        assertEquals("4", text(golf, R.id.golfer_count));
        assertEquals("2", text(golf, R.id.buggy_count));
        assertEquals("1", text(golf, R.id.caddy_count));
        // 4 x 150 + 2 x 60 + 1 x 50 + 4 x 5
        waitFor(() -> "RM 790.00".equals(text(golf, R.id.golf_grandTotal)));
        // No reward is applied here, so the subtotal and the grand total are the same.
        assertEquals("RM 790.00", text(golf, R.id.golf_subtotal));

        // the 9-hole course: its own tee times, one golfer allowed, no caddy to add, buggy optional
        settle();
        // Position 1 of the course-type list is the 9-hole course. Switching courses needs a date
        // and a tee time picked again.
        tap(golf.findViewById(R.id.golf_courtTypeRecyclerView), 1);
        assertEquals("9", text(golf, R.id.golf_hole));
        tapFutureWeekday(golf);
        tapTeeTime(golf, "3:30 PM");
        // The 3:30 PM defaults are 1 golfer and no buggy, for RM 83.
        waitFor(() -> "RM 83.00".equals(text(golf, R.id.golf_grandTotal)));
        assertEquals("1", text(golf, R.id.golfer_count));
        assertEquals("0", text(golf, R.id.buggy_count));
        assertFalse(golf.findViewById(R.id.caddy_plusFL).isEnabled());
        // One optional buggy raises the total from 83 to 118, so on this tee time a buggy costs RM
        // 35.
        click(golf, R.id.buggy_plusFL);
        waitFor(() -> "RM 118.00".equals(text(golf, R.id.golf_grandTotal)));
        assertEquals("Proceed payment", text(golf, R.id.golf_proceed));
    }

    @Test
    public void datesRunOverThePublishDaysWithBlockedDatesClosed() throws Exception {
        signIn("+60123456789");
        Time_Slot_Golf_Activity golf = openClub("Selangor", "B", "Kelab Golf Seri Kembangan");
        RecyclerView dates = golf.findViewById(R.id.golf_courtDateRecyclerView);
        assertEquals(8, dates.getAdapter().getItemCount());   // today and 7 publish days
        assertFalse(row(dates, 6).isEnabled());                // the club's blocked day
        assertTrue(row(dates, 5).isEnabled());
        // Position 5 is the club's public holiday. Its tee times are counted below, so a list that
        // held both the weekday and the weekend band would fail the count.
        tap(dates, 5);                                         // the club's public holiday still lists tee times, once
        RecyclerView teeTimes = golf.findViewById(R.id.golf_courtTimeSlotRecyclerView);
        assertEquals(12, teeTimes.getAdapter().getItemCount()); // its weekday or weekend band 7:00 - 11:00 AM and 1:00 - 3:00 PM
        // On the public holiday the 1:00 PM slot is still a request slot.
        tapTeeTime(golf, "1:00 PM");
        waitFor(() -> "Request booking".equals(text(golf, R.id.golf_proceed)));
    }

    @Test
    public void aTeeTimeTakenMeanwhileIsRefusedAndNothingIsBooked() throws Exception {
        signIn("+60123456789");
        Time_Slot_Golf_Activity golf = openClub("Selangor", "B", "Kelab Golf Seri Kembangan");
        int day = tapFutureWeekday(golf);
        // Proceeding with only a date picked must start nothing.
        golf.findViewById(R.id.golf_proceed).performClick();  // no tee time yet
        idle();
        assertNull(shadowOf(golf).getNextStartedActivity());
        tapTeeTime(golf, "7:00 AM");
        waitFor(() -> "Proceed payment".equals(text(golf, R.id.golf_proceed)));

        // A second customer signs in straight through the backend API, to get a token of their
        // own.
        JSONObject other = post("loginWithPhone", new JSONObject().put("customerMobile", "+60198765432").put("platformType", "Android").put("playerId", "p2"), "");
        // That customer takes the same 7:00 AM tee time on the same day, as user "2", with 2
        // golfers and 1 buggy.
        JSONObject taken = post("golfCourtBooking", new JSONObject().put("branchId", "31").put("groupId", "301").put("startTime", "7:00 AM")
                .put("date", new JSONArray().put(String.valueOf(dayAt(day, 7, 0)))).put("userId", "2").put("holes", "18")
                .put("isRewardUsed", false).put("golfPricingId", "3001").put("golfer", "2").put("buggy", "1").put("caddy", "0"), other.getString("token"));
        assertTrue(taken.getBoolean("status"));

        // The next counter change triggers a fresh price check. The check finds the slot full,
        // shows the toast and drops the tee time, so the button goes back to asking for a slot.
        click(golf, R.id.golfer_plusFL);
        waitFor(() -> "Select available time slot".equals(text(golf, R.id.golf_proceed)));
        assertEquals("Sorry, this tee time is fully booked", ShadowToast.getTextOfLatestToast());
        golf.findViewById(R.id.golf_proceed).performClick();
        idle();
        assertNull(shadowOf(golf).getNextStartedActivity());
        synchronized (State.class) {
            // Customer "1" ends with no golf booking at all. The refused price check created
            // nothing.
            assertEquals(0, State.bookings.values().stream().filter(b -> "1".equals(b.get("customerId").getAsString())
                    && "Golf".equals(b.get("sportType").getAsString())).count());
        }
    }

    @Test
    public void anotherDateDropsThePickedTeeTime() throws Exception {
        signIn("+60123456789");
        Time_Slot_Golf_Activity golf = openClub("Selangor", "B", "Kelab Golf Seri Kembangan");
        int day = tapFutureWeekday(golf);
        tapTeeTime(golf, "7:00 AM");
        waitFor(() -> "Proceed payment".equals(text(golf, R.id.golf_proceed)));
        // The next date along is tapped. Changing the date clears the picked tee time, so
        // proceeding afterwards does nothing.
        tap(golf.findViewById(R.id.golf_courtDateRecyclerView), day + 1);
        golf.findViewById(R.id.golf_proceed).performClick();
        idle();
        assertNull(shadowOf(golf).getNextStartedActivity());
    }

    @Test
    public void aBandWithinOneHourGivesItsOwnTeeTimesOnly() throws Exception {
        signIn("+60123456789");
        synchronized (State.class) {
            bands("32", 0).get(0).getAsJsonObject().addProperty("endTime", "7:40 AM"); // from 7:00 AM, every 20 minutes
        }
        Time_Slot_Golf_Activity golf = openClub("Pulau Pinang", "P", "Penang Golf Resort");
        // Position 1 is tomorrow, since position 0 is today.
        tap(golf.findViewById(R.id.golf_courtDateRecyclerView), 1);
        // Only 7:00 and 7:20 AM are offered. A slot that would start at the 7:40 AM end is not
        // listed.
        assertEquals(2, ((RecyclerView) golf.findViewById(R.id.golf_courtTimeSlotRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aClubThatIsNoPartnerIsCalledInstead() throws Exception {
        signIn("+60123456789");
        Time_Slot_Golf_Activity golf = openClub("Wilayah Persekutuan", "W", "Royal KL Golf Club");
        assertEquals("Call to book", text(golf, R.id.golf_proceed));
        golf.findViewById(R.id.golf_proceed).performClick();
        Intent dial = shadowOf(golf).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+60392060009", dial.getData().toString());
    }

    @Test
    public void aWeekendDaysOwnTeeTimesAreListedOnce() throws Exception {
        signIn("+60123456789");
        int day = firstDay(true);
        synchronized (State.class) {
            JsonArray bands = bands("32", 0);
            bands.get(0).getAsJsonObject().addProperty("slotShowingDay", "weekend"); // 7:00 AM - 12:00 PM
            // The extra band covers that day alone, from 12:00 PM to 1:00 PM. The numbers 43200
            // and 46800 are those same times as seconds after midnight.
            addDayBand(bands, bands.get(0).getAsJsonObject(), day, "12:00 PM", 43200, "1:00 PM", 46800);
        }
        Time_Slot_Golf_Activity golf = openClub("Pulau Pinang", "P", "Penang Golf Resort");
        tap(golf.findViewById(R.id.golf_courtDateRecyclerView), day);
        // every 20 minutes from 7:00 AM to 1:00 PM, once
        assertEquals(18, ((RecyclerView) golf.findViewById(R.id.golf_courtTimeSlotRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aCourseWithDayNamedTeeTimesKeepsThemAfterOneWithWeekBands() throws Exception {
        signIn("+60123456789");
        synchronized (State.class) {
            bands("31", 1).get(0).getAsJsonObject().addProperty("slotShowingDay", dayName(1)); // 9 holes: tomorrow only
        }
        Time_Slot_Golf_Activity golf = openClub("Selangor", "B", "Kelab Golf Seri Kembangan"); // 18 holes: weekday and weekend bands
        // The 9-hole course is chosen, then tomorrow's date.
        tap(golf.findViewById(R.id.golf_courtTypeRecyclerView), 1);
        tap(golf.findViewById(R.id.golf_courtDateRecyclerView), 1);
        // 3:30, 4:00, 4:30, 5:00 and 5:30 PM
        assertEquals(5, ((RecyclerView) golf.findViewById(R.id.golf_courtTimeSlotRecyclerView)).getAdapter().getItemCount());
    }

    // ------------------------------------------------------------------ helpers

    /** Taps and, as the user must, waits until the progress dialog of the price check has closed. */
    private static void click(Time_Slot_Golf_Activity golf, int id) throws Exception {
        golf.findViewById(id).performClick();
        settle();
    }

    private static void settle() throws Exception {
        // ShadowDialog keeps every dialog shown so far, dismissed ones included. The test
        // therefore waits until none of them is still showing.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** The Golf tab of the venue list (in the state chosen before): taps the club's card and opens the screen it starts. */
    private Time_Slot_Golf_Activity openClub(String state, String stateCode, String name) throws Exception {
        // The selected state is set before MainActivity opens, so the venue list loads that
        // state's clubs.
        CourtsConstant.stateSelected = state;
        CourtsConstant.stateCode = stateCode;
        MainActivity main = open(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("fragment", "courtFragment"));
        TabLayout tabs = main.findViewById(R.id.home_tab_layout);
        // Tab index 2 is only selected once all three tabs exist.
        waitFor(() -> tabs.getTabCount() == 3);
        tabs.getTabAt(2).select();
        View[] card = new View[1];
        // A one-element array lets the lambda hand back the card it found. Only a visible
        // courtName with the exact club name counts.
        waitFor(() -> (card[0] = withText(main.getWindow().getDecorView(), R.id.courtName, name)) != null);
        View item = card[0];
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        // The club's image is clicked on the same card the name was found in.
        item.findViewById(R.id.courtImage).performClick();
        Intent next = nextStarted(main);
        assertEquals(Time_Slot_Golf_Activity.class.getName(), next.getComponent().getClassName());
        Time_Slot_Golf_Activity golf = open(Time_Slot_Golf_Activity.class, next);
        // The golf screen's first loads (courses, dates, tee times) are run before the screen is
        // returned.
        idle();
        return golf;
    }

    /** Taps the first date card from tomorrow on that falls on Monday to Thursday; returns its day offset. */
    private int tapFutureWeekday(Time_Slot_Golf_Activity golf) throws Exception {
        Calendar c = Calendar.getInstance();
        // The loop has no bound, but Monday to Thursday come round within four days. For example,
        // if today is Thursday, the offsets are Friday 1, Saturday 2, Sunday 3, and Monday 4 is
        // tapped.
        for (int d = 1; ; d++) {
            c.add(Calendar.DATE, 1);
            int w = c.get(Calendar.DAY_OF_WEEK);
            if (w >= Calendar.MONDAY && w <= Calendar.THURSDAY) {
                // The date list starts with today at position 0, so the offset d is also the row
                // to tap.
                tap(golf.findViewById(R.id.golf_courtDateRecyclerView), d);
                return d;
            }
        }
    }

    private void tapTeeTime(Time_Slot_Golf_Activity golf, String time) throws Exception {
        RecyclerView list = golf.findViewById(R.id.golf_courtTimeSlotRecyclerView);
        // Rows are fetched one by one through row(), which scrolls each into view, so rows not yet
        // laid out are still checked.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (time.equals(((TextView) row.findViewById(R.id.golf_time)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        // A missing tee time fails the test with its label, rather than tapping the wrong slot.
        throw new AssertionError("no tee time " + time);
    }

    private static void tap(RecyclerView list, int position) {
        row(list, position).performClick();
        idle();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and idling lay the row out, so a ViewHolder exists for that adapter position.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View withText(View v, int id, String text) {
        // A depth-first search that returns the first visible TextView with the given id and exact
        // text. Hidden views, such as those on unselected tabs, never match.
        if (v.getId() == id && v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Gives the local time of day hour:minute, plusDays from now, in epoch seconds. For example,
     * dayAt(2, 7, 0) is 7:00 AM the day after tomorrow. This is the unit the backend stores in
     * startTs.
     */
    private static long dayAt(int plusDays, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, plusDays);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted callbacks and UI updates happen
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
