/*
 * Shows one game the user created, taken from a GameDetailData parcelable in the launching intent,
 * and lets the organiser chat, navigate to the venue, invite a phone contact, remove an invited
 * friend, edit the game or delete it. onCreate binds the views and fills them from
 * createdGameListData. The edit result and the add and remove network tasks each replace that
 * field and rebuild both list adapters from the new object. The three AsyncTask inner classes POST
 * JSON with the stored bearer token and customerId, read the whole reply as one string, and parse
 * its status flag on the UI thread. Contact invites run in this order: permission check, contact
 * picker, phone number choice, confirmation dialog, then addFriendToGame.
 */
package com.evrevio.sportify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrevio.sportify.Adapter.CreatedGameInvitedFriendsListAdapter;
import com.evrevio.sportify.Adapter.openPeopleListAdapter;
import com.evrevio.sportify.ApplicationClass.EvreVio;
import com.evrevio.sportify.Data.CreatedGameConstant;
import com.evrevio.sportify.Data.GameDetailData;
import com.evrevio.sportify.Data.InvitedFriendData;
import com.evrevio.sportify.Data.TabLayoutConstant;
import com.evrevio.sportify.Data.UpcomingBookingConstant;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.Dialog.UserProfileDialog;
import com.evrevio.sportify.Interface.ItemClickedInterface;
import com.evrevio.sportify.Interface.OnUserClickedListener;
import com.evrevio.sportify.Utilities.Utility;
import com.evrevio.sportify.Utilities.ViewSharedManager;

import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

/**
 * Acts as the callback for both list adapters. ItemClickedInterface carries a row's request to
 * remove a friend invitation, and OnUserClickedListener carries a request to open a participant's
 * profile.
 */
public class Created_Game_Details_Activity extends AppCompatActivity implements ItemClickedInterface, OnUserClickedListener {

    ListView invitedFriendListView, openPeopleListView;
    ImageView courtImage;
    TextView venueName, slotAvailable, venueBooked, courtName, courtAddress, cgDate, cgTime, sportType, gameTitle;
    LinearLayout openPeopleLL;
    ScrollView scrollView;
    ImageView inviteFriend;
    /**
     * The game on screen. It is replaced wholesale after an edit and after successful add or
     * remove responses, so any adapter built on its lists must be rebuilt after each replacement.
     */
    GameDetailData createdGameListData;
    /**
     * Parsed from the game's string openInvitationCount. It only decides whether the open-people
     * section is shown.
     */
    int openPeopleCount;
    /**
     * The token and customerId are read once from preferences in onCreate and sent with every
     * request made by the inner tasks.
     */
    String token;
    String customerId;
    UserSharedPreferences usp;
    /**
     * Written by itemClickedListener just before removeFriendInvitation starts. That task's
     * doInBackground reads it to choose which invitation id to send.
     */
    int selectedPosition;
    openPeopleListAdapter openPeopleListAdapter;
    ImageButton chatIB;
    QBadgeView qBadgeView;
    /**
     * The game's index in the caller's list. It arrives with the intent and is passed back to
     * MainActivity or the edit screen, so those screens can place the updated game.
     */
    int position;
    /**
     * Set by pickContact on the UI thread and read later by addFriendToGame in the background,
     * after the user confirms.
     */
    String selectedPhoneNumber = "";
    CreatedGameInvitedFriendsListAdapter inviteFriendAdapter;
    /**
     * The contact URI returned by the picker. retrieveContactName queries it again when the invite
     * request is built.
     */
    private Uri uriContact;

    ImageView location;

    /**
     * Both flags default to false when the launching intent lacks them. With fromBookScreen false,
     * Back and Up rebuild MainActivity instead of returning a result.
     */
    boolean fromBookScreen = false, fromDeepLink = false;

    /**
     * The analytics tracker from the application object, used to report a screen view on each
     * resume.
     */
    private Tracker mTracker;
    /**
     * Runs on every return to the foreground. It depends on onCreate having set
     * createdGameListData, because it publishes that game's id to the shared manager.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        ViewSharedManager.sharedManager().setGameid( createdGameListData.gameId);
        mTracker.setScreenName("Created_game_detail_screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The order matters: the game must be read from the intent before initGameChatListener and the
     * view filling, since both dereference createdGameListData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_created__game__details_);
        EvreVio application = (EvreVio) getApplication();
        mTracker = application.getDefaultTracker();
        usp = UserSharedPreferences.getInstance(Created_Game_Details_Activity.this);
        token = usp.getData("token");
        customerId = usp.getData("customerId");
        // Only when "createdGame" is present are the game and its list position read. Without it,
        // createdGameListData stays null.
        if (getIntent().hasExtra("createdGame"))
        {
            createdGameListData = getIntent().getExtras().getParcelable("createdGame");
            position = getIntent().getExtras().getInt("position");
        }

        if (getIntent().hasExtra("fromBookScreen"))
        {
            fromBookScreen = getIntent().getBooleanExtra("fromBookScreen", false);
        }
        if (getIntent().hasExtra("fromDeepLink"))
        {
            fromBookScreen = getIntent().getBooleanExtra("fromDeepLink", false);
            fromDeepLink = getIntent().getBooleanExtra("fromDeepLink", false);
        }
        // A custom title view replaces the default title. Home-as-up is enabled so that taps
        // arrive in onOptionsItemSelected as android.R.id.home.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        actionBar.setCustomView(R.layout.title_game_details);
        scrollView = (ScrollView) findViewById(R.id.cg_detail_scrollView);
        courtImage = (ImageView) findViewById(R.id.cg_detail_courtImage);
        courtName = (TextView) findViewById(R.id.cg_detail_courtName);
        venueName = (TextView) findViewById(R.id.cg_detail_venue);
        courtAddress = (TextView) findViewById(R.id.cg_detail_courtAddress);
        cgDate = (TextView) findViewById(R.id.cg_detail_date);
        cgTime = (TextView) findViewById(R.id.cg_detail_time);
        sportType = (TextView) findViewById(R.id.cg_detail_sportType);
        inviteFriend = (ImageView) findViewById(R.id.cg_detail_addFriend);
        invitedFriendListView = (ListView) findViewById(R.id.cg_detail_invitedFriend);
        openPeopleListView = (ListView) findViewById(R.id.cg_detail_OpenPeople);
        openPeopleLL = (LinearLayout) findViewById(R.id.cg_openPeople_LL);
        gameTitle = (TextView) findViewById(R.id.cg_detail_gameTitle);
        location =  (ImageView)findViewById(R.id.cg_detail_location);
        venueBooked = (TextView) findViewById(R.id.cg_detail_venueBooked);
        slotAvailable = (TextView) findViewById(R.id.cg_detail_slotAvailable);
        chatIB = (ImageButton) findViewById(R.id.cg_detail_chat_ib);
        // The badge must exist, and chatIB must already be found, before initGameChatListener
        // binds the badge to that button.
        qBadgeView = new QBadgeView(this);
        initGameChatListener();
        // The count arrives as a string. For example, "0" hides the open-people section, while "3"
        // shows it.
        openPeopleCount = Integer.parseInt(createdGameListData.getOpenInvitationCount());
        if (openPeopleCount < 1)
        {
            openPeopleLL.setVisibility(View.GONE);

        }
        else
        {
            openPeopleLL.setVisibility(View.VISIBLE);

        }
        // The adapter receives the friend list, the whole game and this activity, which handles
        // both row callbacks.
        inviteFriendAdapter = new CreatedGameInvitedFriendsListAdapter(this,
                R.layout.list_item_cg_invited_friends,
                createdGameListData.getFriendInvitationList(), createdGameListData, this);

        invitedFriendListView.setAdapter(inviteFriendAdapter);
        // Each setAdapter in this class is followed by this Utility call on the same list.
        Utility.setListViewHeightBasedOnChildren(invitedFriendListView);
        openPeopleListAdapter = new openPeopleListAdapter(Created_Game_Details_Activity.this, R.layout.list_item_invited_friends, createdGameListData.openInvitationList, this);
        openPeopleListView.setAdapter(openPeopleListAdapter);
        Utility.setListViewHeightBasedOnChildren(openPeopleListView);
        setCourtImage(createdGameListData.getSportType());
        courtName.setText(createdGameListData.getCourtName());
        venueName.setText(createdGameListData.getVenueName());

        // Only the exact string "true" shows Yes. Any other value, including "false" or "", shows
        // No.
        if (createdGameListData.venueBooked.equals("true"))
        {
            venueBooked.setText("Yes");
        }
        else
        {
            venueBooked.setText("No");
        }
        // This write is overwritten a few lines below, where the "nolimit" value is turned into
        // readable text.
        slotAvailable.setText(createdGameListData.getSlotAvailable());
        // An empty title leaves the title view blank.
        if (!createdGameListData.gameTitle.equals(""))
        {
            gameTitle.setText(createdGameListData.getGameTitle());
        }
        else
        {
            gameTitle.setText("");
        }
        // "nolimit" is the value that means the game has no player cap. Any other value is shown
        // as it is, for example "4".
        if (createdGameListData.getSlotAvailable().equals("nolimit"))
        {
            slotAvailable.setText("No limit");
        }
        else
        {
            slotAvailable.setText(createdGameListData.getSlotAvailable());
        }
        // An empty branch address shows "N/A". Otherwise address, city, state and postal code are
        // joined with ", ", giving "A, B, C, D".
        if (createdGameListData.getBranchAddress().equals(""))
        {
            courtAddress.setText("N/A");
        }
        else
        {
            courtAddress.setText(createdGameListData.getBranchAddress() + ", " +
                    createdGameListData.getBranchCity() + ", " +
                    createdGameListData.getBranchState() + ", " +
                    createdGameListData.getBranchPostalCode());
        }
        cgDate.setText(createdGameListData.getDate());
        cgTime.setText(createdGameListData.getTime());
        sportType.setText(createdGameListData.getSportType());

        // The tap hides the unread badge and then opens the chat for this game id and title. The
        // badge returns on the next onChildAdded.
        chatIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                qBadgeView.setVisibility(View.GONE);
                Intent intent = new Intent(Created_Game_Details_Activity.this, Game_Chat_Activity.class);
                intent.putExtra("GAME_ID", createdGameListData.gameId);
                intent.putExtra("GAME_TITLE", createdGameListData.gameTitle);
                startActivity(intent);
            }
        });




        // Builds a geo: URI for the venue and hands it to a maps app through a chooser.
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Uri gmmIntentUri=null;

                // When both coordinates are null they become empty strings, so the next check
                // treats the pair as missing.
                if(createdGameListData.latitude==null&&createdGameListData.longitude==null) {

                    createdGameListData.latitude = "";
                    createdGameListData.longitude = "";
                }
                // With no coordinates, "geo:0,0?q=<venue>" asks the maps app to search by name.
                // Otherwise, for example, "geo:3.1,101.6?q=<venue>" centres on the point and
                // labels it with the venue name.
                if(createdGameListData.latitude.equals("")&&createdGameListData.longitude.equals(""))
                {

                    gmmIntentUri = Uri.parse("geo:0,0?q=" + createdGameListData.getVenueName());

                }else {
                    gmmIntentUri = Uri.parse("geo:" + createdGameListData.latitude + ","
                            + createdGameListData.longitude + "?q=" +createdGameListData.getVenueName());
                }

                Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                        gmmIntentUri);

                chooseNavigation(mapIntent);
            }
        });




        // canMakeSmores is true only on API 23 and above; on API 22 and lower the permission comes
        // with the install and the picker opens at once.
        inviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (canMakeSmores())
                {
                    if (ContextCompat.checkSelfPermission(Created_Game_Details_Activity.this, android.Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Request code 200 is the one onRequestPermissionsResult matches. A
                            // grant there opens the same picker.
                            requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, 200);
                        }
                    }
                    else
                    {
                        if (ContextCompat.checkSelfPermission(Created_Game_Details_Activity.this, android.Manifest.permission.READ_CONTACTS)
                                == PackageManager.PERMISSION_GRANTED)
                        {
                            // Request code 2 routes the picked contact to onActivityResult and
                            // then to pickContact.
                            Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            startActivityForResult(i,2);
                        }
                    }
                }
                else
                {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 2);
                }
            }
        });
    }

    /**
     * Wraps the map intent in a titled chooser. The check queries the unwrapped intent, because
     * only that query shows whether any app can handle it; with zero matches nothing starts and no
     * message is shown.
     */
    private void chooseNavigation(Intent mapIntent)
    {
        Intent choose = Intent.createChooser(mapIntent, getResources().getString(R.string.navigationApp));

        boolean isIntentSafe = getPackageManager().queryIntentActivities(mapIntent, 0).size() > 0;

        if (isIntentSafe)
        {
            // Start an activity if it's safe
            startActivity(choose);
        }
    }

    /**
     * LOLLIPOP_MR1 is API 22, so this returns true for API 23 and later, where permissions are
     * requested at runtime.
     */
    private boolean canMakeSmores()
    {
        return(Build.VERSION.SDK_INT> Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Pins the badge to the top-end corner of the chat button and listens on chats/<gameId>.
     * Firebase calls onChildAdded once for each existing child when the listener attaches, so the
     * badge shows whenever the chat already holds any message, not only new ones.
     */
    private void initGameChatListener()
    {
        qBadgeView.setBadgeGravity(Gravity.END|Gravity.TOP);
        qBadgeView.bindTarget(chatIB);
        final DatabaseReference chatRef = FirebaseDatabase.getInstance().getReference();
        chatRef.child("chats").child(createdGameListData.gameId).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s)
            {
                // A negative number draws a dot; the default 0 draws nothing.
                qBadgeView.setBadgeNumber(-1);
                qBadgeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s)
            {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Only request code 200 is handled. A grant opens the contact picker with request code 2,
     * while a denial or an empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode)
        {
            case 200:
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
                {
                    Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(i,2);
                }
                break;
        }
    }

    /**
     * Matches five exact sport names, case-sensitive. Any other value leaves courtImage as it was.
     */
    private void setCourtImage(String sportType)
    {
        RequestOptions requestOptions = new RequestOptions().fitCenter().dontAnimate().dontTransform();
        switch (sportType)
        {
            case "Badminton":
                Glide.with(this)
                        .load(R.drawable.badminton_court_image)
                        .apply(requestOptions)
                        .into(courtImage);
                break;
            case "Basketball":
                Glide.with(this)
                        .load(R.drawable.baseketball_court_image)
                        .apply(requestOptions)
                        .into(courtImage);
                break;
            case "Golf":
                Glide.with(this)
                        .load(R.drawable.golf_image)
                        .apply(requestOptions)
                        .into(courtImage);
                break;
            case "Futsal":
                Glide.with(this)
                        .load(R.drawable.futsal_court_image)
                        .apply(requestOptions)
                        .into(courtImage);
                break;
            case "Table Tennis":
                Glide.with(this)
                        .load(R.drawable.table_tenis_image)
                        .apply(requestOptions)
                        .into(courtImage);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.created_game_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Delete asks for confirmation first. Edit opens the edit screen with request code 3, whose
     * result returns in onActivityResult. Home takes one of the three exits chosen by the launch
     * flags.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.deleteGame)
        {
            deleteGameDialog();
        }
        else if (item.getItemId() == R.id.editGame)
        {
            Intent intent = new Intent(this, Edit_Created_Game_Acitvity.class);
            intent.putExtra("editGame", createdGameListData);
            intent.putExtra("position", position);
            intent.putExtra("fromBookScreen", fromBookScreen);
            startActivityForResult(intent, 3);
        }
        else if (item.getItemId() == android.R.id.home)
        {
            // Not opened from the book screen: it clears the task and restarts MainActivity on the
            // games tab, passing the possibly updated game and its position.
            if (!fromBookScreen)
            {
                TabLayoutConstant.position = 0;
                Intent homeIntent = new Intent(this, MainActivity.class);
                homeIntent.putExtra("fragment", "gamesFragment");
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                homeIntent.putExtra("createdData", createdGameListData);
                homeIntent.putExtra("position", position);
                ViewSharedManager.sharedManager().deleteTopView();
                startActivity(homeIntent);
            }
            else
            {
                // This exit restarts MainActivity on the games tab without passing the game.
                if (fromDeepLink)
                {
                    TabLayoutConstant.position = 0;
                    Intent homeIntent = new Intent(this, MainActivity.class);
                    homeIntent.putExtra("fragment", "gamesFragment");
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(homeIntent);
                }
                else
                {
                    // The shared created-game list is emptied before returning. Result code 1
                    // carries the game under "createdData2" back to the activity that started this
                    // one.
                    CreatedGameConstant.createdGameListDatas.clear();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("createdData2", createdGameListData);
                    setResult(RESULT_FIRST_USER, returnIntent);
                    ViewSharedManager.sharedManager().deleteTopView();
                    finish();
                }
            }
        }
        // The superclass is still called after any of the branches above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Follows the same three exits as the Up button in onOptionsItemSelected.
     */
    @Override
    public void onBackPressed()
    {
        if (!fromBookScreen)
        {
            TabLayoutConstant.position = 0;
            Intent homeIntent = new Intent(this, MainActivity.class);
            homeIntent.putExtra("fragment", "gamesFragment");
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            homeIntent.putExtra("createdData", createdGameListData);
            homeIntent.putExtra("position", position);
            ViewSharedManager.sharedManager().deleteTopView();
            startActivity(homeIntent);
        }
        else
        {
            if (fromDeepLink)
            {
                TabLayoutConstant.position = 0;
                Intent homeIntent = new Intent(this, MainActivity.class);
                homeIntent.putExtra("fragment", "gamesFragment");
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homeIntent);
            }
            else
            {
                CreatedGameConstant.createdGameListDatas.clear();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("createdData2", createdGameListData);
                setResult(RESULT_FIRST_USER, returnIntent);
                ViewSharedManager.sharedManager().deleteTopView();
                finish();
            }
        }
        super.onBackPressed();
    }

    /**
     * The parameter hides the position field, so only selectedPosition records the row. The field
     * must be set before execute because the task reads it in the background.
     */
    @Override
    public void itemClickedListener(View view, int position) {
        selectedPosition = position;
        new removeFriendInvitation().execute();
    }

    /**
     * "friend" indexes the friend invitation list and "open" indexes the open invitation list,
     * reading the element's customerId. Any other type is ignored.
     */
    @Override
    public void onClick(String type, int position)
    {
        UserProfileDialog userProfileDialog = new UserProfileDialog(Created_Game_Details_Activity.this);
        if (type.equals("friend"))
        {
            userProfileDialog.showProfileDialog(createdGameListData.getFriendInvitationList().get(position).customerId);
        }
        else if (type.equals("open"))
        {
            userProfileDialog.showProfileDialog(createdGameListData.getOpenInvitationList().get(position).customerId);
        }
    }

    /**
     * Removes the friend invitation at selectedPosition from this game. On success it replaces
     * createdGameListData with the game the server returns and rebuilds both lists.
     */
    private class removeFriendInvitation extends AsyncTask<String, Void, String>
    {
        /**
         * Made non-cancellable, so the screen stays blocked until onPostExecute dismisses it.
         */
        ProgressDialog progressDialog = new ProgressDialog(Created_Game_Details_Activity.this);
        String jsonResponse = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {
            try
            {
                String requestUrl = getString(R.string.baseUrl) + getString(R.string.removeFriendFromGame);
                URL url = new URL(requestUrl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("Authorization", "Bearer "+token);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("customerId", customerId);
                jsonObject.accumulate("gameId", createdGameListData.gameId);
                // The invitation id is read at request time from the current friend list, using
                // the row index stored by itemClickedListener.
                jsonObject.accumulate("invitationId", createdGameListData.friendInvitationList.get(selectedPosition).getInvitationId());

                // The body is encoded first so fixed-length streaming gets the exact byte count.
                // For example, "é" counts as 2 bytes, not 1 character.
                byte[] outputByte = jsonObject.toString().getBytes("UTF-8");
                httpURLConnection.setFixedLengthStreamingMode(outputByte.length);
                OutputStream os = httpURLConnection.getOutputStream();
                os.write(outputByte);

                int httpResponse = httpURLConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                // 2xx and 3xx replies are read from the input stream, while 400 and above are read
                // from the error stream. Either body reaches onPostExecute, where its status flag
                // is checked.
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner scanner = new Scanner(httpURLConnection.getInputStream(), "UTF-8");
                    // The "\\A" delimiter makes Scanner return the whole stream as one token. An
                    // empty body becomes "" rather than null.
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                } else {
                    Scanner scanner = new Scanner(httpURLConnection.getErrorStream(), "UTF-8");
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                }
            }catch (Exception e)
            {
                // On any exception jsonResponse stays null. The toast is posted through
                // runOnUiThread because doInBackground runs off the main thread.
                e.printStackTrace();
                // Toasts must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Created_Game_Details_Activity.this, "Error, please try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            System.out.println(s);
            progressDialog.dismiss();
            // A null response means the request never produced a body. After this toast, parsing
            // it fails and the catch below absorbs the failure.
            if (s == null)
            {
                Toast.makeText(Created_Game_Details_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            try
            {
                JSONObject jsonObject = new JSONObject(s);
                // Only a true status replaces the game and rebuilds the lists. A false status
                // leaves the displayed rows as they are.
                if (jsonObject.getBoolean("status"))
                {
                    createdGameListData.friendInvitationList.clear();
                    createdGameListData.openInvitationList.clear();
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    Gson gson = new Gson();
                    Type gameType = new TypeToken<GameDetailData>() {}.getType();
                    // Gson builds a new GameDetailData from the "data" object. The five fields
                    // below are then set again with getString, which turns JSON numbers and
                    // booleans into their text form. For example, a JSON true becomes "true",
                    // which is the form the venueBooked check compares against.
                    createdGameListData = gson.fromJson(dataObject.toString(), gameType);
                    createdGameListData.openInvitationCount = dataObject.getString("openInvitationCount");
                    createdGameListData.latitude = dataObject.getString("latitude");
                    createdGameListData.longitude = dataObject.getString("longitude");
                    createdGameListData.slotAvailable = dataObject.getString("slotAvailable");
                    createdGameListData.venueBooked = dataObject.getString("venueBooked");
                    // The new adapters are built on the replacement object's lists, because the
                    // old adapters still hold the previous object's lists.
                    inviteFriendAdapter = new CreatedGameInvitedFriendsListAdapter(Created_Game_Details_Activity.this,
                            R.layout.list_item_cg_invited_friends,
                            createdGameListData.getFriendInvitationList(), createdGameListData, Created_Game_Details_Activity.this);
                    invitedFriendListView.setAdapter(inviteFriendAdapter);
                    Utility.setListViewHeightBasedOnChildren(invitedFriendListView);
                    openPeopleListAdapter = new openPeopleListAdapter(Created_Game_Details_Activity.this,
                            R.layout.list_item_invited_friends, createdGameListData.openInvitationList,
                            Created_Game_Details_Activity.this);
                    openPeopleListView.setAdapter(openPeopleListAdapter);
                    Utility.setListViewHeightBasedOnChildren(openPeopleListView);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request code 2 is the contact picker and request code 3 is the edit screen. Each is handled
     * on its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
                // A cancelled picker returns null data, and then nothing happens.
                if (data != null)
                {
                    // Get the URI that points to the selected contact
                    uriContact = data.getData();
                    if (uriContact != null)
                    {
                        pickContact(uriContact);
                    }
                }


        }
        if (requestCode == 3)
        {
            // Only RESULT_OK from the edit screen is applied. The returned "createdData" then
            // replaces the game, and every text field and both lists are redrawn from it as in
            // onCreate.
            if (resultCode == Activity.RESULT_OK)
            {
                createdGameListData = data.getParcelableExtra("createdData");
                position = data.getIntExtra("position", 0);
                setCourtImage(createdGameListData.getSportType());
                courtName.setText(createdGameListData.getCourtName());
                venueName.setText(createdGameListData.getVenueName());

                if (!createdGameListData.gameTitle.equals(""))
                {
                    gameTitle.setText(createdGameListData.getGameTitle());
                }
                else
                {
                    gameTitle.setText("");
                }
                if (createdGameListData.getBranchAddress().equals(""))
                {
                    courtAddress.setText("N/A");
                }
                else
                {
                    courtAddress.setText(createdGameListData.getBranchAddress() + ", " +
                            createdGameListData.getBranchCity() + ", " +
                            createdGameListData.getBranchState() + ", " +
                            createdGameListData.getBranchPostalCode());
                }
                if (createdGameListData.venueBooked.equals("true"))
                {
                    venueBooked.setText("Yes");
                }
                else
                {
                    venueBooked.setText("No");
                }
                if (createdGameListData.getSlotAvailable().equals("nolimit"))
                {
                    slotAvailable.setText("No limit");
                }
                else
                {
                    slotAvailable.setText(createdGameListData.getSlotAvailable());
                }
                cgDate.setText(createdGameListData.getDate());
                cgTime.setText(createdGameListData.getTime());
                sportType.setText(createdGameListData.getSportType());
                inviteFriendAdapter = new CreatedGameInvitedFriendsListAdapter(this,
                        R.layout.list_item_cg_invited_friends,
                        createdGameListData.getFriendInvitationList(), createdGameListData, this);

                invitedFriendListView.setAdapter(inviteFriendAdapter);
                Utility.setListViewHeightBasedOnChildren(invitedFriendListView);
                openPeopleListAdapter = new openPeopleListAdapter(Created_Game_Details_Activity.this, R.layout.list_item_invited_friends, createdGameListData.openInvitationList, this);
                openPeopleListView.setAdapter(openPeopleListAdapter);
                Utility.setListViewHeightBasedOnChildren(openPeopleListView);
            }
        }
    }

    /**
     * The message names exactly one friend because pickContact always settles on a single number
     * before this dialog opens.
     */
    private void inviteConfirmation()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(Created_Game_Details_Activity.this);
        alert.setMessage("You are about to send this game invitation to 1 more friends. Do you want to proceed?");
        alert.setNegativeButton("Cancel", null);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                    // addFriendToGame sends selectedPhoneNumber as it stands when the task runs.
                    new addFriendToGame().execute();
            }
        }).create().show();
    }

    /**
     * Reads the display name from the first row of the picked contact URI and returns null if
     * there is no row. It runs inside addFriendToGame's doInBackground, so the query is made off
     * the main thread.
     */
    private String retrieveContactName()
    {
        String contactName = null;
        Cursor cursor = this.getContentResolver().query(uriContact, null, null, null, null);

        if (cursor.moveToFirst())
        {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

        }
        cursor.close();
        return contactName;
    }

    /**
     * Returns true when no entry in contactList ends with the same four characters as input. It
     * returns false on the first match, and also for an empty list. For example, with ["Mobile:
     * 0123456789"], input "6789" gives false and "1111" gives true; pickContact keeps a row only
     * when this returns true.
     */
    private boolean checkContactDuplication(String input, ArrayList<String> contactList)
    {
        boolean isNew = false;

        for (String combinedDetails : contactList)
        {
            String retrievedLastFour = combinedDetails.substring(combinedDetails.length()- 4);

            if (input.equals(retrievedLastFour))
            {
                isNew = false;
                break;
            }
            else
            {
                isNew = true;
            }
        }
        return isNew;
    }

    /**
     * The contact id is the picked URI's last path segment. It selects that contact's phone rows,
     * which are reduced to numbers with distinct endings before one is chosen.
     */
    private void pickContact(Uri uri)
    {
        InvitedFriendData data = new InvitedFriendData();
        String id = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                new String[]{id}, null);

        int phoneColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int phoneTypeColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);

        ArrayList<String> allContactDetails = new ArrayList<String>();

        //looping through all rows and adding to list
        if (cursor.getCount() > 0)
        {
            if (cursor.moveToFirst())
            {
                while (!cursor.isAfterLast())
                {
                    // Each row becomes "Label: number", with "" passed as the custom label. The
                    // last four characters of that string are used to drop repeats of the same
                    // number.
                    String phoneNumberType = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), cursor.getInt(phoneTypeColumn), "");
                    String phoneNumber = cursor.getString(phoneColumn);
                    String combinedDetails = phoneNumberType+": "+phoneNumber;
                    String lastFour = combinedDetails.substring(combinedDetails.length()- 4);

                    // The first row is always kept. A later row is kept only if its last four
                    // characters differ from every kept entry, so "Mobile: 012 345 6789" and
                    // "Home: 0123456789" collapse into the first one.
                    if (allContactDetails.size() != 0)
                    {
                        if (checkContactDuplication(lastFour, allContactDetails))
                        {
                            allContactDetails.add(combinedDetails);
                        }
                        // The cursor advances on both paths, so the loop ends once every row has
                        // been seen, whether or not the row was kept.
                        cursor.moveToNext();
                    }
                    else
                    {
                        allContactDetails.add(combinedDetails);
                        cursor.moveToNext();
                    }
                }

                // With several distinct numbers the user picks one from a list. With exactly one,
                // that number is used directly.
                if (allContactDetails.size() > 1)
                {
                    final String[] contactNumbers = allContactDetails.toArray(new String[allContactDetails.size()]);

                    //alert dialog to show user to pick the contact number
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle("Pick a phone number");
                    alert.setItems(contactNumbers, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            //retrieve full telephone number without its type label
                            String selectedPhoneNumberOfContact = contactNumbers[i];
                            // The "Label: " prefix is dropped by taking everything after the first
                            // colon and its space. For example, "Mobile: 0123" gives "0123", and
                            // an empty label (": 0123") also gives "0123".
                            String phoneNumberWithoutTypeLabel = selectedPhoneNumberOfContact.substring(selectedPhoneNumberOfContact.indexOf(":") + 2);
                            Log.v("phone", "Got phone number: " + phoneNumberWithoutTypeLabel);
                            selectedPhoneNumber = phoneNumberWithoutTypeLabel;
                            if (!selectedPhoneNumber.equals(""))
                            {
                                inviteConfirmation();
                            }
                        }
                    });

                    AlertDialog dialog = alert.create();
                    dialog.setOwnerActivity(this);
                    dialog.show();
                }
                else if (allContactDetails.size() == 1)
                {
                    // The only kept entry is always the first row, so rereading row one yields the
                    // same number without its label.
                    cursor.moveToFirst();
                    selectedPhoneNumber = cursor.getString(phoneColumn);
                    if (!selectedPhoneNumber.equals(""))
                    {
                        inviteConfirmation();
                    }
                }
            }
        }
        else
        {
            // Shown when the contact has no phone rows at all. No invite is started.
            Toast.makeText(this, "Selected contact does not contain phone number", Toast.LENGTH_SHORT).show();
        }
        cursor.close();
    }

    /**
     * Sends one invite, made of selectedPhoneNumber and the contact's name, for this game. On
     * success it replaces the game with the server's copy and rebuilds both lists.
     */
    private class addFriendToGame extends AsyncTask<String, Void, String>
    {
        String jsonResponse = null;
        ProgressDialog mProgressDialog = new ProgressDialog(Created_Game_Details_Activity.this);

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            System.out.println(s);

            if (s == null)
            {
                Toast.makeText(Created_Game_Details_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }

            mProgressDialog.dismiss();
            try
            {
                JSONObject jsonObject = new JSONObject(s);
                boolean status = jsonObject.getBoolean("status");
                String message = jsonObject.getString("message");
                // The server's message is toasted whether the status is true or false, so a
                // rejected invite is still explained to the user.
                Toast.makeText(Created_Game_Details_Activity.this, message, Toast.LENGTH_SHORT).show();
                if (status)
                {
                    createdGameListData.friendInvitationList.clear();
                    createdGameListData.openInvitationList.clear();
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    Gson gson = new Gson();
                    Type gameType = new TypeToken<GameDetailData>() {}.getType();
                    // As in removeFriendInvitation, Gson builds the new game and the five fields
                    // are set again with getString, so they hold their text form.
                    createdGameListData = gson.fromJson(dataObject.toString(), gameType);
                    createdGameListData.openInvitationCount = dataObject.getString("openInvitationCount");
                    createdGameListData.latitude = dataObject.getString("latitude");
                    createdGameListData.longitude = dataObject.getString("longitude");
                    createdGameListData.slotAvailable = dataObject.getString("slotAvailable");
                    createdGameListData.venueBooked = dataObject.getString("venueBooked");
                    inviteFriendAdapter = new CreatedGameInvitedFriendsListAdapter(Created_Game_Details_Activity.this,
                            R.layout.list_item_cg_invited_friends,
                            createdGameListData.getFriendInvitationList(), createdGameListData, Created_Game_Details_Activity.this);
                    invitedFriendListView.setAdapter(inviteFriendAdapter);
                    Utility.setListViewHeightBasedOnChildren(invitedFriendListView);
                    openPeopleListAdapter = new openPeopleListAdapter(Created_Game_Details_Activity.this,
                            R.layout.list_item_invited_friends, createdGameListData.openInvitationList,
                            Created_Game_Details_Activity.this);
                    openPeopleListView.setAdapter(openPeopleListAdapter);
                    Utility.setListViewHeightBasedOnChildren(openPeopleListView);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                String requestUrl = getString(R.string.baseUrl) + getString(R.string.addFriendToGame);
                URL url = new URL(requestUrl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("Authorization", "Bearer "+token);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                JSONObject jsonObject = new JSONObject();
                // "invitedFriends" is an array holding one object with phoneNumber and name. A
                // null name makes put drop the "name" key.
                JSONArray jsonArray = new JSONArray();
                jsonObject.accumulate("gameId", createdGameListData.gameId);
                jsonObject.accumulate("customerId", customerId);
                JSONObject friendParam = new JSONObject();
                friendParam.put("phoneNumber", selectedPhoneNumber);
                friendParam.put("name", retrieveContactName());
                jsonArray.put(friendParam);
                jsonObject.accumulate("invitedFriends", jsonArray);
                byte[] outputByte = jsonObject.toString().getBytes("UTF-8");
                httpURLConnection.setFixedLengthStreamingMode(outputByte.length);
                OutputStream os = httpURLConnection.getOutputStream();
                os.write(outputByte);

                int httpResponse = httpURLConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner scanner = new Scanner(httpURLConnection.getInputStream(), "UTF-8");
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                } else {
                    Scanner scanner = new Scanner(httpURLConnection.getErrorStream(), "UTF-8");
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            return jsonResponse;
        }
    }

    /**
     * Asks for confirmation first. Only "Yes" starts removeGame, and Cancel just closes the
     * dialog.
     */
    private void deleteGameDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(Created_Game_Details_Activity.this);
        alert.setMessage("You are about to remove a created game. Do you want to continue?");
        alert.setNegativeButton("Cancel", null);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new removeGame().execute();
            }
        }).create().show();
    }
    /**
     * Deletes this game on the server. No progress dialog is shown while it runs.
     */
    private class removeGame extends AsyncTask<String, Void, String>
    {
        String jsonResponse= null;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            if (s == null)
            {
                Toast.makeText(Created_Game_Details_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            try
            {
                System.out.println(s);
                JSONObject jsonObject = new JSONObject(s);
                // On success the cached game state, the created-games list and the booking list
                // are all cleared, so the games screen rebuilds from scratch. MainActivity then
                // restarts on the games tab with the task cleared. A false status shows nothing.
                if (jsonObject.getBoolean("status"))
                {
                    Intent intent = new Intent(Created_Game_Details_Activity.this, MainActivity.class);
                    intent.putExtra("fragment","gamesFragment");
                    TabLayoutConstant.position = 0;
                    CreatedGameConstant.stateJson = null;
                    CreatedGameConstant.createdGameListDatas.clear();
                    UpcomingBookingConstant.bookingDataList.clear();

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                String requestUrl = getString(R.string.baseUrl) + getString(R.string.deleteGame);
                URL url = new URL(requestUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Authorization", "Bearer "+token);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("customerId", customerId);
                // Only the customer and the game id are sent. The server identifies the game to
                // delete from these two values.
                jsonObject.accumulate("gameId", createdGameListData.gameId);
                byte[] outputByte = jsonObject.toString().getBytes("UTF-8");
                urlConnection.setFixedLengthStreamingMode(outputByte.length);
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(outputByte);

                int httpResponse = urlConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                // This reads the reply in the same way as the other two tasks. A null result means
                // an exception occurred before any body was read.
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner scanner = new Scanner(urlConnection.getInputStream(), "UTF-8");
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                } else {
                    Scanner scanner = new Scanner(urlConnection.getErrorStream(), "UTF-8");
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }
            return jsonResponse;
        }
    }
}
