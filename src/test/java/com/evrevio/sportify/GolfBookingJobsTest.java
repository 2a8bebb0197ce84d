package com.evrevio.sportify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrevio.sportify.Data.CourtsConstant;
import com.evrevio.sportify.Data.PaymentData;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.State;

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
        waitFor(() -> "Proceed payment".equals(text(golf, R.id.golf_proceed)));
        assertEquals("2", text(golf, R.id.golfer_count));
        assertEquals("1", text(golf, R.id.buggy_count));

        golf.findViewById(R.id.golfer_plusFL).performClick();
        waitFor(() -> "RM 585.00".equals(text(golf, R.id.golf_grandTotal)));
        assertEquals("3", text(golf, R.id.golfer_count));
        assertEquals("2", text(golf, R.id.buggy_count));

        golf.findViewById(R.id.golf_proceed).performClick();
        Intent next = nextStarted(golf);
        assertEquals(Payment_Activity.class.getName(), next.getComponent().getClassName());
        PaymentData pay = next.getParcelableExtra("paymentData");
        assertEquals("Golf", pay.getSportEvent());
        assertEquals("RM 585.00", pay.getSubTotal());
        assertEquals("7:00 AM", pay.getStartTime());
        assertEquals("585.00", pay.getTotalPaidAmount());
        assertEquals(1, pay.getBookingId().size());
        synchronized (State.class) {
            JsonObject bk = State.bookings.get(pay.getBookingId().get(0));
            assertEquals("instant", bk.get("bookingType").getAsString());
            assertEquals("3", bk.get("golfer").getAsString());
            assertEquals("2", bk.get("buggy").getAsString());
            assertEquals("unpaid", bk.get("bookingStatus").getAsString());
            assertEquals("7:00 AM", bk.get("time").getAsString());
            assertEquals(dayAt(day, 7, 0), bk.get("startTs").getAsLong());
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The Golf tab of the venue list (in the state chosen before): taps the club's card and opens the screen it starts. */
    private Time_Slot_Golf_Activity openClub(String state, String stateCode, String name) throws Exception {
        CourtsConstant.stateSelected = state;
        CourtsConstant.stateCode = stateCode;
        MainActivity main = open(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("fragment", "courtFragment"));
        TabLayout tabs = main.findViewById(R.id.home_tab_layout);
        waitFor(() -> tabs.getTabCount() == 3);
        tabs.getTabAt(2).select();
        View[] card = new View[1];
        waitFor(() -> (card[0] = withText(main.getWindow().getDecorView(), R.id.courtName, name)) != null);
        View item = card[0];
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        item.findViewById(R.id.courtImage).performClick();
        Intent next = nextStarted(main);
        assertEquals(Time_Slot_Golf_Activity.class.getName(), next.getComponent().getClassName());
        Time_Slot_Golf_Activity golf = open(Time_Slot_Golf_Activity.class, next);
        idle();
        return golf;
    }

    /** Taps the first date card from tomorrow on that falls on Monday to Thursday; returns its day offset. */
    private int tapFutureWeekday(Time_Slot_Golf_Activity golf) throws Exception {
        Calendar c = Calendar.getInstance();
        for (int d = 1; ; d++) {
            c.add(Calendar.DATE, 1);
            int w = c.get(Calendar.DAY_OF_WEEK);
            if (w >= Calendar.MONDAY && w <= Calendar.THURSDAY) {
                tap(golf.findViewById(R.id.golf_courtDateRecyclerView), d);
                return d;
            }
        }
    }

    private void tapTeeTime(Time_Slot_Golf_Activity golf, String time) throws Exception {
        RecyclerView list = golf.findViewById(R.id.golf_courtTimeSlotRecyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (time.equals(((TextView) row.findViewById(R.id.golf_time)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no tee time " + time);
    }

    private static void tap(RecyclerView list, int position) {
        row(list, position).performClick();
        idle();
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View withText(View v, int id, String text) {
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
        shadowOf(Looper.getMainLooper()).idle();
    }
}
