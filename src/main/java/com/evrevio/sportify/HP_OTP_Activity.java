/*
 * Confirms a new phone number by comparing the typed code with the "customerOtp" extra from the
 * launching Intent. Only on a match does a background task POST four fields to the verify
 * endpoint: customer id, a fixed "+60" country code, the new number and that code. The task reads
 * customerId and token from UserSharedPreferences and the number from the "newPhoneNumber2" extra,
 * then hands the raw response body to the UI thread. A true "status" empties the cached profile
 * JSON and opens MainActivity on the profile fragment; otherwise a toast shows the server message
 * or a timeout text.
 */
package com.evrevio.sportify;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevio.sportify.Data.UserProfileData;
import com.evrevio.sportify.Data.UserSharedPreferences;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class HP_OTP_Activity extends AppCompatActivity {

    /**
     * Expected code, set by validateOtp on each click and later sent in the request body, so
     * validateOtp has to run before the task starts.
     */
    String OTP;
    /**
     * Filled from preferences inside doInBackground, not before; the print after execute() in the
     * click handler does not wait for the task.
     */
    String customerId;
    String phoneNumber;
    String token;

    EditText phoneOTP;
    Button verifyButton;
    TextView newPhoneTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hp__otp_);

        setTitle("");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        phoneOTP = (EditText) findViewById(R.id.phoneOTPEditText);
        verifyButton = (Button) findViewById(R.id.verifyNewPhoneBtn);
        newPhoneTV = (TextView) findViewById(R.id.newPhoneTextView);
        phoneNumber = getIntent().getStringExtra("newPhoneNumber2");
        // The number extra is shown after a fixed "+60" prefix, the same value sent as
        // customerCountryCode in the request body.
        newPhoneTV.setText("Has been sent to +60"+phoneNumber);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request starts only when the typed code equals the expected one; on a
                // mismatch validateOtp marks the field instead and nothing is sent.
                if (validateOtp()){

                    // AsyncTask to verify OTP
                    new getData().execute();

                    System.out.println(customerId+" "+phoneNumber);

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
        // Any options item, including the Up arrow enabled in onCreate, closes this screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    private boolean validateOtp(){

        // Comparison below is exact string equality, so a typed code with extra spaces counts as a
        // mismatch.
        OTP = getIntent().getExtras().getString("customerOtp");
        String receivedOtp = phoneOTP.getText().toString();

        if(OTP.equals(receivedOtp)){
            // Clearing the error removes an "Invalid OTP" marker left by an earlier failed
            // attempt.
            phoneOTP.setError(null);
            return true;
        }else {
            phoneOTP.setError("Invalid OTP");
            return false;
        }

    }

    private class getData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String s) {

            try {
                // s is null when doInBackground caught an exception, and building a JSONObject
                // from it throws, so the catch below shows the timeout toast; the same happens for
                // a body that is not JSON or lacks "status".
                JSONObject jsonObject = new JSONObject(s);
                if (!jsonObject.getBoolean("status")) {
                    Toast.makeText(HP_OTP_Activity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    return;
                }

                Toast.makeText(HP_OTP_Activity.this, "Phone number updated", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(HP_OTP_Activity.this,MainActivity.class);
                // The static profile cache is emptied before MainActivity starts, so whatever
                // reads it next finds an empty string instead of the profile from before the
                // update.
                UserProfileData.profileJson = "";
                intent.putExtra("fragment","profileFragment");
                startActivity(intent);
            }catch (Exception e) {
                Toast.makeText(HP_OTP_Activity.this, "Connection timeout", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected String doInBackground(String... urls) {

            // Get REST API url for verify OTP
            String urlStr = getString(R.string.baseUrl) + getString(R.string.verifyOtpForPhoneUpdate);

            UserSharedPreferences preferences = UserSharedPreferences.getInstance(HP_OTP_Activity.this);
            // Reads the same extra onCreate already used, so the number sent matches the one
            // displayed.
            phoneNumber = getIntent().getExtras().getString("newPhoneNumber2");
            customerId = preferences.getData("customerId");
            token = preferences.getData("token");

            String jsonResponse = null;
            try {

                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(urlStr).openConnection();
                // The session token from preferences travels as a Bearer Authorization header.
                httpURLConnection.setRequestProperty("Authorization","Bearer "+token);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);

                // Set value for body of request
                JSONObject body = new JSONObject();

                body.accumulate("customerId",customerId);
                body.accumulate("customerCountryCode","+60");
                body.accumulate("customerMobile",phoneNumber);
                body.accumulate("customerOtp",OTP);

                byte[] bodyOutput = body.toString().getBytes("UTF-8");

                // Fixed-length streaming declares exactly the UTF-8 byte count of the body, so the
                // body must be fully built before this call and exactly that many bytes written.
                httpURLConnection.setFixedLengthStreamingMode(bodyOutput.length);
                OutputStream os = httpURLConnection.getOutputStream();
                os.write(bodyOutput);

                // getResponseCode sends the request and waits for the reply; codes 200–399 are
                // read from the input stream and all others from the error stream, so a server
                // error message still reaches onPostExecute.
                int httpResponse = httpURLConnection.getResponseCode();
                System.out.println("httpResponse: "+httpResponse);
                Scanner scanner = null;

                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    scanner = new Scanner(httpURLConnection.getInputStream(), "UTF-8");
                } else {
                    scanner = new Scanner(httpURLConnection.getErrorStream(), "UTF-8");
                }
                // The \A delimiter makes next() return the whole stream as one token; an empty
                // body yields "" rather than null.
                jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                scanner.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            System.out.println("jsonResponse:\n" + jsonResponse);

            return jsonResponse;
        }
    }

}
