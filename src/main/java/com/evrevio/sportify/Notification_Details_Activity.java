package com.evrevio.sportify;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrevio.sportify.Adapter.invitationFriendListAdapter;
import com.evrevio.sportify.Adapter.openPeopleListAdapter;
import com.evrevio.sportify.ApplicationClass.EvreVio;
import com.evrevio.sportify.Data.FriendInvitationListData;
import com.evrevio.sportify.Data.InvitationGameConstant;
import com.evrevio.sportify.Data.NotificationDetailData;
import com.evrevio.sportify.Data.OpenGameConstant;
import com.evrevio.sportify.Data.OpenInvitationListData;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.Dialog.UserProfileDialog;
import com.evrevio.sportify.Interface.OnUserClickedListener;
import com.evrevio.sportify.Utilities.GsonUtil;
import com.evrevio.sportify.Utilities.Utility;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The game a notification is about. "notificationGame" is the raw game JSON when "STRING_DATA" is
 * set (opened OneSignal push), otherwise a NotificationDetailData (FCM notification, notification
 * list). An invitee whose invitation is pending can accept or decline here. Leaving returns to the
 * notification list.
 */
public class Notification_Details_Activity extends AppCompatActivity implements OnUserClickedListener {

    ImageView courtImage, location;
    ListView invitedFriendListView, openPeopleListView;
    NotificationDetailData notificationData;
    invitationFriendListAdapter friendListAdapter;
    openPeopleListAdapter openPeopleListAdapter;
    TextView courtName, venueName, courtAddress,
            cgDate, cgTime, sportType, createdBy,
            acceptTextView, rejectTextView, gameTitle, contact, venueBooked, slotAvailable;

    AVLoadingIndicatorView progressView;
    private Tracker mTracker;
    String joiningStatus;

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Notification_detail_screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open__game__details_);
        EvreVio application = (EvreVio) getApplication();
        mTracker = application.getDefaultTracker();

        if (getIntent().hasExtra("STRING_DATA")) {
            String string = getIntent().getStringExtra("notificationGame");
            Gson gson = new Gson();
            notificationData = gson.fromJson(string, new TypeToken<NotificationDetailData>(){}.getType());
        } else {
            notificationData = getIntent().getParcelableExtra("notificationGame");
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        actionBar.setCustomView(R.layout.title_game_details);

        // The FCM path also posts its notification when the server answered status false; the game
        // is then empty and there is nothing to show.
        if (notificationData == null || notificationData.gameId == null) {
            Toast.makeText(this, "Game details are not available", Toast.LENGTH_SHORT).show();
            returnToNotifications();
            finish();
            return;
        }

        progressView = (AVLoadingIndicatorView) findViewById(R.id.open_detail_progressView);

        courtImage = (ImageView) findViewById(R.id.open_detail_courtImage);
        courtName = (TextView) findViewById(R.id.open_detail_courtName);
        venueName = (TextView) findViewById(R.id.open_detail_venue);
        courtAddress = (TextView) findViewById(R.id.open_detail_courtAddress);
        cgDate = (TextView) findViewById(R.id.open_detail_date);
        cgTime = (TextView) findViewById(R.id.open_detail_time);
        sportType = (TextView) findViewById(R.id.open_detail_sportType);
        createdBy = (TextView) findViewById(R.id.open_detail_createdBy);
        invitedFriendListView = (ListView) findViewById(R.id.open_detail_invitedFriend);
        acceptTextView = (TextView) findViewById(R.id.open_accept);
        rejectTextView = (TextView) findViewById(R.id.open_reject);
        openPeopleListView = (ListView) findViewById(R.id.open_detail_OpenPeople);
        gameTitle = (TextView) findViewById(R.id.open_detail_gameTitle);
        contact = (TextView) findViewById(R.id.open_detail_contact);
        location = (ImageView) findViewById(R.id.open_detail_location);
        venueBooked = (TextView) findViewById(R.id.open_detail_venueBooked);
        slotAvailable = (TextView) findViewById(R.id.open_detail_slotAvailable);

        acceptTextView.setText("Accept");
        rejectTextView.setText("Decline");
        showReplyButtons();

        if (notificationData.gameTitle != null && !notificationData.gameTitle.equals("")) {
            gameTitle.setText(notificationData.gameTitle);
        }
        setCourtImage(notificationData.getSportType());
        courtName.setText(notificationData.getCourtName());
        venueName.setText(notificationData.getVenueName());
        if (notificationData.getBranchAddress() == null || notificationData.getBranchAddress().equals(""))
            courtAddress.setText("N/A");
        else
            courtAddress.setText(notificationData.getBranchAddress() + ", " + notificationData.getBranchCity() + ", " + notificationData.getBranchState() + ", " + notificationData.getBranchPostalCode());

        if ("true".equals(notificationData.venueBooked)) {
            venueBooked.setText("Yes");
        } else {
            venueBooked.setText("No");
        }

        if ("nolimit".equals(notificationData.getSlotAvailable())) {
            slotAvailable.setText("No limit");
        } else {
            slotAvailable.setText(notificationData.getSlotAvailable());
        }
        cgDate.setText(notificationData.date);
        cgTime.setText(notificationData.time);
        sportType.setText(notificationData.getSportType());
        createdBy.setText(notificationData.createdBy);
        contact.setText(notificationData.contact);

        friendListAdapter = new invitationFriendListAdapter(this, R.layout.list_item_cg_invited_friends, notificationData.friendInvitationList, this);
        invitedFriendListView.setAdapter(friendListAdapter);
        Utility.setListViewHeightBasedOnChildren(invitedFriendListView);

        openPeopleListAdapter = new openPeopleListAdapter(this, R.layout.list_item_invited_friends, notificationData.openInvitationList, this);
        openPeopleListView.setAdapter(openPeopleListAdapter);
        Utility.setListViewHeightBasedOnChildren(openPeopleListView);

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri gmmIntentUri;
                if (notificationData.latitude == null || notificationData.longitude == null
                        || (notificationData.latitude.equals("") && notificationData.longitude.equals(""))) {
                    gmmIntentUri = Uri.parse("geo:0,0?q=" + notificationData.getVenueName());
                } else {
                    gmmIntentUri = Uri.parse("geo:" + notificationData.latitude + "," + notificationData.longitude + "?q=" + notificationData.getVenueName());
                }

                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                chooseNavigation(mapIntent);
            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + notificationData.contact));
                startActivity(intent);
            }
        });

        acceptTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joiningStatus = "accepted";
                new replyToInvitation().execute();
            }
        });

        rejectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joiningStatus = "decline";
                new replyToInvitation().execute();
            }
        });
    }

    /**
     * Accept and Decline show only for an invitee whose invitation is still pending on a game that
     * is not cancelled.
     */
    private void showReplyButtons() {
        if ("pending".equals(notificationData.invitationStatus) && !"delete".equals(notificationData.gameStatus)) {
            acceptTextView.setVisibility(View.VISIBLE);
            rejectTextView.setVisibility(View.VISIBLE);
        } else {
            acceptTextView.setVisibility(View.GONE);
            rejectTextView.setVisibility(View.GONE);
        }
    }

    private void chooseNavigation(Intent mapIntent) {
        String title = getResources().getString(R.string.navigationApp);
        Intent chooser = Intent.createChooser(mapIntent, title);

        boolean isIntentSafe = getPackageManager().queryIntentActivities(mapIntent, 0).size() > 0;
        if (isIntentSafe) {
            startActivity(chooser);
        }
    }

    private void setCourtImage(String sportType) {
        if (sportType == null) {
            return;
        }
        RequestOptions requestOptions = new RequestOptions().fitCenter().dontAnimate().dontTransform();

        switch (sportType) {
            case "Basketball":
                Glide.with(this).load(R.drawable.baseketball_court_image).apply(requestOptions).into(courtImage);
                break;
            case "Badminton":
                Glide.with(this).load(R.drawable.badminton_court_image).apply(requestOptions).into(courtImage);
                break;
            case "Golf":
                Glide.with(this).load(R.drawable.golf_image).apply(requestOptions).into(courtImage);
                break;
            case "Futsal":
                Glide.with(this).load(R.drawable.futsal_court_image).apply(requestOptions).into(courtImage);
                break;
            case "Table Tennis":
                Glide.with(this).load(R.drawable.table_tenis_image).apply(requestOptions).into(courtImage);
                break;
        }
    }

    private void returnToNotifications() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fragment", "notificationFragment");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            returnToNotifications();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        returnToNotifications();
    }

    @Override
    public void onClick(String activityName, int position) {
        UserProfileDialog userProfileDialog = new UserProfileDialog(this);
        if (activityName.equals("friend")) {
            FriendInvitationListData invitationListData = notificationData.friendInvitationList.get(position);
            userProfileDialog.showProfileDialog(invitationListData.customerId);
        } else if (activityName.equals("open")) {
            OpenInvitationListData invitationListData = notificationData.openInvitationList.get(position);
            userProfileDialog.showProfileDialog(invitationListData.customerId);
        }
    }

    /**
     * Sends joiningStatus for this game; on success the answer and the returned friend list are
     * shown and the cached game lists are emptied so the games screen fetches them again.
     */
    private class replyToInvitation extends AsyncTask<String, Void, String> {
        String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressView.setVisibility(View.GONE);

            try {
                JSONObject object = new JSONObject(s);
                if (object.getBoolean("status")) {
                    notificationData.invitationStatus = joiningStatus;
                    notificationData.friendInvitationList.clear();
                    GsonUtil.toList(s, new TypeToken<List<FriendInvitationListData>>() {
                    }.getType(), notificationData.friendInvitationList);
                    friendListAdapter.notifyDataSetChanged();
                    Utility.setListViewHeightBasedOnChildren(invitedFriendListView);
                    showReplyButtons();
                    InvitationGameConstant.invitationGameListDatas.clear();
                    OpenGameConstant.openGameListDatas.clear();
                } else {
                    Toast.makeText(Notification_Details_Activity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = getString(R.string.baseUrl) + getString(R.string.acceptOpenGameInvitation);

                URL urls = new URL(url);
                UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(Notification_Details_Activity.this);
                String token = sharedPreferences.getData("token");
                String customerId = sharedPreferences.getData("customerId");
                HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
                conn.setRequestProperty("Authorization", "Bearer " + token);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("customerId", customerId);
                jsonObject.accumulate("gameId", notificationData.gameId);
                jsonObject.accumulate("joiningStatus", joiningStatus);

                byte[] outputByte = jsonObject.toString().getBytes("UTF-8");
                conn.setFixedLengthStreamingMode(outputByte.length);

                OutputStream out = conn.getOutputStream();
                out.write(outputByte);

                int httpResponse = conn.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                Scanner scanner;
                if (httpResponse >= 200 && httpResponse < 400) {
                    scanner = new Scanner(conn.getInputStream(), "UTF-8");
                } else {
                    scanner = new Scanner(conn.getErrorStream(), "UTF-8");
                }
                jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                scanner.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonResponse;
        }
    }
}
