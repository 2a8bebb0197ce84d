/*
 * Robolectric tests that drive the game chat, the in-app notification list and incoming push
 * notices through real screens, with the Firebase Realtime Database client, the backend's static
 * State tables and the OneSignal client behind them. Each test signs a phone number in and seeds
 * database paths or State rows. It then opens screens with the inherited helpers, follows the
 * intents they start, and asserts on views, stored records, posted notices and system
 * notifications. The private helpers at the end build chat records and push payloads, read chats
 * back, lay out list rows, look up notices and invitations in State, and wait for a notification
 * under a given id.
 */
package com.evrevio.sportify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrevio.sportify.Data.BookingData;
import com.evrevio.sportify.Data.ChatMessageData;
import com.evrevio.sportify.Data.NotificationDetailData;
import com.evrevio.sportify.Data.PaymentData;
import com.evrevio.sportify.Utilities.FirebaseMessaging;
import com.evrevio.sportify.Utilities.ViewSharedManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.State;

/**
 * Robolectric lets activities, services, dialogs, toasts and the notification manager run on the
 * JVM; signIn, open, waitFor, nextStarted, post, preferences and context are inherited from
 * AppTestSupport.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatNotificationJobsTest extends AppTestSupport {

    /**
     * ViewSharedManager is a singleton kept across tests, and a chat left registered as the top
     * view makes chat pushes for that game post nothing (see the last test), so it is cleared
     * before each test.
     */
    @Before
    public void noScreenOnTop() throws Exception {
        ViewSharedManager.sharedManager().deleteTopView();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void groupChatSendsListsWithDatesAndNotifiesTheOtherPlayers() throws Exception {
        // This account sends as customer 2, as the stored sender id checked below shows.
        signIn("+60198765432");
        // the invited player's push id, as the backend files it for a joiner (this install plays that player)
        FirebaseDatabase.getInstance().getReference("notifications/5001/1").setValue(Collections.singletonList(myPlayerId()));
        // Children of notifications/5001 are keyed by customer id and hold that customer's push
        // ids; entry 2 belongs to the signed-in sender, so a send should target only the push ids
        // under 1 and 3.
        FirebaseDatabase.getInstance().getReference("notifications/5001/2").setValue(Collections.singletonList("test-player"));
        FirebaseDatabase.getInstance().getReference("notifications/5001/3").setValue(Collections.singletonList("siti-player"));
        Calendar dec30 = Calendar.getInstance();
        // Fixed past days, so their rows show a year, short month and day rather than "Today".
        dec30.set(2024, Calendar.DECEMBER, 30, 12, 0);
        Calendar dec29 = (Calendar) dec30.clone();
        // The clone is moved back exactly one day, so both seeded messages keep the same time of
        // day.
        dec29.add(Calendar.DATE, -1);
        // The test expects these two keys to read back before the sent message, which chatOf
        // returns at index 2.
        FirebaseDatabase.getInstance().getReference("chats/5001/-0000").setValue(message("2", "Daniel Lee", "Court 1 is booked", dec29));
        FirebaseDatabase.getInstance().getReference("chats/5001/-0001").setValue(message("1", "Aina Rahman", "Who brings shuttles?", dec30));

        // The "fragment" extra selects the tab MainActivity opens on.
        MainActivity main = open(MainActivity.class, new Intent().putExtra("fragment", "gamesFragment"));
        RecyclerView games = waitForRows(main, R.id.cg_recyclerView);
        // The first game card starts Created_Game_Details_Activity, whose unread badge must
        // reflect the seeded messages before the chat is opened.
        row(games, 0).findViewById(R.id.cg_cardView).performClick();
        Created_Game_Details_Activity details = open(Created_Game_Details_Activity.class, nextStarted(main));
        waitFor(() -> details.qBadgeView.getBadgeNumber() != 0);

        details.findViewById(R.id.cg_detail_chat_ib).performClick();
        // The badge is hidden by the click itself, before the chat screen exists.
        assertEquals(View.GONE, details.qBadgeView.getVisibility());
        Intent toChat = nextStarted(details);
        assertEquals("5001", toChat.getStringExtra("GAME_ID"));
        Game_Chat_Activity chat = open(Game_Chat_Activity.class, toChat);
        // The action bar title is the passed game title followed by " Group Chat".
        assertEquals("Friday smash Group Chat", chat.getSupportActionBar().getTitle());

        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the framework's clock, for "Today"
        ((EditText) chat.findViewById(R.id.game_chat_et)).setText("  See you at 8 ");
        // The typed text has spaces around it; the body is expected trimmed in the list, and the
        // field empty after the send.
        chat.findViewById(R.id.game_chat_send_tv).performClick();
        RecyclerView list = chat.findViewById(R.id.game_chat_rv);
        // Two seeded messages plus the new one; the wait covers the round trip through the
        // database listener.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Row 0 was sent by customer 2, the signed-in account, so its date sits in the sent
        // layout; row 1 is another player's and uses the received layout.
        View received = row(list, 1), sent = row(list, 2);
        assertEquals("2024 Dec 29", text(row(list, 0), R.id.sent_text_message_date));
        assertEquals("Aina Rahman", text(received, R.id.received_text_message_name));
        assertEquals("Who brings shuttles?", text(received, R.id.received_text_message_body));
        assertEquals("2024 Dec 30", text(received, R.id.received_text_message_date));
        assertEquals("See you at 8", text(sent, R.id.sent_text_message_body));
        assertEquals("Today", text(sent, R.id.sent_text_message_date));
        assertEquals("", ((EditText) chat.findViewById(R.id.game_chat_et)).getText().toString());

        List<ChatMessageData> stored = chatOf("5001");
        assertEquals(3, stored.size());
        // Sender id and name come from the signed-in account, not from anything typed.
        assertEquals("2", stored.get(2).getSender_id());
        assertEquals("Daniel Lee", stored.get(2).getName());

        // a player who leaves the game is no longer notified; the others still are
        FirebaseDatabase.getInstance().getReference("notifications/5001/3").setValue(null);
        // Waits on a condition that is already true, placed between the removal and the next send
        // whose notice must leave the removed player out.
        waitFor(() -> true);
        ((EditText) chat.findViewById(R.id.game_chat_et)).setText("Court 2 tonight");
        chat.findViewById(R.id.game_chat_send_tv).performClick();
        // last fails the test if nothing was posted; the only target left is this install's id
        // under customer 1, and the sender's own push id is never included.
        JSONObject notice = last(OneSignal.getPostedNotifications());
        assertEquals(new JSONArray().put(myPlayerId()).toString(), notice.getJSONArray("include_player_ids").toString());
        // The text is the sender's name, then " sends new message in ", the game title and "
        // game.".
        assertEquals("Daniel Lee sends new message in Friday smash game.", notice.getJSONObject("contents").getString("en"));
        // noti_type, gameId and title are the keys a tapped OneSignal notice is routed by in the
        // test on opened notices.
        JSONObject data = notice.getJSONObject("data");
        assertEquals("chat", data.getString("noti_type"));
        assertEquals("5001", data.getString("gameId"));
        assertEquals("Friday smash", data.getString("title"));

        // the new message brings the unread badge back on the game
        waitFor(() -> details.qBadgeView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void notificationListClearsTheBadgeAndOpensAGameInvitationToAccept() throws Exception {
        // Signs in as customer 1, the invited player in the seeded game.
        signIn("+60123456789");
        // The badge count lives in preferences under badgeCount, and MainActivity shows it when it
        // opens.
        preferences().saveBadgeCountData("badgeCount", 2);
        MainActivity main = open(MainActivity.class, new Intent().putExtra("fragment", "courtFragment"));
        assertEquals(2, main.qBadgeView.getBadgeNumber());

        main.findViewById(R.id.notifications).performClick();
        // Opening the list zeroes both the shown badge and the stored count at once.
        assertEquals(0, main.qBadgeView.getBadgeNumber());
        assertEquals(0, preferences().getBadgeCountData("badgeCount"));
        RecyclerView list = waitForRows(main, R.id.notification_recyclerview);
        View item = row(list, 0);
        // Row 0 is a game invitation, shown with the sender's name.
        assertEquals("Game invitation", text(item, R.id.notification_title));
        assertEquals("Daniel Lee", text(item, R.id.notification_sender));

        item.performClick();
        Intent next = nextStarted(main);
        assertEquals(Notification_Details_Activity.class.getName(), next.getComponent().getClassName());
        // An invitation row starts Notification_Details_Activity with notiType "invitation".
        assertEquals("invitation", next.getStringExtra("notiType"));
        Notification_Details_Activity game = open(Notification_Details_Activity.class, next);
        assertEquals("Friday smash", text(game.getWindow().getDecorView(), R.id.open_detail_gameTitle));
        assertEquals("Daniel Lee", text(game.getWindow().getDecorView(), R.id.open_detail_createdBy));
        View accept = game.findViewById(R.id.open_accept);
        // Accept is offered while the invitation is unanswered and is hidden once the answer is
        // saved.
        assertEquals(View.VISIBLE, accept.getVisibility());

        accept.performClick();
        waitFor(() -> accept.getVisibility() == View.GONE);
        // State's tables are read under the class lock; accepting sets joiningStatus on customer
        // 1's invitation for game 5001 and marks the first notice in State read.
        synchronized (State.class) {
            assertEquals("accepted", invitationOf("5001", "1").get("joiningStatus").getAsString());
            assertEquals("read", State.notifications.get(0).get("status").getAsString());
        }
    }

    @Test
    public void notificationListOpensARequestBookingThatCanBePaid() throws Exception {
        signIn("+60123456789");
        // Files a tee-time request and moves it to Available, so a notice for it appears in the
        // list.
        String bookingId = availableRequestBooking();
        MainActivity main = open(MainActivity.class, new Intent().putExtra("fragment", "notificationFragment"));
        RecyclerView list = waitForRows(main, R.id.notification_recyclerview);
        View item = row(list, 0);
        // The title joins the request kind with the booking's current status.
        assertEquals("Tee time request: Available", text(item, R.id.notification_title));

        item.performClick();
        Intent next = nextStarted(main);
        assertEquals(Reserve_Detail_Activity.class.getName(), next.getComponent().getClassName());
        // notiRequest tells Reserve_Detail_Activity it was opened from a notice.
        assertTrue(next.getBooleanExtra("notiRequest", false));
        synchronized (State.class) {
            // The notice marked read here is the last one in State.
            assertEquals("read", State.notifications.get(State.notifications.size() - 1).get("status").getAsString());
        }
        payFromRequestBooking(next, bookingId);
    }

    @Test
    public void pushMessagesPostNotificationsThatOpenTheirScreens() throws Exception {
        signIn("+60123456789");
        String bookingId = availableRequestBooking();
        // Built and created directly, so onMessageReceived can be called with hand-made messages.
        FirebaseMessaging service = Robolectric.buildService(FirebaseMessaging.class).create().get();

        service.onMessageReceived(push("chat", "5001", "", "", "Friday smash"));
        // A chat push is posted under the game id, 5001, and its tap intent opens that game's chat
        // with id and title.
        Intent chat = tapIntent(waitForNotification(5001, Game_Chat_Activity.class));
        assertEquals("5001", chat.getStringExtra("GAME_ID"));
        assertEquals("Friday smash", chat.getStringExtra("GAME_TITLE"));

        // Reuses id 5001, so waitForNotification waits until the notification under that id opens
        // the details screen rather than the chat.
        service.onMessageReceived(push("invitation", "5001", notificationOf("invitation"), "", "Game invitation"));
        Intent game = tapIntent(waitForNotification(5001, Notification_Details_Activity.class));
        // The tap intent carries a parcelable NotificationDetailData whose invitation is still
        // pending.
        NotificationDetailData detail = game.getParcelableExtra("notificationGame");
        assertEquals("5001", detail.gameId);
        assertEquals("pending", detail.invitationStatus);
        assertEquals("invitation", game.getStringExtra("notiType"));

        service.onMessageReceived(push("requestBooking", "", notificationOf("requestBooking"), bookingId, "Tee time"));
        // With an empty game id the notification is posted under id 0.
        Intent booking = tapIntent(waitForNotification(0, Reserve_Detail_Activity.class));
        // After these three pushes the count stored in preferences is expected to be 2.
        assertEquals(2, preferences().getBadgeCountData("badgeCount"));
        payFromRequestBooking(booking, bookingId);
    }

    @Test
    public void openedOneSignalNoticesRouteToTheirScreens() throws Exception {
        signIn("+60123456789");
        String bookingId = availableRequestBooking();

        // openNotification reports whether the notice was handled; an activity started from
        // outside an activity needs FLAG_ACTIVITY_NEW_TASK, which each routed intent must carry.
        assertTrue(OneSignal.openNotification(notice(new JSONObject().put("gameId", "5001").put("noti_type", "chat").put("title", "Friday smash"))));
        Intent chat = nextStartedByApp();
        assertEquals(Game_Chat_Activity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Friday smash", chat.getStringExtra("GAME_TITLE"));
        assertTrue((chat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A request-booking notice has an empty gameId and carries both the booking id and the
        // notice id.
        OneSignal.openNotification(notice(new JSONObject().put("gameId", "").put("noti_type", "requestBooking").put("title", "Tee time")
                .put("bookingId", bookingId).put("notificationId", notificationOf("requestBooking"))));
        Intent booking = nextStartedByApp();
        assertTrue((booking.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        payFromRequestBooking(booking, bookingId);

        String invitationNotice = notificationOf("invitation");
        OneSignal.openNotification(notice(new JSONObject().put("gameId", "5001").put("noti_type", "invitation").put("title", "Game invitation")
                .put("notificationId", invitationNotice)));
        Intent game = nextStartedByApp();
        assertEquals(Notification_Details_Activity.class.getName(), game.getComponent().getClassName());
        assertTrue((game.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Notification_Details_Activity details = open(Notification_Details_Activity.class, game);
        assertEquals("Friday smash", text(details.getWindow().getDecorView(), R.id.open_detail_gameTitle));
        // Rejecting stores "decline", and only the notice that was opened is checked for read,
        // found by its id among the others in State.
        details.findViewById(R.id.open_reject).performClick();
        waitFor(() -> details.findViewById(R.id.open_reject).getVisibility() == View.GONE);
        synchronized (State.class) {
            assertEquals("decline", invitationOf("5001", "1").get("joiningStatus").getAsString());
            for (JsonObject n : State.notifications)
                if (n.get("notificationId").getAsString().equals(invitationNotice)) assertEquals("read", n.get("status").getAsString());
        }
        // Opening notices this way is expected to leave the stored badge count at 2.
        assertEquals(2, preferences().getBadgeCountData("badgeCount"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void chatSendsOnlyTextAndOnlyPushesToOthersAndStopsWhenRemoved() throws Exception {
        // Only customer 2's own push id is filed, so a send has nobody else to notify.
        signIn("+60198765432");
        FirebaseDatabase.getInstance().getReference("notifications/5001/2").setValue(Collections.singletonList("test-player"));
        // Kept as a controller so the screen can be paused, stopped and destroyed later in this
        // test.
        ActivityController<Game_Chat_Activity> screen = Robolectric.buildActivity(Game_Chat_Activity.class,
                new Intent().putExtra("GAME_ID", "5001").putExtra("GAME_TITLE", "Friday smash")).setup();
        Game_Chat_Activity chat = screen.get();
        EditText field = chat.findViewById(R.id.game_chat_et);
        View send = chat.findViewById(R.id.game_chat_send_tv);

        // A blank entry is ignored; the wait for exactly one stored message proves only the second
        // send was written.
        field.setText("   ");
        send.performClick();
        field.setText("Only me here");
        send.performClick();
        waitFor(() -> chatOf("5001").size() == 1);
        assertEquals("Only me here", chatOf("5001").get(0).getText());
        assertTrue("no other player to notify", OneSignal.getPostedNotifications().isEmpty());

        // the game's player list is removed (game deleted): sending stops
        FirebaseDatabase.getInstance().getReference("notifications/5001/2").setValue(null);
        // Clearing the game's last player list makes the chat show an alert, whose message text is
        // matched exactly.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Sorry, this game has been deleted by", message.getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // After the alert's neutral button, the send control is expected disabled.
        waitFor(() -> !send.isEnabled());

        // a closed chat no longer follows the game's messages
        screen.pause().stop().destroy();
        // Written after the screen was destroyed, this message must not reach its adapter.
        FirebaseDatabase.getInstance().getReference("chats/5001/-0009").setValue(message("1", "Aina Rahman", "Anyone?", Calendar.getInstance()));
        // A condition already true, giving the write above a turn before the count is checked.
        waitFor(() -> true);
        // The adapter still holds only the one message sent earlier.
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.game_chat_rv)).getAdapter().getItemCount());
    }

    @Test
    public void aJoinedPlayerGetsTheChatPushAndLearnsOfTheDeletion() throws Exception {
        // Logs customer 1 in through the backend with this install's push id, then accepts the
        // game, so the push target comes from the backend's own filing rather than a seeded path.
        String aina = post("loginWithPhone", new JSONObject().put("customerMobile", "+60123456789").put("playerId", myPlayerId()), "").getString("token");
        post("acceptOpenGameInvitation", new JSONObject().put("gameId", "5001").put("joiningStatus", "accepted"), aina);
        signIn("+60198765432");
        // Customer 2's token is kept so the game can still be deleted as customer 2 after
        // switching accounts.
        String daniel = preferences().getData("token");
        Game_Chat_Activity chat = open(Game_Chat_Activity.class,
                new Intent().putExtra("GAME_ID", "5001").putExtra("GAME_TITLE", "Friday smash"));
        ((EditText) chat.findViewById(R.id.game_chat_et)).setText("See you at 8");
        chat.findViewById(R.id.game_chat_send_tv).performClick();
        JSONObject notice = last(OneSignal.getPostedNotifications());
        // The joiner's push id is the only target.
        assertEquals(new JSONArray().put(myPlayerId()).toString(), notice.getJSONArray("include_player_ids").toString());

        // Aina opens the push on her device, then Daniel deletes the game
        signIn("+60123456789");
        // The very notice the chat posted is opened as customer 1, so the payload a send builds is
        // routed unchanged.
        assertTrue(OneSignal.openNotification(notice));
        Intent toChat = nextStartedByApp();
        assertEquals("5001", toChat.getStringExtra("GAME_ID"));
        open(Game_Chat_Activity.class, toChat);
        // A backend delete while the chat is open must bring up the same deletion alert.
        post("deleteGame", new JSONObject().put("gameId", "5001"), daniel);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Sorry, this game has been deleted by", message.getText().toString());
    }

    @Test
    public void notificationListLoadsTheNextPageAtItsEnd() throws Exception {
        signIn("+60123456789");
        String bookingId = availableRequestBooking();
        // Nine more status changes on the same request add notices, so the list runs past its
        // first page.
        for (int i = 0; i < 9; i++) State.setRequestBookingStatus(bookingId, i % 2 == 0 ? "Pending" : "Available");
        MainActivity main = open(MainActivity.class, new Intent().putExtra("fragment", "notificationFragment"));
        RecyclerView list = waitForRows(main, R.id.notification_recyclerview);
        // the page of 10 fits on the screen, so its last row is in view and the next page follows
        waitFor(() -> row(list, 0) != null && list.getAdapter().getItemCount() == 11);
        // Index 10 is the first row of the next page, expected to be the game invitation.
        assertEquals("Game invitation", text(row(list, 10), R.id.notification_title));
    }

    @Test
    public void pushesAreSkippedInTheOpenChatAndAnUnknownGameOpensNothingToShow() throws Exception {
        signIn("+60123456789");
        FirebaseMessaging service = Robolectric.buildService(FirebaseMessaging.class).create().get();
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);

        // a message without a type is passed over
        service.onMessageReceived(push(null, "5001", "", "", "Friday smash"));
        // With this game's chat registered as the top view, a chat push for it posts nothing under
        // id 5001.
        ViewSharedManager.sharedManager().setTopView("5001", "chatView", "chat");
        service.onMessageReceived(push("chat", "5001", "", "", "Friday smash"));
        assertNull(shadowOf(manager).getNotification(5001));
        // Cleared so the game notices below are posted.
        ViewSharedManager.sharedManager().deleteTopView();

        // two game notices in a row each keep their own game and title
        service.onMessageReceived(push("invitation", "5001", notificationOf("invitation"), "", "Game invitation"));
        // A different game id gets its own notification id, 4999, so the two notices do not
        // overwrite each other's title.
        service.onMessageReceived(push("gameUpdate", "4999", "", "", "Game updated"));
        waitForNotification(5001, Notification_Details_Activity.class);
        assertEquals("Game invitation", shadowOf(shadowOf(manager).getNotification(5001)).getContentTitle().toString());
        // Cancelling 5001 means the later wait on that id can only see a newly posted notice.
        manager.cancel(5001);
        // Game 4999 does not exist: the details screen shows a toast, finishes, and routes to the
        // notification list through the fragment extra.
        Intent game = tapIntent(waitForNotification(4999, Notification_Details_Activity.class));
        Notification_Details_Activity details = open(Notification_Details_Activity.class, game);
        assertEquals("Game details are not available", ShadowToast.getTextOfLatestToast());
        assertTrue(details.isFinishing());
        assertEquals("notificationFragment", nextStarted(details).getStringExtra("fragment"));

        // a cancelled game offers no answer to its invitation
        synchronized (State.class) {
            // Marks game 5001 deleted in State under the lock before the cancel notice arrives.
            State.games.get("5001").addProperty("gameStatus", "delete");
        }
        service.onMessageReceived(push("gameDelete", "5001", "", "", "Game cancelled"));
        Notification_Details_Activity deleted = open(Notification_Details_Activity.class,
                tapIntent(waitForNotification(5001, Notification_Details_Activity.class)));
        // For a deleted game the accept button stays hidden.
        assertEquals(View.GONE, deleted.findViewById(R.id.open_accept).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private static String myPlayerId() {
        // This install's OneSignal user id, filed as a target player and expected in
        // include_player_ids.
        return OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
    }

    /**
     * Builds a chat record as stored under chats/<gameId>, with the time taken in milliseconds
     * from the Calendar.
     */
    private static ChatMessageData message(String senderId, String name, String text, Calendar at) {
        ChatMessageData m = new ChatMessageData();
        m.setSender_id(senderId);
        m.setName(name);
        m.setText(text);
        m.setTimeStamp(at.getTimeInMillis());
        return m;
    }

    /** The messages stored under chats/gameId, in key order. */
    private static List<ChatMessageData> chatOf(String gameId) throws Exception {
        // The listener stays registered, so the read flag makes only the first snapshot fill the
        // list and later changes add no duplicates.
        final List<ChatMessageData> out = new ArrayList<>();
        // A one-element array gives the anonymous listener and the lambda a value they can both
        // change and read.
        final boolean[] read = new boolean[1];
        FirebaseDatabase.getInstance().getReference("chats/" + gameId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (read[0]) return;
                read[0] = true;
                for (DataSnapshot child : snapshot.getChildren()) out.add(child.getValue(ChatMessageData.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Blocks until the first snapshot has been copied, so the list is complete when returned.
        waitFor(() -> read[0]);
        return out;
    }

    /**
     * Asserts the list is not empty, so an empty list fails as an assertion rather than an index
     * error.
     */
    private static <T> T last(List<T> list) {
        assertFalse(list.isEmpty());
        return list.get(list.size() - 1);
    }

    /**
     * Polls until the list exists, has an adapter and at least one item, then looks the view up
     * again for the caller.
     */
    private static RecyclerView waitForRows(android.app.Activity activity, int id) throws Exception {
        waitFor(() -> {
            RecyclerView list = activity.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        return activity.findViewById(id);
    }

    /** Lays the list out and returns the row's view. */
    private static View row(RecyclerView list, int position) {
        // A fixed 1080 by 1920 layout makes RecyclerView bind holders for the rows that fit; a row
        // not laid out has no holder, and reading its itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The id must name a TextView inside parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Customer 1's golf tee-time request at Penang Golf Resort, which the club has made available. */
    private static String availableRequestBooking() throws Exception {
        // Seconds since the epoch, two days ahead: 2 × 86400 = 172800 s, so 1,700,000,000 now
        // becomes 1,700,172,800.
        long inTwoDays = System.currentTimeMillis() / 1000 + 2 * 86400L;
        // One date and one pricing id, each sent as a single-element array.
        JSONObject body = new JSONObject().put("userId", "1").put("groupId", "303").put("date", new JSONArray().put(String.valueOf(inTwoDays)))
                .put("startTime", "7:00 AM").put("golfer", 2).put("buggy", 0).put("caddy", 0).put("golfPricingId", new JSONArray().put("3005"));
        JSONObject answer = post("golfRequestBooking", body, preferences().getData("token"));
        // The whole answer is the failure message, so a rejected request shows why.
        assertTrue(answer.toString(), answer.getBoolean("status"));
        String bookingId = answer.getJSONObject("bookingData").getString("bookingId");
        // The status change must succeed before the booking id is handed back.
        assertTrue(State.setRequestBookingStatus(bookingId, "Available"));
        return bookingId;
    }

    /** Opens the request booking from the intent and taps "Pay now": the payment screen gets the booking's payment data. */
    private static void payFromRequestBooking(Intent intent, String bookingId) throws Exception {
        BookingData booking = intent.getParcelableExtra("booking");
        // The intent must carry a parsed BookingData parcelable.
        assertNotNull("a BookingData, not raw JSON", booking);
        Reserve_Detail_Activity detail = open(Reserve_Detail_Activity.class, intent);
        assertEquals("Available", text(detail.getWindow().getDecorView(), R.id.reserve_detail_status));
        detail.findViewById(R.id.reserve_detail_paynow).performClick();
        // Pay now starts Payment_Activity with a PaymentData for this one booking.
        Intent pay = nextStarted(detail);
        assertEquals(Payment_Activity.class.getName(), pay.getComponent().getClassName());
        PaymentData paymentData = pay.getParcelableExtra("paymentData");
        assertEquals(Collections.singletonList(bookingId), paymentData.getBookingId());
        assertEquals("Golf", paymentData.getSportEvent());
        // Two reward entries are expected in the payment data.
        assertEquals("with the card promotions", 2, paymentData.getRewardDetailDataList().size());
        Payment_Activity payment = open(Payment_Activity.class, pay);
        // The payment screen must stay open with that data.
        assertFalse(payment.isFinishing());
    }

    /**
     * Looks only at customer 1's notices and returns the id of the first of the given type in
     * State's order, or fails.
     */
    private static String notificationOf(String type) {
        synchronized (State.class) {
            for (JsonObject n : State.notifications) {
                if (n.get("receiverId").getAsString().equals("1") && n.get("noti_type").getAsString().equals(type))
                    return n.get("notificationId").getAsString();
            }
        }
        throw new AssertionError("no " + type + " notification");
    }

    /**
     * Takes no lock itself; both callers read it inside synchronized (State.class).
     */
    private static JsonObject invitationOf(String gameId, String customerId) {
        for (JsonObject inv : State.invitations.values()) {
            if (inv.get("gameId").getAsString().equals(gameId) && inv.get("customerId").getAsString().equals(customerId)) return inv;
        }
        throw new AssertionError("no invitation");
    }

    /**
     * Every key is put even when its value is null or empty, so the service sees an empty gameId
     * as present; body is the title plus " body".
     */
    private static RemoteMessage push(String type, String gameId, String notificationId, String bookingId, String title) {
        Map<String, String> data = new HashMap<>();
        data.put("noti_type", type);
        data.put("gameId", gameId);
        data.put("notificationId", notificationId);
        data.put("bookingId", bookingId);
        data.put("title", title);
        data.put("body", title + " body");
        return new RemoteMessage("sportify", data, null);
    }

    /**
     * Waits until the notification under this id exists and its tap opens the given activity, so
     * an older notice under the same id is not taken for the new one.
     */
    private static Notification waitForNotification(int id, Class<?> opens) throws Exception {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> {
            Notification n = shadowOf(manager).getNotification(id);
            return n != null && tapIntent(n).getComponent().getClassName().equals(opens.getName());
        });
        return shadowOf(manager).getNotification(id);
    }

    private static Intent tapIntent(Notification notification) {
        // The intent saved in the PendingIntent, read through its shadow.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Same shape as a notice a chat send posts: this install as target, English contents, and the
     * routing data.
     */
    private static JSONObject notice(JSONObject data) throws Exception {
        return new JSONObject().put("include_player_ids", new JSONArray().put(myPlayerId()))
                .put("contents", new JSONObject().put("en", "notice")).put("data", data);
    }

    private static Intent nextStartedByApp() throws Exception {
        final Intent[] next = new Intent[1];
        // Read from the application's shadow, where starts made outside an activity are recorded.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
