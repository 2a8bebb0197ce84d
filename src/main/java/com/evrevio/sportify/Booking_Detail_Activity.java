/*
 * Shows one booking's details: venue, time, payment breakdown and, for golf, the golfer, buggy and
 * caddy counts. From this screen the user can open the venue in a map app, or create a game for
 * the booking by inviting a phone contact. Data arrives as a BookingData parcelable in the launch
 * extras and fills the views once in onCreate. Inviting runs in this order: permission check,
 * contact picker, pickContact, confirmation dialog, then the createNewGame POST. That POST fills
 * createdGameListData, and the back and up navigation hand it to MainActivity.
 */
package com.evrevio.sportify;

import android.Manifest;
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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevio.sportify.Data.BookedCourts;
import com.evrevio.sportify.Data.BookingData;
import com.evrevio.sportify.Data.BookingPagePosition;
import com.evrevio.sportify.Data.CreatedGameConstant;
import com.evrevio.sportify.Data.FriendInvitationListData;
import com.evrevio.sportify.Data.GameDetailData;
import com.evrevio.sportify.Data.InvitedFriendData;
import com.evrevio.sportify.Data.TabLayoutConstant;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance handles a single booking; the gameCreated flag decides whether tapping the invite
 * row starts a new invitation or opens the existing game.
 */
public class Booking_Detail_Activity extends AppCompatActivity{
    TextView venueName,venueAddress,bookedOn,gameTime,paymentMethod,subtotal,gstSurCharge,grandTotal,contact,contact2,gameDate,
    courtName,bookingtext1,bookingtext2,discount,golferCount,buggyCount,caddyCount,bookingRefCode;
    LinearLayout inviteFriendLL;
    RelativeLayout sportTypeRL,discountLayout,golferLayout,buggyLayout,caddyLayout;
    ImageView location;
    BookingData bookingData;
    /**
     * Starts false and turns true either in onCreate, when the booking already has a game, or
     * after a successful create request; once true it stays true for this instance.
     */
    boolean gameCreated=false;
    /**
     * Accumulates every contact picked on this screen, and createNewGame sends all of them as the
     * invitedFriends array; entries are never removed here.
     */
    List<InvitedFriendData> invitedFriendList=new ArrayList<>();
    /**
     * Holds the game shown or passed on: copied from the booking in copyGameData, filled from the
     * server reply in createNewGame, or replaced by the result of Created_Game_Details_Activity
     * (request code 8).
     */
    GameDetailData createdGameListData=new GameDetailData();
    /**
     * Set in onActivityResult before pickContact runs; retrieveContactName and
     * retrieveContactNumber query this URI, so they only work after a contact was picked.
     */
    private Uri uriContact;
    private String contactID;
    boolean gotContact=false;
    /**
     * Index received in the launch intent, returned unchanged to MainActivity on back or up
     * navigation so the list can find this booking.
     */
    int position;
    /**
     * Expected to be "upcoming" or "past"; these two values drive whether inviting is offered and
     * how leaving the screen navigates.
     */
    String bookingStatus="";
    AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking__detail_);
        // Assumes the launch intent carries the "booking" parcelable and a "bookingStatus" string;
        // without them the later field reads fail.
        Bundle data = getIntent().getExtras();
        bookingData=data.getParcelable("booking");
        bookingStatus=data.getString("bookingStatus");
        position = getIntent().getIntExtra("position",0);

        ActionBar actionBar= getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.title_booking_details);
        actionBar.setHomeButtonEnabled(true);

        //Show back button
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        avi=(AVLoadingIndicatorView)findViewById(R.id.booking_detail_avi);
        venueName=(TextView)findViewById(R.id.booking_detail_venue);
        venueAddress=(TextView)findViewById(R.id.booking_detail_courtAddress);
        bookedOn=(TextView)findViewById(R.id.booking_detail_date);
        gameTime=(TextView)findViewById(R.id.booking_detail_time);
        paymentMethod=(TextView)findViewById(R.id.booking_payment_method);
        subtotal=(TextView)findViewById(R.id.booking_detail_subtotal);
        gstSurCharge=(TextView)findViewById(R.id.booking_detail_gstSurcharge);
        grandTotal=(TextView)findViewById(R.id.booking_detail_grandTotal);
        contact=(TextView)findViewById(R.id.booking_detail_contact);
        contact2=(TextView)findViewById(R.id.booking_detail_contact2);
        inviteFriendLL=(LinearLayout)findViewById(R.id.booking_detail_inviteFriend);
        sportTypeRL=(RelativeLayout)findViewById(R.id.booking_detail_Container);
        gameDate=(TextView)findViewById(R.id.booking_detail_courtDate);
        courtName=(TextView)findViewById(R.id.booking_detail_courtname);
        bookingtext1=(TextView)findViewById(R.id.booking_detail_text1);
        bookingtext2=(TextView)findViewById(R.id.booking_detail_text2);
        location=(ImageView)findViewById(R.id.booking_detail_location);
        discount=(TextView)findViewById(R.id.booking_detail_discount);
        discountLayout=(RelativeLayout)findViewById(R.id.booking_detail_discount_layout);
        golferCount=(TextView)findViewById(R.id.booking_detail_golfer_count);
        buggyCount=(TextView)findViewById(R.id.booking_detail_buggy_count);
        caddyCount=(TextView)findViewById(R.id.booking_detail_caddy_count);
        golferLayout=(RelativeLayout)findViewById(R.id.booking_detail_golfer_layout);
        buggyLayout=(RelativeLayout)findViewById(R.id.booking_detail_buggy_layout);
        caddyLayout=(RelativeLayout)findViewById(R.id.booking_detail_caddy_layout);
        bookingRefCode=(TextView)findViewById(R.id.booking_detail_refCode);

        bookingRefCode.setText(bookingData.getBookingRefCode());
        venueName.setText(bookingData.getBranchName());
        // Address parts are joined with ", " in the order street, city, state, postal code.
        venueAddress.setText(bookingData.getBranchAddress()+", "+bookingData.getBranchCity()+", "+bookingData.getBranchState()+", "+bookingData.getBranchPostalCode());
        bookedOn.setText(bookingData.getBookingMadeOn());
        gameTime.setText(bookingData.getTime());
        paymentMethod.setText(bookingData.getPaymentMethod());
        subtotal.setText("RM"+bookingData.getSubtotal());

        // When gstStatus is "none" the surcharge field is ignored and a fixed zero amount is shown
        // instead.
        if(bookingData.gstStatus.equals("none")){
            gstSurCharge.setText("RM 0.00");
        }
        else{
            gstSurCharge.setText("RM"+bookingData.gstSurcharge);
        }
        grandTotal.setText("RM"+bookingData.getGrandTotal());
        contact.setText(bookingData.getBranchContactNumber());
        // Date and court come from the first booked court only; the list must contain at least one
        // entry.
        gameDate.setText(convertDate(bookingData.getBookedCourtsList().get(0).getDate()));
        courtName.setText(bookingData.getBookedCourtsList().get(0).getAssignedCourt());
        // Must run after courtName is set above, because for golf changeBackground overwrites it
        // with the " Holes" suffix.
        changeBackground(bookingData.getSportType());

        // The discount row shows the sum of discount and redeemed amount, and is hidden when that
        // sum is exactly zero.
        if(calculateDiscount()!=0){
            discount.setText("RM "+String.format(Locale.ENGLISH, "%.2f", calculateDiscount()));
        }
        else{
            discountLayout.setVisibility(View.GONE);
        }

        // A booking that already has a game switches the invite row into a link to that game, and
        // its data is copied so the link and the back navigation have something to pass on.
        if(bookingData.isGameCreate){
            bookingtext1.setText("You have created game for this booking");
            bookingtext2.setText("Invitation sent. Tap here to check invited friends");
            gameCreated=true;
            copyGameData();
        }

        // Past bookings cannot take new invitations, so the whole invite row is removed.
        if(bookingStatus.equals("past")){
            inviteFriendLL.setVisibility(View.GONE);
        }

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Missing coordinates are stored as empty strings on the booking so the check
                // below can fall back to a name search.
                if(bookingData.lattitude==null&&bookingData.longitude==null){
                    bookingData.lattitude="";
                    bookingData.longitude="";
                }
                Uri gmmIntentUri;
                // Without coordinates the geo URI is centred at 0,0 and relies on the q= query
                // with the branch name; otherwise it centres on the stored latitude and longitude.
                if(bookingData.lattitude.equals("")&&bookingData.longitude.equals("")){
                    gmmIntentUri = Uri.parse("geo:0,0?q="+bookingData.getBranchName());
                }
                else {
                    gmmIntentUri = Uri.parse("geo:" + bookingData.lattitude + "," + bookingData.longitude + "?q=" + bookingData.getBranchName());
                }

                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                chooseNavigation(mapIntent);
            }
        });

        inviteFriendLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before a game exists the tap starts the contact flow; afterwards it opens the
                // existing game with request code 8 so any changes come back in onActivityResult.
                if(!gameCreated){
                    if (canMakeSmores()) {
                        if (ContextCompat.checkSelfPermission(Booking_Detail_Activity.this,
                                Manifest.permission.READ_CONTACTS) !=
                                PackageManager.PERMISSION_GRANTED) {

                            // On devices where runtime permission applies, the request result
                            // arrives in onRequestPermissionsResult under code 200, which then
                            // opens the picker.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                                        200);
                            }
                        }
                        else if (ContextCompat.checkSelfPermission(Booking_Detail_Activity.this,
                                Manifest.permission.READ_CONTACTS) ==
                                PackageManager.PERMISSION_GRANTED) {

                            Intent i = new Intent(Intent.ACTION_PICK,
                                    ContactsContract.Contacts.CONTENT_URI);

                            // Request code 2 routes the picked contact to pickContact in
                            // onActivityResult.
                            startActivityForResult(i, 2);
                        }
                    } else {
                        // Android 5.1 and older grant the contacts permission at install time
                        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 2);
                    }
                }
                else{
                    Intent sendBack=new Intent(Booking_Detail_Activity.this,Created_Game_Details_Activity.class);
                    // The "fromBookScreen" flag tells the details screen it was opened from a
                    // booking.
                    sendBack.putExtra("createdGame",createdGameListData);
                    sendBack.putExtra("fromBookScreen",true);
                    startActivityForResult(sendBack,8);
                }

            }
        });
    }

    /**
     * Both strings must parse as numbers; for example discount "5.00" and redeemAmount "2.50" give
     * 7.5, which onCreate shows as "RM 7.50".
     */
    private double calculateDiscount() {
        return Double.parseDouble(bookingData.getDiscount())+Double.parseDouble(bookingData.getRedeemAmount());
    }

    /**
     * True from API 23 upward, the levels where READ_CONTACTS has to be granted at run time.
     */
    private boolean canMakeSmores() {
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * The chooser is only started when at least one installed activity resolves the map intent;
     * otherwise the tap does nothing.
     */
    private void chooseNavigation(Intent mapIntent){
        Intent chooser = Intent.createChooser(mapIntent, getResources().getString(R.string.navigationApp));
        boolean isIntentSafe = getPackageManager().queryIntentActivities(mapIntent, 0).size() > 0;
        if (isIntentSafe) {
            startActivity(chooser);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 200, the contacts request made by the invite row, is handled; a denial does
        // nothing, so the user has to tap again.
        if (requestCode == 200) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(i, 2);
            }
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only a non-null result is handled, so a cancelled picker that returns no data is
        // ignored.
        if (reqCode == 2 && data != null) {
            uriContact=data.getData();
            pickContact(uriContact);
        }
        else if(reqCode==8&&resultCode==RESULT_FIRST_USER){
            createdGameListData=data.getParcelableExtra("createdData2");
        }
    }

    /**
     * Called after a friend is picked; only the Yes button sends the request, and Cancel leaves
     * the picked friend in invitedFriendList for a later attempt.
     */
    private void createGameConfirmation(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You are about to create a new game for this booking. Do you want to continue?");

        builder.setNegativeButton("Cancel",null);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                new createNewGame().execute();
            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Returns true only when the list is non-empty and no entry has exactly this phone number. An
     * empty list returns false, which is why callers handle the empty case separately. A match
     * shows a toast and stops the scan.
     */
    private boolean checkDuplicate(String cleaned){
        boolean toCreateGame=false;
        for(int i=0;i<invitedFriendList.size();i++){
            if(invitedFriendList.get(i).getPhoneNumber().equals(cleaned)){
                Toast.makeText(this, "This phone number is already in your list", Toast.LENGTH_SHORT).show();
                toCreateGame=false;
                break;
            }
            else{
                toCreateGame=true;
            }
        }
        return toCreateGame;
    }

    /**
     * Reads the display name from the first row of uriContact and returns null when the cursor is
     * empty.
     */
    private String retrieveContactName(){
        String contactName = null;

        Cursor cursor = getContentResolver().query(uriContact, null, null, null, null);

        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }
        cursor.close();
        return contactName;
    }

    /**
     * Runs two queries: first it reads the contact's _ID from uriContact into contactID, then it
     * looks up that contact's phone rows of type mobile and returns the first number, or null if
     * there is none.
     */
    private String retrieveContactNumber(){
        String contactNumber = null;

        // getting contacts ID
        Cursor cursorID = getContentResolver().query(uriContact,
                new String[]{ContactsContract.Contacts._ID},
                null, null, null);

        if (cursorID.moveToFirst()) {
            contactID = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts._ID));
        }
        cursorID.close();
        Cursor cursorPhone = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " +
                        ContactsContract.CommonDataKinds.Phone.TYPE + " = " +
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, new String[]{contactID}, null);

        if (cursorPhone.moveToFirst()) {
            contactNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        cursorPhone.close();

        return contactNumber;

    }
    /**
     * Compares the four-character tail passed in with the last four characters of each labelled
     * entry. It returns true only when the list is non-empty and no tail matches, so "Mobile:
     * 0123456789" and "Work: 9996789" count as the same number ("6789").
     */
    private boolean checkContactDuplication(String number,ArrayList<String>list){
        boolean isNewNumber=false;
        for(int i=0;i<list.size();i++){
            String toMatch=list.get(i);
            toMatch=toMatch.substring(toMatch.length()-4);
            if(number.equals(toMatch)){
                isNewNumber=false;
                break;
            }
            else{
                isNewNumber=true;
            }
        }
        return isNewNumber;
    }

    /**
     * Takes the contact ID from the last path segment of the picked URI and queries all of that
     * contact's phone rows. The rows are turned into labelled strings such as "Mobile: 0123",
     * keeping those whose last four characters are new. One number is used directly, several open
     * a chooser, none shows a toast.
     */
    private void pickContact(Uri contactUri) {
        Log.v("phone","Got a result: " + contactUri.toString());
        // A single object is created per pick and filled later, either inside the chooser callback
        // or in the one-number branch.
        final InvitedFriendData friendData=new InvitedFriendData();
        String lastPathSegment=contactUri.getLastPathSegment();
        Cursor phones= getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"=?",new String[]{lastPathSegment},null);
        int phoneNumberIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int phoneNumberType = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
        final ArrayList<String> numbers = new ArrayList<String>();
        if(phones.getCount()>0){
            if (phones.moveToFirst()) {
                while (phones.isAfterLast() == false) {
                    // getTypeLabel turns the numeric phone type into its readable label, such as
                    // "Mobile", which prefixes the displayed number.
                    String type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), phones.getInt(phoneNumberType),"");
                    String number = type + ": " + phones.getString(phoneNumberIdx);
                    // Assumes the labelled string has at least four characters, which the ": "
                    // separator plus a short number already gives.
                    String cleaned=number.substring(number.length()-4);
                    // The first row is always kept; later rows are kept only when
                    // checkContactDuplication finds their tail new. The cursor advances in both
                    // branches so the loop ends.
                    if(numbers.size()!=0){
                        boolean isNewNumber=checkContactDuplication(cleaned,numbers);
                        if(isNewNumber){
                            numbers.add(number);
                        }
                        phones.moveToNext();
                    }
                    else{
                        numbers.add(number);
                        phones.moveToNext();
                    }
                }
                Log.v("phone","numbers size: " + numbers.size());
                if (numbers.size() > 1) {
                    // Dialog to choose one of the numbers
                    final String numbers2[] = numbers.toArray(new String[numbers.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Pick a phone number");
                    builder.setItems(numbers2, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int position) {
                            String phoneNumber=numbers2[position];
                            // Strips the label and the ": " separator; for example "Mobile: 0123"
                            // starts its number at indexOf(':') + 2, giving "0123".
                            phoneNumber=phoneNumber.substring(phoneNumber.indexOf(":")+2);
                            Log.v("phone","Got phone number: " + phoneNumber);
                            if(invitedFriendList.size()!=0){
                                if(checkDuplicate(phoneNumber)){
                                    friendData.setName(retrieveContactName());
                                    friendData.setPhoneNumber(phoneNumber);
                                    invitedFriendList.add(friendData);
                                }
                            }
                            else if(invitedFriendList.size()==0){
                                friendData.setName(retrieveContactName());
                                friendData.setPhoneNumber(phoneNumber);
                                invitedFriendList.add(friendData);
                            }

                            // The confirmation appears even when the number was rejected as a
                            // duplicate, so the game can still be created with the friends already
                            // in the list.
                            createGameConfirmation();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setOwnerActivity(this);
                    dialog.show();
                }
                else if(numbers.size()==1) {
                    // Only 1 number
                    phones.moveToFirst();
                    // With one distinct number the raw NUMBER column of the first row is used, so
                    // no label has to be stripped here.
                    String phoneNumber=phones.getString(phoneNumberIdx);
                    if(invitedFriendList.size()!=0){
                        if(checkDuplicate(phoneNumber)){
                            friendData.setName(retrieveContactName());
                            friendData.setPhoneNumber(phoneNumber);
                            invitedFriendList.add(friendData);
                        }
                    }
                    else if(invitedFriendList.size()==0){
                        friendData.setName(retrieveContactName());
                        friendData.setPhoneNumber(phoneNumber);
                        invitedFriendList.add(friendData);
                    }
                    createGameConfirmation();
                }
            }
        }
        else{
            gotContact=false;
            Toast.makeText(this, "Selected contact does not contain phone number", Toast.LENGTH_SHORT).show();
        }

        // The cursor is closed on every path, including after the chooser is shown, because the
        // callback only uses the copied strings.
        phones.close();
    }

    private String convertDate(Date time) {
        // Formats as two-digit day, full English month name and four-digit year, independent of
        // the device locale.
        return new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(time);
    }

    /**
     * Only the four listed sports change the header background; any other value keeps the layout's
     * default. Golf also reveals the three count rows, which stay hidden for other sports.
     */
    private void changeBackground(String sportType) {
        switch (sportType) {
            case "Futsal":
                sportTypeRL.setBackgroundResource(R.drawable.futsal_court_image);
                break;
            case "Golf":
                sportTypeRL.setBackgroundResource(R.drawable.golf_background);
                golferLayout.setVisibility(View.VISIBLE);
                caddyLayout.setVisibility(View.VISIBLE);
                buggyLayout.setVisibility(View.VISIBLE);
                golferCount.setText(bookingData.getGolfer());
                buggyCount.setText(bookingData.getBuggy());
                caddyCount.setText(bookingData.getCaddy());
                courtName.setText(bookingData.getBookedCourtsList().get(0).getAssignedCourt()+" Holes");
                break;
            case "Badminton":
                sportTypeRL.setBackgroundResource(R.drawable.badminton_court_image);
                break;
            case "Basketball":
                sportTypeRL.setBackgroundResource(R.drawable.baseketball_court_image);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For upcoming bookings the app returns to the booking tab by restarting MainActivity in a
        // cleared task. The game data and list position travel with it so the list can reflect a
        // newly created game. Past bookings simply close, and any other status leaves the screen
        // open.
        if(bookingStatus.equals("upcoming")){
            BookingPagePosition.position=0;
            Intent it = new Intent(Booking_Detail_Activity.this, MainActivity.class);
            it.putExtra("fragment","bookingFragment");
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            it.putExtra("bookingData",createdGameListData);
            it.putExtra("position",position);
            startActivity(it);
            finish();
        }
        else if(bookingStatus.equals("past")){
            finish();
        }
        // Still passes the item to the superclass after navigating, so the result also depends on
        // what the base class returns for this item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The superclass call runs first and finishes this activity; the MainActivity restart
        // below still runs, since finish only schedules the close.
        super.onBackPressed();

        if(bookingStatus.equals("upcoming")){
            BookingPagePosition.position=0;
            Intent it = new Intent(Booking_Detail_Activity.this, MainActivity.class);
            it.putExtra("fragment","bookingFragment");
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            it.putExtra("bookingData",createdGameListData);
            it.putExtra("position",position);
            startActivity(it);
            finish();
        }
        else if(bookingStatus.equals("past")){
            finish();
        }
    }

    /**
     * Sends the create-game request off the main thread and applies the reply on it.
     * doInBackground returns the raw response body, or null on any exception, and onPostExecute
     * parses it and updates the screen and createdGameListData.
     */
    private class createNewGame extends AsyncTask<String,Void,String>{
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);
            avi.setVisibility(View.GONE);
            // A null result means the request threw before a body was read, which is shown to the
            // user as a connection timeout.
            if(s==null){
                Toast.makeText(Booking_Detail_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            try {
                JSONObject object=new JSONObject(s);
                boolean status=object.getBoolean("status");
                final String message=object.getString("message");
                if(status){
                    Toast.makeText(Booking_Detail_Activity.this, message, Toast.LENGTH_SHORT).show();
                    // A new game makes the cached created-games list stale, so it is cleared and
                    // the tab position reset to the first tab so those screens reload.
                    CreatedGameConstant.createdGameListDatas.clear();
                    TabLayoutConstant.position=0;

                    // Guards the label change so a second success on the same screen does not
                    // repeat the update.
                    if(!gameCreated){
                        bookingtext1.setText("You have created game for this booking");
                        bookingtext2.setText("Invitation sent. Tap here to check invited friends");
                        gameCreated=true;
                    }
                    JSONObject gameDetail=object.getJSONObject("data");
                    createdGameListData.gameTitle=gameDetail.getString("gameTitle");
                    createdGameListData.venueName=gameDetail.getString("venueName");
                    createdGameListData.courtName=gameDetail.getString("courtName");
                    createdGameListData.startDate=gameDetail.getString("startDate");
                    createdGameListData.endDate=gameDetail.getString("endDate");
                    createdGameListData.date=gameDetail.getString("date");
                    createdGameListData.time=gameDetail.getString("time");
                    createdGameListData.branchId=gameDetail.getString("branchId");
                    createdGameListData.branchAddress=gameDetail.getString("branchAddress");
                    createdGameListData.branchCity=gameDetail.getString("branchCity");
                    createdGameListData.branchState=gameDetail.getString("branchState");
                    createdGameListData.branchPostalCode=gameDetail.getString("branchPostalCode");

                    if(gameDetail.isNull("branchImage")){
                        createdGameListData.branchImage="";
                    }
                    else{
                        // A non-null image name becomes a full URL built from baseUrl, the
                        // branchGallery path, the branch id and a "/" separator; a null becomes an
                        // empty string.
                        createdGameListData.branchImage=getString(R.string.baseUrl)+getString(R.string.branchGallery)+createdGameListData.branchId+"/"+gameDetail.getString("branchImage");
                    }
                    createdGameListData.isBooked=gameDetail.getBoolean("isBooked");
                    createdGameListData.totalAccepted=gameDetail.getString("totalAccepted");
                    createdGameListData.totalInvited=gameDetail.getString("totalInvited");
                    createdGameListData.gameId=gameDetail.getString("gameId");
                    createdGameListData.sportType=gameDetail.getString("sportType");
                    createdGameListData.gameStatus=gameDetail.getString("gameStatus");
                    createdGameListData.slotAvailable=gameDetail.getString("slotAvailable");
                    createdGameListData.venueBooked=gameDetail.getString("venueBooked");
                    JSONArray friendInvitationdata=gameDetail.getJSONArray("friendInvitationList");
                    // Friends from the reply are appended to
                    // createdGameListData.friendInvitationList rather than replacing it, so that
                    // list must already exist.
                    for(int i=0;i<friendInvitationdata.length();i++){
                        JSONObject friendObject=friendInvitationdata.getJSONObject(i);

                        FriendInvitationListData data=new FriendInvitationListData();
                        data.invitationId=friendObject.getString("invitationId");
                        data.name=friendObject.getString("name");
                        data.joiningStatus=friendObject.getString("joiningStatus");
                        data.phoneNumber=friendObject.getString("phoneNumber");

                        // Any missing key in the reply throws JSONException, which the catch below
                        // only logs, leaving createdGameListData partly filled.
                        createdGameListData.friendInvitationList.add(data);
                    }
                    createdGameListData.openInvitationCount=gameDetail.getString("openInvitationCount");

                }
                else{
                    Toast.makeText(Booking_Detail_Activity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            avi.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            String result=null;
            try{
                URL myURL;
                // Golf games use their own endpoint and also send the start date (epoch seconds, as
                // Create_Game_Activity sends it) and a court name with " holes".
                if(bookingData.getSportType().equals("Golf")){
                    myURL=new URL(getString(R.string.baseUrl)+getString(R.string.createGolfGame));
                }
                else{
                    myURL=new URL(getString(R.string.baseUrl)+getString(R.string.createGame));
                }

                // The bearer token and customer id come from the stored user preferences; the
                // token goes into the Authorization header and the id into the body.
                UserSharedPreferences pref=UserSharedPreferences.getInstance(Booking_Detail_Activity.this);
                String token=pref.getData("token");
                String userId=pref.getData("customerId");

                HttpURLConnection myURLConnection = (HttpURLConnection) myURL.openConnection();
                myURLConnection.setRequestProperty("Authorization", "Bearer " + token);
                myURLConnection.setRequestMethod("POST");
                myURLConnection.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();
                JSONArray newArray=new JSONArray();
                if(bookingData.getSportType().equals("Golf")){
                    // Dividing milliseconds by 1000 turns them into whole epoch seconds; for
                    // example 90500 ms becomes "90".
                    jsonParam.accumulate("startDate",String.valueOf(bookingData.getBookedCourtsList().get(0).date.getTime()/1000));
                    jsonParam.accumulate("bookingId",bookingData.getBookingId());
                    jsonParam.accumulate("openInvitationCount","0");
                    jsonParam.accumulate("customerId",userId);
                    jsonParam.accumulate("venueName",bookingData.getBranchName());
                    jsonParam.accumulate("branchId",bookingData.getBranchId());
                    jsonParam.accumulate("sportType","golf");
                    jsonParam.accumulate("venueBooked","yes");
                    jsonParam.accumulate("courtName",bookingData.getBookedCourtsList().get(0).getAssignedCourt()+" holes");
                    // accumulate acts as a plain put here because each key is added once to a
                    // fresh object. Both branches send openInvitationCount "0", venueBooked "yes"
                    // and action "withbooking".
                    jsonParam.accumulate("action","withbooking");
                }
                else{
                    jsonParam.accumulate("bookingId",bookingData.getBookingId());
                    jsonParam.accumulate("openInvitationCount","0");
                    jsonParam.accumulate("customerId",userId);
                    jsonParam.accumulate("venueName",bookingData.getBranchName());
                    jsonParam.accumulate("branchId",bookingData.getBranchId());
                    jsonParam.accumulate("sportType",bookingData.getSportType());
                    jsonParam.accumulate("venueBooked","yes");
                    jsonParam.accumulate("action","withbooking");
                }

                if(invitedFriendList.size()!=0){
                    for(InvitedFriendData data:invitedFriendList){
                        JSONObject object=new JSONObject();
                        object.put("phoneNumber",data.getPhoneNumber());
                        object.put("name",data.getName());
                        newArray.put(object);
                    }
                }
                // invitedFriends is always present in the body, as an empty array when no friend
                // was picked.
                jsonParam.accumulate("invitedFriends",newArray);

                byte[] outputInBytes = jsonParam.toString().getBytes("UTF-8");
                // The fixed length is the byte count of the UTF-8 encoding, not the character
                // count, so names with multi-byte characters still match the declared length.
                myURLConnection.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream os = myURLConnection.getOutputStream();
                os.write(outputInBytes);

                int HttpResult = myURLConnection.getResponseCode();
                System.out.println("httpResponse: "+HttpResult);
                // Any 2xx or 3xx status reads the normal stream; other statuses read the error
                // stream, so the server's JSON error message still reaches onPostExecute.
                if (HttpResult >= HttpURLConnection.HTTP_OK && HttpResult < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner scanner = new Scanner(myURLConnection.getInputStream(), "UTF-8");
                    // The "\A" delimiter makes the whole stream a single token, so the full body
                    // is read at once; an empty body gives "".
                    result = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                }
                else {
                    Scanner scanner = new Scanner(myURLConnection.getErrorStream(), "UTF-8");
                    result = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Copies field by field from the booking's GameDetailData. The friend and open invitation
     * lists are assigned by reference, so createdGameListData shares those list objects with
     * bookingData. Later appends in createNewGame therefore also change the booking's list.
     */
    private void copyGameData() {
        GameDetailData data=bookingData.getGameDetailData();
        createdGameListData.gameTitle=data.gameTitle;
        createdGameListData.venueName=data.venueName;
        createdGameListData.courtName=data.courtName;
        createdGameListData.date=data.date;
        createdGameListData.startDate=data.startDate;
        createdGameListData.endDate=data.endDate;
        createdGameListData.time=data.time;
        createdGameListData.branchId=data.branchId;
        createdGameListData.branchAddress=data.branchAddress;
        createdGameListData.branchCity=data.branchCity;
        createdGameListData.branchState=data.branchState;
        createdGameListData.branchPostalCode=data.branchPostalCode;
        // Requires branchImage to be non-null.
        if(data.branchImage.equals("")){
            createdGameListData.branchImage="";
        }
        else{
            createdGameListData.branchImage=data.branchImage;
        }
        createdGameListData.isBooked=data.isBooked;
        createdGameListData.totalAccepted=data.totalAccepted;
        createdGameListData.totalInvited=data.totalInvited;
        createdGameListData.gameId=data.gameId;
        createdGameListData.sportType=data.sportType;
        createdGameListData.gameStatus=data.gameStatus;
        createdGameListData.friendInvitationList=data.friendInvitationList;
        createdGameListData.openInvitationList=data.openInvitationList;
        createdGameListData.openInvitationCount=data.openInvitationCount;
        createdGameListData.longitude=data.longitude;
        createdGameListData.latitude=data.latitude;
        createdGameListData.venueBooked=data.venueBooked;
        createdGameListData.slotAvailable=data.slotAvailable;
    }
}
