/*
 * Scans QR codes with the back camera and exchanges each decoded text for a reward through an
 * authenticated POST. A reward is shown in a bottom dialog, and closing that dialog ends the
 * activity. The loading flag is shared by the read callback and RewardWebService, so only one
 * request runs at a time even though the reader reports the same code over and over. The camera
 * starts in onStart once the CAMERA permission is held, and it stops in onPause. A denied
 * permission or a rejected code closes the screen.
 */
package com.evrevio.sportify;

import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.evrevio.sportify.Data.RewardConstants;
import com.evrevio.sportify.Data.RewardData;
import com.evrevio.sportify.Data.UserSharedPreferences;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class QR_Scanner_Activity extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {
    QRCodeReaderView qrCodeReaderView;
    /**
     * Set true in the RewardWebService constructor and false in onPostExecute; while it is true,
     * decoded texts are ignored.
     */
    private boolean loading = false;
    KProgressHUD kProgressHUD;
    private UserSharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr__scanner_);
        Toolbar toolbar = findViewById(R.id.qr_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // The token and customerId used in every reward request come from this instance.
        preferences = UserSharedPreferences.getInstance(this);

        /*Progress HUD*/
        kProgressHUD = new KProgressHUD(this);
        kProgressHUD.setDimAmount(0.5f);
        // The HUD cannot be dismissed by the user, so scanning input is effectively blocked until
        // the request finishes.
        kProgressHUD.setCancellable(false);

        /*   QR CODE READER */
        qrCodeReaderView = findViewById(R.id.qrdecoderview);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        // Use this function to enable/disable decoding
        qrCodeReaderView.setQRDecodingEnabled(true);
        // Use this function to change the autofocus interval
        qrCodeReaderView.setAutofocusInterval(2000L);
        // Use this function to enable/disable Torch
        qrCodeReaderView.setTorchEnabled(true);
        // Use this function to set back camera preview
        qrCodeReaderView.setBackCamera();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On API 23 and above, the camera needs a runtime grant; below that, the permission is
        // granted at install time, so the camera starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                // permission granted!
                qrCodeReaderView.startCamera();
            } else {
                // Request code 890 is matched in onRequestPermissionsResult, which starts the
                // camera or closes the activity.
                requestPermissions(new String[]{android.Manifest.permission.CAMERA},
                        890);
            }
        } else {
            qrCodeReaderView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released whenever the activity leaves the foreground; onStart starts it
        // again on the way back.
        qrCodeReaderView.stopCamera();
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // The reader calls back for every frame that decodes. Because the constructor sets loading
        // synchronously on this thread, the next callback already sees it and is dropped.
        if (!loading) {
            new RewardWebService(text).execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item selection, including the up arrow enabled in onCreate, is handled as a back
        // press.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored here.
        if (requestCode == 890) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted, yay!
                qrCodeReaderView.startCamera();
            } else {

                // permission denied, boo! Disable the
                // functionality that depends on this permission.
                finish();
            }
        }

    }

    /**
     * Fills a full-size bottom DialogPlus with the reward image (via Glide), the value, the redeem
     * code and the expiry message. The close button dismisses the dialog and then finishes the
     * activity, so one reward ends the scan session.
     */
    private void showRewardDialog(RewardData rewardData) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent; the dialog's own MATCH_PARENT content size is applied by the
        // DialogPlus builder.
        View dialogView = inflater.inflate(R.layout.dialog_reward_popup, null);
        final DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(dialogView))
                .setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setGravity(Gravity.BOTTOM)
                .create();
        dialog.show();

        ImageView closeBtn = dialogView.findViewById(R.id.dialog_reward_close_iv);
        ImageView rewardImage = dialogView.findViewById(R.id.dialog_reward_iv);
        TextView rewardTv = dialogView.findViewById(R.id.dialog_reward_tv);
        TextView rewardCodeTv = dialogView.findViewById(R.id.dialog_reward_code_tv);
        TextView expireMessageTv = dialogView.findViewById(R.id.dialog_reward_tv2);
        Glide.with(this)
                .load(rewardData.getImage())
                .into(rewardImage);
        rewardTv.setText(rewardData.getValue());
        rewardCodeTv.setText(rewardData.getRedeemCode());
        expireMessageTv.setText(rewardData.getExpireMessage());
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Carries one decoded text through an HTTP POST on a background thread, then handles the reply
     * on the UI thread.
     */
    private class RewardWebService extends AsyncTask<String, Void, String> {
        private String uniqueCode;

        /**
         * Runs on the caller's thread before execute(), so the loading guard is raised before any
         * background work is queued.
         */
        RewardWebService(String uniqueCode) {
            this.uniqueCode = uniqueCode;
            loading = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            kProgressHUD.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The HUD is hidden and the guard is released before parsing, so both happen even if
            // parsing throws.
            kProgressHUD.dismiss();
            loading = false;
            try {
                JSONObject mainObj = new JSONObject(s);
                boolean status = mainObj.getBoolean("status");
                if (status) {
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    // Gson maps the data object onto RewardData by field name; keys that do not
                    // match a field are ignored.
                    RewardData rewardData = new Gson().fromJson(dataObj.toString(),
                            new TypeToken<RewardData>() {
                            }.getType());
                    // the redeemed code may still be in front of the camera: no further reads
                    qrCodeReaderView.setQRDecodingEnabled(false);
                    showRewardDialog(rewardData);
                    // the balances changed: the rewards screen fetches them again
                    RewardConstants.rewardState = null;
                } else {
                    // A status of false shows the server's message and closes the scanner.
                    String message = mainObj.getString("message");
                    Toast.makeText(QR_Scanner_Activity.this, message, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (Exception e) {
                // A null response, bad JSON or a missing key lands here. The activity stays open
                // with decoding still on and loading cleared, so the next successful read sends a
                // new request.
                e.printStackTrace();
                Toast.makeText(QR_Scanner_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String jsonResponse = null;
            try {
                // The endpoint is baseUrl + getQRcodeReward; the body is {"customerId": ...,
                // "uniqueCode": decoded text}.
                String urlString = getString(R.string.baseUrl) + getString(R.string.getQRcodeReward);
                URL url = new URL(urlString);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Authorization", "Bearer " + preferences.getData("token"));
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                JSONObject payload = new JSONObject();
                payload.accumulate("customerId", preferences.getData("customerId"));
                payload.accumulate("uniqueCode", uniqueCode);
                byte[] outputBytes = payload.toString().getBytes("UTF-8");
                // The body's UTF-8 byte length is fixed before the output stream is opened, so it
                // is sent with a Content-Length header.
                urlConnection.setFixedLengthStreamingMode(outputBytes.length);
                OutputStream os = urlConnection.getOutputStream();
                os.write(outputBytes);
                int httpResponseCode = urlConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponseCode);
                // A code from 200 to 399 reads the normal body, and any other code reads the error
                // body, so status-false JSON from the server still reaches onPostExecute.
                if (httpResponseCode >= HttpURLConnection.HTTP_OK
                        && httpResponseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(urlConnection.getInputStream(), "UTF-8");
                    // The \A delimiter makes next() return the whole body in one token; an empty
                    // body yields "".
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                } else {
                    Scanner s = new Scanner(urlConnection.getErrorStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                }
                System.out.println("jsonResponse:\n" + jsonResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null when any step above threw before a body was read, which onPostExecute reports
            // through its catch.
            return jsonResponse;
        }
    }
}
