/*
 * Second step of the password reset: the user enters the one-time code, and the
 * verifyForgetPasswordOtp task posts it with the customerId taken from the intent. A success
 * reply's customerId is passed on to the reset-password screen; otherwise the server's message or
 * a timeout toast is shown. setupUI walks the layout so that touching anywhere outside a text box
 * hides the keyboard, and any action bar item, including the up button, closes the screen.
 */
package com.evrevio.sportify;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class Forget_Password_OTP_Activity extends AppCompatActivity {

    TextView phone;
    EditText otpEditText;
    Button submit;
    String phoneNumber;
    String customerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget__password__otp_);

        // Called once on the root layout; the recursion in setupUI reaches every view below it.
        setupUI(findViewById(R.id.activity_forget__password_otp));

        setTitle("");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        phone = (TextView) findViewById(R.id.forget_password_phone);
        otpEditText = (EditText) findViewById(R.id.forget_password_otp);
        submit = (Button) findViewById(R.id.forget_password_submit);

        // Both extras must be present; if either is missing, both fields stay null and the label
        // below reads "Has been sent to null".
        if(getIntent().hasExtra("customerId") && getIntent().hasExtra("phoneNumber")){
            phoneNumber = getIntent().getExtras().getString("phoneNumber");
            customerId = getIntent().getExtras().getString("customerId");
        }

        phone.setText("Has been sent to "+phoneNumber);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task per tap, because an AsyncTask runs only once; it captures the code
                // typed at the moment it is built.
                new verifyForgetPasswordOtp().execute();
            }
        });
    }

    private boolean validateOTP(){
        boolean validate = true;

        if(otpEditText.getText().length() == 0){
            otpEditText.setError(null);
        }else{
            otpEditText.setError("Entered OTP is incorrect. Please try again.");
            validate = false;
        }

        return validate;
    }

    /**
     * Depth-first walk of the view tree: each view that is not an EditText gets a listener that
     * hides the keyboard, and each ViewGroup passes every child back into this method.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Create_Game_Activity.hideSoftKeyboard(Forget_Password_OTP_Activity.this);
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still handle it normally.
                    return false;
                }

            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow enabled in onCreate, closes this screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    private class verifyForgetPasswordOtp extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog = new ProgressDialog(Forget_Password_OTP_Activity.this);
        /**
         * Read on the main thread when onClick builds the task, before doInBackground runs.
         */
        String otp = otpEditText.getText().toString();

        @Override
        protected String doInBackground(String... params) {
            String jsonResponse = null;
            try {
                String urlContent = getString(R.string.baseUrl) + getString(R.string.validateOtpForForgotPassword);
                URL url = new URL(urlContent);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                JSONObject jsonObject = new JSONObject();
                // The body is {"customerId":…,"customerOtp":…}; no auth header is sent, and the
                // customerId from the previous screen names the account.
                jsonObject.accumulate("customerId", customerId);
                jsonObject.accumulate("customerOtp", otp);
                byte[] outputInBytes = jsonObject.toString().getBytes("UTF-8");
                con.setFixedLengthStreamingMode(outputInBytes.length);
                con.getOutputStream().write(outputInBytes);

                int httpResponse = con.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);

                // Replies outside 200–399 are read from the error stream, so a rejected code's
                // message still reaches onPostExecute.
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(con.getInputStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                } else {
                    Scanner s = new Scanner(con.getErrorStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                }
                System.out.println("jsonResponse:\n" + jsonResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null when any step threw; onPostExecute then lands in its catch and shows the
            // timeout toast.
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);

                // status and message are required; a reply without either ends in the timeout
                // toast.
                boolean status = jsonObject.getBoolean("status");
                String message = jsonObject.getString("message");

                if(status){
                    JSONObject data = jsonObject.getJSONObject("data");
                    // The customerId passed on comes from this reply, and this local hides the
                    // field received from the intent.
                    String customerId = data.getString("customerId");

                    Intent intent = new Intent(Forget_Password_OTP_Activity.this, Reset_Forget_Password_Activity.class);
                    intent.putExtra("customerId",customerId);
                    startActivity(intent);
                }else{
                    Toast.makeText(Forget_Password_OTP_Activity.this, message, Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(Forget_Password_OTP_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            // Closes the dialog after success, failure and exception alike.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The message is set before show so that the dialog opens with it.
            progressDialog.setMessage("Verifying OTP...");
            progressDialog.show();
        }
    }
}
