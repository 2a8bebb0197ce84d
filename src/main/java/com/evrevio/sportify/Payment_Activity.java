/*
 * Shows the price summary of a pending court booking, lets the user pick a saved card, and pays
 * for the booking over the app's HTTP API. onCreate fills the summary from the "paymentData"
 * intent extra and starts getCustomerCardListHttp, which fills userCardDataList and preselects the
 * default card. The card picker and add-card screens report back through onActivityResult.
 * Selecting a card sets binCode and cardToken and runs checkPromotion, which may set promoCodeId
 * and change the shown total. Confirming runs transactionNonce, which posts those three fields
 * with the booking ids and opens the confirmation screen on success. Leaving without the
 * "requestBooking" extra first posts a "delete" status for the bookings through
 * bookingUpdateStatus and closes only if the server answers with status true.
 */
package com.evrevio.sportify;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.exceptions.BraintreeError;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.cardform.OnCardFormSubmitListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.pixelcan.inkpageindicator.InkPageIndicator;
import com.evrevio.sportify.Adapter.ImageSliderAdapter;
import com.evrevio.sportify.Data.BookedCourts;
import com.evrevio.sportify.Data.BookingData;
import com.evrevio.sportify.Data.PaymentData;
import com.evrevio.sportify.Data.RewardDetailData;
import com.evrevio.sportify.Data.TransactionNonceData;
import com.evrevio.sportify.Data.UserCardData;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the Braintree nonce and error callbacks and the card-form submit callback; a nonce
 * delivered to onPaymentMethodNonceCreated starts the same transactionNonce request as the confirm
 * dialog.
 */
public class Payment_Activity extends AppCompatActivity implements PaymentMethodNonceCreatedListener, BraintreeErrorListener, OnCardFormSubmitListener {

    BraintreeFragment braintreeFragment;
    ViewPager viewPager;
    InkPageIndicator inkPageIndicator;
    ImageSliderAdapter adapter;
    TextView confirmPay;
    TextView cardNumber;
    TextView subPrice, discountPrice;
    TextView gstPrice;
    TextView numOfBooking, gameTime;
    TextView totalPrice;
    TextView date, event, venue;
    ImageView cardImage;
    AVLoadingIndicatorView avLoadingIndicatorView;
    Button addCardButton;
    String nonce;
    BookingData bookingData;
    PaymentData paymentData;
    KProgressHUD kProgressHUD;
    /**
     * Index into userCardDataList of the selected card, or -1 until the card list preselects a
     * default card or a picker result sets it; it is also handed to the card picker.
     */
    int cardPosition = -1;
    LinearLayout cardLL;
    TextView cardErrorText;
    /**
     * binCode, cardToken and promoCodeId start empty and are posted in that state if no card was
     * ever selected; clientToken is filled from the card-list response and handed to the picker
     * and add-card screens.
     */
    String promoCodeId = "", binCode = "", clientToken, cardToken = "";
    TextView promoAppliedText;
    /**
     * Filled field by field from a successful transaction response, then passed whole to the
     * confirmation screen.
     */
    TransactionNonceData transactionNonceData = new TransactionNonceData();
    FrameLayout promoFL;
    /**
     * One promotion image URL per reward entry in paymentData, in list order; it feeds the image
     * slider.
     */
    List<String> promoImageUrl = new ArrayList<>();
    /**
     * Replaced as a whole, never merged: by the card-list response, or by the list that the picker
     * or add-card screen returns.
     */
    ArrayList<UserCardData> userCardDataList = new ArrayList<>();
    /**
     * True when the starting intent has a "requestBooking" extra (any value); back and up then
     * just finish, with no delete request.
     */
    boolean requestBooking = false;
    /**
     * Formats amounts with exactly two decimals, e.g. 5.0 becomes "5.00" and 3.5 becomes "3.50".
     */
    DecimalFormat df = new DecimalFormat("0.00");


    /**
     * Builds the screen from the PaymentData extra, which must be present or the later getter
     * calls fail. It also starts the card-list request and wires the two buttons. Add-card stays
     * disabled and confirm is not enabled here; both wait for the card-list response.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_);
        // Walks the whole view tree once so that every view except EditText gets a touch listener.
        setupUI(findViewById(R.id.activity_payment_));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        // The default title is blanked and a custom title layout is shown in its place.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.title_make_payment);

        kProgressHUD = new KProgressHUD(Payment_Activity.this);
        // The HUD cannot be dismissed by the user. It is shown only while transactionNonce runs
        // and is dismissed in its onPostExecute.
        kProgressHUD.setCancellable(false).setDimAmount(0.5f).setLabel("Processing transaction");

        paymentData = getIntent().getExtras().getParcelable("paymentData");

        // Only the presence of the extra is checked, not its value.
        if (getIntent().hasExtra("requestBooking")) {
            requestBooking = true;
        }


        promoFL = (FrameLayout) findViewById(R.id.payment_promo_frameLayout);
        cardLL = (LinearLayout) findViewById(R.id.payment_cardLL);
        cardErrorText = (TextView) findViewById(R.id.payment_noCard_error);

        // The promo area is hidden by this extra even if the reward list is not empty.
        if (getIntent().hasExtra("NoRewardDetails")) {
            promoFL.setVisibility(View.GONE);
        }


        subPrice = (TextView) findViewById(R.id.payment_price);
        venue = (TextView) findViewById(R.id.payment_venue);
        discountPrice = (TextView) findViewById(R.id.payment_discount);
        gstPrice = (TextView) findViewById(R.id.payment_gst);
        numOfBooking = (TextView) findViewById(R.id.payment_numberOfBooking);
        cardNumber = (TextView) findViewById(R.id.payment_cardNumber);
        cardImage = (ImageView) findViewById(R.id.payment_cardImage);
        totalPrice = (TextView) findViewById(R.id.payment_totalPrice);
        gameTime = (TextView) findViewById(R.id.payment_gameTime);
        confirmPay = (TextView) findViewById(R.id.confirmPayment);
        date = (TextView) findViewById(R.id.payment_date);
        event = (TextView) findViewById(R.id.payment_event);
        inkPageIndicator = (InkPageIndicator) findViewById(R.id.payment_inkPageIndicator);
        viewPager = (ViewPager) findViewById(R.id.payment_viewPager);
        avLoadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.payment_card_avi);
        addCardButton = (Button) findViewById(R.id.payment_addCard);
        promoAppliedText = (TextView) findViewById(R.id.payment_promo_applied_text);






        venue.setText(paymentData.getVenue());
        event.setText(paymentData.getSportEvent());

        // The count shown is the number of booking ids, e.g. three ids show "3".
        numOfBooking.setText(Integer.toString(paymentData.getBookingId().size()));
        totalPrice.setText("RM " + paymentData.getTotalPaidAmount());
        date.setText(paymentData.getDate());

        // Subtotal and GST are shown as the raw strings from PaymentData, with no "RM" prefix,
        // unlike the total and discount.
        subPrice.setText(paymentData.getSubTotal());
        gstPrice.setText(paymentData.getGst());

        // Golf bookings show only a start time; every other sport shows "start to end".
        if (paymentData.getSportEvent().equals("Golf")) {
            gameTime.setText(paymentData.getStartTime());
        } else {
            gameTime.setText(paymentData.getStartTime() + " to " + paymentData.getEndTime());
        }


        discountPrice.setText("RM " + df.format(paymentData.getDiscount()));

        // Kept disabled until the card list arrives, because both screens it opens need the
        // clientToken that comes with that response.
        addCardButton.setEnabled(false);

        // With an empty reward list the slider area is hidden and promoImageUrl stays empty.
        if (paymentData.getRewardDetailDataList().size() != 0) {
            for (int i = 0; i < paymentData.getRewardDetailDataList().size(); i++) {
                promoImageUrl.add(paymentData.getRewardDetailDataList().get(i).getPromotionImage());
            }
        } else {
            promoFL.setVisibility(View.GONE);
        }


        // The adapter and indicator are attached only when there is at least one image, so an
        // empty pager is never bound.
        if (promoImageUrl.size() != 0) {
            adapter = new ImageSliderAdapter(Payment_Activity.this, promoImageUrl);
            viewPager.setAdapter(adapter);
            inkPageIndicator.setViewPager(viewPager);
        }


        // A rejected client token only prints a stack trace and leaves braintreeFragment null; the
        // card-list flow below does not use it.
        try {
            braintreeFragment = BraintreeFragment.newInstance(this, paymentData.getClientToken());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        // Runs asynchronously; the card UI, clientToken and the confirm button state are all
        // settled in its onPostExecute.
        new getCustomerCardListHttp().execute();


        addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With saved cards the picker opens (request 777) and gets the list, the current
                // index and the token. With none, the add-card screen opens (request 666). Both
                // results land in onActivityResult.
                if (userCardDataList.size() != 0) {

                    Intent i = new Intent(Payment_Activity.this, Choose_Payment_Method_Activity.class);

                    i.putParcelableArrayListExtra("userCardDataList", userCardDataList);
                    i.putExtra("cardPosition", cardPosition);
                    i.putExtra("clientToken", clientToken);

                    startActivityForResult(i, 777);

                } else {

                    Intent i = new Intent(Payment_Activity.this, Add_Payment_Card_Activity.class);

                    i.putExtra("clientToken", clientToken);

                    startActivityForResult(i, 666);

                }

            }
        });

        confirmPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The price is read from the displayed total, so it includes any promotion that
                // calculatePromoPrice applied, e.g. "RM 90.00" after a 10% promo on 100.
                String price = totalPrice.getText().toString();

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Payment_Activity.this);

                alertDialog.setTitle("Confirm your booking");
                alertDialog.setMessage("Do you want to pay " + price + " for court booking at " + paymentData.getVenue() + "?");

                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only "Yes" sends the payment; "No" just closes the dialog and changes
                        // nothing.
                        new transactionNonce().execute();

                    }
                });

                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.show();


            }
        });


    }

    /**
     * Any menu item, including the home/up arrow, takes the same path as back. Outside request
     * mode the activity closes only after the server confirms the booking delete.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (!requestBooking) {
            new bookingUpdateStatus().execute();
        } else {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the nonce and immediately starts the transaction request; the request body itself
     * carries cardToken and binCode.
     */
    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        nonce = paymentMethodNonce.getNonce();
        new transactionNonce().execute();
        Log.d("nonce", nonce);
    }

    /**
     * Only ErrorWithResponse errors that carry a "creditCard" field error produce a toast; all
     * other errors return silently. An expiration-month error also logs the raw error response.
     */
    @Override
    public void onError(Exception error) {

        if (error instanceof ErrorWithResponse) {
            ErrorWithResponse errorWithResponse = (ErrorWithResponse) error;

            BraintreeError cardErrors = errorWithResponse.errorFor("creditCard");
            if (cardErrors != null) {
                // There is an issue with the credit card.
                BraintreeError expirationMonthError = cardErrors.errorFor("expirationMonth");
                Toast.makeText(this, errorWithResponse.getMessage(), Toast.LENGTH_SHORT).show();

                if (expirationMonthError != null) {
                    Log.d("Error", errorWithResponse.getErrorResponse());
                }
            }

        }


    }

    /**
     * Confirm is enabled with the app colour, or disabled with the negative-button colour, so its
     * look always matches whether it can be tapped.
     */
    private void changePaymentButton(boolean enabled) {

        if (enabled) {
            confirmPay.setEnabled(true);
            confirmPay.setBackgroundColor(getResources().getColor(R.color.sportifyColor));

        } else {
            confirmPay.setEnabled(false);
            confirmPay.setBackgroundColor(getResources().getColor(R.color.negativeButton));
        }
    }


    /**
     * super.onBackPressed is not called, so back never closes the screen directly. Outside request
     * mode the screen closes only when bookingUpdateStatus gets status true; on any failure the
     * user stays here.
     */
    @Override
    public void onBackPressed() {

        if (!requestBooking) {
            new bookingUpdateStatus().execute();
        } else {
            finish();
        }

    }

    /**
     * Static helper that hides the soft keyboard, using the window token of the activity's
     * currently focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Recursive and depth-first: every non-EditText view gets a listener that returns false.
     * Because the event is not consumed, each view's normal touch handling still runs. Children of
     * each ViewGroup are visited in index order.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Posts the payment request for all booking ids with the selected card and promo. It turns a
     * successful response into transactionNonceData and moves on to the confirmation screen; any
     * failure keeps the user here to retry.
     */
    private class transactionNonce extends AsyncTask<String, Void, String> {

        /**
         * Stays null when the request throws, e.g. on a timeout or an unreachable host;
         * onPostExecute treats null as a connection timeout.
         */
        String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            kProgressHUD.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The HUD is dismissed before parsing, so it also goes away when the response is null
            // or malformed.
            kProgressHUD.dismiss();
            System.out.println(s);
            // For a null response the parse below throws too and is caught, so the only feedback
            // is this toast.
            if (s == null) {
                Toast.makeText(Payment_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }

            try {

                JSONObject json = new JSONObject(s);
                boolean status = json.getBoolean("status");
                String message = json.getString("message");

                // When status is false the server message is shown and the activity stays, so the
                // user can change the card or try again.
                if (status) {

                    JSONObject data = json.getJSONObject("data");
                    JSONArray bookedCourts = data.getJSONArray("bookedCourts");

                    ArrayList<BookedCourts> bookedCourtsArray = new ArrayList<>();

                    // One BookedCourts entry per element of "bookedCourts", in response order.
                    for (int i = 0; i < bookedCourts.length(); i++) {
                        JSONObject bookedCourtsObj = bookedCourts.getJSONObject(i);
                        BookedCourts bookedCourt = new BookedCourts();

                        bookedCourt.setAssignedCourt(bookedCourtsObj.getString("assignedCourt"));
                        // API gives seconds, Date needs milliseconds
                        int date = Integer.parseInt(bookedCourtsObj.getString("date"));
                        // The 1000L makes the multiplication long. Seconds such as 1500000000
                        // times int 1000 would overflow int, while the long result is
                        // 1500000000000 ms. Integer.parseInt still limits the seconds value to the
                        // int range.
                        Date convertedDate = new Date(date * 1000L);
                        bookedCourt.setDate(convertedDate);
                        bookedCourt.setBookingId(bookedCourtsObj.getString("bookingId"));

                        bookedCourtsArray.add(bookedCourt);

                    }

                    transactionNonceData.setBookedCourtsArrayList(bookedCourtsArray);

                    JSONObject gstDetail = data.getJSONObject("gstDetail");

                    // Every getString and getBoolean below throws when its key is missing. One
                    // absent field aborts the whole parse and skips the confirmation screen,
                    // leaving the data partly filled.
                    transactionNonceData.setGstStatus(gstDetail.getString("gstStatus"));

                    transactionNonceData.setBookingId(data.getString("bookingId"));
                    transactionNonceData.setBranchImage(data.getString("branchImage"));
                    transactionNonceData.setBranchId(data.getString("branchId"));
                    transactionNonceData.setBranchName(data.getString("branchName"));
                    transactionNonceData.setBranchAddress(data.getString("branchAddress"));
                    transactionNonceData.setBranchCity(data.getString("branchCity"));
                    transactionNonceData.setBranchState(data.getString("branchState"));
                    transactionNonceData.setBranchPostalCode(data.getString("branchPostalCode"));
                    transactionNonceData.setTime(data.getString("time"));
                    transactionNonceData.setPaymentMethod(data.getString("paymentMethod"));
                    transactionNonceData.setBookingMadeOn(data.getString("bookingMadeOn"));
                    transactionNonceData.setBookingType(data.getString("bookingType"));
                    transactionNonceData.setSubtotal(data.getString("subtotal"));
                    transactionNonceData.setGstSurcharge(data.getString("gstSurcharge"));
                    transactionNonceData.setSportType(data.getString("sportType"));
                    transactionNonceData.setGrandTotal(data.getString("grandTotal"));
                    transactionNonceData.setBranchContactNumber(data.getString("branchContactNumber"));
                    transactionNonceData.setBranchEmail(data.getString("branchEmail"));
                    // The latitude is read from the response key "lattitude", spelled as the
                    // server sends it.
                    transactionNonceData.setLatitude(data.getString("lattitude"));
                    transactionNonceData.setLongitude(data.getString("longitude"));
                    // isGameCreate is assigned straight to the field rather than through a setter.
                    transactionNonceData.isGameCreate = data.getBoolean("isGameCreate");
                    transactionNonceData.setRedeemAmount(data.getString("redeemAmount"));
                    transactionNonceData.setDiscount(data.getString("discount"));
                    transactionNonceData.setBookingRefCode(data.getString("bookingRefCode"));
                    transactionNonceData.setGolfer(data.getString("golfer"));
                    transactionNonceData.setBuggy(data.getString("buggy"));
                    transactionNonceData.setCaddy(data.getString("caddy"));

                    Toast.makeText(Payment_Activity.this, message, Toast.LENGTH_SHORT).show();
                    // Reached only after every field above parsed, so the confirmation screen
                    // always gets a fully filled object.
                    proceedToConfirmation(transactionNonceData);

                } else {
                    Toast.makeText(Payment_Activity.this, message, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        /**
         * Runs off the main thread. Golf bookings go to their own endpoint and all other sports to
         * the general one; both use the stored bearer token and the same JSON body.
         */
        @Override
        protected String doInBackground(String... urls) {


            try {

                String requestUrl;

                if (paymentData.getSportEvent().equals("Golf")) {
                    requestUrl = getString(R.string.baseUrl) + getString(R.string.golfTransactionNonce);
                } else {
                    requestUrl = getString(R.string.baseUrl) + getString(R.string.transactionNonce_New);
                }
                URL url = new URL(requestUrl);
                String token = UserSharedPreferences.getInstance(Payment_Activity.this).getData("token");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);

                JSONObject obj = new JSONObject();
                // The booking ids become a JSON array. Each key is added once to a fresh object,
                // so accumulate acts like put here.
                obj.accumulate("bookingId", new JSONArray(paymentData.getBookingId()));
                obj.accumulate("promoCodeId", promoCodeId);
                obj.accumulate("binCode", binCode);
                // "token" is the saved card's token from cardToken, not the Braintree nonce, and
                // is empty until a card has been selected.
                obj.accumulate("token", cardToken);

                Log.d("bookk", promoCodeId + " " + binCode);

                byte[] outputInBytes = obj.toString().getBytes("UTF-8");
                // Fixing the length to the encoded byte count sends the body in one piece without
                // chunking; this must happen before getOutputStream is called.
                httpURLConnection.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream os = httpURLConnection.getOutputStream();
                os.write(outputInBytes);

                // getResponseCode completes the exchange. Codes 200–399 are read from the input
                // stream, all others from the error stream, so a server error body still reaches
                // onPostExecute for its message.
                int httpResponse = httpURLConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                if (httpResponse >= HttpURLConnection.HTTP_OK
                        && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(httpURLConnection.getInputStream(), "UTF-8");
                    // The "\\A" delimiter matches only at the start of input, so next() returns
                    // the whole body as one token; an empty body becomes "".
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();


                } else {
                    Scanner s = new Scanner(httpURLConnection.getErrorStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            System.out.println(jsonResponse);

            return jsonResponse;
        }
    }

    /**
     * Recomputes the promotion for a newly selected card BIN. Prices and promoCodeId are first
     * reset to the base PaymentData values, so a promo from a previous card never carries over.
     * Then each reward's card list is searched for a matching BIN. A match under its usage limit
     * sets promoCodeId and the discounted prices; otherwise only the limit notice is shown and
     * promoCodeId stays empty.
     */
    private void checkPromotion(String binCode) {

        promoAppliedText.setVisibility(View.INVISIBLE);
        promoCodeId = "";
        totalPrice.setText("RM " + paymentData.getTotalPaidAmount());
        subPrice.setText(paymentData.getSubTotal());
        gstPrice.setText(paymentData.getGst());
        discountPrice.setText("RM " + df.format(paymentData.getDiscount()));


        // The break below leaves only the inner loop, so the outer loop still goes on to check the
        // remaining reward entries for the same BIN.
        for (int i = 0; i < paymentData.getRewardDetailDataList().size(); i++) {
            for (int x = 0; x < paymentData.getRewardDetailDataList().get(i).getCardDataList().size(); x++) {
                String bin = paymentData.getRewardDetailDataList().get(i).getCardDataList().get(x).getBinCode();
                String promoTitle = paymentData.getRewardDetailDataList().get(i).getPromoTitle();

                if (binCode.equals(bin)) {

                    // A promo applies only while usedPromo is below usageLimit, e.g. 2 used of 3
                    // applies and 3 of 3 shows the limit notice.
                    if (paymentData.getRewardDetailDataList().get(i).getUsedPromo() < paymentData.getRewardDetailDataList().get(i).getUsageLimit()) {
                        promoAppliedText.setTextColor(getResources().getColor(R.color.sportifyColor));
                        promoAppliedText.setText("(" + promoTitle + " promotion applied)");
                        promoAppliedText.setVisibility(View.VISIBLE);
                        promoCodeId = paymentData.getRewardDetailDataList().get(i).getPromoCodeId();
                        calculatePromoPrice(paymentData.getRewardDetailDataList(), i);
                    } else {
                        promoAppliedText.setText("(Exceed promo limit)");
                        promoAppliedText.setTextColor(getResources().getColor(R.color.bt_error_red));
                        promoAppliedText.setVisibility(View.VISIBLE);
                    }

                    break;
                }
            }

        }

    }


    /**
     * Changes only the displayed discount and total, always starting from the base PaymentData
     * amounts, so applying it again does not stack. The request sends promoCodeId, not these
     * amounts. An amount type other than "percentage" or "fixed" leaves the base prices untouched.
     */
    private void calculatePromoPrice(List<RewardDetailData> rewardDetailDataArray, int position) {

        if (rewardDetailDataArray.get(position).getAmount_type().equals("percentage")) {
            double promoAmount = Double.parseDouble(rewardDetailDataArray.get(position).getPromoAmount());
            double totalAmount = Double.parseDouble(paymentData.getTotalPaidAmount());
            // The percentage applies to the total paid amount, e.g. promo "10" on total "100.00"
            // gives 10.0. The discount then shows base discount + 10 and the total shows "RM
            // 90.00".
            double calculatedPercent = (promoAmount / 100) * totalAmount;
            double discount = paymentData.getDiscount() + calculatedPercent;
            discountPrice.setText("RM " + df.format(discount));
            totalPrice.setText("RM " + df.format(totalAmount - calculatedPercent));

        } else if (rewardDetailDataArray.get(position).getAmount_type().equals("fixed")) {
            double promoAmount = Double.parseDouble(rewardDetailDataArray.get(position).getPromoAmount());
            double totalAmount = Double.parseDouble(paymentData.getTotalPaidAmount());


            // A fixed promo is subtracted as is, e.g. "15" off "100.00" shows "RM 85.00", and the
            // same 15 is added to the shown discount.
            double newTotalAmount = totalAmount - promoAmount;
            double discount = paymentData.getDiscount() + promoAmount;

            discountPrice.setText("RM " + df.format(discount));
            totalPrice.setText("RM " + df.format(newTotalAmount));

        }
    }

    @Override
    public void onCardFormSubmit() {
    }

    private void proceedToConfirmation(TransactionNonceData transactionNonceData) {
        // The confirmation screen receives the parsed response under the "bookingConfirmation"
        // key.
        Intent i = new Intent(Payment_Activity.this, Booking_Confirmation_Activity.class);
        i.putExtra("bookingConfirmation", transactionNonceData);
        startActivity(i);
        // The booking is paid now: Back must not come here again and release it.
        finish();
    }

    /**
     * Handles results from the screens opened by the add-card button: 777 from the card picker and
     * 666 from the add-card screen. Each replaces the local card list and reselects a card.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (requestCode == 888) {
            if (resultCode == Activity.RESULT_OK) {
                DropInResult result = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // the user canceled
            } else {
                Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
            }
        } else if (requestCode == 777) {


            // The picker returns the chosen index (0 if the extra is absent) and the full card
            // list, which replaces the local one.
            if (resultCode == Activity.RESULT_OK) {
                cardPosition = data.getIntExtra("cardPosition", 0);
                userCardDataList.clear();

                ArrayList<UserCardData> cardDataList = data.getParcelableArrayListExtra("userCardDataList");
                userCardDataList.addAll(cardDataList);


                // dontAnimate and dontTransform make Glide show the card brand image as loaded,
                // with no crossfade or cropping.
                RequestOptions requestOptions = new RequestOptions().dontAnimate().dontTransform();
                Glide.with(this).load(userCardDataList.get(cardPosition).getImageUrl()).apply(requestOptions).into(cardImage);
                cardNumber.setText("****  ****  ****  " + userCardDataList.get(cardPosition).getLast4());
                // binCode and cardToken are updated before checkPromotion, so the next payment
                // request uses the newly chosen card and its promo.
                binCode = userCardDataList.get(cardPosition).getBin();
                cardToken = userCardDataList.get(cardPosition).getToken();
                checkPromotion(userCardDataList.get(cardPosition).getBin());


                if (userCardDataList.size() != 0) {
                    // show card
                    cardLL.setVisibility(View.VISIBLE);
                    cardErrorText.setVisibility(View.GONE);

                    addCardButton.setText("Change payment method");
                    changePaymentButton(true);


                } else {
                    // show card error
                    cardLL.setVisibility(View.GONE);
                    cardErrorText.setVisibility(View.VISIBLE);
                }
            }


        } else if (requestCode == 666) {
            // The add-card screen returns the updated list; its first entry becomes the selected
            // card, and cardPosition is reset to 0 to match.
            if (resultCode == Activity.RESULT_OK) {

                userCardDataList.clear();

                ArrayList<UserCardData> cardDataList = data.getParcelableArrayListExtra("userCardDataList");
                userCardDataList.addAll(cardDataList);

                RequestOptions requestOptions = new RequestOptions().dontAnimate().dontTransform();
                Glide.with(this).load(userCardDataList.get(0).getImageUrl()).apply(requestOptions).into(cardImage);
                cardNumber.setText("****  ****  ****  " + userCardDataList.get(0).getLast4());
                cardToken = userCardDataList.get(0).getToken();
                binCode = userCardDataList.get(0).getBin();
                checkPromotion(userCardDataList.get(0).getBin());

                cardPosition = 0;

                if (userCardDataList.size() != 0) {
                    // show card
                    cardLL.setVisibility(View.VISIBLE);
                    cardErrorText.setVisibility(View.GONE);

                    addCardButton.setText("Change payment method");
                    changePaymentButton(true);


                } else {
                    // show card error
                    cardLL.setVisibility(View.GONE);
                    cardErrorText.setVisibility(View.VISIBLE);
                }

                changePaymentButton(true);

            }
        }
    }


    /**
     * Asks the server to delete the unpaid bookings when the user leaves. The activity finishes
     * only on status true; a null, malformed or false reply leaves it open with no message. No
     * progress indicator is shown while it runs.
     */
    private class bookingUpdateStatus extends AsyncTask<String, Void, String> {

        String jsonResponse = null;

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject jsonStatus = new JSONObject(s);
                boolean status = jsonStatus.getBoolean("status");

                if (status) {

                    finish();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... urls) {


            try {
                String requestUrl;

                // Golf and other sports use separate status endpoints, chosen the same way as in
                // transactionNonce.
                if (paymentData.getSportEvent().equals("Golf")) {
                    requestUrl = getString(R.string.baseUrl) + getString(R.string.golfBookingStatusUpdate);
                } else {
                    requestUrl = getString(R.string.baseUrl) + getString(R.string.bookingStatusUpdate);
                }

                URL url = new URL(requestUrl);
                String token = UserSharedPreferences.getInstance(Payment_Activity.this).getData("token");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);

                JSONObject obj = new JSONObject();
                obj.accumulate("bookingId", new JSONArray(paymentData.getBookingId()));
                // All booking ids go in one request with the fixed status "delete".
                obj.accumulate("bookingStatus", "delete");

                byte[] outputInBytes = obj.toString().getBytes("UTF-8");
                httpURLConnection.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream os = httpURLConnection.getOutputStream();
                os.write(outputInBytes);

                int httpResponse = httpURLConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                if (httpResponse >= HttpURLConnection.HTTP_OK
                        && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(httpURLConnection.getInputStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();


                } else {
                    Scanner s = new Scanner(httpURLConnection.getErrorStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            System.out.println(jsonResponse);

            return jsonResponse;
        }
    }

    /**
     * Loads the user's saved cards and the client token. It preselects the card flagged as
     * default, enables the add-card button, and turns the confirm button on or off depending on
     * the result.
     */
    private class getCustomerCardListHttp extends AsyncTask<String, Void, String> {
        String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The card loading spinner is visible only while this request runs; onPostExecute
            // hides it whatever the outcome.
            avLoadingIndicatorView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);
            avLoadingIndicatorView.setVisibility(View.GONE);
            if (s == null) {
                Toast.makeText(Payment_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            try {


                JSONObject json = new JSONObject(s);

                boolean status = json.getBoolean("status");
                String message = json.getString("message");

                if (status) {

                    // The list is cleared before refilling, so a reloaded response never
                    // duplicates cards.
                    userCardDataList.clear();

                    JSONArray data = json.getJSONArray("data");

                    // An empty card list with status true shows the server message; the no-card
                    // error view is shown further down.
                    if (data.length() == 0) {
                        Toast.makeText(Payment_Activity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    for (int indexData = 0; indexData < data.length(); indexData++) {
                        JSONObject jsonObject = data.getJSONObject(indexData);


                        UserCardData userCardData = new UserCardData();
                        userCardData.setExpirationMonth(jsonObject.getString("expirationMonth"));
                        userCardData.setExpirationYear(jsonObject.getString("expirationYear"));
                        userCardData.setLast4(jsonObject.getString("last4"));
                        userCardData.setCardType(jsonObject.getString("cardType"));
                        userCardData.setCustomerId(jsonObject.getString("customerId"));
                        userCardData.setImageUrl(jsonObject.getString("imageUrl"));
                        userCardData.setToken(jsonObject.getString("token"));
                        userCardData.setMaskedNumber(jsonObject.getString("maskedNumber"));
                        userCardData.setExpirationDate(jsonObject.getString("expirationDate"));
                        userCardData.setBin(jsonObject.getString("bin"));


                        // The server's "default" flag decides which card is preselected below.
                        userCardData.setCardDefault(jsonObject.getBoolean("default"));
                        userCardDataList.add(userCardData);

                    }

                    RequestOptions requestOptions = new RequestOptions().dontAnimate().dontTransform();

                    // The first card flagged default is shown and becomes the payment card, and
                    // its promo is checked. If no card is flagged, nothing is preselected and
                    // binCode and cardToken stay empty.
                    for (int i = 0; i< userCardDataList.size(); i++){
                        if (userCardDataList.get(i).isCardDefault()){
                            Glide.with(Payment_Activity.this).load(userCardDataList.get(i).getImageUrl()).apply(requestOptions).into(cardImage);
                            cardNumber.setText("****  ****  ****  " + userCardDataList.get(i).getLast4());
                            binCode = userCardDataList.get(i).getBin();
                            cardToken = userCardDataList.get(i).getToken();
                            checkPromotion(userCardDataList.get(i).getBin());

                            // The index is taken only while no card has been selected yet, so an
                            // existing selection is not overwritten.
                            if (cardPosition == -1){
                                cardPosition = i;
                            }
                            break;
                        }
                    }

                    // This token is the one handed to the picker and add-card screens; it differs
                    // from the client token in PaymentData used for the Braintree fragment.
                    clientToken = json.getString("token");

                    addCardButton.setEnabled(true);

                    // Confirm is enabled only when at least one card exists. With no cards the
                    // error text is shown and confirm keeps its layout state.
                    if (userCardDataList.size() != 0) {
                        // show card
                        cardLL.setVisibility(View.VISIBLE);
                        cardErrorText.setVisibility(View.GONE);

                        addCardButton.setText("Change payment method");
                        changePaymentButton(true);

                    } else {
                        // show card error
                        cardLL.setVisibility(View.GONE);
                        cardErrorText.setVisibility(View.VISIBLE);
                    }


                } else {
                    Toast.makeText(Payment_Activity.this, message, Toast.LENGTH_SHORT).show();
                    // A false status disables confirm, so the user cannot pay without a card list.
                    changePaymentButton(false);

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                // The user id posted is the stored "customerId" value, and the request is
                // authorised with the stored bearer token.
                String requestUrl = getString(R.string.baseUrl) + getString(R.string.getCustomerCardList);
                URL url = new URL(requestUrl);
                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(Payment_Activity.this);

                String token = userSharedPreferences.getData("token");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                JSONObject obj = new JSONObject();
                obj.accumulate("userId", userSharedPreferences.getData("customerId"));

                byte[] outputInBytes = obj.toString().getBytes("UTF-8");
                httpURLConnection.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream os = httpURLConnection.getOutputStream();
                os.write(outputInBytes);

                int httpResponse = httpURLConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                if (httpResponse >= HttpURLConnection.HTTP_OK
                        && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(httpURLConnection.getInputStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();


                } else {
                    Scanner s = new Scanner(httpURLConnection.getErrorStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonResponse;
        }
    }
}
