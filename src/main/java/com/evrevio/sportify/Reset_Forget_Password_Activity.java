/*
 * Sets a new password at the end of the forgotten password flow. onCreate reads the customerId
 * extra and wires the submit button to Reset_Password_Activity.validatePassword. Only a true
 * result runs resetPassword. That task posts customerId and the new password as JSON, authorised
 * with the token held in ForgetPasswordData. It shows the server's message as a toast and, on
 * status true, opens Login_Activity in a new task.
 */
package com.evrevio.sportify;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrevio.sportify.Data.ForgetPasswordData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Last step of the forgotten password flow: after the OTP is verified, the user sets a new
 * password. It is checked with Reset_Password_Activity's rules and posted to the reset endpoint
 * with the customerId extra and the token that Forget_Password_Activity kept in
 * ForgetPasswordData; on success the user signs in again from Login_Activity.
 */
public class Reset_Forget_Password_Activity extends AppCompatActivity {

    EditText newPasswordET, confirmPasswordET;
    Button submit;
    /**
     * Read once in onCreate and sent as is in the request body; a missing extra leaves it null.
     */
    String customerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_forget_password);

        setTitle("Reset Password");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        customerId = getIntent().getStringExtra("customerId");

        newPasswordET = (EditText) findViewById(R.id.reset_forget_new_password);
        confirmPasswordET = (EditText) findViewById(R.id.reset_forget_confirm_password);
        submit = (Button) findViewById(R.id.reset_forget_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless validatePassword returns true for the two boxes, so a
                // rejected entry keeps the user on this screen with their text.
                if (Reset_Password_Activity.validatePassword(Reset_Forget_Password_Activity.this, newPasswordET, confirmPasswordET)) {
                    // A fresh task is built per click because an AsyncTask instance can be
                    // executed only once.
                    new resetPassword().execute();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up only closes this screen and returns to the activity below it in the back stack.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The new password is read from the box when the task is built on the UI thread.
     */
    private class resetPassword extends AsyncTask<String, Void, String> {
        /**
         * Built with the activity as context, which a dialog needs in order to be shown.
         */
        ProgressDialog progressDialog = new ProgressDialog(Reset_Forget_Password_Activity.this);
        String jsonResponse;
        String newPassword = newPasswordET.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Reseting password");
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(getString(R.string.baseUrl) + getString(R.string.resetPassword));
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // The bearer token comes from the static ForgetPasswordData holder filled by the
                // earlier step, not from UserSharedPreferences.
                urlConnection.setRequestProperty("Authorization", "Bearer " + ForgetPasswordData.token);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();
                jsonParam.accumulate("customerId", customerId);
                jsonParam.accumulate("newPassword", newPassword);

                // Content-Length must be the UTF-8 byte count, not the character count; for
                // example, a non-ASCII password character takes two or more bytes.
                byte[] postDataBytes = jsonParam.toString().getBytes("UTF-8");
                urlConnection.setFixedLengthStreamingMode(postDataBytes.length);
                urlConnection.getOutputStream().write(postDataBytes);

                Scanner in;
                // getResponseCode sends the request and waits for the status. Codes 200 to 399 are
                // read from the input stream, and any other code from the error stream, so the
                // server's JSON error body is still shown.
                int httpResponse = urlConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                if ((httpResponse >= HttpURLConnection.HTTP_OK) && (httpResponse < HttpURLConnection.HTTP_BAD_REQUEST)) {
                    in = new Scanner(urlConnection.getInputStream(), "UTF-8");
                } else {
                    in = new Scanner(urlConnection.getErrorStream(), "UTF-8");
                }
                // The \A delimiter matches only the start of input, so next() returns the whole
                // body as one token; an empty body gives "".
                jsonResponse = in.useDelimiter("\\A").hasNext() ? in.next() : "";
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays null if any step above threw, which onPostExecute reports as a connection
            // timeout.
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before any early return, so the dialog never outlives the request.
            progressDialog.dismiss();
            if (s == null) {
                Toast.makeText(Reset_Forget_Password_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject myResponse = new JSONObject(s);
                // Both keys are required. A body without status, or text that is not JSON, throws
                // and is only logged, leaving no toast.
                boolean status = myResponse.getBoolean("status");
                String message = myResponse.getString("message");
                Toast.makeText(Reset_Forget_Password_Activity.this, message, Toast.LENGTH_SHORT).show();
                if (status) {
                    // The reset flow is left behind: the user signs in again with the new password.
                    Intent intent = new Intent(Reset_Forget_Password_Activity.this, Login_Activity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the login
                    // screen cannot return to the reset screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
