/*
 * Takes a mobile number behind a fixed +60 country code and asks the server to start a password
 * reset for it. A text watcher keeps the prefix in place, validation gates the submit button, and
 * the forgetPassword task posts the digits that follow the prefix. On success the reply's
 * customerId, OTP fields and token go into ForgetPasswordData's static fields, and the OTP screen
 * opens with the phone number and customerId. Otherwise the server's message is shown.
 */
package com.evrevio.sportify;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrevio.sportify.Data.ForgetPasswordData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class Forget_Password_Activity extends AppCompatActivity {

    EditText phoneNumber;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget__password_);

        submitButton = (Button) findViewById(R.id.forget_submit_btn);
        phoneNumber = (EditText) findViewById(R.id.forget_phone);

        // The field starts with just the prefix and the cursor after it, so the user types only
        // the local digits.
        phoneNumber.setText("+60");
        Selection.setSelection(phoneNumber.getText(), phoneNumber.getText().length());

        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An edit that removes or changes the prefix resets the field to just "+60" and
                // drops the typed digits; setText calls this watcher again, but the new text
                // passes the check, so the reset stops there.
                if (!s.toString().startsWith("+60")) {
                    phoneNumber.setText("+60");
                    Selection.setSelection(phoneNumber.getText(), phoneNumber.getText().length());
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validation()) {
                    new forgetPassword().execute();
                }
            }
        });
    }

    /**
     * Returns false and sets an error on the field when the text is not a usable number; the
     * result decides whether the request is sent.
     */
    private boolean validation() {
        boolean validate = true;
        String phone = phoneNumber.getText().toString();

        // Every string rejected here (empty, "+60", "+60 ") is shorter than 12 characters, so the
        // length check below also rejects it, and its message is the one left on the field.
        if (!phone.isEmpty() && !phone.equals("+60 ") && !phone.equals("+60")) {
            phoneNumber.setError(null);
        } else {
            phoneNumber.setError("Invalid phone number");
            validate = false;
        }

        // The length includes the 3-character prefix, so 12–13 characters means 9 or 10 local
        // digits: "+60123456789" (12) passes, "+6012345678" (11) fails.
        if(phone.length() >= 12 && phone.length() < 14){
            phoneNumber.setError(null);
        }else{
            phoneNumber.setError("Invalid phone format");
            validate = false;
        }

        return validate;
    }

    private class forgetPassword extends AsyncTask<String, Void, String> {
        /**
         * Both fields are set when onClick builds the task on the main thread, so the number is
         * read before any background work starts.
         */
        ProgressDialog progressDialog = new ProgressDialog(Forget_Password_Activity.this);
        /**
         * Drops the first three characters, the prefix the watcher keeps in place; for example
         * "+60123456789" becomes "123456789".
         */
        String customerMobile = phoneNumber.getText().toString().substring(3, phoneNumber.getText().length());

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null or unparsable reply, or one without status or message, falls to the catch
                // and shows the timeout toast.
                JSONObject jsonObject = new JSONObject(s);
                boolean status = jsonObject.getBoolean("status");
                String message = jsonObject.getString("message");

                if (status) {
                    // customerOtp is read with optString, so a reply without it still continues;
                    // the other three keys are required and throw if absent.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    ForgetPasswordData.customerId = dataObject.getString("customerId");
                    ForgetPasswordData.customerOtp = dataObject.optString("customerOtp");
                    ForgetPasswordData.OtpRequestTime = dataObject.getString("OtpRequestTime");
                    ForgetPasswordData.token = dataObject.getString("token");

                    Intent otpIntent = new Intent(Forget_Password_Activity.this, Forget_Password_OTP_Activity.class);
                    // The OTP screen reads its extras only when both phoneNumber and customerId
                    // are present.
                    otpIntent.putExtra("phoneNumber", phoneNumber.getText().toString());
                    otpIntent.putExtra("customerId",ForgetPasswordData.customerId);
                    startActivity(otpIntent);
                } else {
                    Toast.makeText(Forget_Password_Activity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(Forget_Password_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            // Reached after both branches and after the catch, so the dialog closes whatever the
            // outcome.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String jsonResponse = null;
            try {
                // No auth header is sent; the body carries only the fixed +60 country code and the
                // local digits.
                String urlContent = getString(R.string.baseUrl) + getString(R.string.validatePhoneForForgotPassword);
                URL url = new URL(urlContent);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("customerCountryCode", "+60");
                jsonObject.accumulate("customerMobile", customerMobile);
                byte[] outputInBytes = jsonObject.toString().getBytes("UTF-8");
                con.setFixedLengthStreamingMode(outputInBytes.length);
                con.getOutputStream().write(outputInBytes);

                int httpResponse = con.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);

                // Replies outside 200–399 are read from the error stream, so the server's status
                // and message still reach onPostExecute.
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
            // Null if any step above threw, which onPostExecute turns into the timeout toast.
            return jsonResponse;
        }
    }
}
