/*
 * Robolectric tests drive the game screens end to end: each test signs a customer in, opens
 * MainActivity or a game screen from a built Intent, taps views, and then checks both what is
 * shown and the backend's State maps. Games and answers made by other customers go straight to the
 * backend through post, using newGame and a token from token(). Whenever a screen starts another
 * one, the test takes the started Intent and opens it itself; results travel back through
 * receiveResult, as the system would deliver them. Every read or write of State is done while
 * holding the State.class monitor, and a fake contacts provider registered before each test
 * answers every contact pick.
 */
package com.evrevio.sportify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrevio.sportify.Data.GameDetailData;
import com.evrevio.sportify.Utilities.ClearData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import backend.State;
import backend.StubBackend;

/**
 * Each test builds its scenario from the private helpers at the bottom and the ones inherited from
 * AppTestSupport, so the tests keep no state of their own between runs.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest extends AppTestSupport {

    /**
     * Phone numbers of the three test customers. They are the login identities for signIn and
     * token(), the invitee numbers in newGame friend lists, and SITI is also the only number the
     * Contacts provider returns.
     */
    static final String AINA = "+60123456789", DANIEL = "+60198765432", SITI = "+60176543210";

    /**
     * Runs before every test, so each screen that reads contacts finds the fake provider already
     * in place.
     */
    @Before
    public void contacts() {
        // Registers Contacts under ContactsContract.AUTHORITY, so every query to a contacts URI in
        // these tests is answered by Contacts.query.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Granting READ_CONTACTS up front lets the contact buttons open the picker directly; the
        // golf test denies it again to exercise the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void aFailedRefreshKeepsTheOpenGamesAndTheInvitationsGoAtOnce() throws Exception {
        // Gives the open-games tab exactly one entry before AINA signs in.
        newGame(token(DANIEL), "Sunday futsal", "3", new JSONArray());
        // opened with a game handed back while nothing is cached yet
        signIn(AINA);
        // The extras (a blank GameDetailData under invitationData, plus position 0) have the shape
        // of the Intent a details screen sends back after an answer, as the decline test shows.
        MainActivity main = open(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("fragment", "gamesFragment")
                .putExtra("invitationData", new GameDetailData()).putExtra("position", 0));
        // count returns -1 while a list or its adapter is missing, so this wait cannot pass before
        // both lists are built and each holds one item.
        waitFor(() -> count(main, R.id.invitation_recyclerView) == 1 && count(main, R.id.open_recyclerView) == 1);
        // Lets the first loads finish before going offline, so their late answers cannot change
        // the lists that are checked afterwards.
        finishTasks();

        // This is a static flag on StubBackend; both refreshes below run while it is set.
        StubBackend.offline = true;
        refresh(main, R.id.open_swipeRefresh);
        refresh(main, R.id.invitation_swipeRefresh);
        finishTasks();
        // The open tab must still hold its one game after the refresh.
        assertEquals(1, count(main, R.id.open_recyclerView));
        // For the invitation list the check counts laid-out child views rather than the adapter's
        // items, so it requires that no row is drawn at all.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.invitation_recyclerView)).getChildCount());
    }

    @Test
    public void gamesTabsListCreatedInvitationAndOpenGamesAndRefresh() throws Exception {
        // At the start AINA has only the seeded invitation, and no created or open games.
        MainActivity main = games(AINA);
        waitFor(() -> count(main, R.id.invitation_recyclerView) == 1);
        assertEquals(0, count(main, R.id.cg_recyclerView));
        assertEquals(0, count(main, R.id.open_recyclerView));

        // Daniel opens a game with open places, which Siti joins; Aina creates one herself
        String futsal = newGame(token(DANIEL), "Sunday futsal", "3", new JSONArray());
        // SITI joins the open game through the backend; the open card below must then read 1/1
        // people going.
        post("acceptOpenGameInvitation", new JSONObject().put("gameId", futsal).put("joiningStatus", "accepted"), token(SITI));
        // Uses the token stored on the device, so this game belongs to the signed-in customer.
        // With an open count of "0", the checks below expect it in the Created tab only.
        newGame(preferences().getData("token"), "Aina's game", "0", new JSONArray());
        // Both tabs loaded before these games existed, so each needs its refresh listener run to
        // show them.
        refresh(main, R.id.cg_swipeRefresh);
        refresh(main, R.id.open_swipeRefresh);
        // Once both refreshes land, Created and Open each hold one game.
        waitFor(() -> count(main, R.id.cg_recyclerView) == 1 && count(main, R.id.open_recyclerView) == 1);
        assertEquals("Sunday futsal", ((TextView) card(main, R.id.open_recyclerView, 0, R.id.open_gameTitle)).getText().toString());
        // (the tab's first load may still answer with the game as it was before Siti joined)
        waitFor(() -> "1/1 people going".equals(((TextView) card(main, R.id.open_recyclerView, 0, R.id.open_player_count)).getText().toString()));
    }


    @Test
    public void createGameWithVenueDatesAndAContactShowsInCreatedAndTheInviteesInvitationTab() throws Exception {
        MainActivity main = games(AINA);
        // The Create Game menu item must start Create_Game_Activity, which the test then opens
        // from that same Intent.
        shadowOf(main).clickMenuItem(R.id.createGame);
        Intent next = nextStarted(main);
        assertEquals(Create_Game_Activity.class.getName(), next.getComponent().getClassName());
        Create_Game_Activity create = open(Create_Game_Activity.class, next);

        ((EditText) create.findViewById(R.id.cg_title_input)).setText("Evening badminton");
        // Position 0 is Badminton; the stored game is checked for that sport further down.
        chooseSport(create, R.id.sportTypeRL, R.id.sportType_listView, 0);
        ((EditText) create.findViewById(R.id.cg_courtName_input)).setText("Court 3");
        // The returned branch id is compared with the branchId the backend stores for the game.
        String branchId = pickVenue(create, R.id.venueRL, 0);
        // A venue chosen from the list shows the venue details block; the golf test shows it
        // hidden for a venue that is only a typed name.
        assertEquals(View.VISIBLE, create.findViewById(R.id.venueLL).getVisibility());
        // Start and end date are both set to tomorrow, so the times picked below stay in the
        // future.
        pickDate(create.findViewById(R.id.cg_startdate_input), 1);
        pickDate(create.findViewById(R.id.cg_enddate_input), 1);
        create.findViewById(R.id.startTimeRL).performClick();
        tapWheel(create.findViewById(R.id.main_wheel_right), true);    // PM (the wheel starts on the clock's AM/PM)
        tapWheel(create.findViewById(R.id.main_wheel_right), false);   // AM
        // Only the end time's minute wheel is moved, one step down, which gives :30.
        create.findViewById(R.id.endTimeRL).performClick();
        tapWheel(create.findViewById(R.id.main_wheel_center2), true);  // :30
        // Two taps on plus raise the open place count to 2, which is stored as openInvitationCount
        // "2".
        create.findViewById(R.id.plusFL).performClick();
        create.findViewById(R.id.plusFL).performClick();
        ((Spinner) create.findViewById(R.id.cg_slot_availability_input)).setSelection(5);
        // Ticking the checkbox is expected to come back as venueBooked true.
        create.findViewById(R.id.cg_venue_booked_checkBox).performClick();

        // more dates: the weeks after, from multipleGameSlot; tick the first
        create.findViewById(R.id.addMultipleGames).performClick();
        // The extra dates come from the chosen start date; the wait requires the list to be
        // visible with 4 rows.
        ListView dates = create.findViewById(R.id.multipleGamesListView);
        waitFor(() -> dates.getVisibility() == View.VISIBLE && dates.getAdapter().getCount() == 4);
        // the list is as tall as its rows and the dividers between them: the last row is not cut
        waitFor(() -> dates.getChildCount() == 4);
        // The last row's bottom edge must lie inside the list's height.
        assertTrue(dates.getChildAt(3).getBottom() <= dates.getHeight());
        // The row view comes fresh from the adapter, so the tick has to be kept in the adapter's
        // data, not only in a recycled view.
        dates.getAdapter().getView(0, null, dates).findViewById(R.id.add_multiple_game_date).performClick();
        // drawn again, the ticked date keeps its tick
        ImageView tick = dates.getAdapter().getView(0, null, dates).findViewById(R.id.add_multiple_game_date);
        // getCreatedFromResId proves the image was loaded from tickmark_icon2.
        assertEquals(R.drawable.tickmark_icon2, shadowOf(tick.getDrawable()).getCreatedFromResId());

        create.findViewById(R.id.addContact).performClick();
        // The picked contact is SITI, so SITI becomes the one invited friend.
        pickContact(create);
        assertEquals(1, ((ListView) create.findViewById(R.id.invitedfriendsListView)).getAdapter().getCount());

        // Submitting must return to MainActivity on the Games fragment.
        create.findViewById(R.id.create_game).performClick();
        Intent back = nextStarted(create);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("gamesFragment", back.getStringExtra("fragment"));
        // One extra date was ticked, so the backend must hold two games with this title: the
        // chosen date plus the ticked one. Each must carry every field set above.
        synchronized (State.class) {
            int made = 0;
            for (com.google.gson.JsonObject g : State.games.values()) {
                if (!"Evening badminton".equals(g.get("gameTitle").getAsString())) continue;
                made++;
                assertEquals("Badminton", g.get("sportType").getAsString());
                assertEquals("Court 3", g.get("courtName").getAsString());
                assertEquals(branchId, g.get("branchId").getAsString());
                assertEquals("2", g.get("openInvitationCount").getAsString());
                assertEquals("5", g.get("slotAvailable").getAsString());
                assertTrue(g.get("venueBooked").getAsBoolean());
            }
            assertEquals(2, made);
        }

        // Opening the returned Intent shows both new games in the Created tab.
        MainActivity after = open(MainActivity.class, back);
        waitFor(() -> count(after, R.id.cg_recyclerView) == 2);
        // Called between customers, here and in the decline test, before the next customer signs
        // in.
        ClearData.clearConstant();
        MainActivity siti = games(SITI);
        // SITI was invited to both game dates, so her invitation tab lists 2.
        waitFor(() -> count(siti, R.id.invitation_recyclerView) == 2);
    }

    @Test
    public void createGameChecksTheFormAndAGolfGameGoesToCreateGolfGame() throws Exception {
        signIn(AINA);
        // A blank Intent is enough to open the form.
        Create_Game_Activity create = open(Create_Game_Activity.class, new Intent());
        // With nothing filled in, the first check to fail is the title.
        create.findViewById(R.id.create_game).performClick();
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast());

        // more dates ask for the times first
        pickDate(create.findViewById(R.id.cg_startdate_input), 1);
        // With a date but no times, asking for more dates is refused.
        create.findViewById(R.id.addMultipleGames).performClick();
        assertEquals("Please enter start time and end time", ShadowToast.getTextOfLatestToast());

        // contacts allowed only now: the picker that opens hands back a contact, as pickContact reads it
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        // With the permission denied, this tap is expected to ask for it rather than open the
        // picker.
        create.findViewById(R.id.addContact).performClick();
        // Feeds back request code 200 with a granted result; the chooser that follows shows the
        // activity acted on it.
        create.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // startedForResult also removes the chooser from the plain started list, so later
        // nextStarted calls do not see it.
        Intent chooser = startedForResult(create);
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        ((EditText) create.findViewById(R.id.cg_title_input)).setText("Morning round");
        // Position 3 is Golf. Golf hides the court name field, and the 18-holes choice below
        // becomes the stored courtName instead.
        chooseSport(create, R.id.sportTypeRL, R.id.sportType_listView, 3);
        assertEquals(View.GONE, create.findViewById(R.id.cg_courtName_Layout).getVisibility());
        // The title and sport are set but no venue is, so the venue check is the next to fail.
        create.findViewById(R.id.create_game).performClick();
        assertEquals("Please select a venue", ShadowToast.getTextOfLatestToast());

        // a venue that is only a typed name
        create.findViewById(R.id.venueRL).performClick();
        // The venue search gets segmentCode "G" for golf, while the futsal game in the edit test
        // gets "F".
        Intent request = startedForResult(create);
        assertEquals("G", request.getStringExtra("segmentCode"));
        Search_Venue_Activity search = open(Search_Venue_Activity.class, request);
        ((EditText) search.findViewById(R.id.search_venue_et)).setText("Town field");
        // The use-name button hands back the typed text as the venue instead of a listed branch.
        search.findViewById(R.id.search_venue_use_name).performClick();
        // Delivers the search screen's result to the form, as the system would on return.
        shadowOf(create).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // A typed-name venue fills the venue field but keeps the venue details block hidden.
        assertEquals("Town field", text(create.getWindow().getDecorView(), R.id.cg_venue_input));
        assertEquals(View.GONE, create.findViewById(R.id.venueLL).getVisibility());

        // Yesterday's date plus a start time must fail the future-time check.
        pickDate(create.findViewById(R.id.cg_startdate_input), -1);
        create.findViewById(R.id.startTimeRL).performClick();
        // One step on the start hour wheel gives the form a start time to compare against now.
        tapWheel(create.findViewById(R.id.main_wheel_center), true);
        create.findViewById(R.id.create_game).performClick();
        assertEquals("Start time must be greater than current time", ShadowToast.getTextOfLatestToast());

        // Two days ahead passes the time check; 18 holes completes the golf form.
        pickDate(create.findViewById(R.id.cg_startdate_input), 2);
        create.findViewById(R.id.cg_golf_18_holes).performClick();
        create.findViewById(R.id.create_game).performClick();
        // Takes the started Intent off the list, confirming that submit left the form.
        nextStarted(create);
        // The stored golf game carries the typed venue name and no branch from the venue list.
        synchronized (State.class) {
            com.google.gson.JsonObject game = null;
            for (com.google.gson.JsonObject g : State.games.values()) if ("Morning round".equals(g.get("gameTitle").getAsString())) game = g;
            assertNotNull(game);
            assertEquals("Golf", game.get("sportType").getAsString());
            assertEquals("18 holes", game.get("courtName").getAsString());
            assertEquals("Town field", game.get("venueName").getAsString());
            assertEquals("", game.get("branchId").getAsString());
        }
    }

    @Test
    public void inTheMorningTheTimeWheelsStartOnAm() throws Exception {
        // a time zone where it is now 8 in the morning
        int offset = 8 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The default zone is saved so the finally block can put it back for later tests.
        TimeZone zone = TimeZone.getDefault();
        // Offsets below -12 are wrapped by adding 24: -14 becomes +10, and 22 + 10 = 32, which is
        // 8 the next day. The values range from -15 to +8, so only -13, -14 and -15 wrap.
        // Locale.US keeps the digits in the zone name ASCII.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", offset < -12 ? offset + 24 : offset)));
        try {
            signIn(AINA);
            Create_Game_Activity create = open(Create_Game_Activity.class, new Intent());
            create.findViewById(R.id.startTimeRL).performClick();
            // One step on the start hour wheel; the time then shown must end in AM, because the
            // wheel started on the morning side.
            tapWheel(create.findViewById(R.id.main_wheel_left), true);
            assertTrue(text(create, R.id.cg_startTime_input).endsWith("AM"));
            create.findViewById(R.id.endTimeRL).performClick();
            // The end time has its own hour wheel, with the same expectation.
            tapWheel(create.findViewById(R.id.main_wheel_left2), true);
            assertTrue(text(create, R.id.cg_endTime_input).endsWith("AM"));
        } finally {
            // Restored even when an assertion fails, so the shifted zone never leaks into other
            // tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void createdGameDetailsAddAFriendFromContactsAndRemoveAPendingInvitation() throws Exception {
        // The first card in DANIEL's Created tab is expected to be the seeded game with 6 places
        // and 2 invited friends.
        Created_Game_Details_Activity details = createdDetails(DANIEL, 0);
        assertEquals("Friday smash", text(details, R.id.cg_detail_gameTitle));
        assertEquals("6", text(details, R.id.cg_detail_slotAvailable));
        ListView friends = details.findViewById(R.id.cg_detail_invitedFriend);
        assertEquals(2, friends.getAdapter().getCount());

        // Adding a friend goes through the contact picker and then a confirmation dialog.
        details.findViewById(R.id.cg_detail_addFriend).performClick();
        pickContact(details);
        confirm();
        // The new friend is appended as the third row and is named from Contacts.name.
        waitFor(() -> friends.getAdapter().getCount() == 3);
        assertEquals("Siti", text(friends.getAdapter().getView(2, null, friends), R.id.cg_contact_name));
        // The backend must hold an invitation to game 5001 for SITI's number and customer id 3.
        synchronized (State.class) {
            assertTrue(State.invitations.values().stream().anyMatch(i -> i.get("gameId").getAsString().equals("5001")
                    && i.get("phoneNumber").getAsString().equals(SITI) && i.get("customerId").getAsString().equals("3")));
        }
        // the same contact again is refused and the lists stay
        details.findViewById(R.id.cg_detail_addFriend).performClick();
        // Picking the same contact again must be refused with a toast, leaving 3 rows.
        pickContact(details);
        confirm();
        waitFor(() -> "This friend is already invited".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, friends.getAdapter().getCount());

        // Farid's invitation is still pending: its icon takes it back
        assertEquals("Farid", text(friends.getAdapter().getView(1, null, friends), R.id.cg_contact_name));
        // Tapping the cancel icon on the pending row removes it from the list and deletes
        // invitation 8002 from State.
        friends.getAdapter().getView(1, null, friends).findViewById(R.id.cg_cancel_invitation).performClick();
        waitFor(() -> friends.getAdapter().getCount() == 2);
        synchronized (State.class) {
            assertTrue(!State.invitations.containsKey("8002"));
        }
    }

    @Test
    public void createdGameIsEditedThenDeleted() throws Exception {
        // This game is created with venueBooked true, so the details screen shows Yes.
        String id = newGame(token(DANIEL), "Sunday futsal", "0", new JSONArray(), true);
        // Noon tomorrow in the default zone, as epoch seconds.
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DATE, 1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        long noonSeconds = noon.getTimeInMillis() / 1000;
        // The stored start and end are overwritten directly in State: noon to noon plus 7200 s,
        // which is two hours.
        synchronized (State.class) {
            State.games.get(id).addProperty("startDate", noonSeconds);
            State.games.get(id).addProperty("endDate", noonSeconds + 7200);
        }
        // The new game is expected as the first Created card.
        Created_Game_Details_Activity details = createdDetails(DANIEL, 0);
        assertEquals("Sunday futsal", text(details, R.id.cg_detail_gameTitle));
        assertEquals("Yes", text(details, R.id.cg_detail_venueBooked));

        shadowOf(details).clickMenuItem(R.id.editGame);
        // Edit is started for a result, and the details screen is updated from that result below.
        Intent request = startedForResult(details);
        Edit_Created_Game_Acitvity edit = open(Edit_Created_Game_Acitvity.class, request);
        // The edit form opens prefilled, including the venue-booked checkbox.
        assertEquals("Sunday futsal", ((EditText) edit.findViewById(R.id.edit_title_input)).getText().toString());
        assertTrue(((CheckBox) edit.findViewById(R.id.edit_venue_booked_checkBox)).isChecked());
        edit.findViewById(R.id.edit_venueRL).performClick();
        // The venue search is limited to the game's sport: futsal gives "F".
        assertEquals("the game's sport's venues", "F", startedForResult(edit).getStringExtra("segmentCode"));
        ((EditText) edit.findViewById(R.id.edit_title_input)).setText("Sunday futsal league");
        // Enter leaves the title with no field focused; a touch elsewhere then hides the keyboard
        EditText title = edit.findViewById(R.id.edit_title_input);
        // Focus first, then Enter on the title; afterwards no view in the activity may hold focus.
        title.requestFocus();
        title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNull(edit.getCurrentFocus());
        // A touch down on another view, dispatched with the same timestamp for down time and event
        // time.
        long t = SystemClock.uptimeMillis();
        edit.findViewById(R.id.edit_venueRL).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Submitting must finish the edit screen; its result is then handed to the details screen.
        edit.findViewById(R.id.edit_game).performClick();
        waitFor(edit::isFinishing);
        shadowOf(details).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The details screen shows the new title and keeps the venue-booked value.
        assertEquals("Sunday futsal league", text(details, R.id.cg_detail_gameTitle));
        assertEquals("Yes", text(details, R.id.cg_detail_venueBooked));
        String gameId;
        // The saved game keeps venueBooked, and its start is still exactly noonSeconds after the
        // round trip through the edit form.
        synchronized (State.class) {
            com.google.gson.JsonObject game = game("Sunday futsal league");
            assertTrue(game.get("venueBooked").getAsBoolean());
            assertEquals("a noon game stays at noon", noonSeconds, game.get("startDate").getAsLong());
            gameId = game.get("gameId").getAsString();
        }

        // Delete asks for confirmation first, then returns to the Games tabs.
        shadowOf(details).clickMenuItem(R.id.deleteGame);
        confirm();
        Intent home = nextStarted(details);
        assertEquals("gamesFragment", home.getStringExtra("fragment"));
        // Deleting marks gameStatus as "delete"; the record stays in State.
        synchronized (State.class) {
            assertEquals("delete", State.games.get(gameId).get("gameStatus").getAsString());
        }
        // Only the seeded game is left in DANIEL's Created tab.
        MainActivity main = open(MainActivity.class, home);
        waitFor(() -> count(main, R.id.cg_recyclerView) == 1);
    }

    @Test
    public void anInvitationToAnotherSportShowsItsOwnCard() throws Exception {
        // AINA is invited in the friend list, so she gets a second invitation besides the seeded
        // one.
        String id = newGame(token(DANIEL), "Squash night", "0", new JSONArray().put(new JSONObject().put("name", "Aina").put("phoneNumber", AINA)));
        synchronized (State.class) {
            // The sport is changed in State after creation, so the invitation list meets a sport
            // the game was not created with.
            State.games.get(id).addProperty("sportType", "Squash");
        }
        MainActivity main = games(AINA);
        waitFor(() -> count(main, R.id.invitation_recyclerView) == 2);
        boolean shown = false;
        // The card order is not fixed, so either of the two rows may hold the game.
        for (int i = 0; i < 2; i++) {
            shown |= "Squash night".equals(((TextView) card(main, R.id.invitation_recyclerView, i, R.id.invitation_gameTitle)).getText().toString());
        }
        assertTrue(shown);
    }

    @Test
    public void invitationIsAcceptedAndTheInvitationTabShowsTheAnswer() throws Exception {
        MainActivity main = games(AINA);
        // The first invitation card opens the invitation details, which show the seeded game as
        // pending.
        card(main, R.id.invitation_recyclerView, 0, R.id.invitation_game_cardView).performClick();
        Intent next = nextStarted(main);
        assertEquals(Invitation_Game_Details_Activity.class.getName(), next.getComponent().getClassName());
        Invitation_Game_Details_Activity details = open(Invitation_Game_Details_Activity.class, next);
        assertEquals("Friday smash", text(details, R.id.open_detail_gameTitle));
        assertEquals("Invitation pending", text(details, R.id.invitation_detail_status));

        // Accepting records "accepted" on invitation 8001 and returns to the Games tabs.
        details.findViewById(R.id.open_accept).performClick();
        Intent back = nextStarted(details);
        assertEquals("gamesFragment", back.getStringExtra("fragment"));
        synchronized (State.class) {
            assertEquals("accepted", State.invitations.get("8001").get("joiningStatus").getAsString());
        }
        MainActivity after = open(MainActivity.class, back);
        // The returned Intent opens the tabs on page 1, where invitations are listed.
        assertEquals(1, ((ViewPager) after.findViewById(R.id.pager)).getCurrentItem());
        // The status image of an accepted invitation is a ColorDrawable in sportifyColor.
        View status = card(after, R.id.invitation_recyclerView, 0, R.id.invitationStatus);
        assertEquals(context().getResources().getColor(R.color.sportifyColor),
                ((ColorDrawable) ((ImageView) status).getDrawable()).getColor());
    }

    @Test
    public void aRecycledInvitationRowShowsNoCancelledMarkerOnALiveGame() throws Exception {
        // A second invitation for AINA, to a game that stays live.
        newGame(token(DANIEL), "Sunday futsal", "0", new JSONArray().put(new JSONObject().put("phoneNumber", AINA).put("name", "Aina")));
        synchronized (State.class) {
            // The seeded game 5001 is marked deleted, so its invitation row shows the cancelled
            // marker.
            State.games.get("5001").addProperty("gameStatus", "delete");
        }
        MainActivity main = games(AINA);
        // Row 1 holds the deleted game, so its marker is visible.
        View cancelled = card(main, R.id.invitation_recyclerView, 1, R.id.invitation_cancelled_game_image);
        assertEquals(View.VISIBLE, cancelled.getVisibility());
        // the row of the cancelled game (1) is bound again to the live game (0), as scrolling reuses it
        RecyclerView list = main.findViewById(R.id.invitation_recyclerView);
        // Rebinding this holder with position 0's data, as scrolling would, requires the adapter
        // to hide the marker on every bind, not only show it on cancelled ones.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(1), 0);
        assertEquals(View.GONE, cancelled.getVisibility());
    }

    @Test
    public void invitationDeclineAndAFullOpenGameRefusesToJoin() throws Exception {
        MainActivity main = games(AINA);
        card(main, R.id.invitation_recyclerView, 0, R.id.invitation_game_cardView).performClick();
        Invitation_Game_Details_Activity details = open(Invitation_Game_Details_Activity.class, nextStarted(main));
        // Declining must return an Intent whose invitationData carries the "decline" status.
        details.findViewById(R.id.open_reject).performClick();
        Intent back = nextStarted(details);
        assertEquals("decline", ((com.evrevio.sportify.Data.GameDetailData) back.getParcelableExtra("invitationData")).invitationStatus);
        synchronized (State.class) {
            assertEquals("decline", State.invitations.get("8001").get("joiningStatus").getAsString());
            // The game is given one place, and AINA then takes it as an open player through the
            // backend.
            State.games.get("5001").addProperty("slotAvailable", "1");
        }
        post("acceptOpenGameInvitation", new JSONObject().put("gameId", "5001").put("joiningStatus", "accepted"), token(AINA));

        ClearData.clearConstant();
        // SITI now tries to join the full game from her Open tab.
        MainActivity siti = games(SITI);
        card(siti, R.id.open_recyclerView, 0, R.id.open_cardView).performClick();
        Open_Game_Details_Activity open = open(Open_Game_Details_Activity.class, nextStarted(siti));
        open.findViewById(R.id.open_accept).performClick();
        // Once the request has ended the screen stays open, no activity is started, the player
        // list keeps its 2 entries, and no invitation exists for customer 3.
        waitFor(() -> open.findViewById(R.id.open_detail_progressView).getVisibility() == View.GONE);
        assertEquals(null, shadowOf(open).getNextStartedActivity());
        assertEquals(2, ((ListView) open.findViewById(R.id.open_detail_invitedFriend)).getAdapter().getCount());
        synchronized (State.class) {
            assertEquals(null, invitationOf("5001", "3"));
        }
    }

    @Test
    public void openGameIsJoinedAndTheGamesTabsOpenOnOpen() throws Exception {
        MainActivity main = games(SITI);
        // SITI opens the first open game and sees its creator's name and number.
        card(main, R.id.open_recyclerView, 0, R.id.open_cardView).performClick();
        Intent next = nextStarted(main);
        Open_Game_Details_Activity details = open(Open_Game_Details_Activity.class, next);
        assertEquals("Daniel Lee", text(details, R.id.open_detail_createdBy));
        assertEquals("+60198765432", text(details, R.id.open_detail_contact));

        // Joining returns to MainActivity on the Games fragment.
        details.findViewById(R.id.open_accept).performClick();
        Intent back = nextStarted(details);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("gamesFragment", back.getStringExtra("fragment"));
        // Joining creates SITI's invitation record with inviteeType "open" and joiningStatus
        // "accepted".
        synchronized (State.class) {
            com.google.gson.JsonObject mine = invitationOf("5001", "3");
            assertEquals("open", mine.get("inviteeType").getAsString());
            assertEquals("accepted", mine.get("joiningStatus").getAsString());
        }
        MainActivity after = open(MainActivity.class, back);
        // The returned Intent opens the tabs on page 2, the Open tab.
        assertEquals(2, ((ViewPager) after.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void shareIconOffersTheGamesLinkAndTheLinkOpensTheGame() throws Exception {
        // a game at a typed-in venue (no venue picture) comes first, then Friday smash
        newGame(token(DANIEL), "Sunday futsal", "0", new JSONArray());
        // Card 0 is the typed-venue game; its share must still start a chooser.
        MainActivity main = games(DANIEL);
        card(main, R.id.cg_recyclerView, 0, R.id.cg_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(main).getAction());
        // Card 1 is the seeded game, whose share text is the link opened below.
        card(main, R.id.cg_recyclerView, 1, R.id.cg_share).performClick();
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND Intent, with the link in EXTRA_TEXT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link.startsWith("https://"));

        // the creator taps the link
        MainActivity linked = open(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // For the creator, the link leads to Created_Game_Details_Activity for that game.
        Intent next = nextStarted(linked);
        assertEquals(Created_Game_Details_Activity.class.getName(), next.getComponent().getClassName());
        Created_Game_Details_Activity details = open(Created_Game_Details_Activity.class, next);
        assertEquals("Friday smash", text(details, R.id.cg_detail_gameTitle));
    }

    @Test
    public void sharedLinkOpensTheInvitationForTheInvitee() throws Exception {
        // SITI joins first, so the invitation screen's people list has a player to tap.
        post("acceptOpenGameInvitation", new JSONObject().put("gameId", "5001").put("joiningStatus", "accepted"), token(SITI));
        signIn(AINA);
        // For an invitee, the invitation link opens the invitation screen marked fromDeepLink.
        MainActivity main = open(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "/game/invitation/5001")));
        Intent next = nextStarted(main);
        assertEquals(Invitation_Game_Details_Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromDeepLink", false));
        Invitation_Game_Details_Activity details = open(Invitation_Game_Details_Activity.class, next);
        assertEquals("Friday smash", text(details, R.id.open_detail_gameTitle));
        assertEquals("Daniel Lee", text(details, R.id.open_detail_createdBy));

        // a tap on another player shows that player
        ListView people = details.findViewById(R.id.open_detail_OpenPeople);
        // Tapping a row in the people list opens that player's profile dialog.
        people.getAdapter().getView(0, null, people).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Siti Nurhaliza", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_fullName));
    }

    @Test
    public void sharedLinksByTypeAndLogin() throws Exception {
        // an open game: its screen, and back lands on the Games tabs at Open
        signIn(SITI);
        // For a customer who only plays in the game, the same link opens the open-game screen.
        Intent next = nextStarted(open(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "/game/invitation/5001"))));
        Open_Game_Details_Activity open = open(Open_Game_Details_Activity.class, next);
        assertEquals("Friday smash", text(open, R.id.open_detail_gameTitle));
        // Back from a linked screen starts MainActivity on the Games fragment, showing page 2.
        open.onBackPressed();
        Intent tabs = nextStarted(open);
        assertEquals("gamesFragment", tabs.getStringExtra("fragment"));
        MainActivity games = open(MainActivity.class, tabs);
        assertEquals("gamesFragment", games.getSupportFragmentManager().findFragmentById(R.id.container).getTag());
        assertEquals(2, ((ViewPager) games.findViewById(R.id.pager)).getCurrentItem());

        // the creator's own game: back goes to the Games tabs without handing a row back
        signIn(DANIEL);
        // For the creator, the link opens the created-game screen. Back from it carries no
        // createdData extra.
        next = nextStarted(open(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "/game/invitation/5001"))));
        Created_Game_Details_Activity created = open(Created_Game_Details_Activity.class, next);
        created.onBackPressed();
        tabs = nextStarted(created);
        assertEquals("gamesFragment", tabs.getStringExtra("fragment"));
        assertTrue(!tabs.hasExtra("createdData"));

        // a booking link opens the booking
        signIn(AINA);
        String bookingId;
        synchronized (State.class) {
            // Any stored booking will do; the first key is taken.
            bookingId = State.bookings.keySet().iterator().next();
        }
        // A booking link starts Reserve_Detail_Activity with the BookingData, whose payment data
        // names the same booking.
        next = nextStarted(open(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "/user/bookingDetails/" + bookingId))));
        assertEquals(Reserve_Detail_Activity.class.getName(), next.getComponent().getClassName());
        com.evrevio.sportify.Data.BookingData linked = next.getParcelableExtra("booking");
        assertEquals(bookingId, linked.getBookingId());
        assertEquals("its Pay now has the payment data", bookingId, linked.getPaymentData().getBookingId().get(0));

        // any other link: the rewards
        MainActivity rewards = open(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "/rewards")));
        waitFor(() -> "rewardFragment".equals(rewards.getSupportFragmentManager().findFragmentById(R.id.container).getTag()));

        // without a login: the sign-in screen
        preferences().clearData();
        next = nextStarted(open(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "/game/invitation/5001"))));
        assertEquals(Login_Activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tappingAPlayerShowsTheirProfile() throws Exception {
        MainActivity main = games(SITI);
        card(main, R.id.open_recyclerView, 0, R.id.open_cardView).performClick();
        Open_Game_Details_Activity details = open(Open_Game_Details_Activity.class, nextStarted(main));
        ListView friends = details.findViewById(R.id.open_detail_invitedFriend);
        // The first invited friend row opens a dialog with that customer's full name and phone.
        assertEquals("Aina", text(friends.getAdapter().getView(0, null, friends), R.id.cg_contact_name));
        friends.getAdapter().getView(0, null, friends).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View profile = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Aina Rahman", text(profile, R.id.dialog_fullName));
        assertEquals("+60123456789", text(profile, R.id.dialog_phone));

        // the organiser's invited friends: Aina has accepted, Siti's invitation is pending
        String id = newGame(token(DANIEL), "Tuesday futsal", "0", new JSONArray()
                .put(new JSONObject().put("phoneNumber", AINA).put("name", "Aina"))
                .put(new JSONObject().put("phoneNumber", SITI).put("name", "Siti")));
        post("acceptOpenGameInvitation", new JSONObject().put("gameId", id).put("joiningStatus", "accepted"), token(AINA));
        // The newest game is expected as the first Created card.
        Created_Game_Details_Activity created = createdDetails(DANIEL, 0);
        ListView invited = created.findViewById(R.id.cg_detail_invitedFriend);
        String[][] shown = {{"Aina Rahman", "aina@example.com", "+60123456789", "Engineer"},
                {"Siti Nurhaliza", "siti@example.com", "+60176543210", "Designer"}};
        for (int row = 0; row < 2; row++) {
            // Resetting before each tap keeps getLatestDialog from returning the previous row's
            // dialog.
            ShadowDialog.reset();
            invited.getAdapter().getView(row, null, invited).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            View friend = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // Each row's dialog shows the full name, email, phone and occupation in that order.
            assertArrayEquals(shown[row], new String[]{text(friend, R.id.dialog_fullName), text(friend, R.id.dialog_email),
                    text(friend, R.id.dialog_phone), text(friend, R.id.dialog_occupation)});
        }
        // the pending invitation's icon takes it back and shows no profile
        ShadowDialog.reset();
        // The cancel icon on SITI's pending row removes it without opening a profile dialog.
        invited.getAdapter().getView(1, null, invited).findViewById(R.id.cg_cancel_invitation).performClick();
        waitFor(() -> invited.getAdapter().getCount() == 1);
        // Lets the reload finish, so the rebuilt list is the one checked and tapped.
        finishTasks();
        assertEquals("Aina", text(invited.getAdapter().getView(0, null, invited), R.id.cg_contact_name));
        // Since the reset, no shown dialog may contain the profile's name field.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.dialog_fullName) != null));
        // the rebuilt list's rows still open the profile
        invited.getAdapter().getView(0, null, invited).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fullName) != null);
        assertEquals("Aina Rahman", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_fullName));
    }

    // ------------------------------------------------------------------ helpers

    static final String LINK = "https://invite.gameapp.example";

    /** Opens the customer's Created tab and taps the game card at position. */
    private static Created_Game_Details_Activity createdDetails(String phone, int position) throws Exception {
        // Signs the customer in and opens the Games tabs; the tapped card must lead to the
        // created-game screen.
        MainActivity main = games(phone);
        card(main, R.id.cg_recyclerView, position, R.id.cg_cardView).performClick();
        Intent next = nextStarted(main);
        assertEquals(Created_Game_Details_Activity.class.getName(), next.getComponent().getClassName());
        return open(Created_Game_Details_Activity.class, next);
    }

    /** The view with id in the list's card at position, once the list shows it. */
    private static View card(Activity a, int listId, int position, int id) throws Exception {
        // A RecyclerView only binds rows near the screen. So the method first waits for the
        // adapter to hold position, then scrolls there and waits until the holder exists.
        RecyclerView list = a.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The activity the screen started for a result (also taken off the list of started activities). */
    private static Intent startedForResult(Activity a) {
        // Reading the for-result queue does not clear Robolectric's plain started queue. The
        // assert takes the same Intent off that queue too, so a later nextStarted cannot return
        // it.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(request, shadowOf(a).getNextStartedActivity());
        return request;
    }

    /** Taps Yes in the confirmation dialog that is showing. */
    private static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main thread before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first game whose title matches, or null. Callers hold the State.class lock, as
     * at the edit test's check.
     */
    private static com.google.gson.JsonObject game(String title) {
        for (com.google.gson.JsonObject g : State.games.values()) if (title.equals(g.get("gameTitle").getAsString())) return g;
        return null;
    }

    /**
     * Returns the first invitation matching both ids, or null; the decline test relies on null to
     * prove SITI never joined.
     */
    private static com.google.gson.JsonObject invitationOf(String gameId, String customerId) {
        for (com.google.gson.JsonObject i : State.invitations.values()) {
            if (i.get("gameId").getAsString().equals(gameId) && i.get("customerId").getAsString().equals(customerId)) return i;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Opens the sport list and taps the sport at position (0 Badminton .. 3 Golf, 4 Table Tennis). */
    private static void chooseSport(Activity a, int row, int listId, int position) {
        // The click on the row opens the sport list; performItemClick is given no view, with id
        // equal to position.
        a.findViewById(row).performClick();
        ListView sports = a.findViewById(listId);
        sports.performItemClick(null, position, position);
    }

    /** Taps the venue row, picks the venue at position in Search_Venue_Activity and hands it back; returns its branch id. */
    private static String pickVenue(Activity a, int row, int position) throws Exception {
        // The venue row must start Search_Venue_Activity. Tapping a venue finishes that screen,
        // and its result is delivered back to the caller.
        a.findViewById(row).performClick();
        Intent request = startedForResult(a);
        assertEquals(Search_Venue_Activity.class.getName(), request.getComponent().getClassName());
        Search_Venue_Activity search = open(Search_Venue_Activity.class, request);
        ListView venues = search.findViewById(R.id.search_venue_list);
        // The venue list is filled after the screen opens, so the wait needs an item at position
        // before the click.
        waitFor(() -> venues.getAdapter().getCount() > position);
        venues.performItemClick(null, position, position);
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        shadowOf(a).receiveResult(request, shadowOf(search).getResultCode(), result);
        // The branch id is read from the "venue" parcel in the same result the caller received.
        return ((com.evrevio.sportify.Data.Venue) result.getParcelableExtra("venue")).branchId;
    }

    /** Taps a date field and sets the date picker to today plus days. */
    private static void pickDate(View field, int days) {
        // Adding to DAY_OF_MONTH rolls over month and year ends. The 0-based Calendar.MONTH is
        // what updateDate expects.
        field.performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button applies the date; idling the looper runs the date callback before
        // the caller goes on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the lower (next item) or upper (previous item) half of a wheel. */
    private static void tapWheel(View wheel, boolean lower) {
        // A y of plus or minus 10000 lies far outside any wheel, so the tap lands in the chosen
        // half whatever the view's size.
        long t = SystemClock.uptimeMillis();
        float y = lower ? 10000 : -10000;
        // Down and up share x and y and are 10 ms apart: a tap with no drag.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, y, 0));
    }

    /** Answers the contacts picker that the activity started with contact 7 of {@link Contacts}. */
    private static void pickContact(Activity a) {
        // The picker must be an ACTION_PICK Intent; the reply is contact 7's URI with RESULT_OK.
        Intent pick = startedForResult(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
    }

    /** Signs the customer in and opens MainActivity on the Games tabs. */
    private static MainActivity games(String phone) throws Exception {
        // Signs in first, so MainActivity opens with that customer's session on the Games
        // fragment.
        signIn(phone);
        return open(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("fragment", "gamesFragment"));
    }

    /** Logs the customer in on another device and returns the session token. */
    private static String token(String phone) throws Exception {
        // The login uses playerId "other-device" and an empty token, and returns the session token
        // for backend calls.
        JSONObject body = new JSONObject().put("customerMobile", phone).put("platformType", "Android").put("playerId", "other-device");
        return post("loginWithPhone", body, "").getString("token");
    }

    /** Creates a game through the backend for the token's customer, tomorrow at this hour. */
    private static String newGame(String token, String title, String openCount, JSONArray friends) throws Exception {
        // Plain games are created with venueBooked false.
        return newGame(token, title, openCount, friends, false);
    }

    private static String newGame(String token, String title, String openCount, JSONArray friends, boolean venueBooked) throws Exception {
        // Now plus 86400 seconds is tomorrow at this time; the end is 7200 s, two hours, later.
        long start = System.currentTimeMillis() / 1000 + 24 * 3600;
        // Dates go as strings of epoch seconds, and the customer id is looked up from the token.
        // The game has no extra dates, and friends lists the invitees.
        JSONObject body = new JSONObject().put("startDate", String.valueOf(start)).put("endDate", String.valueOf(start + 7200))
                .put("gameTitle", title).put("openInvitationCount", openCount).put("customerId", State.customerOfToken(token))
                .put("venueName", "Arena").put("courtName", "Court 1").put("sportType", "Futsal").put("venueBooked", venueBooked)
                .put("slotAvailable", "nolimit").put("action", "withoutbooking").put("invitedFriends", friends)
                .put("multipleGameDates", new JSONArray());
        // The new game's id is read from the response's data object.
        return post("createGame", body, token).getJSONObject("data").getString("gameId");
    }

    private static int count(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        // -1 means the list or its adapter is missing, so a wait for a count of 0 cannot pass
        // before the list is built.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Pulls the list down: calls the SwipeRefreshLayout's refresh listener as the gesture does. */
    private static void refresh(Activity a, int id) throws Exception {
        // The support library's SwipeRefreshLayout keeps its listener in the private field
        // mListener. Reflection calls it directly; no spinner is shown, and a null listener fails
        // with a NullPointerException.
        SwipeRefreshLayout layout = a.findViewById(id);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static String text(View root, int id) {
        // Fails with a NullPointerException if id is not under root, or a ClassCastException if
        // the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The device's contacts: one contact (id 7) with the phone numbers in {@link #numbers}. */
    public static class Contacts extends ContactsProvider {
        /**
         * Static and mutable, so a value changed here would carry into every later query in the
         * run.
         */
        static String name = "Siti";
        static String[] numbers = {SITI};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone-number, type and display-name columns, the three a contact screen can read
            // from a picked phone row.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            // Phone data URIs get one row per number. Any other URI, such as the picked contact's
            // own, gets a single row with a blank number and the contact's name.
            boolean phones = uri.getPath().startsWith("/data/phones");
            for (String n : phones ? numbers : new String[]{""}) {
                // Every number is given the mobile type and the same display name.
                c.addRow(new Object[]{n, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, name});
            }
            // The same data answers every contact lookup, whatever the projection, selection or
            // sort order.
            return c;
        }
    }
}
