/*
 * Shows one booking's details and lets the user cancel it, confirm a zero-total booking, go to
 * payment, or open the venue in a map app. onCreate reads a BookingData from the launching intent,
 * fills the views, and passes the booking status to switchStatus, which sets the status colour and
 * decides which action rows show. Three AsyncTasks post JSON with the stored bearer token and
 * customer id. One refreshes the shared notification list, one cancels the booking and rewrites
 * bookingData in place, and one confirms a zero-total golf request and opens the confirmation
 * screen. A successful cancel sets bookingStatus, which back and up navigation read to decide
 * where to return.
 */
package com.evrevio.sportify;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evrevio.sportify.Data.BookedCourts;
import com.evrevio.sportify.Data.BookingData;
import com.evrevio.sportify.Data.BookingPagePosition;
import com.evrevio.sportify.Data.GameDetailData;
import com.evrevio.sportify.Data.InvitedFriendData;
import com.evrevio.sportify.Data.NotificationListConstant;
import com.evrevio.sportify.Data.NotificationListData;
import com.evrevio.sportify.Data.RewardConstants;
import com.evrevio.sportify.Data.TransactionNonceData;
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
 * Keeps the booking and its views in fields so that the click listeners and the inner AsyncTasks
 * can update the same screen. The AsyncTasks deliver their results on the main thread.
 */
public class Reserve_Detail_Activity extends AppCompatActivity{

    TextView venueName, venueAddress, bookedOn, gameTime, subtotal, gstSurCharge, grandTotal, contact, contact2, gameDate, courtName, discount, golferCount, buggyCount, caddyCount, bookingRefCode;
    TextView cancel1TextView, cancel2TextView, proceedTextView, statusTextView, statusMessageTextView, paymentDueDateTextView;
    AVLoadingIndicatorView avi;
    ImageView location;
    LinearLayout paymentDueDateLayout, inviteFriendLL, option1, option2;
    RelativeLayout discountLayout, bookingRefCodeLayout, golferLayout, buggyLayout, caddyLayout, sportTypeRL;

    /**
     * The booking on show. It is set once from the intent and overwritten field by field after a
     * successful cancel, so later reads, including the extras sent on back navigation, see the
     * server's updated copy.
     */
    BookingData bookingData;
    private Uri uriContact;
    private String contactID;
    /**
     * Index of this booking in the caller's list, sent back on return after a cancel; it stays 0
     * when the booking arrives as JSON text.
     */
    int position;
    TextView bookingtext1,bookingtext2;

    List<InvitedFriendData> invitedFriendList = new ArrayList<>();
    GameDetailData createdGameListData = new GameDetailData();
    /**
     * True when the launching intent carries a notiRequest extra, whatever its value; back and up
     * then return to the notification fragment.
     */
    boolean notiRequest = false;

    /**
     * Empty until a cancel succeeds, when it becomes CancelBooking; onBackPressed and
     * onOptionsItemSelected compare against that exact text.
     */
    String bookingStatus = "";
    /**
     * Filled by getNotificationList and then published as the shared list in
     * NotificationListConstant.
     */
    List<NotificationListData> notificationListDatas = new ArrayList<>();
    /**
     * Receives the booking returned by a successful confirm before it is handed to the
     * confirmation screen.
     */
    TransactionNonceData transactionNonceData = new TransactionNonceData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve__detail_);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.title_booking_details);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        if (getIntent() != null){
            if (getIntent().hasExtra("notiRequest")){
                notiRequest = true;
            }
            // Only the presence of STRING_DATA matters, not its value. With it, the booking is
            // parsed from JSON text under booking. Without it, booking must be a Parcelable, and
            // only that branch reads position.
            if (getIntent().hasExtra("STRING_DATA")){
                String bookingJson = getIntent().getStringExtra("booking");
                Gson gson = new Gson();
                bookingData = gson.fromJson(bookingJson, new TypeToken<BookingData>(){}.getType());
            } else {
                bookingData = getIntent().getExtras().getParcelable("booking");
                position = getIntent().getIntExtra("position", 0); //position of booking data in arraylist at bookingfragment
            }
        }

        avi = (AVLoadingIndicatorView) findViewById(R.id.reserve_detail_avi);
        venueName = (TextView) findViewById(R.id.reserve_detail_venue);
        venueAddress = (TextView) findViewById(R.id.reserve_detail_courtAddress);
        bookedOn = (TextView) findViewById(R.id.reserve_detail_date);
        gameTime = (TextView) findViewById(R.id.reserve_detail_time);
        subtotal = (TextView) findViewById(R.id.reserve_detail_subtotal);
        gstSurCharge = (TextView) findViewById(R.id.reserve_detail_gstSurcharge);
        grandTotal = (TextView) findViewById(R.id.reserve_detail_grandTotal);
        contact = (TextView) findViewById(R.id.reserve_detail_contact);
        contact2 = (TextView) findViewById(R.id.reserve_detail_contact2);
        sportTypeRL = (RelativeLayout) findViewById(R.id.reserve_detail_container);
        gameDate = (TextView) findViewById(R.id.reserve_detail_courtDate);
        courtName = (TextView) findViewById(R.id.reserve_detail_courtname);
        location = (ImageView)findViewById(R.id.reserve_detail_location);
        discount = (TextView) findViewById(R.id.reserve_detail_discount);
        discountLayout = (RelativeLayout) findViewById(R.id.reserve_detail_discount_layout);
        golferCount = (TextView) findViewById(R.id.reserve_detail_golfer_count);
        buggyCount = (TextView) findViewById(R.id.reserve_detail_buggy_count);
        caddyCount = (TextView) findViewById(R.id.reserve_detail_caddy_count);
        golferLayout = (RelativeLayout) findViewById(R.id.reserve_detail_golfer_layout);
        buggyLayout = (RelativeLayout) findViewById(R.id.reserve_detail_buggy_layout);
        caddyLayout = (RelativeLayout) findViewById(R.id.reserve_detail_caddy_layout);
        option1 = (LinearLayout) findViewById(R.id.reserve_detail_option1);
        option2 = (LinearLayout) findViewById(R.id.reserve_detail_option2);
        cancel1TextView = (TextView) findViewById(R.id.reserve_detail_cancel);
        cancel2TextView = (TextView) findViewById(R.id.reserve_detail_cancel2);
        proceedTextView = (TextView) findViewById(R.id.reserve_detail_paynow);
        statusTextView = (TextView) findViewById(R.id.reserve_detail_status);
        statusMessageTextView = (TextView) findViewById(R.id.reserve_detail_message);
        paymentDueDateLayout = (LinearLayout) findViewById(R.id.reserve_detail_paymentLayout);
        paymentDueDateTextView = (TextView) findViewById(R.id.reserve_detail_dueDate);
        bookingRefCodeLayout = (RelativeLayout) findViewById(R.id.reserve_detail_refCode_layout);
        bookingRefCode = (TextView) findViewById(R.id.reserve_detail_refCode);

        // Starts the notification fetch in the background; the views below are filled without
        // waiting for it, since its result only updates the shared notification list.
        new getNotificationList().execute();

        venueName.setText(bookingData.getBranchName());
        venueAddress.setText(bookingData.getBranchAddress() + ", " + bookingData.getBranchCity() + ", " + bookingData.getBranchState() + ", " + bookingData.getBranchPostalCode());
        bookedOn.setText(bookingData.getBookingMadeOn());
        gameTime.setText(bookingData.getTime());
        subtotal.setText("RM" + bookingData.getSubtotal());
        // gstStatus must be non-null; the exact text none shows a zero surcharge instead of the
        // stored amount.
        if (bookingData.gstStatus.equals("none")){
            gstSurCharge.setText("RM 0.00");
        } else {
            gstSurCharge.setText("RM" + bookingData.gstSurcharge);
        }
        grandTotal.setText("RM" + bookingData.getGrandTotal());
        contact.setText(bookingData.getBranchContactNumber());
        gameDate.setText(convertDate(bookingData.getBookedCourtsList().get(0).getDate())); //gameDate = date time from first list of booked courts
        // This line and the one above both read the first booked court, so the list must hold at
        // least one entry or get(0) throws.
        courtName.setText(bookingData.getBookedCourtsList().get(0).getAssignedCourt());
        statusTextView.setText(bookingData.bookingStatus);
        // switchStatus relies on the option rows and the due-date and reference-code views bound
        // above, so it must run after they are looked up.
        switchStatus(bookingData.bookingStatus);
        statusMessageTextView.setText(bookingData.getBookingStatusMessage());
        // Runs after courtName is set, so for golf its Holes label replaces the plain court name.
        changeBackground(bookingData.getSportType());

        // The discount row shows only when the promo discount plus the redeemed voucher amount is
        // non-zero; for example 5.00 and 2.50 show "RM 7.50".
        if (calculateDiscount()!=0.0){
            // calculateDiscount parses both amount strings again on this second call, so a value
            // that is not a number throws out of onCreate.
            discount.setText("RM " + String.format(Locale.ENGLISH, "%.2f", calculateDiscount()));
        } else {
            // A total of exactly 0.0, as from 0 plus 0.00, hides the whole discount row.
            discountLayout.setVisibility(View.GONE);
        }

        // The total is compared as a number, so 0, 0.0 and 0.00 all switch the button to Book now;
        // a non-numeric total throws here.
        if (Double.parseDouble(bookingData.getGrandTotal())==0){
            proceedTextView.setText("Book now");
        }

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Intent to open maps if the phone have maps
                if (bookingData.lattitude == null && bookingData.longitude == null){
                    // When both coordinates are missing they are treated as empty, so the equals
                    // checks below can run.
                    bookingData.lattitude = "";
                    bookingData.longitude = "";
                }

                Uri gmmIntentUri;
                // Without coordinates the geo URI centres on 0,0 and searches by branch name. With
                // them, lattitude 3.1 and longitude 101.6 give geo:3.1,101.6?q= followed by the
                // name.
                if (bookingData.lattitude.equals("") && bookingData.longitude.equals("")){
                    gmmIntentUri = Uri.parse("geo:0,0?q=" + bookingData.getBranchName());
                } else {
                    gmmIntentUri = Uri.parse("geo:" + bookingData.lattitude + "," + bookingData.longitude + "?q=" + bookingData.getBranchName());
                }

                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                chooseNavigation(mapIntent);
            }
        });

        cancel1TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both cancel buttons open the same confirmation dialog.
                cancelDialog();
            }
        });

        cancel2TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog();
            }
        });

        proceedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current grandTotal is re-checked on each tap, and a successful cancel may
                // have replaced it. Zero confirms through bookNowDialog; any other total opens
                // payment with the booking's payment data and a requestBooking flag.
                if (Double.parseDouble(bookingData.getGrandTotal())==0){
                    bookNowDialog();
                } else {
                    Intent intent = new Intent(Reserve_Detail_Activity.this, Payment_Activity.class);
                    intent.putExtra("paymentData", bookingData.getPaymentData());
                    intent.putExtra("requestBooking", true);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * After a cancel made from the bookings list, rebuilds MainActivity on its booking fragment in
     * a fresh task. It hands back the updated booking with its list position so the caller can
     * replace its entry. When the screen was opened from a notification it returns to the
     * notification fragment; otherwise it just closes.
     */
    @Override
    public void onBackPressed() {
        if (bookingStatus.equals("CancelBooking") && notiRequest == false){
            // Written to the shared static field before the new MainActivity starts.
            BookingPagePosition.position = 2;
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("fragment", "bookingFragment");
            // NEW_TASK combined with CLEAR_TASK discards the current back stack, including this
            // screen, so the new MainActivity becomes the only activity in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("reserveBookingData", bookingData);
            intent.putExtra("position", position);
            startActivity(intent);
            finish();
        } else {
            if (notiRequest){
                // finish is not called in this branch; CLEAR_TASK already removes this activity
                // along with the rest of the task.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("fragment", "notificationFragment");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                finish();
            }
        }

    }

    /**
     * Applies the same routing as onBackPressed to every menu item, including the home-as-up arrow
     * enabled in onCreate, and still returns the superclass result after navigating.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (bookingStatus.equals("CancelBooking") && notiRequest == false){
            BookingPagePosition.position = 2;
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("fragment", "bookingFragment");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("reserveBookingData", bookingData);
            intent.putExtra("position", position);
            startActivity(intent);
            finish();
        } else {
            if (notiRequest){
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("fragment", "notificationFragment");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }  else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancels the booking on the server. On success it replaces the fields of bookingData with the
     * returned booking and marks the screen as cancelled.
     */
    private class cancelRequestBooking extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);

            // The loading indicator shown in onPreExecute is hidden whatever the outcome.
            avi.setVisibility(View.GONE);

            // A null result means the request threw. After the toast, parsing null below throws
            // and is caught, so nothing else on screen changes.
            if (s==null){
                Toast.makeText(Reserve_Detail_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }

            try {
                JSONObject object = new JSONObject(s);
                boolean status = object.getBoolean("status");
                String message = object.getString("message");
                // The server's message is shown for both success and failure.
                Toast.makeText(Reserve_Detail_Activity.this, message, Toast.LENGTH_SHORT).show();

                if (status){
                    JSONObject dataObject = object.getJSONObject("bookingData");

                    JSONArray jsonArray = dataObject.getJSONArray("bookedCourts");

                    List<BookedCourts> bookedCourtsList = new ArrayList<>();

                    // Each court date arrives as a string of Unix seconds. Multiplying by 1000L as
                    // a long gives milliseconds, so 86400 becomes 86,400,000, one day after the
                    // epoch. Integer.parseInt limits the seconds to int range.
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        BookedCourts bookedCourts = new BookedCourts();
                        bookedCourts.setAssignedCourt(jsonObject.getString("assignedCourt"));

                        int date = Integer.parseInt(jsonObject.getString("date"));
                        bookedCourts.setDate(new Date(date * 1000L));
                        bookedCourtsList.add(bookedCourts);
                    }
                    // A new list replaces the old one rather than being merged into it.
                    bookingData.setBookedCourtsList(bookedCourtsList);
                    bookingData.setBookingId(dataObject.getString("bookingId"));
                    bookingData.setBranchName(dataObject.getString("branchName"));
                    bookingData.setBranchAddress(dataObject.getString("branchAddress"));
                    bookingData.setBranchId(dataObject.getString("branchId"));
                    // Reads the branchId set on the line above, so that setter must stay first.
                    // The image URL is the base URL plus the gallery path plus the branch id, a
                    // slash and the returned file name.
                    bookingData.setBranchImage(getString(R.string.baseUrl) + getString(R.string.branchGallery) + bookingData.branchId + "/" + dataObject.getString("branchImage"));
                    bookingData.setBranchCity(dataObject.getString("branchCity"));
                    bookingData.setBranchState(dataObject.getString("branchState"));
                    bookingData.setBranchPostalCode(dataObject.getString("branchPostalCode"));
                    bookingData.setTime(dataObject.getString("time"));
                    bookingData.setPaymentMethod(dataObject.getString("paymentMethod"));
                    bookingData.setBookingType(dataObject.getString("bookingType"));
                    bookingData.setBookingMadeOn(dataObject.getString("bookingMadeOn"));
                    bookingData.setSportType(dataObject.getString("sportType"));
                    bookingData.setSubtotal(dataObject.getString("subtotal"));
                    bookingData.setGstSurcharge(dataObject.getString("gstSurcharge"));
                    bookingData.setGrandTotal(dataObject.getString("grandTotal"));
                    bookingData.setBranchContactNumber(dataObject.getString("branchContactNumber"));
                    bookingData.setBranchEmail(dataObject.getString("branchEmail"));
                    bookingData.setLattitude(dataObject.getString("lattitude"));
                    bookingData.setLongitude(dataObject.getString("longitude"));
                    bookingData.setGameCreate(dataObject.getBoolean("isGameCreate"));
                    bookingData.setDiscount(dataObject.getString("discount"));
                    bookingData.setRedeemAmount(dataObject.getString("redeemAmount"));
                    bookingData.setGolfer(dataObject.getString("golfer"));
                    bookingData.setBuggy(dataObject.getString("buggy"));
                    bookingData.setCaddy(dataObject.getString("caddy"));
                    bookingData.setPaymentStatus(dataObject.getString("paymentStatus"));
                    bookingData.setBookingStatusMessage(dataObject.getString("bookingStatusMessage"));
                    bookingData.setBookingStatus(dataObject.getString("bookingStatus"));

                    // The label is fixed to Cancel, while the colour and visible actions follow
                    // the server's bookingStatus. switchStatus acts only on its five known values.
                    statusTextView.setText("Cancel");
                    switchStatus(bookingData.bookingStatus);
                    // Makes back and up navigation return the updated booking to the bookings
                    // list.
                    bookingStatus = "CancelBooking";
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown until onPostExecute runs, which hides it on every path.
            avi.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if anything below throws, which onPostExecute reports as a timeout.
            String s = null;
            try {
                String fullUrl = getString(R.string.baseUrl) + getString(R.string.cancelGolfRequestBooking);
                URL url = new URL(fullUrl);

                UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(Reserve_Detail_Activity.this);
                String auth_token = sharedPreferences.getData("token");
                String customerId = sharedPreferences.getData("customerId");

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // The token and customer id come from UserSharedPreferences; the body is a JSON
                // object holding bookingId and customerId.
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + auth_token);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);

                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("bookingId", bookingData.getBookingId());
                jsonObject.accumulate("customerId", customerId);

                byte[] outputInBytes = jsonObject.toString().getBytes("UTF-8");
                // Declares the exact UTF-8 byte count as the body length so the connection streams
                // it without buffering; this must be set before getOutputStream.
                httpURLConnection.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream os = httpURLConnection.getOutputStream();
                os.write(outputInBytes);

                int responseCode = httpURLConnection.getResponseCode();
                // 2xx and 3xx responses read the normal body; any other code reads the error
                // stream, so a server error message still reaches onPostExecute.
                if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST){
                    Scanner scanner = new Scanner(httpURLConnection.getInputStream(), "UTF-8");
                    // The \A delimiter matches only at the start of the input, so next() returns
                    // the whole body as one token; an empty body gives the empty string.
                    s = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                } else {
                    Scanner scanner = new Scanner(httpURLConnection.getErrorStream(), "UTF-8");
                    s = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return s;
        }
    }

    /**
     * Outside touches and the back key do not dismiss this dialog; only Yes starts the cancel
     * request, and No just closes it.
     */
    private void cancelDialog(){
        new AlertDialog.Builder(this).setCancelable(false).setTitle("Booking").setMessage("Do you really want to cancel this booking?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new cancelRequestBooking().execute(); //api to cancel the booking
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Reached only for zero-total bookings. Yes confirms through confirmGolfRequestBooking, which
     * shows its own progress overlay.
     */
    private void bookNowDialog(){
        new AlertDialog.Builder(this).setCancelable(false).setTitle("Booking").setMessage("Do you really want to book now?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new confirmGolfRequestBooking().execute(); //api to confirm the booking
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Starts the chooser only when at least one installed activity handles the map intent, so a
     * device without a map app gets no response instead of an ActivityNotFoundException.
     */
    private void chooseNavigation(Intent intent){
        Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.navigationApp));
        boolean isFound = getPackageManager().queryIntentActivities(intent, 0).size() > 0;

        if (isFound){
            startActivity(chooser);
        }
    }

    /**
     * Adds the promo discount and the redeemed voucher amount, both stored as strings; if either
     * is null or non-numeric, parseDouble throws.
     */
    private double calculateDiscount(){
        double discountPromo = Double.parseDouble(bookingData.getDiscount());
        double discountVoucher = Double.parseDouble(bookingData.getRedeemAmount());

        return discountPromo + discountVoucher;
    }

    /**
     * Formats as a two-digit day, the full English month name and a four-digit year, using the
     * English locale whatever the device language.
     */
    private String convertDate(Date date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
        return simpleDateFormat.format(date);
    }

    /**
     * Chooses the header background by exact, case-sensitive sport name; any other value leaves
     * the background unchanged. Golf also reveals the golfer, buggy and caddy rows.
     */
    private void changeBackground(String sportType){
        switch (sportType){
            case "Badminton":
                sportTypeRL.setBackgroundResource(R.drawable.badminton_court_image);
                break;
            case "Futsal":
                sportTypeRL.setBackgroundResource(R.drawable.futsal_court_image);
                break;
            case "Basketball":
                sportTypeRL.setBackgroundResource(R.drawable.baseketball_court_image);
                break;
            case "Golf":
                sportTypeRL.setBackgroundResource(R.drawable.golf_background);
                golferLayout.setVisibility(View.VISIBLE);caddyLayout.setVisibility(View.VISIBLE);buggyLayout.setVisibility(View.VISIBLE);
                // The counts are shown as the raw strings stored in the booking, with no
                // formatting.
                golferCount.setText(bookingData.getGolfer());buggyCount.setText(bookingData.getBuggy());caddyCount.setText(bookingData.getCaddy());
                courtName.setText(bookingData.getBookedCourtsList().get(0).getAssignedCourt() + " Holes"); //assign court = no of holes
                break;
        }
    }

    /**
     * Sets the status colour and which action rows show; a status outside the five cases leaves
     * every view as it was. Available also reveals the payment due date, and success reveals the
     * booking reference code.
     */
    private void switchStatus(String status){
        switch (status){
            case "Not Available":
                statusTextView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                option2.setVisibility(View.GONE);
                option1.setVisibility(View.GONE);
                break;
            case "Available":
                statusTextView.setTextColor(getResources().getColor(R.color.reserve_available_color));
                paymentDueDateTextView.setText(bookingData.getPaymentDueDate());
                paymentDueDateLayout.setVisibility(View.VISIBLE);
                option1.setVisibility(View.VISIBLE);
                option2.setVisibility(View.GONE);
                // This is an exact text match: 0 switches the button to Book now but 0.00 does
                // not. onCreate's numeric check covers that case for the initial display.
                if (bookingData.getGrandTotal().equals("0")){
                    proceedTextView.setText("Book now");
                }
                break;
            case "Pending":
                statusTextView.setTextColor(getResources().getColor(R.color.reserve_pending_color));
                option2.setVisibility(View.VISIBLE);
                option1.setVisibility(View.GONE);
                break;
            case "Cancel":
                statusTextView.setTextColor(getResources().getColor(R.color.reserve_cancel_color));
                option2.setVisibility(View.GONE);
                option1.setVisibility(View.GONE);
                break;
            // Matched in lower case, unlike the other statuses.
            case "success":
                statusTextView.setTextColor(getResources().getColor(R.color.sportifyColor));
                option2.setVisibility(View.GONE);
                option1.setVisibility(View.GONE);
                bookingRefCodeLayout.setVisibility(View.VISIBLE);
                bookingRefCode.setText(bookingData.getBookingRefCode());
                break;
        }
    }

    /**
     * Fetches the first page of the user's notifications and publishes the parsed list to
     * NotificationListConstant.
     */
    private class getNotificationList extends AsyncTask<String, Void, String> {
        /**
         * Kept as a field and returned from doInBackground; it stays null if the request throws.
         */
        String jsonResponse = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);

            try {
                // A null or non-JSON response throws here and is only logged, leaving the shared
                // list unchanged.
                JSONObject jsonObject = new JSONObject(s);
                boolean status = jsonObject.getBoolean("status");
                String message = jsonObject.getString("message");

                if (status){
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Each entry must contain every key read below, since getString throws on a
                    // missing key. The catch then skips the remaining entries and the publishing
                    // step.
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        NotificationListData notificationListData = new NotificationListData();

                        notificationListData.setNotiId(jsonObject1.getString("notiId"));
                        notificationListData.setBookingId(jsonObject1.getString("bookingId"));
                        notificationListData.setGameId(jsonObject1.getString("gameId"));
                        notificationListData.setNoti_type(jsonObject1.getString("noti_type"));
                        notificationListData.setReceiverId(jsonObject1.getString("receiverId"));
                        notificationListData.setSenderId(jsonObject1.getString("senderId"));
                        notificationListData.setSenderName(jsonObject1.getString("senderName"));
                        notificationListData.setNotificationId(jsonObject1.getString("notificationId"));
                        notificationListData.setStatus(jsonObject1.getString("status"));
                        notificationListData.setGameCustomerId(jsonObject1.getString("gameCustomerId"));
                        notificationListData.setAddedon(jsonObject1.getString("addedon"));
                        notificationListData.setTitle(jsonObject1.getString("title"));
                        notificationListData.setDescription(jsonObject1.getString("description"));
                        notificationListData.setNotificationTime(jsonObject1.getString("notificationTime"));
                        notificationListData.setNotiType(jsonObject1.getString("notiType"));

                        notificationListDatas.add(notificationListData);
                    }

                    // Assigns this activity's list object itself to the shared static field, not a
                    // copy.
                    NotificationListConstant.notificationListDataList = notificationListDatas;

                } else {
                    Toast.makeText(Reserve_Detail_Activity.this, message, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String fullUrl = getString(R.string.baseUrl) + getString(R.string.notificationList);
                URL url = new URL(fullUrl);

                UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(Reserve_Detail_Activity.this);
                String token = sharedPreferences.getData("token");

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);

                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("customerId", sharedPreferences.getData("customerId"));
                // Always requests page 1.
                jsonObject.accumulate("pageNumber", 1);

                byte[] outputInBytes = jsonObject.toString().getBytes("UTF-8");
                httpURLConnection.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream os = httpURLConnection.getOutputStream();
                os.write(outputInBytes);

                int responseCode = httpURLConnection.getResponseCode();
                System.out.println("httpResponse: " + responseCode);

                if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {

                    Scanner scanner = new Scanner(httpURLConnection.getInputStream(), "UTF-8");
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                } else {
                    Scanner scanner = new Scanner(httpURLConnection.getErrorStream(), "UTF-8");
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonResponse;
        }
    }

    /**
     * Confirms a free golf request booking. When the server confirms and isBookingMade is true,
     * the returned booking is copied into transactionNonceData and the confirmation screen opens;
     * other outcomes only show the message.
     */
    private class confirmGolfRequestBooking extends AsyncTask<String, Void, String> {
        /**
         * Created in onPreExecute and dismissed at the start of onPostExecute. It is not
         * cancellable, so the user waits for the request to finish.
         */
        KProgressHUD kProgressHUD;
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);
            kProgressHUD.dismiss();

            if (s==null){
                Toast.makeText(Reserve_Detail_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }

            try {
                JSONObject jsonObject = new JSONObject(s);
                boolean status = jsonObject.getBoolean("status");
                String message = jsonObject.getString("message");
                // Read before status is checked, so a response without this key throws into the
                // catch and shows no message at all.
                boolean isBookingMade = jsonObject.getBoolean("isBookingMade");

                if (status){
                    // When status is true but isBookingMade is false, neither a toast nor
                    // navigation happens.
                    if (isBookingMade){
                        JSONObject dataObject = jsonObject.getJSONObject("bookingData");

                        // The GST status comes from a nested gstDetail object rather than from the
                        // top level of bookingData.
                        JSONObject gstObject = dataObject.getJSONObject("gstDetail");
                        transactionNonceData.gstStatus = gstObject.getString("gstStatus");

                        JSONArray jsonArray = dataObject.getJSONArray("bookedCourts");

                        ArrayList<BookedCourts> bookedCourtsList = new ArrayList<>();
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            BookedCourts bookedCourts = new BookedCourts();
                            bookedCourts.setAssignedCourt(jsonObject1.getString("assignedCourt"));
                            int date = Integer.parseInt(jsonObject1.getString("date"));
                            // The same seconds-to-milliseconds conversion as in the cancel task.
                            bookedCourts.setDate(new Date(date * 1000L));
                            bookedCourtsList.add(bookedCourts);
                        }

                        // transactionNonceData is a single field, so a second confirm overwrites
                        // the same object.
                        transactionNonceData.setBookedCourtsArrayList(bookedCourtsList);
                        transactionNonceData.setBookingId(dataObject.getString("bookingId"));
                        // Unlike the cancel task, the branch image is stored as the raw returned
                        // value without the base URL prefix.
                        transactionNonceData.setBranchImage(dataObject.getString("branchImage"));
                        transactionNonceData.setBranchId(dataObject.getString("branchId"));

                        transactionNonceData.setBranchName(dataObject.getString("branchName"));
                        transactionNonceData.setBranchAddress(dataObject.getString("branchAddress"));
                        transactionNonceData.setBranchCity(dataObject.getString("branchCity"));
                        transactionNonceData.setBranchState(dataObject.getString("branchState"));
                        transactionNonceData.setBranchPostalCode(dataObject.getString("branchPostalCode"));
                        transactionNonceData.setTime(dataObject.getString("time"));

                        //Golf
                        transactionNonceData.setGolfer(dataObject.getString("golfer"));
                        transactionNonceData.setCaddy(dataObject.getString("caddy"));
                        transactionNonceData.setBuggy(dataObject.getString("buggy"));
                        transactionNonceData.setPaymentMethod(dataObject.getString("paymentMethod"));
                        transactionNonceData.setBookingMadeOn(dataObject.getString("bookingMadeOn"));
                        transactionNonceData.setBookingType(dataObject.getString("bookingType"));

                        transactionNonceData.setSubtotal(dataObject.getString("subtotal"));
                        transactionNonceData.setGstSurcharge(dataObject.getString("gstSurcharge"));
                        transactionNonceData.setSportType(dataObject.getString("sportType"));
                        transactionNonceData.setGrandTotal(dataObject.getString("grandTotal"));

                        transactionNonceData.setBranchContactNumber(dataObject.getString("branchContactNumber"));
                        transactionNonceData.setBranchEmail(dataObject.getString("branchEmail"));
                        // This response uses the key latitude, while the cancel response uses
                        // lattitude.
                        transactionNonceData.setLatitude(dataObject.getString("latitude"));
                        transactionNonceData.setLongitude(dataObject.getString("longitude"));
                        transactionNonceData.isGameCreate = dataObject.getBoolean("isGameCreate");
                        transactionNonceData.setRedeemAmount(dataObject.getString("redeemAmount"));
                        transactionNonceData.setDiscount(dataObject.getString("discount"));
                        transactionNonceData.setBookingRefCode(dataObject.getString("bookingRefCode"));
                        transactionNonceData.setBookingStatusMessage(dataObject.getString("bookingStatusMessage"));

                        Toast.makeText(Reserve_Detail_Activity.this, message, Toast.LENGTH_SHORT).show();
                        // Clears the shared reward state before leaving for the confirmation
                        // screen.
                        RewardConstants.rewardState = null;
                        proceedToConfirmation(transactionNonceData);
                    }
                } else {
                    Toast.makeText(Reserve_Detail_Activity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay dims the screen by half and cannot be dismissed by the user.
            kProgressHUD = new KProgressHUD(Reserve_Detail_Activity.this);
            kProgressHUD.setDimAmount(0.5f);
            kProgressHUD.setLabel("Loading");
            kProgressHUD.setCancellable(false);
            kProgressHUD.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
                String fullUrl = getString(R.string.baseUrl) + getString(R.string.confirmGolfRequestBooking);
                URL url = new URL(fullUrl);

                UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(Reserve_Detail_Activity.this);
                String auth_token = sharedPreferences.getData("token");
                String customerId = sharedPreferences.getData("customerId");

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + auth_token);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);

                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("bookingId", bookingData.getBookingId());
                jsonObject.accumulate("customerId", customerId);

                System.out.println(jsonObject.toString());

                byte[] outputInBytes = jsonObject.toString().getBytes("UTF-8");
                httpURLConnection.setFixedLengthStreamingMode(outputInBytes.length);

                OutputStream os = httpURLConnection.getOutputStream();
                os.write(outputInBytes);

                int responseCode = httpURLConnection.getResponseCode();
                System.out.println("httpResponse: " +responseCode);
                if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST){

                    Scanner scanner = new Scanner(httpURLConnection.getInputStream(), "UTF-8");
                    s = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                } else {
                    Scanner scanner = new Scanner(httpURLConnection.getErrorStream(), "UTF-8");
                    s = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return s;
        }
    }

    /**
     * Passes the confirmed booking and two true flags, requestBooking and successBooked, to the
     * confirmation screen. This activity is not finished, so it stays beneath that screen on the
     * back stack.
     */
    private void proceedToConfirmation(TransactionNonceData transactionNonceData){
        Intent intent = new Intent(Reserve_Detail_Activity.this, Booking_Confirmation_Activity.class);
        intent.putExtra("bookingConfirmation", transactionNonceData);

        intent.putExtra("requestBooking", true);

        intent.putExtra("successBooked", true);
        startActivity(intent);
    }

}
