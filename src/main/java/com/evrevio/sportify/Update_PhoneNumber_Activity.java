/*
 * Lets the user change their phone number. Both fields keep a fixed +60 prefix; tapping update
 * checks that the old number matches the one passed in the intent and that the new one has a valid
 * length, then posts the new number to the server. The background task reads the saved token and
 * customer id and sends them with the number as JSON. On a true status it opens HP_OTP_Activity
 * with the returned OTP and the number without its prefix, and on failure it shows the server's
 * message in a toast.
 */
package com.evrevio.sportify;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevio.sportify.Data.UserSharedPreferences;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class Update_PhoneNumber_Activity extends AppCompatActivity {

    EditText oldPhone, newPhone;
    TextView updateTV;
    /**
     * Filled from UserSharedPreferences on the background thread each time the task runs.
     */
    String token, id;
    /**
     * Built in onPostExecute and started only when the server reports success.
     */
    Intent newPhoneNumberOTP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update__phone_number_);

        //Declare display UI
        oldPhone = findViewById(R.id.oldPhoneNum);
        newPhone = findViewById(R.id.newPhoneNum);
        updateTV = findViewById(R.id.update);

        setTitle("");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        //Fixed +60 at edit text field
        oldPhone.setText("+60");
        newPhone.setText("+60");

        // Places the cursor after the prefix, so typing starts after +60.
        Selection.setSelection(oldPhone.getText(), oldPhone.getText().length());

        oldPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting into the prefix resets the whole field to "+60" and drops any digits
                // typed; setText fires this watcher again, but the new text passes the check, so
                // it does not loop.
                if (!s.toString().startsWith("+60")) {
                    oldPhone.setText("+60");
                    Selection.setSelection(oldPhone.getText(), oldPhone.getText().length());
                }
            }
        });

        Selection.setSelection(newPhone.getText(), newPhone.getText().length());

        newPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().startsWith("+60")) {
                    // The same prefix guard as on the old number field.
                    newPhone.setText("+60");
                    Selection.setSelection(newPhone.getText(), newPhone.getText().length());
                }
            }
        });

        /*
        Use AsyncTask to send the JSONObject
        Cannot do network operations in the main thread
         */
        updateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && short-circuits, so the new number is checked, and its error shown, only once
                // the old number matches.
                if (validateOldNumber() && validateNewNumber()) {
                new getData().execute();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home/up arrow enabled above, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    private class getData extends AsyncTask<String, Void, String> {
        String jsonResponse = null;
        /**
         * Field initialisers run when the task is created in onClick on the main thread, so the
         * number is captured at that moment; substring(3) drops "+60", e.g. "+60123456789" becomes
         * "123456789".
         */
        String newPhoneNumber = newPhone.getText().toString().substring(3, newPhone.getText().length());
        String customerOTP;
        /**
         * Shown before the request and dismissed in every branch of onPostExecute.
         */
        ProgressDialog progressDialog = new ProgressDialog(Update_PhoneNumber_Activity.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Getting OTP");
            progressDialog.setCancelable(false);
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                newPhoneNumberOTP = new Intent(Update_PhoneNumber_Activity.this, HP_OTP_Activity.class);
                // A null response, left when doInBackground hit an exception, or a body that is
                // not JSON makes this throw; the catch below then shows "Connection timeout".
                JSONObject jsonObject = new JSONObject(s);
                boolean state = jsonObject.getBoolean("status");
                if (!state){
                    // A failure response is expected to carry error.message; a missing key also
                    // ends in the catch.
                    JSONObject error = jsonObject.getJSONObject("error");
                    String message = error.getString("message");

                    progressDialog.dismiss();
                    Toast.makeText(Update_PhoneNumber_Activity.this, message, Toast.LENGTH_SHORT).show();
                }else {
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    customerOTP = jsonData.getString("customerOtp");

                    newPhoneNumberOTP.putExtra("customerOtp", customerOTP); //OTP code
                    newPhoneNumberOTP.putExtra("newPhoneNumber2", newPhoneNumber); //New phone number

                    progressDialog.dismiss();
                    startActivity(newPhoneNumberOTP);
                }
            }catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(Update_PhoneNumber_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            String updateNumber = getString(R.string.baseUrl)+ getString(R.string.updatePhoneNumber);

            UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(Update_PhoneNumber_Activity.this);
            token = userSharedPreferences.getData("token");
            id = userSharedPreferences.getData("customerId");
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(updateNumber).openConnection();
                httpURLConnection.setRequestProperty("Authorization", "Bearer "+token);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);

                JSONObject jsonObject = new JSONObject();
                // The country code is sent on its own and the mobile number goes without the
                // prefix.
                jsonObject.accumulate("customerCountryCode", "+60");
                jsonObject.accumulate("customerMobile", newPhoneNumber);
                jsonObject.accumulate("customerId", id);

                byte[] out = jsonObject.toString().getBytes("UTF-8");
                // Fixed-length mode sends a Content-Length of the exact byte count instead of
                // using chunked encoding.
                httpURLConnection.setFixedLengthStreamingMode(out.length);
                OutputStream os = httpURLConnection.getOutputStream();
                os.write(out);

                // getResponseCode completes the request and blocks until the server answers.
                int code = httpURLConnection.getResponseCode();

                System.out.println("httpResponse: "+code);

                // Codes 200 to 399 are read from the input stream; any other code is read from the
                // error stream, which holds the server's error body.
                if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner scanner = new Scanner(httpURLConnection.getInputStream(), "UTF-8");
                    // "\\A" matches only the start of input, so the scanner returns the whole body
                    // as one token; an empty body gives "".
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                } else {
                    Scanner scanner = new Scanner(httpURLConnection.getErrorStream(), "UTF-8");
                    jsonResponse =  scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays null if any step above threw.
            return jsonResponse;
        }
    }

    private boolean validateOldNumber() {
        boolean valid = true;

        // Requires a userPhoneNumber extra, which is compared with the field minus its first three
        // characters, e.g. the field "+60123456789" is checked against "123456789".
        if (!getIntent().getExtras().getString("userPhoneNumber").equals(oldPhone.getText().toString().substring(3,oldPhone.getText().length()))){
            oldPhone.setError("Phone number not match");
            valid = false;
        }else {
            oldPhone.setError(null);
        }

        return valid;
    }

    private boolean validateNewNumber(){

        boolean valid = true;
        String phoneNumber = newPhone.getText().toString();
        // "+60 " with a trailing space also counts as empty.
        if (phoneNumber.isEmpty() || phoneNumber.equals("+60 ") || phoneNumber.equals("+60") ) {
            newPhone.setError("Invalid phone number");
            valid = false;
        } else {
            newPhone.setError(null);
        }

        // The length includes the prefix, so 12 or 13 characters mean 9 or 10 digits after +60;
        // this message replaces the one set above, so "+60" ends with "Invalid phone format".
        if (phoneNumber.length() >= 12 && phoneNumber.length() < 14) {
            newPhone.setError(null);
        } else {
            newPhone.setError("Invalid phone format");
            valid = false;
        }

        return valid;
    }
}
