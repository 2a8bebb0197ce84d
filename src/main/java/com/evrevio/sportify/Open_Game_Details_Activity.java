/*
 * Shows one open game passed in the launching intent and lets the user accept or decline joining
 * it. onCreate reads the "openGame" parcelable into openGameListData, which most later handlers
 * read, and fills the text, image and list views from it. Accept and reject set joiningStatus and
 * then run joinOrNotJoinOpenGame. Its onPreExecute, doInBackground and onPostExecute show a
 * spinner, POST the choice, and on success refresh the friend list and open MainActivity's games
 * tab. Back and up go to a fresh MainActivity task when the screen came from a deep link, and
 * otherwise just finish.
 */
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
import android.widget.LinearLayout;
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

public class Open_Game_Details_Activity extends AppCompatActivity implements OnUserClickedListener{

    ImageView courtImage;
    ListView invitedFriendListView,openPeopleListView;
    /**
     * Filled only from the "openGame" extra. Without that extra it stays null, and the first field
     * access in onCreate throws.
     */
    GameDetailData openGameListData;
    invitationFriendListAdapter friendListAdapter;
    openPeopleListAdapter openPeopleListAdapter;
    TextView courtName,venueName,courtAddress,
            cgDate,cgTime,sportType,createdBy,
            acceptTextView,rejectTextView,gameTitle,contact,venueBooked,slotAvailable;

    ImageView location;


    AVLoadingIndicatorView progressView;
    LinearLayout openPeopleLL;
    private Tracker mTracker;
    /**
     * Set to "accepted" or "decline" by the two click listeners just before the task starts.
     * doInBackground reads it on the worker thread as the request's joiningStatus field.
     */
    String joiningStatus;
    /**
     * Stays false unless the intent carries a "fromDeepLink" extra. It chooses how back and up
     * navigation leave this screen.
     */
    boolean fromDeepLink=false;



    /**
     * Sends a screen-view hit on every resume, not just the first. mTracker is always set in
     * onCreate, which runs before onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Open_game_detail_screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open__game__details_);
        EvreVio application = (EvreVio)getApplication();
        mTracker = application.getDefaultTracker();


        if(getIntent().hasExtra("openGame")){
            openGameListData=getIntent().getExtras().getParcelable("openGame");

        }
        if(getIntent().hasExtra("fromDeepLink"))
            fromDeepLink=getIntent().getBooleanExtra("fromDeepLink",false);

        // Replaces the action bar's content with a custom title layout. The empty title keeps the
        // default activity label from showing beside it.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        actionBar.setCustomView(R.layout.title_game_details);

        progressView=(AVLoadingIndicatorView)findViewById(R.id.open_detail_progressView);

        courtImage=(ImageView)findViewById(R.id.open_detail_courtImage);
        courtName=(TextView)findViewById(R.id.open_detail_courtName);
        venueName=(TextView)findViewById(R.id.open_detail_venue);
        courtAddress=(TextView)findViewById(R.id.open_detail_courtAddress);
        cgDate=(TextView)findViewById(R.id.open_detail_date);
        cgTime=(TextView)findViewById(R.id.open_detail_time);
        sportType=(TextView)findViewById(R.id.open_detail_sportType);
        createdBy=(TextView)findViewById(R.id.open_detail_createdBy);
        invitedFriendListView=(ListView)findViewById(R.id.open_detail_invitedFriend);
        acceptTextView=(TextView)findViewById(R.id.open_accept);
        rejectTextView=(TextView)findViewById(R.id.open_reject);
        openPeopleLL=(LinearLayout)findViewById(R.id.open_detail_openPeople_LL);
        openPeopleListView=(ListView)findViewById(R.id.open_detail_OpenPeople);
        gameTitle=(TextView)findViewById(R.id.open_detail_gameTitle);
        contact=(TextView)findViewById(R.id.open_detail_contact);
        location=(ImageView)findViewById(R.id.open_detail_location);
        venueBooked=(TextView)findViewById(R.id.open_detail_venueBooked);
        slotAvailable=(TextView)findViewById(R.id.open_detail_slotAvailable);

        // The title is set only when non-empty, so an empty title leaves the layout's own text in
        // place.
        if(!openGameListData.gameTitle.equals("")){
            gameTitle.setText(openGameListData.getGameTitle());
        }
        setCourtImage(openGameListData.getSportType());
        courtName.setText(openGameListData.getCourtName());
        venueName.setText(openGameListData.getVenueName());
        // An empty branch address shows "N/A". Otherwise the four parts are joined with ", ", so
        // address A, city B, state C and postal code D display as "A, B, C, D".
        if(openGameListData.getBranchAddress().equals(""))
            courtAddress.setText("N/A");
        else
       courtAddress.setText(openGameListData.getBranchAddress()+", "+openGameListData.getBranchCity()+", "+openGameListData.getBranchState()+", "+openGameListData.getBranchPostalCode());


        // venueBooked is a string, so only the exact value "true" shows "Yes". Any other text,
        // including "TRUE", shows "No".
        if(openGameListData.venueBooked.equals("true")){
            venueBooked.setText("Yes");
        }
        else{
            venueBooked.setText("No");
        }

        // "nolimit" is turned into readable text; any other value, such as "4", is shown as
        // received.
        if(openGameListData.getSlotAvailable().equals("nolimit")){
            slotAvailable.setText("No limit");
        }
        else{
            slotAvailable.setText(openGameListData.getSlotAvailable());
        }
        cgDate.setText(openGameListData.getDate());
        cgTime.setText(openGameListData.getTime());
        sportType.setText(openGameListData.getSportType());
        createdBy.setText(openGameListData.getCreatedBy());
        contact.setText(openGameListData.getContact());


        // Both adapters get the list objects held by openGameListData, and this activity as their
        // click listener. onPostExecute clears and refills the same friendInvitationList, so
        // notifyDataSetChanged there acts on this adapter's data.
        friendListAdapter=new invitationFriendListAdapter(this,R.layout.list_item_cg_invited_friends,openGameListData.friendInvitationList,this);
        invitedFriendListView.setAdapter(friendListAdapter);
        Utility.setListViewHeightBasedOnChildren(invitedFriendListView);

        openPeopleListAdapter=new openPeopleListAdapter(this,R.layout.list_item_invited_friends,openGameListData.openInvitationList,this);
        openPeopleListView.setAdapter(openPeopleListAdapter);
        Utility.setListViewHeightBasedOnChildren(openPeopleListView);

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both null coordinates become empty strings so the empty check below can treat
                // them as "no location".
                if(openGameListData.latitude==null&&openGameListData.longitude==null){
                    openGameListData.latitude="";
                    openGameListData.longitude="";
                }

                Uri gmmIntentUri;
                // With no coordinates the URI is "geo:0,0?q=<venue>", which asks the map app to
                // search by venue name. With latitude "3.1", longitude "101.6" and venue "X", it
                // becomes "geo:3.1,101.6?q=X", centred on the point.
                if(openGameListData.latitude.equals("")&&openGameListData.longitude.equals("")){
                    gmmIntentUri = Uri.parse("geo:0,0?q="+openGameListData.getVenueName());
                }
                else{
                    gmmIntentUri = Uri.parse("geo:"+ openGameListData.latitude +","+ openGameListData.longitude + "?q="+openGameListData.getVenueName());
                }


                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                chooseNavigation(mapIntent);

            }
        });


        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+openGameListData.getContact()));
                startActivity(intent);
            }
        });

        acceptTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joiningStatus="accepted";
                new joinOrNotJoinOpenGame().execute();
            }
        });

        rejectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joiningStatus="decline";
                new joinOrNotJoinOpenGame().execute();

            }
        });

    }

    /**
     * Wraps the map intent in a chooser titled from the navigationApp string resource. It starts
     * the chooser only if at least one activity can handle the intent, because startActivity with
     * no handler throws ActivityNotFoundException. With no handler the tap does nothing.
     */
    private void chooseNavigation(Intent mapIntent) {

        String title = getResources().getString(R.string.navigationApp);
        Intent chooser = Intent.createChooser(mapIntent, title);

        // Verify the intent will resolve to at least one activity
        boolean isIntentSafe = getPackageManager().queryIntentActivities(mapIntent, 0).size() > 0;
        if (isIntentSafe) {
            startActivity(chooser);
        }
    }


    /**
     * Picks a bundled drawable by exact, case-sensitive sport name. An unmatched name leaves
     * courtImage unchanged, and a null name makes the switch throw NullPointerException.
     */
    private void setCourtImage(String sportType)
    {
        // One options object is built and shared by every branch below.
        RequestOptions requestOptions = new RequestOptions().fitCenter().dontAnimate().dontTransform();

        switch (sportType){
            case "Basketball":
                Glide.with(this).load(R.drawable.baseketball_court_image).apply(requestOptions).into(courtImage);
                break;
            case "Badminton":
                Glide.with(this).load(R.drawable.badminton_court_image).apply(requestOptions).into(courtImage);
                break;
            case"Golf":
                Glide
                        .with(this)
                        .load(R.drawable.golf_image)
                        .apply(requestOptions)
                        .into(courtImage);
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
     * Runs for any options item, including the home/up arrow. From a deep link it clears the task
     * and starts MainActivity with the games fragment, after setting the static tab position to 2.
     * Otherwise it finishes. The super result is returned in both cases.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(fromDeepLink){
            TabLayoutConstant.position=2;
            Intent intent=new Intent(this,MainActivity.class);
            intent.putExtra("fragment", "gamesFragment");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);

        }
        else
        finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Mirrors the up-button handling and does not call super. FLAG_ACTIVITY_CLEAR_TASK removes
        // this activity along with the rest of the old task, so there is nothing behind the new
        // MainActivity to return to.
        if(fromDeepLink){
            TabLayoutConstant.position=2;
            Intent intent=new Intent(this,MainActivity.class);
            intent.putExtra("fragment", "gamesFragment");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);

        }
        else
        finish();
    }

    /**
     * Called back by both list adapters. "friend" indexes friendInvitationList and "open" indexes
     * openInvitationList, then the matching customerId opens a profile dialog. Any other type is
     * ignored.
     */
    @Override
    public void onClick(String type, int position) {
        UserProfileDialog userProfileDialog=new UserProfileDialog(this);
        if(type.equals("friend")){
            FriendInvitationListData invitationListData= openGameListData.getFriendInvitationList().get(position);
            userProfileDialog.showProfileDialog(invitationListData.customerId);
        }
        else if(type.equals("open")){
            OpenInvitationListData invitationListData= openGameListData.getOpenInvitationList().get(position);
            userProfileDialog.showProfileDialog(invitationListData.customerId);
        }

    }

    /**
     * Steps run in AsyncTask order. onPreExecute shows the spinner on the UI thread,
     * doInBackground does the POST off it, and onPostExecute handles the reply back on the UI
     * thread. It is started with no arguments, so the String parameters go unused.
     */
    private class joinOrNotJoinOpenGame extends AsyncTask<String, Void, String> {
        /**
         * Stays null if any step in doInBackground throws before a body is read. onPostExecute
         * then fails to parse it and shows the toast.
         */
        String jsonResponse = null;

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Hidden first, so the spinner goes away whatever the outcome.
            progressView.setVisibility(View.GONE);
            JSONObject object = null;
            try {
                // A null response from doInBackground (network failure) makes this constructor
                // throw; the catch below tells the user.
                object = new JSONObject(s);
                // A missing "status" key throws and shows the toast. A false status does nothing
                // at all, leaving the user on this screen with no message.
                boolean status =  object.getBoolean("status");
                if(status){
                    // The list is cleared and then refilled from the full response through
                    // GsonUtil. Because the adapter holds the same list, notifyDataSetChanged and
                    // the height recalculation show the new entries.
                    openGameListData.friendInvitationList.clear();
                    GsonUtil.toList(s, new TypeToken<List<FriendInvitationListData>>(){}.getType(),
                            openGameListData.friendInvitationList);
                    friendListAdapter.notifyDataSetChanged();
                    Utility.setListViewHeightBasedOnChildren(invitedFriendListView);
                    // Empties the shared static game lists and sets the tab position to 2 before
                    // opening MainActivity. Unlike back navigation, no flags are set, so this
                    // activity stays on the back stack.
                    InvitationGameConstant.invitationGameListDatas.clear();
                    OpenGameConstant.openGameListDatas.clear();
                    TabLayoutConstant.position=2;
                    Intent intent=new Intent(Open_Game_Details_Activity.this,MainActivity.class);
                    intent.putExtra("fragment", "gamesFragment");

                    startActivity(intent);

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception in this block shows this same message, including JSON parse
                // errors, not only network timeouts.
                Toast.makeText(Open_Game_Details_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The endpoint is the base URL string resource joined to the accept path resource.
                String baseUrl=getString(R.string.baseUrl);
                String acceptOpenGameInvitation=getString(R.string.acceptOpenGameInvitation);

                String url=baseUrl+acceptOpenGameInvitation;

                URL urls = new URL(url);
                UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(Open_Game_Details_Activity.this);
                String token = sharedPreferences.getData("token");
                String customerId=sharedPreferences.getData("customerId");
                HttpURLConnection conn = (HttpURLConnection)urls.openConnection();
                // The token saved in shared preferences is sent as a Bearer Authorization header.
                conn.setRequestProperty("Authorization", "Bearer " + token);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                // The body looks like
                // {"customerId":"...","gameId":"...","joiningStatus":"accepted"}. accumulate on a
                // key not yet present acts like put.
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("customerId", customerId);
                jsonObject.accumulate("gameId", openGameListData.getGameId());
                jsonObject.accumulate("joiningStatus", joiningStatus);

                // The fixed length is the UTF-8 byte count, not the character count, so non-ASCII
                // text in the body is still declared with the right length.
                byte[] outputByte = jsonObject.toString().getBytes("UTF-8");
                conn.setFixedLengthStreamingMode(outputByte.length);

                OutputStream out = conn.getOutputStream();
                out.write(outputByte);

                // getResponseCode sends the request and blocks until the status line arrives.
                int httpResponse = conn.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                Scanner scanner = null;

                // Codes 200 through 399 are read from the input stream, and all others from the
                // error stream. The "\\A" delimiter makes the whole body one token, and an empty
                // body gives "". If getErrorStream returns null, the Scanner constructor throws,
                // the catch logs it, and null is returned.
                if(httpResponse>=HttpURLConnection.HTTP_OK && httpResponse<HttpURLConnection.HTTP_BAD_REQUEST) {
                    scanner = new Scanner(conn.getInputStream(), "UTF-8");
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();

                }
                else{
                    scanner = new Scanner(conn.getErrorStream(), "UTF-8");
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns the body text for both success and error codes, or null after an exception.
            // onPostExecute sorts out which case it got.
            return jsonResponse;
        }
    }




}
