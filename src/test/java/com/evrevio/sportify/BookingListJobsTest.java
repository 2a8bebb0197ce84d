/*
 * Drives the booking screens end to end against the backend held in StubBackend and State. Each
 * test signs a customer in, creates court bookings or golf requests by posting straight to the
 * backend, then opens MainActivity on its booking fragment and walks the upcoming, past and
 * request tabs into their detail, payment and confirmation screens. The posting helpers send the
 * token that signIn saved, so signIn must run first in any test that books. Screens load on
 * background tasks, so lists, rows and toasts are checked through waitFor, which idles the main
 * looper until the condition holds. Direct reads and edits of State's maps happen inside
 * synchronized (State.class).
 */
package com.evrevio.sportify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evrevio.sportify.Data.BookedCourts;
import com.evrevio.sportify.Data.BookingData;
import com.evrevio.sportify.Data.BookingPagePosition;
import com.evrevio.sportify.Data.GameDetailData;
import com.evrevio.sportify.Data.PaymentData;
import com.evrevio.sportify.Data.TransactionNonceData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.State;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class BookingListJobsTest extends AppTestSupport {

    /** The contacts picker's data: contact 7 has one mobile number, contact 8 has none. */
    public static class Contacts extends ContactsProvider {
        /**
         * Handles two kinds of query. Phone-number lookups are found by the phone content URI
         * prefix. Every other URI is treated as the picked contact.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE});
                // The first selection argument is compared with "7". Only that contact gets a
                // mobile row, so contact "8" returns an empty cursor, which the confirmation test
                // expects to produce the "does not contain phone number" toast.
                if ("7".equals(args[0])) c.addRow(new Object[]{"+60198765432", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
                return c;
            }
            // The picked contact's row takes its _ID from the URI's last path segment. A result
            // URI ending in "7" therefore yields _ID "7", which the phone query then receives as
            // its argument.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            c.addRow(new Object[]{uri.getLastPathSegment(), "Daniel"});
            return c;
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String token() {
        // Valid only after signIn in the same test, because the base class drops the preferences
        // instance after each test.
        return preferences().getData("token");
    }

    /** Epoch seconds of the start of the day plusDays from today. */
    private static String day(int plusDays) {
        // Local time zone. DAY_OF_MONTH rolls over month and year ends, so plusDays 1 on the last
        // day of a month gives the first of the next.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Dividing by 1000 turns milliseconds into the epoch seconds the backend's date arrays
        // hold. The clock fields are zeroed first, so every call for the same day returns the same
        // string.
        return String.valueOf(c.getTimeInMillis() / 1000L);
    }

    /** A badminton court tomorrow 10-11 AM at Shuttle Hub PJ, paid with the reward credit; its bookingData. */
    private static JSONObject bookCourt() throws Exception {
        // userId "1" is the customer that the tests' +60123456789 sign-in is treated as;
        // State.customers.get("1") is edited for that same customer. date and groupSlotId are
        // one-element arrays, so this books a single slot.
        JSONObject b = new JSONObject().put("branchId", "12").put("groupId", "103").put("startTime", "10:00 AM").put("endTime", "11:00 AM")
                .put("date", new JSONArray().put(day(1))).put("userId", "1").put("isRewardUsed", true).put("groupSlotId", new JSONArray().put("1005"));
        JSONObject r = post("courtBooking_New", b, token());
        // The whole backend answer is the failure message, so a refused booking shows its reason.
        assertTrue(r.toString(), r.getBoolean("isBookingMade"));
        return r.getJSONObject("bookingData");
    }

    /**
     * pricingId is an Object because bookGolf passes a plain id string while requestGolf passes a
     * one-element JSONArray. JSONObject.put stores either as given. Callers may override any key
     * afterwards, since put replaces an existing value.
     */
    private static JSONObject golfBody(String groupId, String start, String holes, Object pricingId) throws Exception {
        return new JSONObject().put("branchId", "31").put("groupId", groupId).put("startTime", start).put("date", new JSONArray().put(day(1)))
                .put("userId", "1").put("holes", holes).put("isRewardUsed", false).put("golfPricingId", pricingId)
                .put("buggy", "1").put("caddy", "0").put("golfer", "2");
    }

    /** Two golfers on 9 holes tomorrow 3:30 PM at Kelab Golf Seri Kembangan, paid by a Visa card; its bookingId. */
    private static String bookGolf() throws Exception {
        // Payment takes three steps in this order: book, add a card, then pay. The booking id is
        // taken from paymentData's bookingId array.
        JSONObject r = post("golfCourtBooking", golfBody("302", "3:30 PM", "9", "3004"), token());
        String id = r.getJSONObject("paymentData").getJSONArray("bookingId").getString(0);
        // The card answer's data array gives the first card's token, which the payment call below
        // sends.
        JSONObject cards = post("addCustomerCard", new JSONObject().put("userId", "1").put("nonce", "nonce:Visa:411111:1111:12:2030"), token());
        // The backend charges only while this flag is true. The base class resets it to false
        // before and after every test, so each test that pays must set it itself.
        StubBackend.chargesPaid = true;
        JSONObject paid = post("golfTransactionNonce", new JSONObject().put("bookingId", new JSONArray().put(id)).put("promoCodeId", "")
                .put("binCode", "411111").put("token", cards.getJSONArray("data").getJSONObject(0).getString("token")), token());
        // The booking counts as paid only if status is true. After that it appears in the upcoming
        // list.
        assertTrue(paid.toString(), paid.getBoolean("status"));
        return id;
    }

    /** A golf tee-time request tomorrow (18 holes, 1 PM or later) at Kelab Golf Seri Kembangan; its bookingId. */
    private static String requestGolf(String start, boolean reward) throws Exception {
        // The later put replaces the false that golfBody set, so reward decides whether the
        // request is paid from the customer's reward balance.
        JSONObject r = post("golfRequestBooking", golfBody("301", start, "18", new JSONArray().put("3003")).put("isRewardUsed", reward), token());
        assertTrue(r.toString(), r.getBoolean("status"));
        return r.getJSONObject("bookingData").getString("bookingId");
    }

    /**
     * Locks State.class because the backend updates its maps on other threads while the app's
     * tasks run. Throws if the booking id or key is absent, so call it only for records the test
     * made.
     */
    private static String held(String bookingId, String key) {
        synchronized (State.class) {
            return State.bookings.get(bookingId).get(key).getAsString();
        }
    }

    /**
     * putExtra changes and returns the given intent. Passing an intent from nextStarted therefore
     * keeps its other extras, such as the tab position, and still lands on the booking fragment.
     */
    private static MainActivity bookings(Intent intent) {
        return open(MainActivity.class, intent.putExtra("fragment", "bookingFragment"));
    }

    /**
     * Waits for exactly count rows, not at least count. A list that overshoots times out after
     * waitFor's 15 seconds instead of passing.
     */
    private static RecyclerView list(Activity a, int id, int count) throws Exception {
        RecyclerView list = a.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // The holder is null until the row has been laid out, so a row just scrolled to needs a
        // looper pass first.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the list to show rows. */
    private static RecyclerView rows(Activity a, int id) throws Exception {
        // Unlike list, accepts any non-zero count. It is used where the backend's row counts for
        // the screen are not pinned.
        RecyclerView list = a.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Two scroll-state changes at the list's end (a drag's end and its settle) before any answer comes. */
    @SuppressWarnings("unchecked")
    private static void dragTwiceAtTheEnd(RecyclerView list) throws Exception {
        // The list's registered scroll listeners are read from a private field and called
        // directly, with no real scrolling. This lets the test deliver idle states before any page
        // answer can arrive.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        // Two rounds, each calling every listener with SCROLL_STATE_IDLE. A tab that asks for a
        // page per call would ask twice; the tests expect pageNum to rise by exactly one.
        for (int i = 0; i < 2; i++) {
            for (RecyclerView.OnScrollListener l : (List<RecyclerView.OnScrollListener>) listeners.get(list)) {
                l.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
            }
        }
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the positive button of the most recent dialog. The cast requires that dialog to be a
     * support AlertDialog.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the invite row, answers the contacts picker with the given contact and confirms the game. */
    private static void inviteContact(Activity a, int inviteId, String contactId) throws Exception {
        // Granting the permission lets the app open the picker without a runtime prompt.
        // Registering Contacts under the contacts authority routes the app's contact queries to
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        a.findViewById(inviteId).performClick();
        // Consumes the pick request. receiveResult then returns RESULT_OK with the contact URI to
        // the activity under that request's own code.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId)));
    }

    /** What Payment_Activity hands the confirmation screen, built from a backend bookingData. */
    private static TransactionNonceData confirmationData(JSONObject bd) throws Exception {
        TransactionNonceData t = new TransactionNonceData();
        // Copies every public String field whose name is also a key in bd. Other field types and
        // absent keys keep their defaults.
        for (Field f : TransactionNonceData.class.getFields()) {
            if (f.getType() == String.class && bd.has(f.getName())) f.set(t, bd.getString(f.getName()));
        }
        // gstStatus sits inside the gstDetail object, so the flat copy above cannot fill it.
        t.gstStatus = bd.getJSONObject("gstDetail").getString("gstStatus");
        ArrayList<BookedCourts> courts = new ArrayList<>();
        for (int i = 0; i < bd.getJSONArray("bookedCourts").length(); i++) {
            JSONObject c = bd.getJSONArray("bookedCourts").getJSONObject(i);
            BookedCourts court = new BookedCourts();
            court.setAssignedCourt(c.getString("assignedCourt"));
            // Court dates are epoch seconds, so they are multiplied by 1000 for Date. For example,
            // "86400" becomes 86,400,000 ms.
            court.setDate(new Date(Long.parseLong(c.getString("date")) * 1000L));
            courts.add(court);
        }
        t.setBookedCourtsArrayList(courts);
        return t;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void upcomingAndPastBookingsOpenTheirDetailsAndBackReturnsToTheList() throws Exception {
        signIn("+60123456789");
        // Both new bookings are for tomorrow, so the upcoming list holds these two. The one past
        // row comes from the backend's own records.
        bookCourt();
        String golfId = bookGolf();
        synchronized (State.class) {
            // Set directly on the stored booking so the detail screen shows a discount. It renders
            // as "RM 7.50", with a space, unlike the subtotal.
            State.bookings.get(golfId).addProperty("discount", 7.5);
        }
        MainActivity main = bookings(new Intent());
        RecyclerView upcoming = list(main, R.id.upcoming_booking_recyclerview, 2);
        RecyclerView past = list(main, R.id.past_booking_recyclerview, 1);
        assertEquals("9 Holes", text(row(upcoming, 1), R.id.booking_courtName));
        assertEquals("Goal Futsal Cheras", text(row(past, 0), R.id.booking_branchName));

        row(upcoming, 1).performClick();
        Intent open = nextStarted(main);
        assertEquals(Booking_Detail_Activity.class.getName(), open.getComponent().getClassName());
        assertEquals("upcoming", open.getStringExtra("bookingStatus"));
        assertEquals(1, open.getIntExtra("position", -1));
        Booking_Detail_Activity detail = open(Booking_Detail_Activity.class, open);
        assertEquals("Kelab Golf Seri Kembangan", text(detail, R.id.booking_detail_venue));
        assertEquals("9 Holes", text(detail, R.id.booking_detail_courtname));
        assertEquals("2", text(detail, R.id.booking_detail_golfer_count));
        assertEquals("1", text(detail, R.id.booking_detail_buggy_count));
        // The expected subtotal is the backend's stored value formatted to two places in
        // Locale.US. A stored "45" must read "RM45.00".
        assertEquals(String.format(Locale.US, "RM%.2f", Double.parseDouble(held(golfId, "subtotal"))), text(detail, R.id.booking_detail_subtotal));
        assertEquals("SPT" + golfId, text(detail, R.id.booking_detail_refCode));
        assertEquals("RM 7.50", text(detail, R.id.booking_detail_discount));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.booking_detail_inviteFriend).getVisibility());

        // Registering an activity for this geo intent gives the location tap a target. The app
        // starts a chooser wrapping the map intent, and only its data URI is compared.
        Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:3.0285,101.7053?q=Kelab Golf Seri Kembangan"));
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "maps";
        maps.activityInfo.name = "Maps";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(map, maps);
        detail.findViewById(R.id.booking_detail_location).performClick();
        Intent chooser = nextStarted(detail);
        assertEquals(map.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

        // Back from an upcoming detail starts MainActivity on the booking fragment and finishes
        // the detail screen.
        detail.onBackPressed();
        Intent back = nextStarted(detail);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("bookingFragment", back.getStringExtra("fragment"));
        assertTrue(detail.isFinishing());
        // The reopened screen must load the same two upcoming rows again.
        list(bookings(back), R.id.upcoming_booking_recyclerview, 2);

        row(past, 0).performClick();
        Intent openPast = nextStarted(main);
        assertEquals("past", openPast.getStringExtra("bookingStatus"));
        Booking_Detail_Activity pastDetail = open(Booking_Detail_Activity.class, openPast);
        assertEquals(View.GONE, pastDetail.findViewById(R.id.booking_detail_inviteFriend).getVisibility());
        // Back from a past booking's detail only finishes the screen. The null check confirms it
        // starts nothing.
        pastDetail.onBackPressed();
        assertTrue(pastDetail.isFinishing());
        assertEquals(null, shadowOf(pastDetail).getNextStartedActivity());
    }

    @Test
    public void pendingRequestIsCancelledAndTheRequestListShowsIt() throws Exception {
        signIn("+60123456789");
        // Without reward and untouched by State, the request stays Pending, which shows the cancel
        // option group.
        String id = requestGolf("1:00 PM", false);
        MainActivity main = bookings(new Intent());
        RecyclerView requests = list(main, R.id.reserve_booking_recyclerview, 1);
        assertEquals("Pending", text(row(requests, 0), R.id.reserve_status));
        row(requests, 0).performClick();
        Intent open = nextStarted(main);
        assertEquals(Reserve_Detail_Activity.class.getName(), open.getComponent().getClassName());
        Reserve_Detail_Activity detail = open(Reserve_Detail_Activity.class, open);
        assertEquals("Pending", text(detail, R.id.reserve_detail_status));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.reserve_detail_option2).getVisibility());

        detail.findViewById(R.id.reserve_detail_cancel2).performClick();
        yes();
        // Waits for both the backend record and the detail screen to read Cancel, so neither can
        // lag behind the other.
        waitFor(() -> "Cancel".equals(held(id, "bookingStatus")) && text(detail, R.id.reserve_detail_status).equals("Cancel"));
        assertEquals(View.GONE, detail.findViewById(R.id.reserve_detail_option2).getVisibility());

        detail.onBackPressed();
        Intent back = nextStarted(detail);
        assertEquals("bookingFragment", back.getStringExtra("fragment"));
        // Back leaves the request tab's index, 2, in BookingPagePosition. The next MainActivity
        // opens its ViewPager on that tab.
        assertEquals(2, BookingPagePosition.position);
        MainActivity again = bookings(back);
        assertEquals(2, ((ViewPager) again.findViewById(R.id.booking_viewPager)).getCurrentItem());
        RecyclerView after = list(again, R.id.reserve_booking_recyclerview, 1);
        assertEquals("Cancel", text(row(after, 0), R.id.reserve_status));
    }

    @Test
    public void returningToTheRequestTabAfterItsSecondPageRepeatsNoRow() throws Exception {
        signIn("+60123456789");
        for (int i = 0; i < 11; i++) {   // four request tee times a day
            // Four request times a day, with i / 4 moving to the next day. i = 0, 1, 2 and 3 give
            // 1:00 PM, 2:00 PM, 1:30 PM and 2:30 PM. The 11 requests span three days as 4, 4 and
            // 3.
            post("golfRequestBooking", golfBody("301", (1 + i % 2) + (i % 4 < 2 ? ":00 PM" : ":30 PM"), "18", new JSONArray().put("3003"))
                    .put("date", new JSONArray().put(day(1 + i / 4))), token());
        }
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("fragment", "bookingFragment")).setup();
        // Ten of the eleven requests show at first, so the first page holds ten rows and the
        // eleventh needs page 2.
        RecyclerView requests = list(screen.get(), R.id.reserve_booking_recyclerview, 10);
        finishTasks(); // the tab's first screen asks for page 1 twice; a late answer would scroll it back up
        // scrolled to the end: a drag asks for page 2 (the finger rests before it lifts, so no fling)
        requests.scrollToPosition(9);
        row(requests, 9);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 300 and moves to y 200 within 10 ms, which starts a drag at
        // the list's end.
        requests.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        requests.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
        // Page 2 must arrive while the finger is still down, which shows the drag alone asked for
        // it.
        list(screen.get(), R.id.reserve_booking_recyclerview, 11);
        // The finger rests at y 200 for 490 ms before lifting at the same spot, so the release has
        // no velocity to fling with.
        requests.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 200, 0));
        requests.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 10, 200, 0));

        // a request's details and Back: the tab reloads from page 1
        screen.pause().stop().restart().start().resume();
        SwipeRefreshLayout swipe = screen.get().findViewById(R.id.reserve_booking_swiperefresh);
        // The restart refreshes the tab. Counting only after the refresh ends checks that
        // reloading from page 1 replaced the list and did not append to it.
        waitFor(() -> !swipe.isRefreshing());
        // Ten rows means neither the second page's row nor any duplicate survived the reload.
        assertEquals(10, requests.getAdapter().getItemCount());
    }

    @Test
    public void theTabsPageOnOnceAndAgainAfterAFailure() throws Exception {
        signIn("+60123456789");
        bookCourt();
        requestGolf("1:00 PM", false);
        // opened with a request and a booking's game handed back while nothing is cached yet
        GameDetailData game = new GameDetailData();
        game.gameId = "5001";
        game.branchImage = "";
        // An empty request BookingData and a bare game with position 0 arrive as extras before any
        // list is cached. The screen must still load all three tabs.
        MainActivity main = bookings(new Intent().putExtra("reserveBookingData", new BookingData())
                .putExtra("bookingData", game).putExtra("position", 0));
        RecyclerView upcoming = rows(main, R.id.upcoming_booking_recyclerview);
        RecyclerView past = rows(main, R.id.past_booking_recyclerview);
        RecyclerView requests = rows(main, R.id.reserve_booking_recyclerview);
        // Lets the remaining first-page answers land before the tabs' page counters are read.
        finishTasks();
        Upcoming_Booking_Fragment upcomingTab = null;
        Past_Booking_Fragment pastTab = null;
        Reserve_Booking_Fragment requestTab = null;
        // The tabs are child fragments of the fragment tagged bookingFragment, so they are found
        // through its child manager.
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("bookingFragment").getChildFragmentManager().getFragments()) {
            if (f instanceof Upcoming_Booking_Fragment) upcomingTab = (Upcoming_Booking_Fragment) f;
            if (f instanceof Past_Booking_Fragment) pastTab = (Past_Booking_Fragment) f;
            if (f instanceof Reserve_Booking_Fragment) requestTab = (Reserve_Booking_Fragment) f;
        }

        // a next page that never comes is told, and asked for again by the next drag
        StubBackend.offline = true;
        // Offline, the next-page request fails. The toast reports it and pageNum stays 1, so the
        // next drag asks for page 2 again.
        dragTwiceAtTheEnd(past);
        waitFor(() -> "Connection timeout".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, pastTab.pageNum);
        StubBackend.offline = false;

        // a drag's end and settle ask for the next page once
        for (RecyclerView list : new RecyclerView[]{upcoming, past, requests}) {
            // Two idle calls per list. Each tab's pageNum must reach 2, not 3.
            dragTwiceAtTheEnd(list);
        }
        assertEquals(2, upcomingTab.pageNum);
        assertEquals(2, pastTab.pageNum);
        assertEquals(2, requestTab.pageNum);
    }

    @Test
    public void availableRequestGoesToPaymentAndAFreeOneIsBooked() throws Exception {
        signIn("+60123456789");
        String toPay = requestGolf("1:00 PM", false);
        synchronized (State.class) {
            // A reward balance of 1000 is set before the second request, so that request is made
            // with reward.
            State.customers.get("1").addProperty("amountEarn", 1000);
        }
        String free = requestGolf("2:00 PM", true);
        // Both requests are marked Available. The paid one then offers payment and the reward one
        // offers direct booking.
        State.setRequestBookingStatus(toPay, "Available");
        State.setRequestBookingStatus(free, "Available");
        MainActivity main = bookings(new Intent());
        RecyclerView requests = list(main, R.id.reserve_booking_recyclerview, 2);

        // Row 1 holds toPay and row 0 holds free, so the later request lists first.
        row(requests, 1).performClick();
        Reserve_Detail_Activity payable = open(Reserve_Detail_Activity.class, nextStarted(main));
        assertEquals(View.VISIBLE, payable.findViewById(R.id.reserve_detail_option1).getVisibility());
        payable.findViewById(R.id.reserve_detail_paynow).performClick();
        Intent pay = nextStarted(payable);
        assertEquals(Payment_Activity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("requestBooking", false));
        // The payment screen receives the request's id, sport and the reward data to offer.
        PaymentData paymentData = pay.getParcelableExtra("paymentData");
        assertEquals(toPay, paymentData.getBookingId().get(0));
        assertEquals("Golf", paymentData.getSportEvent());
        assertEquals("VISA10", paymentData.getRewardDetailDataList().get(0).getPromoCode());

        row(requests, 0).performClick();
        Reserve_Detail_Activity bookable = open(Reserve_Detail_Activity.class, nextStarted(main));
        // A reward-paid request shows Book now instead of payment. Confirming books it on the
        // backend and opens the confirmation screen directly.
        assertEquals("Book now", text(bookable, R.id.reserve_detail_paynow));
        bookable.findViewById(R.id.reserve_detail_paynow).performClick();
        yes();
        Intent confirmation = nextStarted(bookable);
        assertEquals(Booking_Confirmation_Activity.class.getName(), confirmation.getComponent().getClassName());
        assertTrue(confirmation.hasExtra("requestBooking") && confirmation.hasExtra("successBooked"));
        assertEquals("success", held(free, "bookingStatus"));
        Booking_Confirmation_Activity confirmed = open(Booking_Confirmation_Activity.class, confirmation);
        assertEquals("Success", text(confirmed, R.id.bc_status));
        assertEquals("SPT" + free, text(confirmed, R.id.bc_refCode));
        assertEquals("Your booking is confirmed.", text(confirmed, R.id.bc_message));
        assertEquals(View.GONE, confirmed.findViewById(R.id.booking_confirmation_inviteFriend).getVisibility());
        confirmed.findViewById(R.id.bc_proceed).performClick();
        // Proceeding returns to MainActivity on the request tab. The newly booked request now
        // fills the upcoming list's single row.
        MainActivity again = bookings(nextStarted(confirmed));
        assertEquals(2, ((ViewPager) again.findViewById(R.id.booking_viewPager)).getCurrentItem());
        list(again, R.id.upcoming_booking_recyclerview, 1);
    }

    @Test
    public void confirmationInvitesAContactCreatesTheGameAndOpensIt() throws Exception {
        signIn("+60123456789");
        JSONObject booked = bookCourt();
        String id = booked.getString("bookingId");
        Booking_Confirmation_Activity confirmation = open(Booking_Confirmation_Activity.class,
                new Intent().putExtra("bookingConfirmation", confirmationData(booked)));
        assertEquals("Shuttle Hub PJ", text(confirmation, R.id.bc_detail_venue));
        assertEquals("SPT" + id, text(confirmation, R.id.bc_refCode));
        // The grand total is shown as the backend's string with an RM prefix and no reformatting.
        assertEquals("RM" + booked.getString("grandTotal"), text(confirmation, R.id.bc_grandTotal));
        waitFor(() -> ((ViewPager) confirmation.findViewById(R.id.bc_viewPager)).getAdapter() != null);
        // One booked court gives the confirmation's court pager one page.
        assertEquals(1, ((ViewPager) confirmation.findViewById(R.id.bc_viewPager)).getAdapter().getCount());

        // Contact 7 has a mobile number, so the pick leads to the confirm dialog that yes accepts.
        inviteContact(confirmation, R.id.booking_confirmation_inviteFriend, "7");
        yes();
        waitFor(() -> text(confirmation, R.id.booking_confirmation_text1).equals("You have created game for this booking"));
        String gameId = held(id, "gameId");
        synchronized (State.class) {
            assertEquals("true", State.bookings.get(id).get("isGameCreate").getAsString());
            // Exactly one invitation for this game must carry the contact's number. endsWith lets
            // any country-code prefix pass.
            assertEquals(1, State.invitations.values().stream()
                    .filter(i -> gameId.equals(i.get("gameId").getAsString()) && i.get("phoneNumber").getAsString().endsWith("198765432")).count());
        }

        // Once the game exists, the same invite row opens the game's details for a result instead
        // of the contacts picker.
        confirmation.findViewById(R.id.booking_confirmation_inviteFriend).performClick();
        Intent game = shadowOf(confirmation).getNextStartedActivityForResult().intent;
        assertEquals(Created_Game_Details_Activity.class.getName(), game.getComponent().getClassName());
        assertEquals(gameId, ((GameDetailData) game.getParcelableExtra("createdGame")).gameId);
        assertTrue(game.getBooleanExtra("fromBookScreen", false));

        confirmation.findViewById(R.id.bc_proceed).performClick();
        Intent proceed = nextStarted(confirmation);
        assertEquals(MainActivity.class.getName(), proceed.getComponent().getClassName());
        assertEquals("bookingFragment", proceed.getStringExtra("fragment"));
    }

    @Test
    public void upcomingGolfBookingCreatesItsGameAndTheListKeepsIt() throws Exception {
        signIn("+60123456789");
        String id = bookGolf();
        MainActivity main = bookings(new Intent());
        row(list(main, R.id.upcoming_booking_recyclerview, 1), 0).performClick();
        Booking_Detail_Activity detail = open(Booking_Detail_Activity.class, nextStarted(main));

        inviteContact(detail, R.id.booking_detail_inviteFriend, "7");
        yes();
        waitFor(() -> text(detail, R.id.booking_detail_text1).equals("You have created game for this booking"));
        // The gameId stored on the booking links it to the new game record.
        String gameId = held(id, "gameId");
        synchronized (State.class) {
            assertEquals("Golf", State.games.get(gameId).get("sportType").getAsString());
        }
        detail.findViewById(R.id.booking_detail_inviteFriend).performClick();
        Intent game = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Created_Game_Details_Activity.class.getName(), game.getComponent().getClassName());
        assertEquals(gameId, ((GameDetailData) game.getParcelableExtra("createdGame")).gameId);

        // Back and reopen show that the created game comes from the backend's booking record, not
        // from the closed screen.
        detail.onBackPressed();
        MainActivity again = bookings(nextStarted(detail));
        row(list(again, R.id.upcoming_booking_recyclerview, 1), 0).performClick();
        Booking_Detail_Activity reopened = open(Booking_Detail_Activity.class, nextStarted(again));
        assertEquals("You have created game for this booking", text(reopened, R.id.booking_detail_text1));
        reopened.findViewById(R.id.booking_detail_inviteFriend).performClick();
        Intent sameGame = shadowOf(reopened).getNextStartedActivityForResult().intent;
        assertEquals(gameId, ((GameDetailData) sameGame.getParcelableExtra("createdGame")).gameId);
        // The game handed on carries the venue image of branch 31.
        assertTrue(((GameDetailData) sameGame.getParcelableExtra("createdGame")).branchImage.endsWith("/31/kgsk1.png"));
    }

    // ------------------------------------------------------------------ rules and refusals

    @Test
    public void contactWithoutNumberOrARefusedGameCreatesNothing() throws Exception {
        signIn("+60123456789");
        JSONObject booked = bookCourt();
        String id = booked.getString("bookingId");
        Booking_Confirmation_Activity confirmation = open(Booking_Confirmation_Activity.class,
                new Intent().putExtra("bookingConfirmation", confirmationData(booked)));

        inviteContact(confirmation, R.id.booking_confirmation_inviteFriend, "8");
        // A contact without a number gets the toast, and the booking keeps an empty gameId.
        assertEquals("Selected contact does not contain phone number", ShadowToast.getTextOfLatestToast());
        assertEquals("", held(id, "gameId"));

        // A game is created on the backend first, so the app's own create attempt below is
        // refused.
        post("createGame", new JSONObject().put("bookingId", id).put("customerId", "1").put("action", "withbooking")
                .put("invitedFriends", new JSONArray()), token());
        inviteContact(confirmation, R.id.booking_confirmation_inviteFriend, "7");
        yes();
        waitFor(() -> "A game was already created for this booking".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen must not claim a game was created.
        assertFalse(text(confirmation, R.id.booking_confirmation_text1).equals("You have created game for this booking"));
    }

    @Test
    public void refusedCancelOrBookingKeepsTheRequestAsItWas() throws Exception {
        signIn("+60123456789");
        String pending = requestGolf("1:00 PM", false);
        synchronized (State.class) {
            State.customers.get("1").addProperty("amountEarn", 1000);
        }
        String free = requestGolf("2:00 PM", true);
        State.setRequestBookingStatus(free, "Available");
        MainActivity main = bookings(new Intent());
        RecyclerView requests = list(main, R.id.reserve_booking_recyclerview, 2);

        row(requests, 1).performClick();
        Reserve_Detail_Activity detail = open(Reserve_Detail_Activity.class, nextStarted(main));
        // The status changes after the detail opened. The screen still shows Pending while the
        // backend now refuses the cancel.
        State.setRequestBookingStatus(pending, "Not Available");
        detail.findViewById(R.id.reserve_detail_cancel2).performClick();
        yes();
        waitFor(() -> "This booking can no longer be cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Pending", text(detail, R.id.reserve_detail_status));
        // After a refused cancel, Back just finishes the screen without restarting the list.
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());

        row(requests, 0).performClick();
        Reserve_Detail_Activity bookable = open(Reserve_Detail_Activity.class, nextStarted(main));
        // Withdrawn after the screen opened. Book now is refused and nothing starts.
        State.setRequestBookingStatus(free, "Not Available");
        bookable.findViewById(R.id.reserve_detail_paynow).performClick();
        yes();
        waitFor(() -> "This request is not available for booking".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(bookable).getNextStartedActivity());
    }
}
