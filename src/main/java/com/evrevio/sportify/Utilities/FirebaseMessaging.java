/*
 * Turns incoming push data into one of three kinds of system notification, chosen by the
 * "noti_type" entry. onMessageReceived hands the data map to sendNotification, which stores the
 * message's values in instance fields and routes it: "requestBooking" runs
 * notificationBookingDetail, which posts to the server, parses the reply with parseBookingDetail
 * and shows it through setBookingIntent; "chat" goes straight to setChatIntent; any other type
 * runs notificationGameDetail, which uses parseGameDetail and then setNotificationIntent. The
 * three notification builders read the instance fields, so those fields must hold the right
 * message at the moment a builder runs. The two parsers are static and need only a Context and a
 * JSON object.
 */
package com.evrevio.sportify.Utilities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrevio.sportify.Data.BookedCourts;
import com.evrevio.sportify.Data.BookingData;
import com.evrevio.sportify.Data.FriendInvitationListData;
import com.evrevio.sportify.Data.NotificationDetailData;
import com.evrevio.sportify.Data.NotificationPayloadData;
import com.evrevio.sportify.Data.OpenInvitationListData;
import com.evrevio.sportify.Data.PaymentData;
import com.evrevio.sportify.Data.PromoCardData;
import com.evrevio.sportify.Data.RewardDetailData;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.Game_Chat_Activity;
import com.evrevio.sportify.Notification_Details_Activity;
import com.evrevio.sportify.R;
import com.evrevio.sportify.Reserve_Detail_Activity;

import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives push messages and turns them into system notifications. Game and booking notifications
 * first fetch their details from the server and post only after that request returns; chat
 * notifications post straight away. Per-message values are kept in instance fields; each
 * background task copies them when it is made and hands its copies back to the fields before it
 * posts, so a second message arriving before a task finishes does not change what that task uses.
 */
public class FirebaseMessaging extends FirebaseMessagingService {

    /**
     * Log tag for the message-arrival logs in onMessageReceived.
     */
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * The message's "noti_type"; sendNotification returns early while it is null, and
     * setNotificationIntent passes it on to the details screen.
     */
    String notiType;

    /**
     * Game id from the data map; setNotificationIntent and setChatIntent parse it as an int and
     * use it as the notification id.
     */
    String gameId;

    /**
     * Title shown by every builder; the chat intent also carries it to the chat screen.
     */
    String messageTitle;

    /**
     * Body shown as the collapsed text and as the expanded big text in every builder.
     */
    String messageBody;

    /**
     * Sent to the server with each detail request, next to the game or booking id.
     */
    String notificationId;

    /**
     * Booking whose details notificationBookingDetail requests.
     */
    String bookingId;

    /**
     * Game details for setNotificationIntent; each sendNotification call resets it to an empty
     * object, and only a reply with a true status replaces that.
     */
    NotificationDetailData notificationDetailData;

    /**
     * Set at the start of each onMessageReceived; addBadgeCount reads it, so it must be set before
     * sendNotification runs.
     */
    UserSharedPreferences preferences;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    // [START receive_message]
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Assigned before anything else because the badge counter in sendNotification goes through
        // this field.
        preferences = UserSharedPreferences.getInstance(FirebaseMessaging.this);

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // A data map whose string form begins with "{custom=" takes this branch and never reaches
        // sendNotification, so no notification is posted for it.
        if(remoteMessage.getData().toString().startsWith("{custom=")){

            // Takes the text between the first and second '=' and drops the trailing ", alert".
            // For example, "{custom={"a":{}}, alert=Hi}" splits into "{custom", "{"a":{}}, alert"
            // and "Hi}", and element 1 becomes "{"a":{}}".
            String custom = remoteMessage.getData().toString().split("=")[1].replace(", alert", "");
            JSONObject json = null;
            // A malformed custom value throws here and is only printed.
            try {
                json = new JSONObject(custom);
                JSONObject payload = json.getJSONObject("a");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Every other data map, including an empty one, goes to sendNotification, which drops
            // it when there is no "noti_type".
            sendNotification(remoteMessage.getData());
        }
    }
    // [END receive_message]

    /**
     * Handles the received FCM data: shows a chat notification, or loads the
     * booking or game details and then shows a notification for them.
     *
     * @param map FCM message data
     */
    public void sendNotification(Map<String, String> map) {

        // Each field is overwritten from the new map, so a key that is absent leaves the field
        // null rather than keeping the previous message's value.
        gameId = map.get("gameId");

        notiType = map.get("noti_type");
        // a message without a type is none of the app's notices
        if (notiType == null) return;

        notificationId = map.get("notificationId");

        messageBody = map.get("body");

        messageTitle = map.get("title");

        bookingId = map.get("bookingId");

        // A fresh empty detail object, so a game reply without a true status posts with empty
        // details rather than with a previous message's.
        notificationDetailData = new NotificationDetailData();

        // The null check above guarantees notiType is non-null for these equals calls.
        if (notiType.equals("requestBooking")) {
            // The badge is counted before the details are fetched, so it grows even when the
            // request later fails and nothing is posted.
            addBadgeCount();
            // The task copies the fields when it is constructed, so the fields must already hold
            // this message at this point.
            new notificationBookingDetail().execute();
        }

        else if (notiType.equals("chat")) {
            // Posts only when the shared view state names a different game and the current view is
            // not "chatView"; both tests must hold. Chat needs no server request, so it posts
            // immediately.
            if(!ViewSharedManager.sharedManager().getGameid().equals(gameId) && !ViewSharedManager.sharedManager().getView().equals("chatView")){
                Log.d("CHECK", "HERE");

                setChatIntent(messageTitle);
            }
        }

        else {
            addBadgeCount();
            new notificationGameDetail().execute();

        }
    }

    /**
     * Lollipop (API 21) and later get the separate small-icon drawable; earlier versions reuse the
     * launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.sportify_small_icon : R.mipmap.ic_launcher;
    }

    /**
     * Posts the booking notification; a tap opens the reserve-details screen with the parsed
     * booking and a flag marking it as opened from a notification.
     */
    private void setBookingIntent(BookingData bookingData){

        // The millisecond clock, truncated to its low 32 bits (it may turn negative), gives each
        // PendingIntent its own request code. With FLAG_UPDATE_CURRENT, sharing a code would
        // overwrite an earlier notification's extras.
        int requestCode = (int) System.currentTimeMillis();

        Intent intent = new Intent(this, Reserve_Detail_Activity.class);

        intent.putExtra("notiRequest", true);

        intent.putExtra("booking", bookingData);

        // NEW_TASK together with CLEAR_TASK clears any existing task, so the opened screen becomes
        // the root of a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.ic_launcher);

        NotificationCompat.BigTextStyle boldStyle = new NotificationCompat.BigTextStyle();

        boldStyle.bigText(messageBody);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setStyle(boldStyle)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setLargeIcon(icon)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Booking notifications always use id 0, so a newer one replaces the one still showing.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Posts the game notification; a tap opens the notification-details screen with the detail
     * object and the type.
     */
    private void setNotificationIntent() {

        int requestCode = (int) System.currentTimeMillis();

        // Same request-code, flag and builder pattern as setBookingIntent.
        Intent intent = new Intent(this, Notification_Details_Activity.class);

        intent.putExtra("notificationGame", notificationDetailData);

        intent.putExtra("notiType", notiType);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.ic_launcher);

        NotificationCompat.BigTextStyle boldStyle = new NotificationCompat.BigTextStyle();

        boldStyle.bigText(messageBody);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setStyle(boldStyle)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setLargeIcon(icon)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id comes from gameId, so a chat notification for the same game replaces this one,
        // and the reverse. A gameId that is null or not an int makes parseInt throw; the caller's
        // catch then absorbs it and nothing is posted.
        notificationManager.notify(Integer.parseInt(gameId) /* ID of notification */, notificationBuilder.build());
    }


    /**
     * Posts the chat notification straight from sendNotification; a tap opens the game's chat
     * screen with its title and id.
     */
    private void setChatIntent(String gameTitle) {

        int requestCode = (int) System.currentTimeMillis();

        // Unlike the other two builders, this intent sets no launch flags.
        Intent intent = new Intent(this, Game_Chat_Activity.class);

        // The chat screen appends " Group Chat" to the title itself.
        intent.putExtra("GAME_TITLE", gameTitle);

        intent.putExtra("GAME_ID", gameId);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.ic_launcher);

        NotificationCompat.BigTextStyle boldStyle = new NotificationCompat.BigTextStyle();

        boldStyle.bigText(messageBody);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setStyle(boldStyle)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setLargeIcon(icon)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // parseInt runs here on the message-receiving path. A gameId that is null or not an int
        // throws out of sendNotification before the notification is posted.
        notificationManager.notify(Integer.parseInt(gameId) /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Increments the stored "badgeCount", starting it at 1 when the key is absent; for example, a
     * stored 4 becomes 5.
     */
    private void addBadgeCount() {
        if (preferences.hasKey("badgeCount")) {
            int count = preferences.getBadgeCountData("badgeCount");

            count += 1;

            preferences.saveBadgeCountData("badgeCount", count);

        } else {

            preferences.saveBadgeCountData("badgeCount", 1);
        }
    }

    /**
     * Reads a JSON payload into a NotificationPayloadData and returns a map keyed like the FCM
     * data map. It fills only "gameId", "noti_type" and "title", so body, notificationId and
     * bookingId read from this map are null.
     */
    private Map<String, String> oneSignalPayloadMap(String response) {

        Gson gson = new Gson();

        // The anonymous TypeToken subclass supplies the Type that Gson deserializes into.
        Type type = new TypeToken<NotificationPayloadData>() {
        }.getType();

        NotificationPayloadData notificationPayloadData = gson.fromJson(response, type);

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("gameId", notificationPayloadData.getGameId());

        map.put("noti_type", notificationPayloadData.getNoti_type());

        map.put("title", notificationPayloadData.getTitle());

        return map;
    }

    /**
     * Fetches the game details for one message and then posts its notification. It must be
     * constructed right after sendNotification fills the fields, because the copies below are
     * taken at construction.
     */
    public class notificationGameDetail extends AsyncTask<String, Void, String> {

        /**
         * Raw reply body; it stays null when an exception hits before a body is read.
         */
        String JsonResponse;

        // this message's values (a later message replaces the service's fields meanwhile)
        final String gameId = FirebaseMessaging.this.gameId, notiType = FirebaseMessaging.this.notiType,
                bookingId = FirebaseMessaging.this.bookingId, notificationId = FirebaseMessaging.this.notificationId,
                messageTitle = FirebaseMessaging.this.messageTitle, messageBody = FirebaseMessaging.this.messageBody;
        /**
         * Starts as the empty object made by sendNotification and is replaced in onPostExecute
         * only on a true status.
         */
        NotificationDetailData notificationDetailData = FirebaseMessaging.this.notificationDetailData;

        @Override
        protected String doInBackground(String... params) {

            try {

                String url;

                // A "requestBooking" type switches the endpoint to the booking-detail one and
                // sends bookingId instead of gameId. sendNotification routes that type to the
                // other task, though.
                if (!notiType.equals("requestBooking")) {

                    url = getApplication().getString(R.string.baseUrl) + getString
                            (R.string.notificationGameDetail);

                } else {

                    url = getString(R.string.baseUrl) + getString(R.string.golfBookingDetail);
                }

                URL postUrl = new URL(url);

                // Token and customerId come from preferences on each request, so the values
                // current at run time are used.
                UserSharedPreferences preferences = UserSharedPreferences.getInstance(FirebaseMessaging.this);

                final String token = preferences.getData("token");

                final String customerId = preferences.getData("customerId");

                final HttpURLConnection httpCon = (HttpURLConnection) postUrl.openConnection();

                httpCon.setRequestProperty("Authorization", "Bearer " + token);

                httpCon.setRequestMethod("POST");

                httpCon.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();

                jsonParam.accumulate("customerId", customerId);

                if (!notiType.equals("requestBooking"))
                    jsonParam.accumulate("gameId", gameId);
                else
                    jsonParam.accumulate("bookingId", bookingId);

                jsonParam.accumulate("notificationId", notificationId);

                // The body length is counted in UTF-8 bytes, not characters, so the declared
                // length matches what is written when names hold multi-byte characters.
                byte[] outputInBytes = jsonParam.toString().getBytes("UTF-8");

                // Must come before getOutputStream; the request is then streamed with this exact
                // Content-Length.
                httpCon.setFixedLengthStreamingMode(outputInBytes.length);

                OutputStream os = httpCon.getOutputStream();

                os.write(outputInBytes);

                // getResponseCode completes the request and blocks until the status arrives.
                final int httpResponse = httpCon.getResponseCode();

                System.out.println("httpResponse: " + httpResponse);

                // Statuses from 200 to 399 are read from the normal stream; all others from the
                // error stream.
                if (httpResponse >= HttpURLConnection.HTTP_OK
                        && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {

                    Scanner s = new Scanner(httpCon.getInputStream(), "UTF-8");

                    // The "\A" delimiter makes the whole stream one token; an empty body gives "".
                    JsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";

                    s.close();


                } else {

                    // If the server sent no error body, getErrorStream returns null and the
                    // Scanner constructor throws, which leaves JsonResponse null.
                    Scanner s = new Scanner(httpCon.getErrorStream(), "UTF-8");

                    JsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";

                    s.close();
                }

            } catch (Exception e) {

                e.printStackTrace();

            }


            System.out.println(JsonResponse);

            // null on any earlier exception, otherwise the body text, which may be "".
            return JsonResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread after doInBackground. A null or empty reply throws when the
            // JSONObject is built and is caught below, so nothing is posted.
            super.onPostExecute(s);

            try {

                final JSONObject jsonObject = new JSONObject(s);

                // A missing or non-boolean "status" also throws and skips posting.
                final boolean status = jsonObject.getBoolean("status");

                if (status) {

                    // Any required key missing from "data" throws here, and then no notification
                    // is posted even though status was true.
                    notificationDetailData = parseGameDetail(FirebaseMessaging.this, jsonObject.getJSONObject("data"));
                }

                // This runs whether status is true or false. Only a parsing exception stops the
                // notification from being posted. setNotificationIntent reads this message's values.
                FirebaseMessaging.this.gameId = gameId;
                FirebaseMessaging.this.notiType = notiType;
                FirebaseMessaging.this.messageTitle = messageTitle;
                FirebaseMessaging.this.messageBody = messageBody;
                FirebaseMessaging.this.notificationDetailData = notificationDetailData;
                setNotificationIntent();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the game of a notificationGameDetail answer from its "data" object. The game
     * notification, the notification list and EvreVio's opened push all read it this way.
     */
    public static NotificationDetailData parseGameDetail(Context context, JSONObject object) throws Exception {

        // Every getString and getJSONArray call below throws JSONException when its key is absent,
        // so all listed keys are required and the first missing one aborts the whole parse.
        NotificationDetailData notificationDetailData = new NotificationDetailData();

        notificationDetailData.invitationId = object.getString("invitationId");

        notificationDetailData.gameTitle = object.getString("gameTitle");

        notificationDetailData.venueName = object.getString("venueName");

        notificationDetailData.createdBy = object.getString("createdBy");

        notificationDetailData.contact = object.getString("contact");

        notificationDetailData.courtName = object.getString("courtName");

        notificationDetailData.date = object.getString("date");

        notificationDetailData.time = object.getString("time");

        notificationDetailData.startDate = object.getString("startDate");

        notificationDetailData.endDate = object.getString("endDate");

        // Read before branchImage because the image URL is built from it.
        notificationDetailData.branchId = object.getString("branchId");

        notificationDetailData.branchAddress = object.getString("branchAddress");

        notificationDetailData.branchCity = object.getString("branchCity");

        notificationDetailData.branchState = object.getString("branchState");

        notificationDetailData.branchPostalCode = object.getString("branchPostalCode");

        // isNull is true both for a JSON null and for an absent key, so either gives a null image
        // rather than an exception.
        if (object.isNull("branchImage"))

            notificationDetailData.branchImage = null;

        else
            notificationDetailData.branchImage = context.getString(R.string.baseUrl)
                    + context.getString(R.string.branchGallery) + notificationDetailData.branchId + "/" +
                    object.getString("branchImage");

        // getBoolean accepts a JSON boolean or the strings "true" and "false"; anything else
        // throws.
        notificationDetailData.isBooked = object.getBoolean("isBooked");

        notificationDetailData.totalAccepted = object.getString("totalAccepted");

        notificationDetailData.totalInvited = object.getString("totalInvited");

        notificationDetailData.gameId = object.getString("gameId");

        notificationDetailData.sportType = object.getString("sportType");

        notificationDetailData.invitationStatus = object.getString("invitationStatus");

        notificationDetailData.inviteeType = object.getString("inviteeType");

        notificationDetailData.gameStatus = object.getString("gameStatus");

        notificationDetailData.slotAvailable = object.getString("slotAvailable");

        notificationDetailData.venueBooked = object.getString("venueBooked");

        // Both invitation arrays must be present, but an empty array just adds nothing.
        final JSONArray friendInvitationList = object.getJSONArray("friendInvitationList");

        for (int j = 0; j < friendInvitationList.length(); j++) {

            final JSONObject friendInvitationObject = friendInvitationList.getJSONObject(j);

            FriendInvitationListData friendInvitationListData = new FriendInvitationListData();

            friendInvitationListData.invitationId = friendInvitationObject.getString("invitationId");

            friendInvitationListData.customerId = friendInvitationObject.getString("customerId");

            friendInvitationListData.name = friendInvitationObject.getString("name");

            friendInvitationListData.joiningStatus = friendInvitationObject.getString("joiningStatus");

            friendInvitationListData.phoneNumber = friendInvitationObject.getString("phoneNumber");

            // Entries are appended to the list held by the detail object, in reply order.
            notificationDetailData.friendInvitationList.add(friendInvitationListData);
        }

        final JSONArray openInvitationList = object.getJSONArray("openInvitationList");

        for (int j = 0; j < openInvitationList.length(); j++) {

            final JSONObject openInvitationObject = openInvitationList.getJSONObject(j);

            OpenInvitationListData openInvitationListData = new OpenInvitationListData();

            openInvitationListData.invitationId = openInvitationObject.getString("invitationId");

            openInvitationListData.customerId = openInvitationObject.getString("customerId");

            openInvitationListData.name = openInvitationObject.getString("name");

            openInvitationListData.joiningStatus = openInvitationObject.getString("joiningStatus");

            notificationDetailData.openInvitationList.add(openInvitationListData);
        }

        // Kept as given by the server, not derived from the size of the open-invitation list.
        notificationDetailData.openInvitationCount = object.getString("openInvitationCount");

        notificationDetailData.latitude = object.getString("latitude");

        notificationDetailData.longitude = object.getString("longitude");

        return notificationDetailData;
    }

    /**
     * Fetches one booking's details and posts its notification. Like the game task, it copies the
     * message's values when constructed.
     */
    public class notificationBookingDetail extends AsyncTask<String, Void, String> {

        String JsonResponse;

        // this message's values (a later message replaces the service's fields meanwhile)
        final String bookingId = FirebaseMessaging.this.bookingId, notificationId = FirebaseMessaging.this.notificationId,
                messageTitle = FirebaseMessaging.this.messageTitle, messageBody = FirebaseMessaging.this.messageBody;

        @Override
        protected String doInBackground(String... params) {

            try {

                // Always the booking-detail endpoint, with bookingId in the body.
                String url = getString(R.string.baseUrl) + getString(R.string.golfBookingDetail);

                URL postUrl = new URL(url);

                UserSharedPreferences preferences = UserSharedPreferences.getInstance(FirebaseMessaging.this);

                final String token = preferences.getData("token");

                final String customerId = preferences.getData("customerId");

                final HttpURLConnection httpCon = (HttpURLConnection) postUrl.openConnection();

                httpCon.setRequestProperty("Authorization", "Bearer " + token);

                httpCon.setRequestMethod("POST");

                httpCon.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();

                jsonParam.accumulate("customerId", customerId);

                jsonParam.accumulate("bookingId", bookingId);

                jsonParam.accumulate("notificationId", notificationId);

                // Prints the request body before it is sent.
                System.out.println(jsonParam.toString());

                byte[] outputInBytes = jsonParam.toString().getBytes("UTF-8");

                httpCon.setFixedLengthStreamingMode(outputInBytes.length);

                OutputStream os = httpCon.getOutputStream();

                os.write(outputInBytes);

                final int httpResponse = httpCon.getResponseCode();

                System.out.println("httpResponse: " + httpResponse);

                if (httpResponse >= HttpURLConnection.HTTP_OK
                        && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {

                    Scanner s = new Scanner(httpCon.getInputStream(), "UTF-8");

                    JsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";

                    s.close();


                } else {

                    Scanner s = new Scanner(httpCon.getErrorStream(), "UTF-8");

                    // Same whole-stream read as the success branch; a null error stream throws and
                    // leaves JsonResponse null.
                    JsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";

                    s.close();
                }

            } catch (Exception e) {

                e.printStackTrace();

            }

            System.out.println(JsonResponse);

            return JsonResponse;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // A null reply means an exception happened before any body was read. The toast is
            // shown, and then building the JSONObject from null throws and is caught, so nothing
            // is posted.
            if (response == null) {

                Toast.makeText(FirebaseMessaging.this, "Connection timeout",
                        Toast.LENGTH_SHORT).show();
            }

            try {

                final JSONObject jsonObject = new JSONObject(response);

                final boolean status = jsonObject.getBoolean("status");

                // A false status posts nothing and shows no message.
                if (status) {

                    final JSONObject bookingObject = jsonObject.getJSONObject("bookingData");

                    // The booking notification is posted only when status is true and every
                    // required field was parsed, with this message's title and body.
                    FirebaseMessaging.this.messageTitle = messageTitle;
                    FirebaseMessaging.this.messageBody = messageBody;
                    // If parseBookingDetail throws, setBookingIntent is never reached and nothing
                    // is posted.
                    setBookingIntent(parseBookingDetail(FirebaseMessaging.this, bookingObject));
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the booking of a golfBookingDetail answer from its "bookingData" object. The booking
     * notification, the notification list and EvreVio's opened push all read it this way.
     */
    public static BookingData parseBookingDetail(Context context, JSONObject bookingObject) throws Exception {

        // Any required key missing throws JSONException. Scalars read with getString come back as
        // strings even when the server sends numbers.
        final BookingData bookingData = new BookingData();

        // "gstDetail" must be a nested object; only its "gstStatus" is read.
        final JSONObject gstDetailObject = bookingObject.getJSONObject("gstDetail");

        bookingData.gstStatus = gstDetailObject.getString("gstStatus");

        final JSONArray bookedCourts = bookingObject.getJSONArray("bookedCourts");

        final ArrayList<BookedCourts> bookedCourtList = new ArrayList<>();

        for (int i = 0; i < bookedCourts.length(); i++) {

            final JSONObject courtsObject = bookedCourts.getJSONObject(i);

            final BookedCourts bookedCourtsData = new BookedCourts();

            bookedCourtsData.setAssignedCourt(courtsObject.getString("assignedCourt"));

            // "date" is given in seconds since the epoch
            int dateSeconds = Integer.parseInt(courtsObject.getString("date"));

            // Multiplying by the long 1000L avoids int overflow: 1500000000 seconds becomes
            // 1500000000000 ms, which an int multiply would wrap.
            Date courtDate = new Date(dateSeconds * 1000L);

            bookedCourtsData.setDate(courtDate);

            bookedCourtList.add(bookedCourtsData);

        }

        // The list is kept locally too, because the payment date and time below read its first
        // court.
        bookingData.setBookedCourtsList(bookedCourtList);

        bookingData.setBookingId(bookingObject.getString("bookingId"));

        bookingData.setBranchImage(bookingObject.getString("branchImage"));

        bookingData.setBranchId(bookingObject.getString("branchId"));

        bookingData.setBranchName(bookingObject.getString("branchName"));

        bookingData.setBranchAddress(bookingObject.getString("branchAddress"));

        bookingData.setBranchCity(bookingObject.getString("branchCity"));

        bookingData.setBranchState(bookingObject.getString("branchState"));

        bookingData.setBranchPostalCode(bookingObject.getString("branchPostalCode"));

        bookingData.setTime(bookingObject.getString("time"));

        bookingData.setGolfer(bookingObject.getString("golfer"));

        bookingData.setCaddy(bookingObject.getString("caddy"));

        bookingData.setBuggy(bookingObject.getString("buggy"));

        bookingData.setPaymentMethod(bookingObject.getString("paymentMethod"));

        bookingData.setBookingMadeOn(bookingObject.getString("bookingMadeOn"));

        bookingData.setBookingType(bookingObject.getString("bookingType"));

        bookingData.setSubtotal(bookingObject.getString("subtotal"));

        bookingData.setBookingRefCode(bookingObject.getString("bookingRefCode"));

        bookingData.setGstSurcharge(bookingObject.getString("gstSurcharge"));

        bookingData.setSportType(bookingObject.getString("sportType"));

        bookingData.setGrandTotal(bookingObject.getString("grandTotal"));

        bookingData.setBranchContactNumber(bookingObject.getString("branchContactNumber"));

        bookingData.setBranchEmail(bookingObject.getString("branchEmail"));

        // The "latitude" key is stored through the setter spelled setLattitude.
        bookingData.setLattitude(bookingObject.getString("latitude"));

        bookingData.setLongitude(bookingObject.getString("longitude"));

        bookingData.isGameCreate = (bookingObject.getBoolean("isGameCreate"));

        bookingData.setPaymentStatus(bookingObject.getString("paymentStatus"));

        bookingData.setBookingStatusMessage(bookingObject.getString("bookingStatusMessage"));

        bookingData.setBookingStatus(bookingObject.getString("bookingStatus"));

        bookingData.setRedeemAmount(bookingObject.getString("redeemAmount"));

        bookingData.setDiscount(bookingObject.getString("discount"));

        bookingData.setPaymentDueDate(bookingObject.getString("paymentDueDate"));

        // get throws when "rewardDetails" is absent. A value that is not an array, such as an
        // object or a string, skips this block and leaves the reward list unset.
        if (bookingObject.get("rewardDetails") instanceof JSONArray) {

            final List<RewardDetailData> rewardDetailDataList = new ArrayList<>();

            final JSONArray rewardDetails = bookingObject.getJSONArray("rewardDetails");

            for (int i = 0; i < rewardDetails.length(); i++) {

                final RewardDetailData rewardDetailData = new RewardDetailData();

                final JSONObject rewardDetailObject = rewardDetails.getJSONObject(i);

                rewardDetailData.setPromoCodeId(rewardDetailObject.getString("promoCodeId"));

                rewardDetailData.setPromoType(rewardDetailObject.getString("promoType"));

                rewardDetailData.setCardType(rewardDetailObject.getString("cardType"));

                // The image file name is appended to baseUrl + promotionImageURL.
                rewardDetailData.setPromotionImage(context.getResources().getString(R.string.baseUrl)
                        + context.getResources().getString(R.string.promotionImageURL) + rewardDetailObject.getString("promotionImage"));

                rewardDetailData.setPromoTitle(rewardDetailObject.getString("promoTitle"));

                rewardDetailData.setPromoCode(rewardDetailObject.getString("promoCode"));

                // Start and end are read as longs; non-numeric values throw.
                rewardDetailData.setStartDate(rewardDetailObject.getLong("startDate"));

                rewardDetailData.setEndDate(rewardDetailObject.getLong("endDate"));

                rewardDetailData.setPromoAmount(rewardDetailObject.getString("promoAmount"));

                rewardDetailData.setAmount_type(rewardDetailObject.getString("amount_type"));

                rewardDetailData.setCodeType(rewardDetailObject.getString("codeType"));

                rewardDetailData.setCodeSpecificFor(rewardDetailObject.getString("codeSpecificFor"));

                rewardDetailData.setStatus(rewardDetailObject.getString("status"));

                rewardDetailData.setAddedon(rewardDetailObject.getString("addedon"));

                rewardDetailData.setUsedPromo(rewardDetailObject.getInt("usedPromo"));

                rewardDetailData.setUsageLimit(rewardDetailObject.getInt("usageLimit"));

                final List<PromoCardData> cardDataList = new ArrayList<>();

                // Each reward must carry a "cardList" array, though it may be empty.
                final JSONArray cardList = rewardDetailObject.getJSONArray("cardList");

                for (int j = 0; j < cardList.length(); j++) {

                    final PromoCardData promoCardData = new PromoCardData();

                    final JSONObject cardListObject = cardList.getJSONObject(j);

                    promoCardData.setCardId(cardListObject.getString("cardId"));

                    promoCardData.setBinCode(cardListObject.getString("binCode"));

                    promoCardData.setCardName(cardListObject.getString("cardName"));

                    promoCardData.setCardType(cardListObject.getString("cardType"));

                    promoCardData.setCardStatus(cardListObject.getString("cardStatus"));

                    // The card's date is read from "addedOn", not from "addedon" as on the reward.
                    promoCardData.setAddedon(cardListObject.getString("addedOn"));

                    cardDataList.add(promoCardData);
                }

                rewardDetailData.setCardDataList(cardDataList);

                rewardDetailDataList.add(rewardDetailData);
            }

            bookingData.setRewardDetailDataList(rewardDetailDataList);
        }

        // What "Pay now" on the booking screen hands to Payment_Activity, built as the
        // request booking list does.
        final JSONObject paymentObject = bookingObject.getJSONObject("paymentData");

        // The booking ids are read as an array of strings, so one payment can cover several
        // bookings.
        final JSONArray bookingIdArray = paymentObject.getJSONArray("bookingId");

        final ArrayList<String> bookingIdList = new ArrayList<>();

        for (int i = 0; i < bookingIdArray.length(); i++) {

            bookingIdList.add(bookingIdArray.getString(i));
        }

        final PaymentData paymentData = new PaymentData();

        paymentData.setBookingId(bookingIdList);

        paymentData.setClientToken(paymentObject.getString("clientToken"));

        paymentData.setTotalPaidAmount(paymentObject.getString("totalPaidAmount"));

        // These four values are copied from fields already set on bookingData above, so they must
        // stay after those setters.
        paymentData.setVenue(bookingData.getBranchName());

        paymentData.setSportEvent(bookingData.getSportType());

        // Prefixes the surcharge with "RM "; for example, "6.00" becomes "RM 6.00".
        paymentData.setGst("RM " + bookingData.getGstSurcharge());

        paymentData.setSubTotal(bookingData.getSubtotal());

        // Both the date and the start time come from the first booked court, so at least one court
        // is required; with none, get(0) throws. The format gives the day, the full English month
        // name and the year in the device's default time zone.
        paymentData.setDate(new SimpleDateFormat("dd-MMMM-yyyy", Locale.ENGLISH).format(bookedCourtList.get(0).getDate()));

        // A 12-hour time with AM/PM, for example "7:05 PM".
        paymentData.setStartTime(new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(bookedCourtList.get(0).getDate()));

        // The card promotions go along to Payment_Activity, as from the request bookings list.
        paymentData.setRewardDetailDataList(bookingData.getRewardDetailDataList());
        bookingData.setPaymentData(paymentData);

        return bookingData;
    }

}
