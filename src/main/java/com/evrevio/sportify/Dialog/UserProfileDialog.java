/*
 * Fetches one customer's profile from the server and shows it in a dialog. showProfileDialog
 * inflates the layout and starts a background task. The task shows the progress bar, POSTs
 * {"customerId": id} with the stored bearer token, and reads the response body. Back on the main
 * thread, it parses the "data" object into ProfileData with Gson and builds the dialog from it,
 * showing a "Connection timeout" toast on any failure. id, view and dialog are shared fields, so a
 * second call before the first finishes replaces them.
 */
package com.evrevio.sportify.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrevio.sportify.Data.ProfileData;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class UserProfileDialog {

    private String id;
    private View view;
    private ProgressBar progressView;
    private Context context;
    private AlertDialog dialog;

    public UserProfileDialog(Context context) {
        this.context = context;
    }

    /**
     * Runs on the main thread from onPostExecute, inside its try block, so an exception here
     * becomes the timeout toast. The phone line joins country code and number with no separator,
     * for example "60" + "123456789" gives "60123456789".
     */
    private void showUserProfileDialog(ProfileData data) {
        dialog = new AlertDialog.Builder(context).setView(view).create();

        ImageButton close = view.findViewById(R.id.dialog_profile_close);
        TextView name = view.findViewById(R.id.dialog_fullName);
        TextView email = view.findViewById(R.id.dialog_email);
        TextView phone = view.findViewById(R.id.dialog_phone);
        TextView job = view.findViewById(R.id.dialog_occupation);
        CircleImageView profileImg = view.findViewById(R.id.dialog_profilePic);

        name.setText(data.getCustomerName());
        email.setText(data.getCustomerEmail());
        phone.setText(data.getCustomerCountryCode() + data.getCustomerMobile());
        job.setText(data.getOccupation());

        // The image loads only when a file name is present; a null name throws here and ends in
        // the toast.
        if (!data.getCustomerProfileImage().isEmpty()) {
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.profile_place_holder)
                    .dontAnimate()
                    .dontTransform();
            // The image URL is built from the base URL, the upload path and the stored file name.
            String url = context.getString(R.string.baseUrl)
                    + context.getString(R.string.uploadProfile)
                    + data.customerProfileImage;
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(profileImg);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void showProfileDialog(String customerId) {
        id = customerId;
        // The view must exist before the task starts, because onPreExecute looks up the progress
        // bar inside it.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_profile, null);

        new getProfileData().execute();
    }

    private class getProfileData extends AsyncTask<String, Void, String> {
        String url;

        public getProfileData() {
            super();
            // The URL is resolved in the constructor, on the calling thread, before the task runs.
            this.url = context.getString(R.string.baseUrl) + context.getString(R.string.userProfileInfo);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressView = view.findViewById(R.id.dialog_profile_pb);
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try {
                URL url = new URL(this.url);
                // With no stored token, getData returns "", so the header is just "Bearer ".
                String token = UserSharedPreferences.getInstance(context).getData("token");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                JSONObject jsonHttp = new JSONObject();
                jsonHttp.accumulate("customerId", id);

                byte[] outputInBytes = jsonHttp.toString().getBytes("UTF-8");
                // The fixed length is the count of UTF-8 bytes, not characters; the two differ
                // when the id holds non-ASCII text.
                httpURLConnection.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream os = httpURLConnection.getOutputStream();
                os.write(outputInBytes);

                int httpResponse = httpURLConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);

                // Statuses from 200 to 399 read the normal body, and every other status reads the
                // error stream. A null error stream makes the Scanner throw, which leaves result
                // null.
                if (httpResponse >= HttpURLConnection.HTTP_OK &&
                        httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner scanner = new Scanner(httpURLConnection.getInputStream(), "UTF-8");
                    // The "\\A" delimiter makes the whole stream a single token; an empty body
                    // yields "".
                    result = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                } else {
                    Scanner scanner = new Scanner(httpURLConnection.getErrorStream(), "UTF-8");
                    result = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                }
            } catch (Exception e) {
                // Any failure, including a malformed URL or an I/O error, leaves result null.
                e.printStackTrace();
            }
            System.out.println("jsonResponse:\n" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            progressView.setVisibility(View.GONE);
            // null stands for every exception caught in doInBackground, not only a timeout.
            if (result == null) {
                Toast.makeText(context, "Connection timeout", Toast.LENGTH_SHORT).show();
                // The dialog is only built once profile data has arrived
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else {
                try {
                    JSONObject responseObject = new JSONObject(result);
                    // A non-null result is parsed even for error responses; a body without "data"
                    // throws, so no dialog appears and the failure is told.
                    JSONObject jsonObject = responseObject.getJSONObject("data");

                    Gson gson = new Gson();
                    // The TypeToken gives Gson the target type; JSON keys are matched to
                    // ProfileData's fields.
                    ProfileData profileData = gson.fromJson(jsonObject.toString(), new TypeToken<ProfileData>() {
                    }.getType());
                    showUserProfileDialog(profileData);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Connection timeout", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
