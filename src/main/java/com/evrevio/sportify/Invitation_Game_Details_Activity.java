/*
 * Shows an invited game's details and sends the user's accept or decline answer. onCreate gets the
 * game from readGame, which converts a deep-link payload through toGameDetailData, fills the
 * views, and wires the map, dial and answer buttons. An answer button sets joiningStatus and runs
 * replyToInvitation, whose onPostExecute updates the game and calls replied and then leave. Static
 * caches are shared with other screens: TabLayoutConstant.position,
 * InvitationGameConstant.invitationGameListDatas and OpenGameConstant.openGameListDatas.
 * screenName, layout, readGame, showInvitationStatus, replied and leave are package-visible, so a
 * subclass can replace them.
 */
package com.evrevio.sportify;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.google.gson.reflect.TypeToken;
import com.evrevio.sportify.Adapter.invitationFriendListAdapter;
import com.evrevio.sportify.Adapter.openPeopleListAdapter;
import com.evrevio.sportify.ApplicationClass.EvreVio;
import com.evrevio.sportify.Data.FriendInvitationListData;
import com.evrevio.sportify.Data.GameDetailData;
import com.evrevio.sportify.Data.InvitationGameConstant;
import com.evrevio.sportify.Data.InvitationGameListData;
import com.evrevio.sportify.Data.OpenGameConstant;
import com.evrevio.sportify.Data.OpenInvitationListData;
import com.evrevio.sportify.Data.TabLayoutConstant;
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
 * A game the user was invited to. "invitationGame" is a GameDetailData from the invitation list
 * (with "position") or an InvitationGameListData from a dynamic link (with "fromDeepLink"). Leaving
 * restarts MainActivity on the invitation tab and hands back the possibly updated game as
 * "invitationData" with its "position", which Invitation_Fragment puts into its list.
 * Notification_Details_Activity shows a notification's game through the same code.
 */
public class Invitation_Game_Details_Activity extends AppCompatActivity implements OnUserClickedListener {

    ImageView courtImage, location;
    ListView invitedFriendListView, openPeopleListView;
    GameDetailData invitationGameData;
    invitationFriendListAdapter friendListAdapter;
    openPeopleListAdapter openPeopleListAdapter;
    TextView courtName, venueName, courtAddress,
            cgDate, cgTime, sportType, createdBy,
            acceptTextView, rejectTextView, gameTitle, contact, venueBooked, slotAvailable, invitationStatus;

    AVLoadingIndicatorView progressView;
    private Tracker mTracker;
    /**
     * Set by the accept or decline button just before the task starts; the task sends it and, on
     * success, stores it as the game's invitationStatus.
     */
    String joiningStatus;
    /**
     * Index of the game in the cached invitation list; 0 when the extra is missing.
     */
    int position;
    /**
     * true when the game came from a dynamic link, which changes what replied and leave do.
     */
    boolean fromDeepLink = false;

    /**
     * A screen view is sent to analytics each time the screen becomes visible, not only on
     * creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName(screenName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout() supplies the content view, so a subclass can use its own layout with the same
        // view ids.
        setContentView(layout());
        EvreVio application = (EvreVio) getApplication();
        mTracker = application.getDefaultTracker();

        ActionBar actionBar = getSupportActionBar();
        // DISPLAY_SHOW_CUSTOM together with setCustomView puts the title_game_details layout in
        // the bar instead of a plain title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        actionBar.setCustomView(R.layout.title_game_details);

        // A null game stops onCreate before any view is looked up or any listener is set, leaving
        // an empty layout.
        invitationGameData = readGame();
        if (invitationGameData == null) {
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
        invitationStatus = (TextView) findViewById(R.id.invitation_detail_status);

        // The button texts are set in code rather than taken from the layout.
        acceptTextView.setText("Accept");
        rejectTextView.setText("Decline");

        // An empty or null title leaves whatever text the layout gives the title view.
        if (invitationGameData.gameTitle != null && !invitationGameData.gameTitle.equals("")) {
            gameTitle.setText(invitationGameData.getGameTitle());
        }
        setCourtImage(invitationGameData.getSportType());
        courtName.setText(invitationGameData.getCourtName());
        venueName.setText(invitationGameData.getVenueName());
        // An empty or missing address shows "N/A"; otherwise the four parts are joined with ", ",
        // so "A", "B", "C" and "1000" give "A, B, C, 1000".
        if (invitationGameData.getBranchAddress() == null || invitationGameData.getBranchAddress().equals(""))
            courtAddress.setText("N/A");
        else
            courtAddress.setText(invitationGameData.getBranchAddress() + ", " + invitationGameData.getBranchCity() + ", " + invitationGameData.getBranchState() + ", " + invitationGameData.getBranchPostalCode());

        // Comparing from the literal side copes with a null venueBooked, which shows "No" like any
        // value other than "true".
        if ("true".equals(invitationGameData.venueBooked)) {
            venueBooked.setText("Yes");
        } else {
            venueBooked.setText("No");
        }

        // Only the exact string "nolimit" is rewritten; any other value, such as "4", is shown as
        // it is.
        if ("nolimit".equals(invitationGameData.getSlotAvailable())) {
            slotAvailable.setText("No limit");
        } else {
            slotAvailable.setText(invitationGameData.getSlotAvailable());
        }
        cgDate.setText(invitationGameData.getDate());
        cgTime.setText(invitationGameData.getTime());
        sportType.setText(invitationGameData.getSportType());
        createdBy.setText(invitationGameData.getCreatedBy());
        contact.setText(invitationGameData.getContact());
        // Decides the status text and which answer buttons stay visible.
        showInvitationStatus();

        // This activity is passed as the OnUserClickedListener, and its onClick reacts to the
        // "friend" and "open" names; each adapter shows one of the game's two lists.
        friendListAdapter = new invitationFriendListAdapter(this, R.layout.list_item_cg_invited_friends, invitationGameData.friendInvitationList, this);
        invitedFriendListView.setAdapter(friendListAdapter);
        Utility.setListViewHeightBasedOnChildren(invitedFriendListView);

        openPeopleListAdapter = new openPeopleListAdapter(this, R.layout.list_item_invited_friends, invitationGameData.openInvitationList, this);
        openPeopleListView.setAdapter(openPeopleListAdapter);
        Utility.setListViewHeightBasedOnChildren(openPeopleListView);

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri gmmIntentUri;
                // Without coordinates, or with both empty, the URI is geo:0,0?q=name so the map
                // app searches by name; with latitude "3.1" and longitude "101.6" it becomes
                // geo:3.1,101.6?q= followed by the name.
                if (invitationGameData.latitude == null || invitationGameData.longitude == null
                        || (invitationGameData.latitude.equals("") && invitationGameData.longitude.equals(""))) {
                    gmmIntentUri = Uri.parse("geo:0,0?q=" + invitationGameData.getVenueName());
                } else {
                    gmmIntentUri = Uri.parse("geo:" + invitationGameData.latitude + "," + invitationGameData.longitude + "?q=" + invitationGameData.getVenueName());
                }

                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                chooseNavigation(mapIntent);
            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the dialer with the number and places no call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + invitationGameData.getContact()));
                startActivity(intent);
            }
        });

        acceptTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "accepted" and "decline" are the same values showInvitationStatus compares
                // against.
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
     * Name sent with each analytics screen view in onResume.
     */
    String screenName() {
        return "Invitation_game_detail_screen";
    }

    int layout() {
        return R.layout.activity_invitation__game__details_;
    }

    /**
     * Reads the game (and where it came from) from the extras; null ends onCreate.
     */
    GameDetailData readGame() {
        // The extra is read untyped so either Parcelable class can arrive; instanceof picks the
        // conversion, and a missing extra ends as null.
        Parcelable game = getIntent().getParcelableExtra("invitationGame");
        position = getIntent().getIntExtra("position", 0);
        fromDeepLink = getIntent().getBooleanExtra("fromDeepLink", false);
        if (game instanceof InvitationGameListData) {
            return toGameDetailData((InvitationGameListData) game);
        }
        return (GameDetailData) game;
    }

    /**
     * The dynamic link hands over an InvitationGameListData; the screen and Invitation_Fragment
     * work with GameDetailData.
     */
    private GameDetailData toGameDetailData(InvitationGameListData data) {
        // Copies field by field from the deep-link type into the type the screen uses.
        GameDetailData game = new GameDetailData();
        game.invitationId = data.invitationId;
        game.gameTitle = data.gameTitle;
        game.venueName = data.venueName;
        game.createdBy = data.createdBy;
        game.contact = data.contact;
        game.courtName = data.courtName;
        game.date = data.date;
        game.time = data.time;
        game.branchId = data.branchId;
        game.branchAddress = data.branchAddress;
        game.branchCity = data.branchCity;
        game.branchState = data.branchState;
        game.branchPostalCode = data.branchPostalCode;
        game.branchImage = data.branchImage;
        game.isBooked = data.isBooked;
        game.totalAccepted = data.totalAccepted;
        game.totalInvited = data.totalInvited;
        game.gameId = data.gameId;
        game.sportType = data.sportType;
        game.invitationStatus = data.invitationStatus;
        game.inviteeType = data.inviteeType;
        game.gameStatus = data.gameStatus;
        game.openInvitationCount = data.openInvitationCount;
        // The two lists are shared by reference, so later changes to the game's lists also change
        // data's lists.
        game.friendInvitationList = data.friendInvitationList;
        game.openInvitationList = data.openInvitationList;
        game.longitude = data.longitude;
        game.latitude = data.latitude;
        game.venueBooked = data.venueBooked;
        game.slotAvailable = data.slotAvailable;
        return game;
    }

    /**
     * A cancelled game ("delete") takes no reply; otherwise the button of the current answer is
     * hidden so only a change can be sent.
     */
    void showInvitationStatus() {
        // Both buttons are made visible first so that calling this again after a change starts
        // from a known state.
        acceptTextView.setVisibility(View.VISIBLE);
        rejectTextView.setVisibility(View.VISIBLE);
        // The cancelled check comes first, so a cancelled game hides both buttons whatever its
        // invitationStatus.
        if ("delete".equals(invitationGameData.gameStatus)) {
            invitationStatus.setText("This game has been cancelled");
            acceptTextView.setVisibility(View.GONE);
            rejectTextView.setVisibility(View.GONE);
        } else if ("accepted".equals(invitationGameData.invitationStatus)) {
            invitationStatus.setText("You accepted this invitation");
            acceptTextView.setVisibility(View.GONE);
        } else if ("decline".equals(invitationGameData.invitationStatus)) {
            invitationStatus.setText("You declined this invitation");
            rejectTextView.setVisibility(View.GONE);
        } else {
            invitationStatus.setText("Invitation pending");
        }
    }

    private void chooseNavigation(Intent mapIntent) {
        String title = getResources().getString(R.string.navigationApp);
        Intent chooser = Intent.createChooser(mapIntent, title);

        // Without any app that handles the geo intent, startActivity would throw; then nothing
        // happens on tap.
        boolean isIntentSafe = getPackageManager().queryIntentActivities(mapIntent, 0).size() > 0;
        if (isIntentSafe) {
            startActivity(chooser);
        }
    }

    private void setCourtImage(String sportType) {
        // A null sport type leaves the image as the layout sets it.
        if (sportType == null) {
            return;
        }
        RequestOptions requestOptions = new RequestOptions().fitCenter().dontAnimate().dontTransform();

        // Names must match exactly; any other sport, such as "Tennis", also leaves the image
        // unchanged.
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

    /**
     * Restarts MainActivity on the invitation tab. The game goes back only when it came from the
     * invitation list and that list is still cached, since Invitation_Fragment replaces the row at
     * "position" in the cached list.
     */
    void leave() {
        // Static tab index set before MainActivity starts; 1 is the invitation tab.
        TabLayoutConstant.position = 1;
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fragment", "gamesFragment");
        // CLEAR_TASK with NEW_TASK removes this screen and everything under it, so MainActivity
        // becomes the only activity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With 5 cached games, position 4 sends the game back and position 5 does not; an empty
        // cache never sends it.
        if (!fromDeepLink && position >= 0 && position < InvitationGameConstant.invitationGameListDatas.size()) {
            intent.putExtra("invitationData", invitationGameData);
            intent.putExtra("position", position);
        }
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and back both go through leave rather than simply finishing.
        if (item.getItemId() == android.R.id.home) {
            leave();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called; the task cleared by leave's intent flags ends this screen instead.
        leave();
    }

    @Override
    public void onClick(String activityName, int position) {
        UserProfileDialog userProfileDialog = new UserProfileDialog(this);
        // position indexes the game's own friend or open list, the same list the matching adapter
        // was built on.
        if (activityName.equals("friend")) {
            FriendInvitationListData invitationListData = invitationGameData.getFriendInvitationList().get(position);
            userProfileDialog.showProfileDialog(invitationListData.customerId);
        } else if (activityName.equals("open")) {
            OpenInvitationListData invitationListData = invitationGameData.getOpenInvitationList().get(position);
            userProfileDialog.showProfileDialog(invitationListData.customerId);
        }
    }

    /**
     * After an answer was sent: the invitation list gets the updated row back, or is fetched again
     * when there is no row to update.
     */
    void replied() {
        // Emptying the cache makes leave skip the game extra, because any position then fails the
        // size check, and Invitation_Fragment has no stale list to show.
        if (fromDeepLink) {
            InvitationGameConstant.invitationGameListDatas.clear();
        }
        leave();
    }

    /**
     * Sends joiningStatus for this game; on success the answer and the returned friend list are
     * kept in the game and replied() follows.
     */
    private class replyToInvitation extends AsyncTask<String, Void, String> {
        String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress view is hidden again in onPostExecute on success and on failure alike.
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressView.setVisibility(View.GONE);

            try {
                // An answer that is not JSON throws, is printed, and leaves the screen as it was
                // with no message.
                JSONObject object = new JSONObject(s);
                if (object.getBoolean("status")) {
                    // The answer is kept on the same game object that leave sends back.
                    invitationGameData.invitationStatus = joiningStatus;
                    // clear empties the same list object the friend adapter was given in onCreate
                    // before GsonUtil.toList refills it from the answer.
                    invitationGameData.friendInvitationList.clear();
                    GsonUtil.toList(s, new TypeToken<List<FriendInvitationListData>>() {
                    }.getType(), invitationGameData.friendInvitationList);
                    // The open list may show this game.
                    OpenGameConstant.openGameListDatas.clear();
                    // Only reached when status is true; a false status shows the server's message
                    // and the user stays on the screen.
                    replied();
                } else {
                    Toast.makeText(Invitation_Game_Details_Activity.this, object.optString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The endpoint is the base URL resource followed by the acceptOpenGameInvitation
                // path.
                String url = getString(R.string.baseUrl) + getString(R.string.acceptOpenGameInvitation);

                URL urls = new URL(url);
                UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(Invitation_Game_Details_Activity.this);
                String token = sharedPreferences.getData("token");
                String customerId = sharedPreferences.getData("customerId");
                HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
                conn.setRequestProperty("Authorization", "Bearer " + token);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                JSONObject jsonObject = new JSONObject();
                // customerId and token come from the stored login preferences, read on this
                // background thread.
                jsonObject.accumulate("customerId", customerId);
                jsonObject.accumulate("gameId", invitationGameData.getGameId());
                jsonObject.accumulate("joiningStatus", joiningStatus);

                // The fixed length must be the UTF-8 byte count of the body, which can exceed its
                // character count.
                byte[] outputByte = jsonObject.toString().getBytes("UTF-8");
                conn.setFixedLengthStreamingMode(outputByte.length);

                OutputStream out = conn.getOutputStream();
                out.write(outputByte);

                int httpResponse = conn.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                Scanner scanner;
                // Codes 200 to 399 read the normal body and others the error stream, so a server
                // error message still reaches onPostExecute.
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    scanner = new Scanner(conn.getInputStream(), "UTF-8");
                } else {
                    scanner = new Scanner(conn.getErrorStream(), "UTF-8");
                }
                // The "\A" delimiter makes next() return the whole body; an empty body gives "".
                jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                scanner.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonResponse;
        }
    }
}
