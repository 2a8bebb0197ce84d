/*
 * Checks the one-time code the user types against the code passed in by the previous screen, then
 * confirms it with the server and stores the returned session. On a local match, a background task
 * posts the customer id, the typed code and device details. A successful reply saves the customer
 * id, name, token, device data and OneSignal player id in UserSharedPreferences, then opens
 * MainActivity on a fresh task. A mismatch marks the field with an error and sends nothing, and
 * touching anywhere outside a text field hides the soft keyboard.
 */
package com.evrevio.sportify;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevio.sportify.Data.UserSharedPreferences;
import com.onesignal.OneSignal;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class OTP_Activity extends AppCompatActivity {

    /**
     * Expected code, customer id and phone number from the intent extras; each stays null if its
     * extra is absent.
     */
    String OTP, ID, phone;
    TextView getPhone;
    Button verifyButton;
    EditText otpEditText;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_);

        // The root view is walked recursively so that every view except the EditTexts hides the
        // keyboard on touch.
        setupUI(findViewById(R.id.activity_otp_));

        if (Build.VERSION.SDK_INT > 9) {
            // Replaces the main thread's StrictMode policy with one that permits every operation.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        setTitle("");
        // Shows the up arrow in the action bar with an empty title.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().hasExtra("OTPvalue")) {
            OTP = getIntent().getExtras().getString("OTPvalue");
        }
        if (getIntent().hasExtra("customerID")) {
            ID = getIntent().getExtras().getString("customerID");
        }
        if (getIntent().hasExtra("key1")) {
            phone = getIntent().getExtras().getString("key1");
        }

        getPhone = (TextView) findViewById(R.id.getPhoneTextView);
        verifyButton = (Button) findViewById(R.id.verifyOtpBtn);
        otpEditText = (EditText) findViewById(R.id.OtpEditText);

        getPhone.setText("Has been sent to "+phone);


        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The local comparison runs first; only a match starts the server request.
                if (!validateOTP()){
                    Toast.makeText(OTP_Activity.this, "Try again!", Toast.LENGTH_SHORT).show();
                }else {
                    new verfifyOtp().execute();
                }
            }
        });
    }

    /**
     * Compares the expected code from the intent with the field text; OTP must be non-null because
     * equals is called on it.
     */
    private boolean validateOTP(){
        boolean valid = true;
        if (!OTP.equals(otpEditText.getText().toString())){
            otpEditText.setError("OTP not match");
            valid = false;
        }else  otpEditText.setError(null);
        return valid;
    }


    // Close keyboard when touched anywhere in window
    public void setupUI(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Returning false leaves the touch event unconsumed, so views still get their own
            // click and scroll handling.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    Create_Game_Activity.hideSoftKeyboard(OTP_Activity.this);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recursion reaches nested layouts; an EditText gets no listener, but the containers
            // around it still do.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Field initializers run when onClick constructs the task on the UI thread, so the typed code
     * and the dialog exist before doInBackground starts.
     */
    private class verfifyOtp extends AsyncTask<String, Void, String> {

        String jsonResponse = null;
        String userOtp = otpEditText.getText().toString();
        ProgressDialog progressDialog = new ProgressDialog(OTP_Activity.this);

        @Override
        protected String doInBackground(String... param) {

            try {
                String url = getString(R.string.baseUrl) + getString(R.string.verifyOtp);
                URL obj = new URL(url);

                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                con.setRequestMethod("POST");
                con.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();
                // ID comes from the customerID extra and goes unchanged to the server.
                jsonParam.accumulate("customerId", ID);
                jsonParam.accumulate("customerOtp", userOtp);
                jsonParam.accumulate("platformType", "Android");
                jsonParam.accumulate("platformVersion", System.getProperty("os.version"));
                jsonParam.accumulate("appVersion", "");
                jsonParam.accumulate("deviceModel", Build.MODEL);

                // The body length is fixed before the output stream is opened, so it is sent with
                // an exact content length.
                byte[] outputInBytes = jsonParam.toString().getBytes("UTF-8");
                con.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream os = con.getOutputStream();
                os.write(outputInBytes);

                int httpResponse = con.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);

                // 2xx and 3xx read the normal stream; other codes read the error stream so the
                // server's message can still be shown.
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(con.getInputStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                } else {
                    Scanner s = new Scanner(con.getErrorStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null if the connection, write or read threw.
            return jsonResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Verifying OTP...");
            // Stays up until onPostExecute dismisses it, whatever the outcome.
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null or non-JSON result throws here and is caught; the dismiss after the catch
                // still runs.
                JSONObject responseJSONObject = new JSONObject(result);
                boolean status = responseJSONObject.getBoolean("status");
                String message = responseJSONObject.getString("message");
                if(status){
                    JSONObject dataJsonObject = responseJSONObject.getJSONObject("data");
                    String customerId = dataJsonObject.getString("customerId");
                    // The token is read from the top level of the reply, not from the data object.
                    String token = responseJSONObject.getString("token");
                    String customerName = dataJsonObject.getString("customerName");
                    JSONObject deviceData = dataJsonObject.getJSONObject("deviceData");
                    UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(OTP_Activity.this);
                    userSharedPreferences.saveData("customerId",customerId);
                    userSharedPreferences.saveData("customerName",customerName);
                    userSharedPreferences.saveData("token",token);
                    // Device data is stored as its JSON text, since the preferences store strings.
                    userSharedPreferences.saveData("deviceData",deviceData.toString());
                    // Stores the OneSignal user id from the current subscription state as the
                    // player id.
                    userSharedPreferences.saveData("playerId",OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId());

                    Intent intent = new Intent(OTP_Activity.this, MainActivity.class);
                    intent.putExtra("fragment","courtFragment");
                    // NEW_TASK with CLEAR_TASK removes the existing activities, so Back from
                    // MainActivity does not return to this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    Toast.makeText(OTP_Activity.this, message, Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(OTP_Activity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after success, failure and caught exceptions alike.
            progressDialog.dismiss();
        }
    }
}
