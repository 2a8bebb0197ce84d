/*
 * Shows the confirmation screen for a booking, filling every view from the TransactionNonceData
 * parcel passed in the "bookingConfirmation" extra, with the "requestBooking" and "successBooked"
 * extras choosing whether a status block, a reference code or both appear. Inviting a friend runs
 * in a chain: READ_CONTACTS permission (request 200), then the contact picker (request 2), then
 * pickContact, which adds the chosen number to invitedFriendList, then a confirmation dialog, then
 * the createNewGame task. That task posts the booking and the whole friend list to the server and
 * fills createdGameListData. Once a game exists, gameCreated makes the same button open the game
 * details screen (request 8) instead.
 */
package com.evrevio.sportify;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pixelcan.inkpageindicator.InkPageIndicator;
import com.evrevio.sportify.Adapter.bookingConfirmationSliderAdapter;
import com.evrevio.sportify.Data.BookingPagePosition;
import com.evrevio.sportify.Data.CreatedGameConstant;
import com.evrevio.sportify.Data.FriendInvitationListData;
import com.evrevio.sportify.Data.GameDetailData;
import com.evrevio.sportify.Data.InvitedFriendData;
import com.evrevio.sportify.Data.ReserveBookingConstant;
import com.evrevio.sportify.Data.TabLayoutConstant;
import com.evrevio.sportify.Data.TransactionNonceData;
import com.evrevio.sportify.Data.UpcomingBookingConstant;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class Booking_Confirmation_Activity extends AppCompatActivity{
	
	/**
	 * Source of every value shown; read in onCreate, in the click listeners and by the background
	 * task.
	 */
	TransactionNonceData transactionNonceData;
	TextView gameTime,proceed, venueName, venueAddress, bookedOn, paymentMethod, bookingtext1, bookingtext2;
	TextView subtotal, gstSurCharge, grandTotal, contact, discount, golferCount, buggyCount, caddyCount;
	RelativeLayout discountLayout, golferLayout, buggyLayout, caddyLayout, paymentMethodLayout,bookingRefCodeLayout;
	LinearLayout statusLayout,inviteFriend;
	ViewPager viewPager;
	InkPageIndicator inkPageIndicator;
	/**
	 * Grows with each picked contact and is never cleared here, so every game creation sends all
	 * friends picked so far.
	 */
	List<InvitedFriendData> invitedFriendList = new ArrayList<>();
	ImageView location;
	/**
	 * Set in onActivityResult before pickContact runs; retrieveContactName reads it to look up the
	 * display name.
	 */
	private Uri uriContact;
	bookingConfirmationSliderAdapter bookingConfirmationSlider;
	TextView statusMessageTextView, statusTextView, bookingRefCodeTextView;
	AVLoadingIndicatorView avi;
	/**
	 * Becomes true after the first successful create; from then on the invite button opens the
	 * game details screen and the booking texts are no longer rewritten.
	 */
	boolean gameCreated =false;
	/**
	 * Filled from the "data" object of a successful create response, and replaced by the details
	 * screen's result for request 8.
	 */
	GameDetailData createdGameListData=new GameDetailData();
	/**
	 * Set only by changeBackground for "Golf" and passed to the slider adapter.
	 */
	boolean isGolf = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking__confirmation_);
		// getExtras() is null when the intent carries no extras, so this screen must be started
		// with the "bookingConfirmation" parcel.
		transactionNonceData = getIntent().getExtras().getParcelable("bookingConfirmation");

		ActionBar actionBar = getSupportActionBar();
		// With only DISPLAY_SHOW_CUSTOM set, the custom title layout takes the place of the
		// default title.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.title_booking_confirmation);
		actionBar.setTitle("");
		
		
		
		avi = (AVLoadingIndicatorView) findViewById(R.id.bc_timeslot_avi);
		venueName = (TextView)findViewById(R.id.bc_detail_venue);
		venueAddress =(TextView)findViewById(R.id.bc_detail_courtAddress);
		
		bookedOn =(TextView)findViewById(R.id.bc_detail_date);
		gameTime =(TextView)findViewById(R.id.bc_detail_time);
		paymentMethod = (TextView)findViewById(R.id.bc_payment_method);
		subtotal = (TextView)findViewById(R.id.bc_subtotal);
		gstSurCharge = (TextView)findViewById(R.id.bc_gstSurcharge);
		grandTotal = (TextView)findViewById(R.id.bc_grandTotal);
		contact = (TextView)findViewById(R.id.bc_contact);
		viewPager = (ViewPager)findViewById(R.id.bc_viewPager);
		proceed =(TextView)findViewById(R.id.bc_proceed);
		inkPageIndicator = (InkPageIndicator) findViewById(R.id.booking_confirmation_ink);
		inviteFriend = (LinearLayout)findViewById(R.id.booking_confirmation_inviteFriend);
		bookingtext1 =(TextView)findViewById(R.id.booking_confirmation_text1);
		bookingtext2 =(TextView)findViewById(R.id.booking_confirmation_text2);
		location = (ImageView)findViewById(R.id.bc_detail_location);
		discount = (TextView)findViewById(R.id.bc_discount);
		discountLayout = (RelativeLayout)findViewById(R.id.bc_discount_layout);
		golferCount = (TextView)findViewById(R.id.bc_golfer_count);
		buggyCount = (TextView)findViewById(R.id.bc_buggy_count);
		caddyCount = (TextView)findViewById(R.id.bc_caddy_count);

		golferLayout = (RelativeLayout)findViewById(R.id.bc_golfer_layout);
		buggyLayout = (RelativeLayout)findViewById(R.id.bc_buggy_layout);
		caddyLayout = (RelativeLayout)findViewById(R.id.bc_caddy_layout);
		paymentMethodLayout = (RelativeLayout)findViewById(R.id.bc_payment_method_layout);
		statusLayout = (LinearLayout)findViewById(R.id.bc_golf_status_layout);
		statusMessageTextView = (TextView)findViewById(R.id.bc_message);
		statusTextView = (TextView)findViewById(R.id.bc_status);
		bookingRefCodeLayout = (RelativeLayout)findViewById(R.id.bc_refCode_layout);
		bookingRefCodeTextView = (TextView)findViewById(R.id.bc_refCode);

		// A request booking shows the server's status message, hides payment and invite, and
		// stores page position 2 in the shared static BookingPagePosition.
		if (getIntent().hasExtra("requestBooking")) {
			statusLayout.setVisibility(View.VISIBLE);
			statusMessageTextView.setText(transactionNonceData.getBookingStatusMessage());
			paymentMethodLayout.setVisibility(View.GONE);
			inviteFriend.setVisibility(View.GONE);
			BookingPagePosition.position = 2;
		}else{
			bookingRefCodeLayout.setVisibility(View.VISIBLE);
			bookingRefCodeTextView.setText(transactionNonceData.getBookingRefCode());
		}

		// Both extras can be present: the status block from the request case then also shows the
		// reference code and a "Success" status.
		if (getIntent().hasExtra("successBooked")){
			bookingRefCodeLayout.setVisibility(View.VISIBLE);
			bookingRefCodeTextView.setText(transactionNonceData.getBookingRefCode());
			statusTextView.setText("Success");
			statusTextView.setTextColor(getResources().getColor(R.color.sportifyColor));
		}

		// INVISIBLE keeps the button's space in the layout, and it also overrides the GONE set for
		// request bookings.
		if(transactionNonceData.bookingType.equals("Multiple")){
			inviteFriend.setVisibility(View.INVISIBLE);
		}

		venueName.setText(transactionNonceData.getBranchName());
		venueAddress.setText(transactionNonceData.getBranchAddress() + ", " + transactionNonceData.getBranchCity() + ", " +
				transactionNonceData.getBranchState() + ", " + transactionNonceData.getBranchPostalCode());

		bookedOn.setText(transactionNonceData.getBookingMadeOn());

		gameTime.setText(transactionNonceData.getTime());

		paymentMethod.setText(transactionNonceData.getPaymentMethod());

		// The comparison is exact, so a sum of 0.00 hides the row. Example: discount "5.00" and
		// redeem "2.50" show "RM 7.50".
		if(calculateDiscount()!=0.00){
			discount.setText("RM " + String.format(Locale.ENGLISH, "%.2f", calculateDiscount()));
		}else{
			discountLayout.setVisibility(View.GONE);
		}

		// Subtotal, surcharge and grand total are shown as the strings the parcel holds, without
		// reformatting.
		subtotal.setText("RM" + transactionNonceData.getSubtotal());

		// When gstStatus is "none" a fixed zero is shown, whatever getGstSurcharge holds.
		if(transactionNonceData.gstStatus.equals("none")){
			gstSurCharge.setText("RM 0.00");
		}else {
			gstSurCharge.setText("RM" + transactionNonceData.getGstSurcharge());
		}


		grandTotal.setText("RM" + transactionNonceData.getGrandTotal());

		contact.setText(transactionNonceData.getBranchContactNumber());

		// Must run before the slider is set up, because it sets isGolf for the golf case.
		changeBackground(transactionNonceData.getSportType());

		// The adapter is built and attached on the UI thread, and isGolf is read here, so
		// changeBackground must run first for a golf booking to reach the adapter with isGolf set.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Construct the adapter
				bookingConfirmationSlider = new bookingConfirmationSliderAdapter(Booking_Confirmation_Activity.this,transactionNonceData.bookedCourtsArrayList,isGolf);
				// Attach the adapter to a ViewPager
				viewPager.setAdapter(bookingConfirmationSlider);

				inkPageIndicator.setViewPager(viewPager);
			}
		});
		
		// Clears the static upcoming and reserved booking lists, then starts MainActivity on the
		// booking fragment in a new task, so this screen and the back stack are discarded.
		proceed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Booking_Confirmation_Activity.this, MainActivity.class);
				UpcomingBookingConstant.bookingDataList.clear();
				ReserveBookingConstant.bookingDataList.clear();
				intent.putExtra("fragment", "bookingFragment");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});

		inviteFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before a game exists the button picks a contact; afterwards it opens the created
				// game's details with request code 8.
				if(!gameCreated) {
					// Runtime permission requests exist only on API 23 and above; below that the
					// permission is granted at install and the picker opens at once.
					if (canMakeSmores()) {
						// Request code 200 is answered in onRequestPermissionsResult, which opens
						// the picker once permission is granted.
						if (ContextCompat.checkSelfPermission(Booking_Confirmation_Activity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
							// canMakeSmores already means API 23 or higher, so this always holds
							// here; it keeps the API 23 call requestPermissions behind a version
							// check.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 200);
							}
						} else if (ContextCompat.checkSelfPermission(Booking_Confirmation_Activity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
							Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
							startActivityForResult(intent, 2);
						}
					} else {
						startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 2);
					}
				}else{
					Intent intent =new Intent(Booking_Confirmation_Activity.this,Created_Game_Details_Activity.class);
					intent.putExtra("createdGame", createdGameListData);
					intent.putExtra("fromBookScreen", true);
					startActivityForResult(intent, 8);
				}
			}
		});

		location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Missing coordinates become empty strings, which selects the name-only map query
				// below.
				if(transactionNonceData.latitude == null && transactionNonceData.longitude ==null){
					transactionNonceData.latitude ="";
					transactionNonceData.longitude ="";
				}
				Uri gmmIntentUri;
				if(transactionNonceData.latitude.equals("") && transactionNonceData.longitude.equals(""))
				{
					// With no coordinates the URI becomes "geo:0,0?q=" plus the branch name, so
					// the map app searches by name.
					gmmIntentUri = Uri.parse("geo:" + 0 + "," +  0 + "?q=" + transactionNonceData.getBranchName());
				}else{
					// Example: latitude "3.1" and longitude "101.6" give "geo:3.1,101.6?q=" plus
					// the branch name.
					gmmIntentUri = Uri.parse("geo:" + transactionNonceData.latitude + "," +  transactionNonceData.longitude + "?q=" + transactionNonceData.getBranchName());
				}

				Intent reserveMapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				chooseNavigation(reserveMapIntent);
			}
		});
	}


	//sum of the discount and the redeemed amount
	private double calculateDiscount() {
		// Both values are parsed as decimal strings; a non-numeric value throws
		// NumberFormatException, which is not caught here.
		return Double.parseDouble(transactionNonceData.getDiscount()) + Double.parseDouble(transactionNonceData.getRedeemAmount());
	}
	
	//shows a chooser of navigation apps, only if at least one app can handle the intent
	private void chooseNavigation(Intent navigationIntent){
		String title = getResources().getString(R.string.navigationApp);
		Intent chooser = Intent.createChooser(navigationIntent, title);
		
		boolean showApp;
		int showNum;
		final PackageManager packageManager = getPackageManager();
		// Flags 0 lists every activity that can take the geo intent; with none, nothing starts and
		// no message is shown.
		List<ResolveInfo> navigationApps = packageManager.queryIntentActivities(navigationIntent, 0);
		showNum = navigationApps.size();
		if(showNum > 0){
			showApp = true;

		}else{
			showApp = false;

		}
		
		if (showApp)
			startActivity(chooser);

	}
	
private boolean canMakeSmores(){
	    	
    	return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    	//this is build.version.code,, lollipop mr1 build version = 22
    	//return true when build version > build version code lolipop mr1, else return false
    }
    
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// grantResults can be empty when the request is interrupted; a denial simply leaves the
		// screen as it was.
		if(requestCode == 200 && grantResults.length>0){
			if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
				Intent intent =new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, 2);
			}

		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		Log.d("creaa","huhuhu");
		// resultCode is not checked for the picker; only the non-null intent lets pickContact run.
		if(requestCode==2  && intent != null){
			uriContact =intent.getData();
			pickContact(uriContact);
		}else if(requestCode ==8 && resultCode == RESULT_FIRST_USER){
			createdGameListData =intent.getParcelableExtra("createdData2");
		}

	}
   
    /**
     * The friend has already been added to invitedFriendList before this dialog opens, so Cancel
     * keeps them in the list for the next creation.
     */
    private void createGameConfirmation(){
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		builder.setMessage("You are about to create a new game for this booking. Do you want to continue?");
		builder.setNegativeButton("Cancel", null);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A new task is built on each confirmation, since an AsyncTask instance can run
				// only once.
				new createNewGame().execute();
			}
		}).create().show();
		
	}
    
    /**
     * The params are unused; the result is the raw response body, or null when the request failed.
     */
    private class createNewGame extends AsyncTask <String, Void, String>{
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			avi.setVisibility(View.VISIBLE);
    		
    	}
    	
    	@Override
		protected String doInBackground(String... params) {
    		String response1 = null;
    		
    		try {
    			String serverUrl = null;
    			// Golf bookings go to a separate create endpoint with a different body.
    			if(transactionNonceData.getSportType().equals("Golf"))
					serverUrl = getString(R.string.baseUrl) + getString(R.string.createGolfGame);
				else
    				serverUrl = getString(R.string.baseUrl) + getString(R.string.createGame);
    			URL obj = new URL(serverUrl);
    			
    			// The bearer token and customer id come from the stored user preferences.
    			UserSharedPreferences usp = UserSharedPreferences.getInstance(Booking_Confirmation_Activity.this);
				String APIKey = usp.getData("token");
    			String customerID = usp.getData("customerId");
    			
    			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
    			con.setRequestProperty("Authorization", "Bearer "+APIKey);
    			con.setRequestMethod("POST");
    			con.setDoOutput(true);
				JSONObject json = new JSONObject();
				JSONArray jsArray= new JSONArray();
				if(transactionNonceData.getSportType().equals("Golf")){
					// Golf bodies take the start date (epoch seconds) and course from the first booked
					// court, so the list must not be empty; "holes" is appended to the assigned court value.
					json.accumulate("startDate",String.valueOf(transactionNonceData.getBookedCourtsArrayList().get(0).date.getTime()/1000));
					// accumulate on a key not yet present acts like put, so each key holds one
					// value.
					json.accumulate("bookingId",transactionNonceData.getBookingId() );
					json.accumulate("openInvitationCount", "0");
					json.accumulate("customerId",customerID );
					json.accumulate("venueName", transactionNonceData.getBranchName());
					json.accumulate("branchId",transactionNonceData.getBranchId());
					json.accumulate("sportType","golf");
					json.accumulate("venueBooked","yes");
					json.accumulate("action","withbooking");
					// Example: an assigned court of "18" is sent as "18 holes".
					json.accumulate("courtName", transactionNonceData.getBookedCourtsArrayList().get(0).assignedCourt +" holes");
				}else {
					json.accumulate("bookingId", transactionNonceData.getBookingId());
					json.accumulate("openInvitationCount", "0");
					json.accumulate("customerId", customerID);
					json.accumulate("venueName", transactionNonceData.getBranchName());
					json.accumulate("branchId", transactionNonceData.getBranchId());
					json.accumulate("sportType", transactionNonceData.getSportType());
					json.accumulate("venueBooked", "yes");
					json.accumulate("action", "withbooking");
				}
				if(invitedFriendList.size() !=0){
					for(InvitedFriendData data:invitedFriendList){
						JSONObject friendJson =new JSONObject();
						friendJson.put("phoneNumber", data.getPhoneNumber());
						friendJson.put("name", data.getName());
						jsArray.put(friendJson);
					}
				}
				// An empty list is still sent, as "invitedFriends": [].
				json.accumulate("invitedFriends",jsArray);
				Log.d("Confirm",json.toString());

    	        byte[] outputBytes = json.toString().getBytes("UTF-8");
                // Fixed-length mode must be set before getOutputStream, so the body is sent with
                // its exact byte length rather than chunked.
                con.setFixedLengthStreamingMode(outputBytes.length);
                OutputStream os = con.getOutputStream();
                os.write(outputBytes);
                // getResponseCode completes the request and blocks until the status line arrives.
                int responseCode = con.getResponseCode();
				System.out.println("httpResponse: " +responseCode);
    	            
    	        // Status 200 to 399 reads the normal stream and anything else reads the error
    	        // stream; the "\A" delimiter reads the whole body as one token, and an empty body
    	        // gives "".
    	        if(responseCode >= HttpURLConnection.HTTP_OK && responseCode<HttpURLConnection.HTTP_BAD_REQUEST) {
                        Scanner scanner = new Scanner(con.getInputStream(), "UTF-8");
                        response1 = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                        scanner.close();
    	            
    	        }
                else {
                        // If the server sends no error body, getErrorStream returns null, the
                        // Scanner throws, and the catch leaves response1 null.
                        Scanner scanner = new Scanner(con.getErrorStream(), "UTF-8");
                        response1 = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                        scanner.close();
    	        }
    	            
    	    } catch (Exception e) {
    	    	// Any failure, such as a timeout, bad URL or JSON error, leaves the result null
    	    	// for onPostExecute.
    	    	e.printStackTrace();
    	    }
    		return response1;
    	}

    	@Override
		protected void onPostExecute(String result) {
    		super.onPostExecute(result);
    		System.out.println(result);
			avi.setVisibility(View.GONE);
			// After this toast, parsing the null result throws and the catch below ends the
			// method.
			if (result==null){
				Toast.makeText(Booking_Confirmation_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
			}
    		try{
	    		JSONObject json = new JSONObject(result);
				// The response is expected to carry a boolean "status" and a "message"; on success
				// it also carries a "data" object.
				boolean status = json.getBoolean("status");
				String  message = json.getString("message");
				if(status){
					Toast.makeText(Booking_Confirmation_Activity.this, message, Toast.LENGTH_SHORT).show();
					// Clears the shared static list of created games and resets the shared tab
					// position to 0.
					CreatedGameConstant.createdGameListDatas.clear();
					TabLayoutConstant.position=0;
					if(!gameCreated){
						bookingtext1.setText("You have created game for this booking");
						bookingtext2.setText("Invitation sent. Tap here to check invited friends");
						gameCreated= true;
					}
					// A missing key throws and is caught, leaving the fields already assigned in
					// place.
					JSONObject gameObjects =json.getJSONObject("data");
					createdGameListData.gameTitle = gameObjects.getString("gameTitle");
					createdGameListData.venueName = gameObjects.getString("venueName");
					createdGameListData.courtName = gameObjects.getString("courtName");
					createdGameListData.date = gameObjects.getString("date");
					createdGameListData.time = gameObjects.getString("time");
					createdGameListData.branchId = gameObjects.getString("branchId");
					createdGameListData.branchAddress = gameObjects.getString("branchAddress");
					createdGameListData.branchCity = gameObjects.getString("branchCity");
					createdGameListData.startDate = gameObjects.getString("startDate");
					createdGameListData.endDate = gameObjects.getString("endDate");
					createdGameListData.branchState = gameObjects.getString("branchState");
					createdGameListData.branchPostalCode = gameObjects.getString("branchPostalCode");
					// A null image becomes ""; otherwise the URL is baseUrl plus branchGallery,
					// branchId, "/" and the file name.
					if (gameObjects.isNull("branchImage")){
						createdGameListData.branchImage="";
					}else{
						createdGameListData.branchImage = getString(R.string.baseUrl) + getString(R.string.branchGallery) + createdGameListData.branchId + "/" +gameObjects.getString("branchImage");
					}
					createdGameListData.isBooked =gameObjects.getBoolean("isBooked");
					createdGameListData.totalAccepted = gameObjects.getString("totalAccepted");
					createdGameListData.totalInvited = gameObjects.getString("totalInvited");
					createdGameListData.gameId = gameObjects.getString("gameId");
					createdGameListData.sportType = gameObjects.getString("sportType");
					createdGameListData.gameStatus = gameObjects.getString("gameStatus");
					JSONArray friendListJs = gameObjects.getJSONArray("friendInvitationList");
					// Entries are appended to the list already held by createdGameListData.
					for(int k =0;k<friendListJs.length();k++){
						JSONObject friendData = friendListJs.getJSONObject(k);
						FriendInvitationListData data =new FriendInvitationListData();
						data.invitationId = friendData.getString("invitationId");
						data.name = friendData.getString("name");
						data.joiningStatus = friendData.getString("joiningStatus");
						createdGameListData.friendInvitationList.add(data);
					}
					createdGameListData.openInvitationCount = gameObjects.getString("openInvitationCount");
					createdGameListData.slotAvailable = gameObjects.getString("slotAvailable");
					createdGameListData.venueBooked = gameObjects.getString("venueBooked");

				}else{
					Toast.makeText(Booking_Confirmation_Activity.this, message, Toast.LENGTH_SHORT).show();
				}
				
    		}catch(Exception e){e.printStackTrace();}
    		
    	}
    	
    }
    /**
     * Returns true only when no entry matches; on an empty list it returns false, so callers
     * handle the empty case on their own.
     */
    private boolean checkDuplicate(String number){
    	boolean status = false;
    	for(int i=0;i<invitedFriendList.size();i++){
			if(invitedFriendList.get(i).getPhoneNumber().equals(number)){
				// A duplicate shows this toast and stops the scan, so the friend is not added.
				Toast.makeText(this, "This phone number is already in your list", Toast.LENGTH_SHORT).show();
				status = false;
				break;
			}else{
				status = true;
			}
		}
	return status;
    }
    
    private String retrieveContactName(){
		String contactName = null;
		
		// Reads the first row's display name; with no rows the result stays null.
		Cursor cursor = getContentResolver().query(uriContact,null, null,null,null);

		if(cursor.moveToFirst()){
			int columnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			contactName =cursor.getString(columnIndex);

		}
		cursor.close();

		return contactName;
	}

	// returns false if a number with the same last four characters is already in the list
	private boolean checkContactDuplication(String phoneNumber, ArrayList<String> phoneNumbers){
		boolean status = false;
		for(int i=0;i<phoneNumbers.size();i++){
			String temp =phoneNumbers.get(i);
			if(phoneNumber.equals(temp.substring(temp.length() - 4))){
				status = false;
				break;
			}else{
				status =true;
			}
		}
		return status;
	}
	
	/**
	 * Looks up all phone rows of the picked contact, collapses rows that share their last four
	 * characters, then either asks which number to use or takes the only one.
	 */
	private void pickContact(Uri uri){
		  Log.v("phone", "Got a result: "+uri.toString());
		  InvitedFriendData friendData =new InvitedFriendData();
		  // get the contact id from the Uri
		  String id = uri.getLastPathSegment();

		  // query the phone numbers of the contact
		  Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"=?", new String[]{id}, null);
		  int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		  int typeIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
		  final ArrayList<String> numbers1 = new ArrayList<String>();
		  int numberCount = cursor.getCount();
		  if(numberCount>0){
		  if(cursor.moveToFirst()){
		  do {
		  	 int type = cursor.getInt(typeIdx);
		  	 // Each entry is the type label, ": " and the number, e.g. "Mobile: 012-3456789".
		  	 String number = (String)ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), type, "")+ ": " +cursor.getString(phoneIdx);
			  // first check from the arraylist, if it is 0, it automatically add the phone number for the second check
			 String lastFourDigits = number.substring(number.length() -4);
		  	 if(numbers1.size()==0){
		  		 numbers1.add(number);
			 }else if(checkContactDuplication(lastFourDigits, numbers1)){
				 numbers1.add(number);
			 }
		  } while(cursor.moveToNext());
			  Log.v("phone", "numbers size: "+numbers1.size());
		// now ask the user which one they want, or return the first

				if (numbers1.size() > 1) {
					// The list is copied to an array so the click listener can index it after the
					// cursor is closed.
					final String[] contactNumbers = numbers1.toArray(new String[numbers1.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Pick a phone number");
					builder.setItems(contactNumbers, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String selectecContact = contactNumbers[which];
							// Skips the colon and the following space, e.g. "Mobile: 012-3456789"
							// gives "012-3456789".
							String contactNumber = selectecContact.substring(selectecContact.indexOf(":") + 2);
							Log.v("phone", "Got phone number: "+contactNumber);
							if (invitedFriendList.size() != 0) {
								// Duplicates are checked on the full number string, unlike the
								// last-four collapse above.
								if (checkDuplicate(contactNumber)) {
									friendData.setName(retrieveContactName());
									friendData.setPhoneNumber(contactNumber);
									invitedFriendList.add(friendData);
									createGameConfirmation();
								}
							} else if (invitedFriendList.size() == 0) {
								friendData.setName(retrieveContactName());
								friendData.setPhoneNumber(contactNumber);
								invitedFriendList.add(friendData);
								createGameConfirmation();
							}
						}
					});
					AlertDialog dialog = builder.create();
					dialog.setOwnerActivity(this);
					dialog.show();
				} else if (numbers1.size()==1) {
					// The one kept entry is always the first row, so the raw number is reread from
					// it without the label.
					cursor.moveToFirst();
					String contactNumber = cursor.getString(phoneIdx);
					if(invitedFriendList.size()!=0){
						if(checkDuplicate(contactNumber)){
							friendData.setName(retrieveContactName());
							friendData.setPhoneNumber(contactNumber);
							invitedFriendList.add(friendData);
							createGameConfirmation();
						}
					}else if(invitedFriendList.size()==0){
						friendData.setName(retrieveContactName());
						friendData.setPhoneNumber(contactNumber);
						invitedFriendList.add(friendData);
						createGameConfirmation();
					}
				}
			}
		}else{
			// A contact with no phone rows adds nobody.
			Toast.makeText(this, "Selected contact does not contain phone number", Toast.LENGTH_SHORT).show();
		}
		// Closing here is safe for the dialog path, which uses the copied array, and
		// retrieveContactName opens its own cursor.
		cursor.close();
	}

	private void changeBackground(String sportType){
		// An unmatched sport type keeps the default background and leaves the golf rows hidden.
		switch(sportType){
			case "Badminton":
				viewPager.setBackgroundResource(R.drawable.badminton_court_image);
				break;
			case "Futsal":
				viewPager.setBackgroundResource(R.drawable.futsal_court_image);
				break;
			case "Basketball":
				viewPager.setBackgroundResource(R.drawable.baseketball_court_image);
				break;
			case "Golf":
				viewPager.setBackgroundResource(R.drawable.golf_background);
				// Golf alone shows the golfer, caddy and buggy rows, filled with counts from the
				// parcel.
				golferLayout.setVisibility(View.VISIBLE);
				caddyLayout.setVisibility(View.VISIBLE);
				buggyLayout.setVisibility(View.VISIBLE);
				isGolf = true;
				golferCount.setText(transactionNonceData.getGolfer());
				buggyCount.setText(transactionNonceData.getBuggy());
				caddyCount.setText(transactionNonceData.getCaddy());
				break;
			default:
		}
	}
}
