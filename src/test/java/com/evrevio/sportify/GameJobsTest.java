package com.evrevio.sportify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class GameJobsTest extends AppTestSupport {

    static final String AINA = "+60123456789", DANIEL = "+60198765432", SITI = "+60176543210";

    @Before
    public void contacts() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void gamesTabsListCreatedInvitationAndOpenGamesAndRefresh() throws Exception {
        MainActivity main = games(AINA);
        waitFor(() -> count(main, R.id.invitation_recyclerView) == 1);
        assertEquals(0, count(main, R.id.cg_recyclerView));
        assertEquals(0, count(main, R.id.open_recyclerView));

        // Daniel opens a game with open places; Aina creates one herself
        newGame(token(DANIEL), "Sunday futsal", "3", new JSONArray());
        newGame(preferences().getData("token"), "Aina's game", "0", new JSONArray());
        refresh(main, R.id.cg_swipeRefresh);
        refresh(main, R.id.open_swipeRefresh);
        waitFor(() -> count(main, R.id.cg_recyclerView) == 1 && count(main, R.id.open_recyclerView) == 1);
        RecyclerView open = main.findViewById(R.id.open_recyclerView);
        waitFor(() -> open.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Sunday futsal", text(open.findViewHolderForAdapterPosition(0).itemView, R.id.open_gameTitle));
    }

    // ------------------------------------------------------------------ helpers

    /** Signs the customer in and opens MainActivity on the Games tabs. */
    private static MainActivity games(String phone) throws Exception {
        signIn(phone);
        return open(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("fragment", "gamesFragment"));
    }

    /** Logs the customer in on another device and returns the session token. */
    private static String token(String phone) throws Exception {
        JSONObject body = new JSONObject().put("customerMobile", phone).put("platformType", "Android").put("playerId", "other-device");
        return post("loginWithPhone", body, "").getString("token");
    }

    /** Creates a game through the backend for the token's customer, tomorrow at this hour. */
    private static String newGame(String token, String title, String openCount, JSONArray friends) throws Exception {
        long start = System.currentTimeMillis() / 1000 + 24 * 3600;
        JSONObject body = new JSONObject().put("startDate", String.valueOf(start)).put("endDate", String.valueOf(start + 7200))
                .put("gameTitle", title).put("openInvitationCount", openCount).put("customerId", State.customerOfToken(token))
                .put("venueName", "Arena").put("courtName", "Court 1").put("sportType", "Futsal").put("venueBooked", false)
                .put("slotAvailable", "nolimit").put("action", "withoutbooking").put("invitedFriends", friends)
                .put("multipleGameDates", new JSONArray());
        return post("createGame", body, token).getJSONObject("data").getString("gameId");
    }

    private static int count(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Pulls the list down: calls the SwipeRefreshLayout's refresh listener as the gesture does. */
    private static void refresh(Activity a, int id) throws Exception {
        SwipeRefreshLayout layout = a.findViewById(id);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    /** The device's contacts: one contact (id 7) with the phone numbers in {@link #numbers}. */
    public static class Contacts extends ContentProvider {
        static String name = "Siti";
        static String[] numbers = {SITI};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            boolean phones = uri.getPath().startsWith("/data/phones");
            for (String n : phones ? numbers : new String[]{""}) {
                c.addRow(new Object[]{n, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, name});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
