/*
 * Exercises the payment screens under Robolectric against the stub backend. Each test signs a
 * customer in and creates unpaid bookings through the backend's booking endpoints. It then builds
 * the PaymentData intent a booking screen would send and opens Payment_Activity, where it adds or
 * chooses a card, confirms, or leaves. Assertions cover the totals and promotions shown, the
 * activities started, and the cards and bookings kept in backend.State. The token and bookingIds
 * fields are filled by signInDaniel and paymentIntent, so those must run before any post that
 * needs the token or any booking(i) read. StubBackend.chargesPaid decides whether a confirmed
 * charge comes back paid.
 */
package com.evrevio.sportify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braintreepayments.cardform.view.CardForm;
import com.evrevio.sportify.Data.PaymentData;
import com.evrevio.sportify.Data.PromoCardData;
import com.evrevio.sportify.Data.RewardDetailData;
import com.evrevio.sportify.Data.TransactionNonceData;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest extends AppTestSupport {

    /**
     * Set by signInDaniel, and passed to every backend post that needs a signed-in customer.
     */
    private String token;
    /**
     * Replaced by each paymentIntent call, so booking(i) always refers to the most recently
     * created bookings.
     */
    private ArrayList<String> bookingIds;

    @Test
    public void payForACourtBookingWithANewVisaCard() throws Exception {
        Payment_Activity payment = open(Payment_Activity.class, courtPayment());
        // The add-card button is enabled once the screen has finished loading, so it serves as the
        // ready signal.
        waitFor(() -> payment.addCardButton.isEnabled());
        assertEquals("Arena Badminton KL", text(payment, R.id.payment_venue));
        assertEquals("1", text(payment, R.id.payment_numberOfBooking));
        assertEquals("RM 19.08", text(payment, R.id.payment_totalPrice));
        assertEquals(2, payment.viewPager.getAdapter().getCount());
        // With no saved card yet, the screen shows its no-card error.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.payment_noCard_error).getVisibility());

        payment.addCardButton.performClick();
        // With no card on file, the button opens the add-card screen with request code 666.
        addCard(payment, 666, "4111111111111111");
        assertEquals(1, cards().size());
        assertEquals("****  ****  ****  1111", text(payment, R.id.payment_cardNumber));
        // The saved card starts with a Visa promotion's bin code, so 10% comes off. 19.08 x 0.10 =
        // 1.908, rounded to 1.91, leaves 19.08 - 1.91 = 17.17.
        assertEquals("(Visa 10% off promotion applied)", text(payment, R.id.payment_promo_applied_text));
        assertEquals("RM 17.17", text(payment, R.id.payment_totalPrice));

        // chargesPaid is still false, so the charge comes back unpaid. The screen shows a toast,
        // stays open, and the booking remains unpaid.
        confirm(payment);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("unpaid"));
        assertFalse(booking(0).get("paid").getAsBoolean());
        assertFalse(payment.isFinishing());

        // Once charges are paid, the same confirmation finishes the screen and starts the
        // confirmation screen.
        StubBackend.chargesPaid = true;
        confirm(payment);
        Intent next = nextStarted(payment);
        assertEquals(Booking_Confirmation_Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(payment.isFinishing());
        TransactionNonceData paid = next.getParcelableExtra("bookingConfirmation");
        // The reference code is "SPT" followed by the booking id.
        assertEquals("SPT" + bookingIds.get(0), paid.getBookingRefCode());
        assertEquals("1.91", paid.getDiscount());
        assertTrue(booking(0).get("paid").getAsBoolean());
        Booking_Confirmation_Activity confirmation = open(Booking_Confirmation_Activity.class, next);
        assertEquals("SPT" + bookingIds.get(0), text(confirmation, R.id.bc_refCode));
    }

    @Test
    public void chooseAnotherSavedCardThenLeavingReleasesTheBooking() throws Exception {
        Intent intent = courtPayment();
        // The card is saved before the screen opens, so it is picked and discounted from the
        // start.
        post("addCustomerCard", new JSONObject().put("nonce", "nonce:Visa:411111:1111:12:2030"), token);
        Payment_Activity payment = open(Payment_Activity.class, intent);
        waitFor(() -> payment.addCardButton.isEnabled());
        assertEquals("****  ****  ****  1111", text(payment, R.id.payment_cardNumber));
        assertEquals("RM 17.17", text(payment, R.id.payment_totalPrice));

        payment.addCardButton.performClick();
        // With a card on file, the same button opens the card chooser for a result, with request
        // code 777.
        ShadowActivity.IntentForResult chooser = startedForResult(payment);
        assertEquals(777, chooser.requestCode);
        // The chooser gets a parcelled copy of the intent, just as on a device.
        Choose_Payment_Method_Activity choose = open(Choose_Payment_Method_Activity.class, parcelled(chooser.intent));
        ListView list = choose.findViewById(R.id.payment_method_listView);
        assertEquals(1, list.getAdapter().getCount());
        choose.floatingActionButton.performClick();
        // Adding a card from the chooser uses request code 555. The new card then appears as a
        // second row.
        addCard(choose, 555, "5555555555554444");
        assertEquals(2, list.getAdapter().getCount());
        // Tapping a row picks that card and finishes the chooser with it as the result.
        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(choose.isFinishing());
        shadowOf(payment).receiveResult(chooser.intent, Activity.RESULT_OK, parcelled(shadowOf(choose).getResultIntent()));
        assertEquals("****  ****  ****  4444", text(payment, R.id.payment_cardNumber));
        assertEquals("(MasterCard RM5 off promotion applied)", text(payment, R.id.payment_promo_applied_text));
        // The MasterCard promotion takes RM 5 off, so 19.08 - 5.00 = 14.08.
        assertEquals("RM 14.08", text(payment, R.id.payment_totalPrice));

        // Leaving the payment screen releases the unpaid booking. The backend marks it deleted.
        payment.onBackPressed();
        waitFor(payment::isFinishing);
        assertTrue(booking(0).get("deleted").getAsBoolean());
    }

    @Test
    public void aWeeklyBookingPaidTogetherOffersNoGameInvitation() throws Exception {
        signInDaniel();
        // Two dates a week apart on one slot make a weekly booking that is paid in one go.
        JSONObject body = new JSONObject().put("branchId", "11").put("groupId", "102").put("startTime", "10:00 AM").put("endTime", "11:00 AM")
                .put("date", new JSONArray().put(String.valueOf(tomorrow())).put(String.valueOf(tomorrow() + 7 * 86400))).put("userId", "2")
                .put("isRewardUsed", false).put("groupSlotId", new JSONArray().put("1004"));
        Intent intent = paymentIntent(post("courtBooking_New", body, token), "Badminton", "Arena Badminton KL");
        post("addCustomerCard", new JSONObject().put("nonce", "nonce:Visa:411111:1111:12:2030"), token);
        StubBackend.chargesPaid = true;
        Payment_Activity payment = open(Payment_Activity.class, intent);
        waitFor(() -> payment.addCardButton.isEnabled());
        confirm(payment);
        Booking_Confirmation_Activity confirmation = open(Booking_Confirmation_Activity.class, nextStarted(payment));
        // For such a booking, the confirmation screen keeps the invite-a-friend view invisible.
        assertEquals(View.INVISIBLE, confirmation.findViewById(R.id.booking_confirmation_inviteFriend).getVisibility());
    }

    @Test
    public void aBadCardNumberIsRefused() throws Exception {
        signInDaniel();
        Add_Payment_Card_Activity add = open(Add_Payment_Card_Activity.class,
                new Intent().putExtra("clientToken", "stub_braintree_client_token"));
        // The number is one digit away from the valid Visa test number used elsewhere in these
        // tests.
        type(add, "4111111111111112");
        // the form keeps Save off, and Braintree's refusal is shown if it is tapped anyway
        assertFalse(add.saveCardTextView.isEnabled());
        add.saveCardTextView.performClick();
        waitFor(() -> "Credit card is invalid".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the progress dialog is closed, the screen stays open, and no card is
        // stored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(add.isFinishing());
        assertEquals(0, cards().size());
    }

    @Test
    public void golfBookingIsPaidAndReleasedThroughTheGolfEndpoints() throws Exception {
        signInDaniel();
        post("addCustomerCard", new JSONObject().put("nonce", "nonce:Card:601100:0004:12:2030"), token);
        JSONObject body = new JSONObject().put("branchId", "31").put("groupId", "302").put("startTime", "3:30 PM")
                .put("date", new JSONArray().put(String.valueOf(tomorrow()))).put("userId", "2").put("holes", "9")
                .put("isRewardUsed", false).put("golfPricingId", "3004").put("golfer", "2").put("buggy", "0").put("caddy", "0");
        Intent first = paymentIntent(post("golfCourtBooking", body, token), "Golf", "Kelab Golf Seri Kembangan");
        Payment_Activity leave = open(Payment_Activity.class, first);
        waitFor(() -> leave.addCardButton.isEnabled());
        leave.onBackPressed();
        waitFor(leave::isFinishing);
        // booking(0) here means the first booking's id, because paymentIntent has not yet been
        // called again.
        assertTrue(booking(0).get("deleted").getAsBoolean());

        StubBackend.chargesPaid = true;
        // This call replaces bookingIds, so the next booking(0) reads the new booking.
        Intent second = paymentIntent(post("golfCourtBooking", body, token), "Golf", "Kelab Golf Seri Kembangan");
        Payment_Activity payment = open(Payment_Activity.class, second);
        waitFor(() -> payment.addCardButton.isEnabled());
        confirm(payment);
        TransactionNonceData paid = nextStarted(payment).getParcelableExtra("bookingConfirmation");
        assertEquals("2", paid.getGolfer());
        assertTrue(booking(0).get("paid").getAsBoolean());
    }

    @Test
    public void manageSavedCardsAddsShowsAndDeletes() throws Exception {
        signInDaniel();
        MainActivity main = open(MainActivity.class, new Intent().putExtra("fragment", "profileFragment"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.manageCard).performClick();
        Intent manageIntent = nextStarted(main);
        Manage_Payments_Activity manage = open(Manage_Payments_Activity.class, manageIntent);
        // no card yet: the add screen opens by itself
        waitFor(() -> manage.fab.isEnabled());
        ShadowActivity.IntentForResult add = startedForResult(manage);
        assertEquals(Add_Payment_Card_Activity.class.getName(), add.intent.getComponent().getClassName());
        // The add screen has already been started, so it is completed directly and not looked up
        // by request code.
        finishAddCard(manage, add, "4111111111111111");
        manage.fab.performClick();
        // The fab opens the add screen with request code 1010.
        addCard(manage, 1010, "5555555555554444");
        ListView list = manage.findViewById(R.id.manageCard_listView);
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The expiry typed as "1230" shows as 12/2030. The first card, being the default, shows
        // the primary marker.
        assertEquals("12/2030", ((TextView) dialog.findViewById(R.id.card_dialog_expiry)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.card_dialog_primary).getVisibility());
        dialog.findViewById(R.id.card_dialog_delete).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(1, list.getAdapter().getCount());
        // Deleting the default card leaves the MasterCard ending 4444, and that card becomes the
        // default.
        assertEquals("4444", cards().get(0).get("last4").getAsString());
        assertTrue(cards().get(0).get("default").getAsBoolean());
    }

    // ------------------------------------------------------------------ helpers

    /** Signs Daniel in and books Arena Badminton KL's Parquet Court tomorrow 10-11 AM as Time_Slot_Activity does. */
    private Intent courtPayment() throws Exception {
        signInDaniel();
        // userId "2" is the customer that signInDaniel signs in.
        JSONObject body = new JSONObject().put("branchId", "11").put("groupId", "102").put("startTime", "10:00 AM")
                .put("endTime", "11:00 AM").put("date", new JSONArray().put(String.valueOf(tomorrow()))).put("userId", "2")
                .put("isRewardUsed", false).put("groupSlotId", new JSONArray().put("1004"));
        return paymentIntent(post("courtBooking_New", body, token), "Badminton", "Arena Badminton KL");
    }

    /** The extras Time_Slot_Activity gives Payment_Activity for an answer with isBookingMade false. */
    private Intent paymentIntent(JSONObject answer, String sport, String venue) throws Exception {
        // An answer that already made the booking carries no payment data. The assertion message
        // shows the whole answer.
        assertFalse(answer.toString(), answer.getBoolean("isBookingMade"));
        JSONObject data = answer.getJSONObject("paymentData");
        bookingIds = new ArrayList<>();
        // The booking ids are copied from the answer's paymentData, in order.
        for (int i = 0; i < data.getJSONArray("bookingId").length(); i++) bookingIds.add(data.getJSONArray("bookingId").getString(i));
        PaymentData pd = new PaymentData();
        pd.setVenue(venue);
        pd.setSportEvent(sport);
        pd.setBookingId(bookingIds);
        pd.setDate("1-1-2030");
        pd.setStartTime("10:00 AM");
        pd.setEndTime("11:00 AM");
        // The client token and the total come from the backend's answer. The screen shows and
        // charges this total.
        pd.setClientToken(data.getString("clientToken"));
        pd.setTotalPaidAmount(data.getString("totalPaidAmount"));
        List<RewardDetailData> rewards = new ArrayList<>();
        JSONArray promos = answer.getJSONArray("rewardDetails");
        for (int i = 0; i < promos.length(); i++) {
            JSONObject p = promos.getJSONObject(i);
            RewardDetailData r = new RewardDetailData();
            r.setPromoCodeId(p.getString("promoCodeId"));
            // A promotion's image path becomes a full URL, built from the base URL and the
            // promotion path string resources.
            r.setPromotionImage(context().getString(R.string.baseUrl) + context().getString(R.string.promotionImageURL)
                    + p.getString("promotionImage"));
            r.setPromoTitle(p.getString("promoTitle"));
            r.setPromoAmount(p.getString("promoAmount"));
            r.setAmount_type(p.getString("amount_type"));
            r.setUsedPromo(p.getInt("usedPromo"));
            r.setUsageLimit(p.getInt("usageLimit"));
            List<PromoCardData> cardList = new ArrayList<>();
            // Only each promotion card's bin code is copied. It is the only card field this intent
            // carries.
            for (int j = 0; j < p.getJSONArray("cardList").length(); j++) {
                PromoCardData c = new PromoCardData();
                c.setBinCode(p.getJSONArray("cardList").getJSONObject(j).getString("binCode"));
                cardList.add(c);
            }
            r.setCardDataList(cardList);
            rewards.add(r);
        }
        pd.setRewardDetailDataList(rewards);
        return new Intent(context(), Payment_Activity.class).putExtra("paymentData", pd);
    }

    private void signInDaniel() throws Exception {
        signIn("+60198765432");
        // The token saved to preferences at sign-in is kept for later backend posts.
        token = preferences().getData("token");
    }

    private static long tomorrow() {
        // Epoch seconds 24 hours from now. It is not aligned to a day boundary.
        return System.currentTimeMillis() / 1000 + 86400;
    }

    /** Takes the add-card screen the caller just started, saves a card there and hands the result back. */
    private static void addCard(Activity caller, int requestCode, String number) throws Exception {
        ShadowActivity.IntentForResult add = startedForResult(caller);
        assertEquals(requestCode, add.requestCode);
        finishAddCard(caller, add, number);
    }

    private static void finishAddCard(Activity caller, ShadowActivity.IntentForResult add, String number) throws Exception {
        // The add-card screen must have been handed the backend's Braintree client token.
        assertEquals("stub_braintree_client_token", add.intent.getStringExtra("clientToken"));
        Add_Payment_Card_Activity screen = open(Add_Payment_Card_Activity.class, add.intent);
        type(screen, number);
        // A valid number, expiry and CVV let the form enable Save.
        assertTrue(screen.saveCardTextView.isEnabled());
        screen.saveCardTextView.performClick();
        waitFor(screen::isFinishing);
        // The add screen's result code and intent are handed back to the caller, as the system
        // would do.
        shadowOf(caller).receiveResult(add.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The screen the activity started for a result (also taken off the plain started list). */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        // The start is also taken off the plain started list, so that a later nextStarted call
        // does not return it again.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** A device hands intents between activities as parcels: the receiver never shares the sender's lists. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Sets the extras class loader, so the app's Parcelable extras can be read back from the
        // copied intent.
        copy.setExtrasClassLoader(PaymentJobsTest.class.getClassLoader());
        return copy;
    }

    private static void type(Add_Payment_Card_Activity screen, String number) {
        CardForm form = screen.findViewById(R.id.add_card_view);
        form.getCardEditText().setText(number);
        // Expiry "1230" is December 2030, and "123" is the CVV.
        form.getExpirationDateEditText().setText("1230");
        form.getCvvEditText().setText("123");
    }

    private static void confirm(Payment_Activity payment) {
        payment.confirmPay.performClick();
        // Confirming pay opens a dialog, and the payment only proceeds through its positive
        // button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<JsonObject> cards() {
        synchronized (backend.State.class) {
            // Returns a copy of customer "2"'s saved cards, or an empty list if there are none.
            // Later backend changes do not alter it.
            return new ArrayList<>(backend.State.cards.getOrDefault("2", new ArrayList<>()));
        }
    }

    private JsonObject booking(int i) {
        synchronized (backend.State.class) {
            // A deep copy taken under the lock gives the test a snapshot of the booking that the
            // backend cannot change afterwards.
            return backend.State.bookings.get(bookingIds.get(i)).deepCopy();
        }
    }
}
