/*
 * Lets the signed-in user change their password by entering the current password, the new password
 * and the new password again. A tap on the update view runs validatePassword, and only if every
 * check passes does updatePassword post the customer id with the new and current passwords, using
 * the stored bearer token. When the server answers with status true, MainActivity is started on a
 * cleared task with the profile fragment named in an extra; otherwise the server's message is
 * shown as a toast.
 */
package com.evrevio.sportify;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevio.sportify.Data.UserSharedPreferences;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class Reset_Password_Activity extends AppCompatActivity {

    EditText currentPasswordET, newPasswordET, confirmPasswordET;
    TextView updatePassword;
    String token, id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT > 9)
        {
            // permitAll lifts the StrictMode thread checks on this activity's main thread; the
            // request itself still runs in the AsyncTask.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        setContentView(R.layout.activity_reset__password_);

        // An empty title leaves only the up arrow in the action bar.
        setTitle("");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        // The up arrow goes to onOptionsItemSelected, which closes this screen.
        actionBar.setDisplayHomeAsUpEnabled(true);

        confirmPasswordET = (EditText) findViewById(R.id.newPasswordAgain);
        currentPasswordET = (EditText) findViewById(R.id.oldPassword);
        newPasswordET = (EditText) findViewById(R.id.newPassword);
        updatePassword = (TextView) findViewById(R.id.updatePassword);
        updatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request starts only when validatePassword returns true; a failed check shows
                // its toasts and sends nothing.
                if(validatePassword(Reset_Password_Activity.this, newPasswordET, confirmPasswordET)){
                    new updatePassword().execute();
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
        // Every menu item, including the up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs all three checks and shows a toast for each one that fails, so a single tap can show
     * several messages. The new password must match the confirmation and be at least 7 characters.
     * It must be only letters and digits, with at least one of each somewhere in it. For example,
     * "abc1234" passes, but "abcdefg" and "1234567" fail. Static so that
     * Reset_Forget_Password_Activity applies the same rules.
     */
    static boolean validatePassword(Context context, EditText newPasswordET, EditText confirmPasswordET){
        boolean result = true;
        if(!newPasswordET.getText().toString().equals(confirmPasswordET.getText().toString())){
            Toast.makeText(context, "New password does not match", Toast.LENGTH_SHORT).show();
            result = false;
        }
        if(newPasswordET.getText().toString().length() < 7){
            Toast.makeText(context, "Password must at least 7 digits", Toast.LENGTH_SHORT).show();
            result = false;
        }
        if(!newPasswordET.getText().toString().matches("([A-Za-z]+[0-9]|[0-9]+[A-Za-z])[A-Za-z0-9]*")){
            Toast.makeText(context, "Password must contain at least one alphabet or one numeric", Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    /**
     * Field initializers run when the task is built on the UI thread, so the passwords are taken
     * at the moment of the tap, and later edits don't change the request.
     */
    private class updatePassword extends AsyncTask<String, Void, String>{
        /**
         * Shown in onPreExecute and dismissed at the end of onPostExecute, on success and failure
         * alike.
         */
        ProgressDialog progressDialog = new ProgressDialog(Reset_Password_Activity.this);
        String jsonResponse, result;
        String newPassword = newPasswordET.getText().toString();
        String currentPassword = currentPasswordET.getText().toString();

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try{
                JSONObject myResponse = new JSONObject(s);
                boolean status = myResponse.getBoolean("status");
                // message is read before branching, so a response without it goes to the catch
                // even when status is true.
                result = myResponse.getString("message");
                if (status){
                    System.out.println(result);
                    Toast.makeText(Reset_Password_Activity.this, result,  Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Reset_Password_Activity.this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK removes this screen and the activities below it, so
                    // Back does not come back here; the extra passes "profileFragment" to
                    // MainActivity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("fragment","profileFragment");
                    startActivity(intent);
                }else {
                    Toast.makeText(Reset_Password_Activity.this, result,  Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(Reset_Password_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Reseting password");
            progressDialog.setIndeterminate(false);
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection urlConnection;
            String httpURL = getString(R.string.baseUrl)+ getString(R.string.resetPassword);
            UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(Reset_Password_Activity.this);
            // Token and customer id are read on the worker thread and stored in the activity's
            // fields.
            token = userSharedPreferences.getData("token");
            id = userSharedPreferences.getData("customerId");
            URL url;
            try {
                url = new URL(httpURL);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();
                jsonParam.accumulate("customerId", id);
                // The body is {"customerId", "newPassword", "currentPassword"}, with the passwords
                // as typed.
                jsonParam.accumulate("newPassword", newPassword);
                jsonParam.accumulate("currentPassword", currentPassword);

                byte[] postDataBytes = jsonParam.toString().getBytes("UTF-8");

                urlConnection.setFixedLengthStreamingMode(postDataBytes.length);
                urlConnection.getOutputStream().write(postDataBytes);
                Scanner in;
                int httpResponse = urlConnection.getResponseCode();
                System.out.println("httpResponse: "+httpResponse);
                // Same status split as the booking list. On an exception, jsonResponse stays null,
                // and onPostExecute reports the failure.
                if ((httpResponse >= HttpURLConnection.HTTP_OK) && (httpResponse < HttpURLConnection.HTTP_BAD_REQUEST)) {
                    in=new Scanner(urlConnection.getInputStream(),"UTF-8");
                    jsonResponse=in.useDelimiter("\\A").hasNext() ? in.next() : "";
                    in.close();
                }else {
                    in=new Scanner(urlConnection.getErrorStream(),"UTF-8");
                    jsonResponse=in.useDelimiter("\\A").hasNext() ? in.next() : "";
                    in.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Logs the raw response, which is null when the request threw.
            System.out.println("jsonResponse:\n" + jsonResponse);
            return jsonResponse;
        }
    }
}
