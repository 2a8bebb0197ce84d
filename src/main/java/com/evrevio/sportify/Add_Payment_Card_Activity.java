/*
 * Collects card details, turns them into a Braintree payment-method nonce, posts that nonce with
 * the stored customer id to the app's backend, and hands the returned card list back to the
 * caller. Control runs from the save button through onCardFormSubmit, which tokenizes and shows
 * the progress HUD. Tokenization ends in onPaymentMethodNonceCreated or onError. A nonce starts
 * addCustomerCardHttp, whose onPostExecute sets the result and finishes. The nonce field is the
 * state shared between the Braintree callback and the background task, so the task must start only
 * after it is set. A text watcher keeps the save button enabled only while all three card fields
 * are valid.
 */
package com.evrevio.sportify;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.exceptions.BraintreeError;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.cardform.OnCardFormSubmitListener;
import com.braintreepayments.cardform.view.CardForm;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evrevio.sportify.Data.UserCardData;
import com.evrevio.sportify.Data.UserSharedPreferences;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class Add_Payment_Card_Activity extends AppCompatActivity implements PaymentMethodNonceCreatedListener, BraintreeErrorListener, OnCardFormSubmitListener {

    CardForm addCardView;
    TextView saveCardTextView;
    /**
     * clientToken comes from the "clientToken" intent extra, or stays empty when that extra is
     * absent. nonce is written by the tokenize callback and read by doInBackground.
     */
    String nonce = "", clientToken = "";
    /**
     * Stays null if newInstance rejects the client token with InvalidArgumentException.
     */
    BraintreeFragment braintreeFragment;
    /**
     * Shown during tokenization and again during the upload. It is not cancellable, so the user
     * cannot dismiss it while a request is in flight.
     */
    KProgressHUD kProgressHUD;
    /**
     * Filled from the backend response and returned to the caller under "userCardDataList".
     */
    ArrayList<UserCardData> userCardDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__payment__card_);

        ActionBar myActionBar  = getSupportActionBar();
        myActionBar.setHomeButtonEnabled(true);
        myActionBar.setDisplayShowCustomEnabled(true);
        myActionBar.setDisplayHomeAsUpEnabled(true);
        myActionBar.setTitle("");
        myActionBar.setCustomView(R.layout.title_add_card);

        if (getIntent().hasExtra("clientToken")){
            clientToken = getIntent().getStringExtra("clientToken");
        }
        try {
            braintreeFragment = BraintreeFragment.newInstance(this, clientToken);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        kProgressHUD = new KProgressHUD(this);
        kProgressHUD.setCancellable(false);
        kProgressHUD.setDimAmount(0.5f);
        saveCardTextView = (TextView) findViewById(R.id.add_card_textView);
        addCardView = (CardForm) findViewById(R.id.add_card_view);
        // Marks number, expiry and CVV as required, so that their isValid checks in checkCardValue
        // take part in enabling the button.
        addCardView.cardRequired(true)
                .expirationRequired(true)
                .cvvRequired(true)
                .setup(this);

        // The same watcher sits on all three fields, so any edit in any of them re-runs
        // checkCardValue.
        addCardView.getCardEditText().addTextChangedListener(mTextWatcher);
        addCardView.getExpirationDateEditText().addTextChangedListener(mTextWatcher);
        addCardView.getCvvEditText().addTextChangedListener(mTextWatcher);

        saveCardTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCardFormSubmit();
            }
        });

    }

    /**
     * Enables the save button only when number, expiry and CVV are all valid. For example, a valid
     * number and expiry with a blank CVV leaves it disabled and coloured negativeButton. The
     * method does not run until the first edit, so the button's starting state comes from the
     * layout.
     */
    private void checkCardValue(){
        if (addCardView.getCardEditText().isValid() && addCardView.getExpirationDateEditText().isValid() && addCardView.getCvvEditText().isValid()){
            saveCardTextView.setEnabled(true);
            saveCardTextView.setBackgroundColor(getResources().getColor(R.color.background));
        }
        else {
            saveCardTextView.setEnabled(false);
            saveCardTextView.setBackgroundColor(getResources().getColor(R.color.negativeButton));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, closes the screen without calling setResult, so
        // the caller receives RESULT_CANCELED.
        finish();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Every Braintree error dismisses the progress view; only errors tied to the "creditCard"
     * field are shown.
     */
    @Override
    public void onError(Exception error) {
        kProgressHUD.dismiss();
        if (error instanceof ErrorWithResponse) {
            ErrorWithResponse errorWithResponse = (ErrorWithResponse) error;
            // Only errors nested under "creditCard" produce a toast. An "expirationMonth" error
            // under it is also logged with the raw response, and all other error shapes are
            // silent.
            BraintreeError cardErrors = errorWithResponse.errorFor("creditCard");
            if (cardErrors != null) {
                // There is an issue with the credit card.
                BraintreeError expirationMonthError = cardErrors.errorFor("expirationMonth");
                Toast.makeText(this, errorWithResponse.getMessage(), Toast.LENGTH_SHORT).show();
                if (expirationMonthError != null) {
                    // There is an issue with the expiration month.
                    Log.d("Error",errorWithResponse.getErrorResponse());
                }
            }
        }
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // Send the nonce to your server.
        nonce = paymentMethodNonce.getNonce();
        // The HUD is dismissed here but shown again at once by the task's onPreExecute.
        kProgressHUD.dismiss();
        new addCustomerCardHttp().execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying request code 888 are examined, and they are split into OK,
        // canceled and error outcomes.
        if (requestCode == 888) {
            if (resultCode == RESULT_OK) {
                DropInResult result = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT");
            } else if (resultCode == RESULT_CANCELED) {
                // the user canceled
            } else {
                Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
            }
        }
    }

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkCardValue();
        }
    };

    @Override
    public void onCardFormSubmit() {

        // Reads the current form values. The save button is only enabled when all three fields
        // pass their checks.
        final CardBuilder cardBuilder = new CardBuilder()
                .cardNumber(addCardView.getCardNumber())
                .cvv(addCardView.getCvv())
                .expirationMonth(addCardView.getExpirationMonth())
                .expirationYear(addCardView.getExpirationYear());


        // Tokenizing runs asynchronously and reports back through onPaymentMethodNonceCreated or
        // onError, both of which dismiss the HUD shown next.
        Card.tokenize(braintreeFragment, cardBuilder);
        kProgressHUD.show();

        addCardView.closeSoftKeyboard();
    }

    /**
     * Posts the nonce to the backend off the main thread. It returns the raw response body, from
     * either the success or the error stream, and onPostExecute parses it on the main thread.
     */
    private class addCustomerCardHttp extends AsyncTask<String, Void, String> {

        /**
         * Remains null when any exception happens before the body is read. onPostExecute reports
         * that case as a connection timeout.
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
            if (s == null) {
                Toast.makeText(Add_Payment_Card_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            kProgressHUD.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                Boolean status = jsonObject.getBoolean("status");
                String message = jsonObject.getString("message");
                // On success, each element of "data" must carry all eleven keys. A missing key
                // throws JSONException, which is caught below, so no result is set and the screen
                // stays open. For example, a two-element array yields a two-card list.
                if (status){
                    JSONArray data = jsonObject.getJSONArray("data");
                    for(int i = 0;i<data.length();i++) {
                        JSONObject jsonObj = data.getJSONObject(i);
                        UserCardData userCardData = new UserCardData();
                        userCardData.setExpirationMonth(jsonObj.getString("expirationMonth"));
                        userCardData.setExpirationYear(jsonObj.getString("expirationYear"));
                        userCardData.setLast4(jsonObj.getString("last4"));
                        userCardData.setCardType(jsonObj.getString("cardType"));
                        userCardData.setCustomerId(jsonObj.getString("customerId"));
                        userCardData.setImageUrl(jsonObj.getString("imageUrl"));
                        userCardData.setToken(jsonObj.getString("token"));
                        userCardData.setMaskedNumber(jsonObj.getString("maskedNumber"));
                        userCardData.setExpirationDate(jsonObj.getString("expirationDate"));
                        userCardData.setBin(jsonObj.getString("bin"));
                        userCardData.setCardDefault(jsonObj.getBoolean("default"));
                        userCardDataList.add(userCardData);
                    }
                    // Keeps the client token sent back by the backend in clientToken.
                    clientToken = jsonObject.getString("token");
                    Intent returnIntent = new Intent();
                    // The caller gets the full card list returned by the backend, read under the
                    // key "userCardDataList".
                    returnIntent.putParcelableArrayListExtra("userCardDataList",userCardDataList);
                    setResult(RESULT_OK,returnIntent);
                    Toast.makeText(Add_Payment_Card_Activity.this, message, Toast.LENGTH_SHORT).show();
                    finish();
                }
                else {
                    // A false status is expected to carry an error object whose message is shown
                    // to the user.
                    JSONObject error = jsonObject.getJSONObject("error");
                    String errorMessage = error.getString("message");
                    Toast.makeText(Add_Payment_Card_Activity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... voids) {
            try {
                String baseUrl = getString(R.string.baseUrl);
                String addCardUrl = getString(R.string.addCustomerCard);
                // Plain concatenation of two string resources, so exactly one of them must supply
                // the slash between host and path.
                String url = baseUrl + addCardUrl;
                URL urlObject = new URL(url);
                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(Add_Payment_Card_Activity.this);
                String token = userSharedPreferences.getData("token");


                HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
                // Authenticates with the token saved in shared preferences under "token".
                conn.setRequestProperty("Authorization", "Bearer " + token);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                JSONObject jsonObject = new JSONObject();
                // On a fresh object, accumulate behaves like put, so the body is {"userId":
                // customerId, "nonce": nonce}.
                jsonObject.accumulate("userId", userSharedPreferences.getData("customerId"));
                jsonObject.accumulate("nonce", nonce);

                byte[] outputBytes = jsonObject.toString().getBytes("UTF-8");
                // Fixed-length mode requires exactly this many bytes to be written. The length is
                // taken from the UTF-8 bytes, not the character count.
                conn.setFixedLengthStreamingMode(outputBytes.length);
                OutputStream os = conn.getOutputStream();

                os.write(outputBytes);

                int httpResponse = conn.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                // Codes from 200 to 399 read the input stream, and all others read the error
                // stream, so error JSON from the backend still reaches onPostExecute.
                if (httpResponse >= HttpURLConnection.HTTP_OK
                        && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(conn.getInputStream(), "UTF-8");
                    // The "\A" delimiter makes the whole stream one token. An empty body gives ""
                    // instead of throwing.
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                } else {
                    Scanner s = new Scanner(conn.getErrorStream(), "UTF-8");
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
