/*
 * Collects a customer's name, email and occupation for a phone number passed in the starting
 * intent, together with any social ids, and registers them with the server. Extras fill the fields
 * in onCreate. A tap on the button runs validateForm, and only a valid form builds the signUp
 * task. The task copies the form on the UI thread, posts one JSON body in doInBackground, and in
 * onPostExecute either opens OTP_Activity with the returned code and customer id or toasts the
 * server's message.
 */
package com.evrevio.sportify;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevio.sportify.Utilities.Utility;
import com.google.firebase.iid.FirebaseInstanceId;
import com.onesignal.OneSignal;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Registration for a phone number that Firebase verified but the server does not know yet
 * (loginWithPhone answered doSignup). Name and email come prefilled from the social sign-in, if
 * any; the form is posted to the signUp endpoint with the social ids and the same device fields as
 * Login_Activity, and the OTP from the answer is then checked on OTP_Activity.
 */
public class SignUp_Activity extends AppCompatActivity {

    EditText nameET, emailET, occupationET;
    TextView phoneTV;
    Button signUpButton;
    /**
     * Start as "" so that every JSON field has a string even before onCreate reads the extras.
     */
    String phoneNumber = "", googleId = "", facebookId = "", linkedinId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        setTitle("Sign Up");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        nameET = (EditText) findViewById(R.id.signup_name);
        emailET = (EditText) findViewById(R.id.signup_email);
        occupationET = (EditText) findViewById(R.id.signup_occupation);
        phoneTV = (TextView) findViewById(R.id.signup_phone);
        signUpButton = (Button) findViewById(R.id.signup_button);

        // Every extra may be missing or "" (a phone-only sign-in has no profile).
        Intent intent = getIntent();
        // The same number is shown read-only, posted as customerMobile and forwarded to
        // OTP_Activity, so the user cannot change it on this screen.
        phoneNumber = extra(intent, "phoneNumber");
        googleId = extra(intent, "googleId");
        facebookId = extra(intent, "facebookId");
        linkedinId = extra(intent, "linkedinId");
        nameET.setText(extra(intent, "profileName"));
        emailET.setText(extra(intent, "email"));
        phoneTV.setText(phoneNumber);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateForm()) {
                    // A new task object is needed for each tap because an AsyncTask instance can
                    // run only once.
                    new signUp().execute();
                }
            }
        });
    }

    /**
     * Turns a missing extra into "", so setText and the JSON body never get null from the intent.
     */
    private static String extra(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value == null ? "" : value;
    }

    /**
     * Name must not be empty and the email must look like an address; each failing field shows
     * its own error.
     */
    private boolean validateForm() {
        boolean valid = true;
        // Both checks run even when the first fails, so an empty name and a bad email are flagged
        // in a single tap.
        if (TextUtils.isEmpty(nameET.getText().toString().trim())) {
            nameET.setError("Please enter your name");
            valid = false;
        } else nameET.setError(null);
        // The address is trimmed before matching, and an empty string does not match, so a blank
        // email is an error too.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailET.getText().toString().trim()).matches()) {
            emailET.setError("Please enter a valid email");
            valid = false;
        } else emailET.setError(null);
        return valid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the form and returns to whichever screen started it, with nothing posted.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null when Firebase throws or has no token yet, and that null is what deviceToken
     * receives.
     */
    private String getDeviceUniqueID() {
        String token = null;
        try {
            token = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            Log.d("GCM", "Failed to complete token refresh", e);
        }
        return token;
    }

    /**
     * The form values and the OneSignal player id are read when the task is built on the UI
     * thread.
     */
    private class signUp extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog = new ProgressDialog(SignUp_Activity.this);
        String jsonResponse = null;
        /**
         * Trimmed like in validateForm, so the posted name is the same non-empty text that passed
         * the check.
         */
        String name = nameET.getText().toString().trim();
        String email = emailET.getText().toString().trim();
        String occupation = occupationET.getText().toString().trim();
        String playerId = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Signing up...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = getString(R.string.baseUrl) + getString(R.string.signUp);
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();
                jsonParam.accumulate("customerName", name);
                jsonParam.accumulate("customerEmail", email);
                jsonParam.accumulate("customerMobile", phoneNumber);
                jsonParam.accumulate("occupation", occupation);
                jsonParam.accumulate("customerGoogleId", googleId);
                jsonParam.accumulate("customerFacebookId", facebookId);
                jsonParam.accumulate("customerLinkedinId", linkedinId);
                jsonParam.accumulate("deviceToken", getDeviceUniqueID());
                jsonParam.accumulate("platformType", "Android");
                // On Android this property is the kernel version string, not the release number of
                // the OS.
                jsonParam.accumulate("platformVersion", System.getProperty("os.version"));
                jsonParam.accumulate("appVersion", Utility.getAppVersion(SignUp_Activity.this));
                jsonParam.accumulate("deviceModel", Build.MODEL);
                jsonParam.accumulate("playerId", playerId);

                byte[] outputBytes = jsonParam.toString().getBytes("UTF-8");
                // The length is the UTF-8 byte count, not the character count: a name with one
                // two-byte character adds two bytes to outputBytes.length, and a wrong length
                // would make the write fail.
                con.setFixedLengthStreamingMode(outputBytes.length);
                con.getOutputStream().write(outputBytes);

                int httpResponse = con.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                Scanner s;
                // Codes from 200 to 399 read the normal stream, and anything else reads the error
                // stream, so a 400 or 500 reply body still reaches onPostExecute.
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    s = new Scanner(con.getInputStream(), "UTF-8");
                } else {
                    s = new Scanner(con.getErrorStream(), "UTF-8");
                }
                // The start-of-input delimiter makes the whole body a single token, and an empty
                // body yields "" instead of null.
                jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                s.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Dismissed first so every branch below, including the catch, leaves the dialog
            // closed.
            progressDialog.dismiss();
            // Null means an exception was thrown before any body was read, such as a failed
            // connection, since jsonResponse starts as null.
            if (response == null) {
                Toast.makeText(SignUp_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonResponse = new JSONObject(response);
                // A body that is not JSON or lacks status or message ends in the catch, with no
                // toast shown.
                boolean status = jsonResponse.getBoolean("status");
                String message = jsonResponse.getString("message");
                if (status) {
                    JSONObject data = jsonResponse.getJSONObject("data");
                    // OTP_Activity compares the typed code with OTPvalue, then verifies it for
                    // customerID and logs in.
                    Intent otpIntent = new Intent(SignUp_Activity.this, OTP_Activity.class);
                    otpIntent.putExtra("OTPvalue", data.getString("customerOtp"));
                    otpIntent.putExtra("customerID", data.getString("customerId"));
                    otpIntent.putExtra("key1", phoneNumber);
                    startActivity(otpIntent);
                } else {
                    Toast.makeText(SignUp_Activity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
