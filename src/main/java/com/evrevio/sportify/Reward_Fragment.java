/*
 * Shows the signed-in customer's reward code and three amounts in RM. onResume picks the source: a
 * cached JSON string in RewardConstants.rewardState is parsed at once. Otherwise getRewardData
 * posts the stored customerId and, on status true, caches the "data" object's text before showing
 * it. The scan link opens QR_Scanner_Activity, and coming back from it runs onResume again.
 */
package com.evrevio.sportify;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evrevio.sportify.Data.RewardConstants;
import com.evrevio.sportify.Data.UserRewardData;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.Utilities.ClearData;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Shows the customer's reward code and reward credit. The raw "data" JSON of getRewardDetails is
 * cached in RewardConstants.rewardState; bookings, a QR redemption and logout set it to null, which
 * makes the next show (or the return from the scanner) fetch again.
 */
public class Reward_Fragment extends Fragment {

    View rewardFragment;
    TextView rewardCode, amountBalance, amountEarn, amountRedeem, scanQrCode;
    AVLoadingIndicatorView progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rewardFragment = inflater.inflate(R.layout.fragment_reward, container, false);

        rewardCode = (TextView) rewardFragment.findViewById(R.id.reward_code);
        amountBalance = (TextView) rewardFragment.findViewById(R.id.reward_balance);
        amountEarn = (TextView) rewardFragment.findViewById(R.id.reward_earned);
        amountRedeem = (TextView) rewardFragment.findViewById(R.id.reward_redeemed);
        scanQrCode = (TextView) rewardFragment.findViewById(R.id.reward_scan);
        progressView = (AVLoadingIndicatorView) rewardFragment.findViewById(R.id.reward_progressView);

        scanQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), QR_Scanner_Activity.class));
            }
        });

        return rewardFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done in onResume rather than onCreateView so that every return to this screen checks the
        // cache again. An empty string counts as no cache, just like null.
        if (RewardConstants.rewardState == null || RewardConstants.rewardState.isEmpty()) {
            new getRewardData().execute();
        } else {
            loadRewardState(RewardConstants.rewardState);
        }
    }

    /**
     * Both the cached string and a fresh answer go through this one parse, so they display the
     * same way. Locale.US keeps a dot as the decimal separator; for example, a balance of 12.5
     * shows as "RM 12.50".
     */
    private void loadRewardState(String rewardJson) {
        UserRewardData rewardData = new Gson().fromJson(rewardJson, UserRewardData.class);
        rewardCode.setText(rewardData.getRewardCode());
        amountBalance.setText("RM " + String.format(Locale.US, "%.2f", rewardData.getAmountBalance()));
        amountEarn.setText("RM " + String.format(Locale.US, "%.2f", rewardData.getAmountEarn()));
        amountRedeem.setText("RM " + String.format(Locale.US, "%.2f", rewardData.getAmountRedeem()));
    }

    /**
     * Posts customerId to getRewardDetails; on success the "data" object is cached and shown. An
     * error object with code "401" (invalid token) logs the user out like the profile calls do.
     */
    private class getRewardData extends AsyncTask<String, Void, String> {
        /**
         * Stays null when the request throws before a body is read.
         */
        String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Hidden before the activity check, so the spinner stops even if the answer is
            // dropped.
            progressView.setVisibility(View.GONE);
            // The user may have left the screen while the request ran.
            if (getActivity() == null) {
                return;
            }

            try {
                // A null or non-JSON body throws here and is only logged, so the fields keep
                // whatever they showed before.
                JSONObject rootObject = new JSONObject(s);
                // optString gives "" when message is absent, so the toasts below never throw.
                String message = rootObject.optString("message");
                if (rootObject.getBoolean("status")) {
                    // Only the inner data object is cached, as text, and loadRewardState reads
                    // that same text.
                    RewardConstants.rewardState = rootObject.getJSONObject("data").toString();
                    loadRewardState(RewardConstants.rewardState);
                } else if (rootObject.opt("error") instanceof JSONObject
                        && rootObject.getJSONObject("error").optString("code").equals("401")) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    // The stored session and the in-memory constants are cleared before the host
                    // activity finishes.
                    UserSharedPreferences.getInstance(getContext()).clearData();
                    ClearData.clearConstant();
                    getActivity().finish();
                } else {
                    // Any other status false answer only shows its message, and the cache stays
                    // empty, so the next onResume asks again.
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = getString(R.string.baseUrl) + getString(R.string.getRewardDetails);
                URL rewardUrl = new URL(url);
                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(getContext());
                String token = userSharedPreferences.getData("token");
                String customerId = userSharedPreferences.getData("customerId");

                HttpURLConnection conn = (HttpURLConnection) rewardUrl.openConnection();
                conn.setRequestProperty("Authorization", "Bearer " + token);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                JSONObject jsonObject = new JSONObject();
                // Only customerId goes in the body; the token travels in the Authorization header.
                jsonObject.accumulate("customerId", customerId);

                byte[] outputByte = jsonObject.toString().getBytes("UTF-8");
                // The length is the UTF-8 byte count of the JSON, which Content-Length needs.
                conn.setFixedLengthStreamingMode(outputByte.length);
                OutputStream out = conn.getOutputStream();
                out.write(outputByte);

                int httpResponse = conn.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);

                // Codes 200 to 399 are read from the input stream, and all others from the error
                // stream, so a 401 body still reaches the error branch above.
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8");
                    // With the \A delimiter, the whole body comes back as one token, or "" when it
                    // is empty.
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                } else {
                    Scanner scanner = new Scanner(conn.getErrorStream(), "UTF-8");
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonResponse;
        }
    }
}
