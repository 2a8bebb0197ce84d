/*
 * Lists the signed-in user's saved payment cards, lets one be deleted from a detail dialog, and
 * opens Add_Payment_Card_Activity to add another. getCustomerCardListHttp runs on create and on
 * each swipe refresh; deleteCustomerCardListHttp runs from the dialog's delete label. Both send a
 * POST request and get back a card list of the same shape, which each parses into userCardDataList
 * and shows through a new paymentCardListViewAdapter, also taking the top-level "token" into
 * clientToken and enabling the add button. The add screen receives clientToken and returns a card
 * list through onActivityResult under REQUEST_CODE.
 */
package com.evrevio.sportify;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evrevio.sportify.Adapter.paymentCardListViewAdapter;
import com.evrevio.sportify.Data.UserCardData;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class Manage_Payments_Activity extends AppCompatActivity {

    ListView paymentCardListView;
    KProgressHUD kProgressHUD;
    AVLoadingIndicatorView avLoadingIndicatorView;
    SwipeRefreshLayout swipeRefreshLayout;
    FloatingActionButton fab;
    AlertDialog alertDialog;
    AlertDialog.Builder builder;
    /**
     * Filled from the top-level "token" of a successful list or delete response and passed to the
     * add-card screen; until then it is "" and the add button stays disabled.
     */
    String clientToken = "";
    paymentCardListViewAdapter adapter;
    ArrayList<UserCardData> userCardDataList = new ArrayList<>();

    /**
     * Set by cardDetailDialog from the card last opened and read on the delete task's background
     * thread, so a delete targets that card.
     */
    String cardToken = "";

    /**
     * Identifies the add-card launch, from the button or the empty-list redirect, when its result
     * returns.
     */
    private static int REQUEST_CODE = 1010;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home/up arrow enabled in onCreate, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // adapter is set by the first successful fetch, and both ways of starting the add screen
        // come only after such a fetch, so the adapter exists when this result arrives.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            userCardDataList.clear();
            ArrayList<UserCardData> list = data.getParcelableArrayListExtra("userCardDataList");
            // The returned list replaces every shown row rather than being merged with them.
            userCardDataList.addAll(list);
            // The list object is the one the adapter holds, so notifying is enough without
            // building a new adapter.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage__payments_);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        actionBar.setCustomView(R.layout.title_manage_payments);

        paymentCardListView = findViewById(R.id.manageCard_listView);
        avLoadingIndicatorView = findViewById(R.id.manageCard_avi);
        swipeRefreshLayout = findViewById(R.id.manageCard_swipeRefreshLayout);

        kProgressHUD = new KProgressHUD(this);
        kProgressHUD.setCancellable(false);
        // Non-cancellable HUD with a half-dimmed background, shown only while a delete runs.
        kProgressHUD.setDimAmount(0.5f);

        new getCustomerCardListHttp().execute();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull-to-refresh spinner is hidden at once; the loading indicator shown by
                // the task's onPreExecute marks progress instead.
                swipeRefreshLayout.setRefreshing(false);
                new getCustomerCardListHttp().execute();
            }
        });

        paymentCardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i maps straight into userCardDataList because the adapter renders that
                // list in order.
                cardDetailDialog(userCardDataList.get(i));
            }
        });

        fab = findViewById(R.id.add_card_fab);
        // Stays disabled until a successful response fills clientToken, which the add screen
        // needs.
        fab.setEnabled(false);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Manage_Payments_Activity.this, Add_Payment_Card_Activity.class);
                i.putExtra("clientToken", clientToken);
                startActivityForResult(i, REQUEST_CODE);
            }
        });
    }

    /**
     * builder and alertDialog are fields so that a successful delete can dismiss the dialog; each
     * call replaces them, and the opened card's token goes into cardToken for the delete request.
     */
    private void cardDetailDialog(UserCardData data) {
        builder = new AlertDialog.Builder(this);
        alertDialog = builder.create();

        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_card_detail, null);
        cardToken = data.getToken();
        ImageView cardImage = dialogView.findViewById(R.id.card_dialog_image);
        TextView cardNumber = dialogView.findViewById(R.id.card_dialog_number);
        TextView cardExpiry = dialogView.findViewById(R.id.card_dialog_expiry);
        TextView cardDelete = dialogView.findViewById(R.id.card_dialog_delete);
        TextView cardDefault = dialogView.findViewById(R.id.card_dialog_primary);

        RequestOptions requestOptions = new RequestOptions().dontAnimate().dontTransform();
        Glide.with(this).load(data.getImageUrl()).apply(requestOptions).into(cardImage);

        // Only the last four digits are shown: a last4 of "1234" becomes "**** **** **** 1234".
        cardNumber.setText("**** **** **** " + data.getLast4());
        cardExpiry.setText(data.getExpirationDate());

        if (data.isCardDefault()) {
            cardDefault.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the default label's space, so the layout does not
            // shift between cards.
            cardDefault.setVisibility(View.INVISIBLE);
        }

        alertDialog.setCancelable(true);
        alertDialog.setView(dialogView);
        alertDialog.show();

        cardDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No argument is passed; the task reads the cardToken set when this dialog was
                // built.
                new deleteCustomerCardListHttp().execute();
            }
        });
    }

    private class getCustomerCardListHttp extends AsyncTask<String, Void, String> {
        String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            avLoadingIndicatorView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            avLoadingIndicatorView.setVisibility(View.GONE);

            // A null body means the request threw; after the toast the JSONObject constructor
            // below throws into the catch, so nothing else changes.
            if (s == null) {
                Toast.makeText(Manage_Payments_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }

            try {
                JSONObject jsonObject = new JSONObject(s);

                boolean status = jsonObject.getBoolean("status");
                String message = jsonObject.getString("message");

                if (status) {
                    // Cleared only once status is true, so a false status or a parse failure
                    // before this point keeps the old cards on screen.
                    userCardDataList.clear();
                    JSONArray dataArray = jsonObject.getJSONArray("data");

                    if (dataArray.length() == 0) {
                        Toast.makeText(Manage_Payments_Activity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    // Every listed key must be present; a missing one throws a JSONException that
                    // skips the remaining cards, the token, the new adapter and enabling the
                    // button, while the cleared list keeps only the cards added so far.
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject cardObject = dataArray.getJSONObject(i);

                        UserCardData userCardData = new UserCardData();
                        userCardData.setExpirationMonth(cardObject.getString("expirationMonth"));
                        userCardData.setExpirationYear(cardObject.getString("expirationYear"));
                        userCardData.setLast4(cardObject.getString("last4"));
                        userCardData.setCardType(cardObject.getString("cardType"));
                        userCardData.setCustomerId(cardObject.getString("customerId"));
                        userCardData.setImageUrl(cardObject.getString("imageUrl"));
                        userCardData.setToken(cardObject.getString("token"));
                        userCardData.setMaskedNumber(cardObject.getString("maskedNumber"));
                        userCardData.setExpirationDate(cardObject.getString("expirationDate"));
                        userCardData.setBin(cardObject.getString("bin"));
                        userCardData.setCardDefault(cardObject.getBoolean("default"));

                        userCardDataList.add(userCardData);
                    }

                    clientToken = jsonObject.getString("token");

                    // A new adapter over the same list object each time, so the ListView rebinds
                    // to the current contents.
                    adapter = new paymentCardListViewAdapter(Manage_Payments_Activity.this, R.layout.cardview_payment_cards, userCardDataList);
                    paymentCardListView.setAdapter(adapter);

                    fab.setEnabled(true);

                    // No saved cards yet: go straight to adding one
                    if (userCardDataList.size() == 0) {
                        Intent i = new Intent(Manage_Payments_Activity.this, Add_Payment_Card_Activity.class);
                        i.putExtra("clientToken", clientToken);
                        startActivityForResult(i, REQUEST_CODE);
                    }
                } else {
                    // A false status only shows the server's message; the list is left as it was.
                    Toast.makeText(Manage_Payments_Activity.this, message, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = getString(R.string.baseUrl) + getString(R.string.getCustomerCardList);
                URL customerCardList = new URL(url);
                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(Manage_Payments_Activity.this);
                String token = userSharedPreferences.getData("token");

                HttpURLConnection httpURLConnection = (HttpURLConnection) customerCardList.openConnection();
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);

                JSONObject jsonObject = new JSONObject();
                // The stored customerId goes under the "userId" key, so the body reads like
                // {"userId":"42"}.
                jsonObject.accumulate("userId", userSharedPreferences.getData("customerId"));
                byte[] outputByte = jsonObject.toString().getBytes("UTF-8");
                httpURLConnection.setFixedLengthStreamingMode(outputByte.length);
                OutputStream out = httpURLConnection.getOutputStream();
                out.write(outputByte);
                int httpResponse = httpURLConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);

                // Codes 200 to 399 read the input stream, other codes the error stream, so a
                // server error body with its message still reaches onPostExecute; the \A delimiter
                // reads the whole stream as one token, or "" when empty.
                if (HttpURLConnection.HTTP_OK <= httpResponse && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner sc = new Scanner(httpURLConnection.getInputStream(), "UTF-8");
                    jsonResponse = sc.useDelimiter("\\A").hasNext() ? sc.next() : "";
                    sc.close();
                } else {
                    Scanner sc = new Scanner(httpURLConnection.getErrorStream(), "UTF-8");
                    jsonResponse = sc.useDelimiter("\\A").hasNext() ? sc.next() : "";
                    sc.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonResponse;
        }
    }

    /**
     * Handles the response like the list task, and on success also toasts the message and closes
     * the card dialog; unlike the list task, an empty result does not open the add screen.
     */
    private class deleteCustomerCardListHttp extends AsyncTask<String, Void, String> {
        String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            kProgressHUD.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing so the HUD goes away on every outcome, including a null
            // body.
            kProgressHUD.dismiss();

            if (s == null) {
                Toast.makeText(Manage_Payments_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }

            try {
                JSONObject jsonObject = new JSONObject(s);

                boolean status = jsonObject.getBoolean("status");
                String message = jsonObject.getString("message");

                if (status) {
                    userCardDataList.clear();
                    JSONArray dataArray = jsonObject.getJSONArray("data");

                    // Deleting the last card gives an empty "data" array, so the message is
                    // toasted here and again after the list is rebuilt.
                    if (dataArray.length() == 0) {
                        Toast.makeText(Manage_Payments_Activity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject cardObject = dataArray.getJSONObject(i);

                        UserCardData userCardData = new UserCardData();
                        userCardData.setExpirationMonth(cardObject.getString("expirationMonth"));
                        userCardData.setExpirationYear(cardObject.getString("expirationYear"));
                        userCardData.setLast4(cardObject.getString("last4"));
                        userCardData.setCardType(cardObject.getString("cardType"));
                        userCardData.setCustomerId(cardObject.getString("customerId"));
                        userCardData.setImageUrl(cardObject.getString("imageUrl"));
                        userCardData.setToken(cardObject.getString("token"));
                        userCardData.setMaskedNumber(cardObject.getString("maskedNumber"));
                        userCardData.setExpirationDate(cardObject.getString("expirationDate"));
                        userCardData.setBin(cardObject.getString("bin"));
                        userCardData.setCardDefault(cardObject.getBoolean("default"));

                        userCardDataList.add(userCardData);
                    }

                    clientToken = jsonObject.getString("token");

                    adapter = new paymentCardListViewAdapter(Manage_Payments_Activity.this, R.layout.cardview_payment_cards, userCardDataList);
                    paymentCardListView.setAdapter(adapter);

                    fab.setEnabled(true);

                    Toast.makeText(Manage_Payments_Activity.this, message, Toast.LENGTH_SHORT).show();
                    // Only a true status closes the dialog; on a false status or an exception it
                    // stays open for another try.
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(Manage_Payments_Activity.this, message, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = getString(R.string.baseUrl) + getString(R.string.deleteCustomerCard);
                URL deleteCardUrl = new URL(url);
                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(Manage_Payments_Activity.this);
                String token = userSharedPreferences.getData("token");

                HttpURLConnection httpURLConnection = (HttpURLConnection) deleteCardUrl.openConnection();
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);

                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("userId", userSharedPreferences.getData("customerId"));
                // Sends the token of the card shown in the dialog next to the user id, as in
                // {"userId":"42","token":"abc"}.
                jsonObject.accumulate("token", cardToken);
                byte[] outputByte = jsonObject.toString().getBytes("UTF-8");
                httpURLConnection.setFixedLengthStreamingMode(outputByte.length);
                OutputStream out = httpURLConnection.getOutputStream();
                out.write(outputByte);
                int httpResponse = httpURLConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);

                if (HttpURLConnection.HTTP_OK <= httpResponse && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner sc = new Scanner(httpURLConnection.getInputStream(), "UTF-8");
                    jsonResponse = sc.useDelimiter("\\A").hasNext() ? sc.next() : "";
                    sc.close();
                } else {
                    Scanner sc = new Scanner(httpURLConnection.getErrorStream(), "UTF-8");
                    jsonResponse = sc.useDelimiter("\\A").hasNext() ? sc.next() : "";
                    sc.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonResponse;
        }
    }
}
