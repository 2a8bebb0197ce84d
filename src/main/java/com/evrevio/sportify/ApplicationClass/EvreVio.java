/*
 * Starts analytics, crash reporting and OneSignal push when the app process starts, then sends
 * each tapped notification to a screen. The opened handler copies gameId, noti_type and title from
 * the notification's extra data into fields. A chat notification opens the chat screen straight
 * away. Any other type adds one to the stored badge count and starts a background task. That task
 * POSTs a JSON body with the saved bearer token and customer id, reads the reply, and on the main
 * thread parses it and opens the booking or notification detail screen. The handler and the tasks
 * share the instance fields, so each field must be set before its task is executed.
 */
package com.evrevio.sportify.ApplicationClass;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.evrevio.sportify.Data.BookingData;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.Game_Chat_Activity;
import com.evrevio.sportify.Notification_Details_Activity;
import com.evrevio.sportify.R;
import com.evrevio.sportify.Reserve_Detail_Activity;
import com.evrevio.sportify.Utilities.FirebaseMessaging;
import com.evrevio.sportify.Utilities.ViewSharedManager;

import io.fabric.sdk.android.Fabric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class EvreVio extends Application {

    /**
     * Set by the opened handler for each tapped notification and read later by the background
     * tasks, so a newer notification overwrites the values an older one left.
     */
    private String _gameId;
    private String _notiType, bookingId, notificationId;
    /**
     * Kept after init so the opened handler can change the in-focus display option on the same
     * builder.
     */
    private OneSignal.Builder osBuilder;
    /**
     * Static so that getDefaultTracker can build the tracker once and reuse it.
     */
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;
    private UserSharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any call to getDefaultTracker, which dereferences sAnalytics.
        sAnalytics = GoogleAnalytics.getInstance(this);
        Fabric.with(this, new Crashlytics());
        // Assigned before OneSignal init, because the opened handler uses it through addBadgeCount
        // as soon as init delivers a notification that was tapped to start the app.
        preferences = UserSharedPreferences.getInstance(this);
        // The opened handler is registered on the builder before init, so a tap that launched the
        // process is still delivered to it.
        osBuilder = OneSignal.startInit(this);
        osBuilder.unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(new NotificationOpenedHandler())
                .init();
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Lazy creation inside a synchronized method means concurrent first calls still create
        // only one tracker.
        if (sTracker == null) {

            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }

        return sTracker;
    }

    private class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            // Opened is a tap on the notification body. Any other action type only updates the
            // in-focus display option below and opens no screen.
            OSNotificationAction.ActionType actionType = result.action.type;
            // getString throws if any of the three keys is missing, and a null data object throws
            // too. Both cases reach the catch, so nothing opens and no badge is added. Every type,
            // chat included, therefore needs gameId, noti_type and title.
            JSONObject data = result.notification.payload.additionalData;
            try {
                _gameId = data.getString("gameId");
                _notiType = data.getString("noti_type");
                String title = data.getString("title");

                Log.d("Sportify One Signal", data.toString());
                Log.d("Sportify One Signal", "Game Id: " + _gameId + " notiType: " + _notiType);

                // Stops in-focus alerts while the user is viewing the same game or any chat view,
                // and turns them back on otherwise.
                if (
                        ViewSharedManager.sharedManager().getGameid().equals(_gameId)
                                || ViewSharedManager.sharedManager().getView().equals("chatView")) {
                    osBuilder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None);
                } else {
                    osBuilder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);

                }

                if (actionType == OSNotificationAction.ActionType.Opened) {
                    if (_notiType.equals("chat")) {
                        Intent intent = new Intent(getApplicationContext(), Game_Chat_Activity.class);
                        // NEW_TASK is needed because this starts from the application context, not
                        // from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // The chat screen appends " Group Chat" to the title itself.
                        intent.putExtra("GAME_TITLE", title);
                        intent.putExtra("GAME_ID", _gameId);
                        startActivity(intent);
                    } else if (_notiType.equals("requestBooking")) {
                        //add badge count
                        addBadgeCount();
                        // Reads the same key as the start of the method, so _gameId keeps its
                        // value. bookingId and notificationId must be stored before the task
                        // starts, because the task reads them from the fields.
                        _gameId = data.getString("gameId");
                        notificationId = data.getString("notificationId");
                        bookingId = data.getString("bookingId");
                        notificationBookingDetail getBookingDetail = new notificationBookingDetail();
                        // THREAD_POOL_EXECUTOR lets the request run in parallel instead of waiting
                        // behind other AsyncTasks in the default serial queue.
                        getBookingDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        //add badge count
                        addBadgeCount();
                        // This task reads _gameId, _notiType and notificationId from the fields.
                        notificationId = data.getString("notificationId");
                        notificationGameDetail getGameDetail = new notificationGameDetail();
                        getGameDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the booking behind a requestBooking notification and opens the reservation detail
     * screen with it.
     */
    public class notificationBookingDetail extends AsyncTask<String, Void, String> {
        String jsonResponse;

        @Override
        protected String doInBackground(String... params) {

            try {

                String baseUrl = getString(R.string.baseUrl) + getString(R.string.golfBookingDetail);
                URL url = new URL(baseUrl);
                // Token and customerId come from the stored user data. If none is stored, whatever
                // getData returns is concatenated or sent as it is.
                UserSharedPreferences UserInfo = UserSharedPreferences.getInstance(getApplicationContext());
                String token = UserInfo.getData("token");
                String customerId = UserInfo.getData("customerId");
                HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
                httpcon.setRequestProperty("Authorization", "Bearer " + token);
                httpcon.setRequestMethod("POST");
                httpcon.setDoOutput(true);

                JSONObject postDataParams = new JSONObject();
                postDataParams.accumulate("customerId", customerId);
                postDataParams.accumulate("bookingId", bookingId);
                postDataParams.accumulate("notificationId", notificationId);
                System.out.println(postDataParams.toString());
                // The length is counted in UTF-8 bytes, not in characters. A name with one "é"
                // adds two bytes, and the fixed streaming length must match the bytes written
                // exactly.
                byte[] jsonObjectBytes = postDataParams.toString().getBytes("UTF-8");
                int postDataLength = jsonObjectBytes.length;


                // Fixed-length mode has to be set before getOutputStream opens the request body.
                httpcon.setFixedLengthStreamingMode(postDataLength);
                OutputStream os = httpcon.getOutputStream();
                os.write(jsonObjectBytes);

                // getResponseCode finishes sending the request and blocks until the status line
                // arrives.
                int httpResponse = httpcon.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);

                // Codes 200 to 399 read the normal body. Anything else reads the error body, which
                // is still returned and parsed. A reply with status false opens no screen.
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {

                    Scanner s = new Scanner(httpcon.getInputStream(), "UTF-8");
                    // The "\\A" delimiter matches only at the start of input, so next() returns
                    // the whole stream as one string. An empty stream yields "".
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                }else{

                    // getErrorStream returns null when the server sent no error body. The Scanner
                    // then throws, and jsonResponse stays null.
                    Scanner s = new Scanner(httpcon.getErrorStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();


                }

            } catch (Exception e) {
                // Any network, encoding or I/O failure leaves jsonResponse null, and null is what
                // onPostExecute receives.
                e.printStackTrace();
            }
            System.out.println(jsonResponse);
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result shows the toast, but execution continues. Parsing null then fails into
            // the catch, so no screen opens.
            if (s == null){
                Toast.makeText(getApplicationContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            try {

                JSONObject responseJsonObject = new JSONObject(s);
                boolean statusResponse = responseJsonObject.getBoolean("status");
                if (statusResponse) {
                    JSONObject dataJsonObject = responseJsonObject.getJSONObject("bookingData");
                    // Any missing or mistyped key throws in the parsing, so the screen opens only
                    // for a complete response.
                    setBookingIntent(FirebaseMessaging.parseBookingDetail(EvreVio.this, dataJsonObject));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the game behind a notification that is neither chat nor requestBooking and opens the
     * notification detail screen. The requestBooking branches inside are not reached from the
     * handler, which starts this task only for other types.
     */
    public class notificationGameDetail extends AsyncTask<String, Void, String> {
        String jsonResponse;

        @Override
        protected String doInBackground(String... params) {

            try {
                String baseUrl;
                // _notiType picks both the endpoint and which id is sent in the body, and the two
                // checks below must agree.
                if (!_notiType.equals("requestBooking"))
                    baseUrl = getString(R.string.baseUrl) + getString(R.string.notificationGameDetail);
                else
                    baseUrl = getString(R.string.baseUrl) + getString(R.string.golfBookingDetail);
                URL url = new URL(baseUrl);
                UserSharedPreferences UserInfo = UserSharedPreferences.getInstance(getApplicationContext());
                String token = UserInfo.getData("token");
                String customerId = UserInfo.getData("customerId");
                HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
                httpcon.setRequestProperty("Authorization", "Bearer " + token);
                httpcon.setRequestMethod("POST");
                httpcon.setDoOutput(true);

                JSONObject postDataParams = new JSONObject();
                postDataParams.accumulate("customerId", customerId);
                if (!_notiType.equals("requestBooking"))
                    postDataParams.accumulate("gameId", _gameId);
                else
                    postDataParams.accumulate("bookingId", bookingId);
                postDataParams.accumulate("notificationId", notificationId);

                byte[] jsonObjectBytes = postDataParams.toString().getBytes("UTF-8");
                int postDataLength = jsonObjectBytes.length;


                httpcon.setFixedLengthStreamingMode(postDataLength);
                OutputStream os = httpcon.getOutputStream();
                os.write(jsonObjectBytes);

                int httpResponse = httpcon.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {

                    Scanner s = new Scanner(httpcon.getInputStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                }else{

                    Scanner s = new Scanner(httpcon.getErrorStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println(jsonResponse);
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);

            try {

                // Unlike the booking task, a null result shows no toast. It only fails here and is
                // caught.
                JSONObject responseJsonObject = new JSONObject(str);
                boolean statusResponse = responseJsonObject.getBoolean("status");
                if (statusResponse) {
                    JSONObject dataJSONObject = responseJsonObject.getJSONObject("data");
                    // The game is parsed only as a check that every required key is present with
                    // the expected type; the screen gets the raw data JSON and maps it with Gson.
                    FirebaseMessaging.parseGameDetail(EvreVio.this, dataJSONObject);
                    setNotificationIntent(dataJSONObject.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main thread from onPostExecute. The BookingData object is passed whole as an
     * extra, so it must stay Serializable or Parcelable for putExtra to accept it.
     */
    private void setBookingIntent(BookingData bookingData) {
        //After get response from booking Detail Api add it to Reserve_Detail screen
        Intent reservationDetailIntent = new Intent(getBaseContext(), Reserve_Detail_Activity.class);
        // notiRequest marks that the screen was opened from a notification rather than from inside
        // the app.
        reservationDetailIntent.putExtra("notiRequest", true);
        reservationDetailIntent.putExtra("booking", bookingData);
        // SINGLE_TOP with REORDER_TO_FRONT reuses an existing instance of the screen instead of
        // stacking a duplicate. NEW_TASK is required when starting from the application context.
        reservationDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(reservationDetailIntent);
    }

    private void setNotificationIntent(String response) {
        //After get response from game notification Api add it to notification Detail screen
        Intent notificationDetailIntent = new Intent(getBaseContext(), Notification_Details_Activity.class);
        // The game is sent as the raw data JSON string, with a boolean flag set next to it.
        notificationDetailIntent.putExtra("STRING_DATA", true);
        notificationDetailIntent.putExtra("notificationGame", response);
        // _notiType is read from the field at this moment. If another notification was opened
        // while the request ran, the newer type is sent with the older game.
        notificationDetailIntent.putExtra("notiType", _notiType);
        notificationDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(notificationDetailIntent);
    }

    /**
     * Increments the stored badge counter by one for each opened non-chat notification. When no
     * value is stored yet, it starts at 1.
     */
    private void addBadgeCount() {
        // Keeps a running total in preferences across app restarts. Two opens with no stored key
        // give 1 and then 2.
        if (preferences.hasKey("badgeCount")) {
            //update badge
            int _count = preferences.getBadgeCountData("badgeCount");
            _count = _count + 1;
            preferences.saveBadgeCountData("badgeCount", _count);
        } else {
            //new badge
            preferences.saveBadgeCountData("badgeCount", 1);
        }
    }
}
