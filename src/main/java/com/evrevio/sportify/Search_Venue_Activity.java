/*
 * Lets the user pick a venue for a game by typing its name. Each text change, and one empty search
 * at start, goes through search(), which cancels the running searchVenue task and starts one for
 * the trimmed keyword. The task posts a branch listing request filtered by region, sport and name.
 * onPostExecute drops an answer whose keyword no longer matches the box, then rebuilds branchList,
 * which the adapter shares. A tapped row or the use-name button ends the screen through
 * returnVenue.
 */
package com.evrevio.sportify;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevio.sportify.Data.Branch;
import com.evrevio.sportify.Data.CourtsConstant;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.Data.Venue;
import com.evrevio.sportify.Utilities.Utility;
import com.google.firebase.iid.FirebaseInstanceId;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Venue picker for creating or editing a game. The venues of the game's sport (extra
 * "segmentCode": "G", "B", "F", or "" for a sport without listed venues) are searched by name
 * through the branch listing as the user types. Tapping a venue returns it as the Venue extra
 * "venue" with RESULT_OK; "Use this name" returns the typed name as a venue without a branch
 * (empty branchId and address). Back returns nothing.
 */
public class Search_Venue_Activity extends AppCompatActivity {

    EditText searchET;
    Button useNameButton;
    ListView venueListView;
    /**
     * Wraps branchList itself rather than a copy, so clearing or filling the list and then calling
     * notifyDataSetChanged redraws the rows.
     */
    ArrayAdapter<Branch> adapter;
    List<Branch> branchList = new ArrayList<>();
    /**
     * Defaults to "" so that a missing extra means an empty sport filter.
     */
    String segmentCode = "";
    /**
     * Holds only the latest search; each keystroke replaces it.
     */
    searchVenue searchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_venue);

        setTitle("Search Venue");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A null extra keeps the "" default, so segmentCode is never null.
        if (getIntent().getStringExtra("segmentCode") != null) {
            segmentCode = getIntent().getStringExtra("segmentCode");
        }

        searchET = (EditText) findViewById(R.id.search_venue_et);
        useNameButton = (Button) findViewById(R.id.search_venue_use_name);
        venueListView = (ListView) findViewById(R.id.search_venue_list);

        // Each row shows the venue name over its address.
        adapter = new ArrayAdapter<Branch>(this, android.R.layout.simple_list_item_2, branchList) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Reuses a recycled row when the list offers one and inflates only when it does
                // not.
                View row = convertView != null ? convertView :
                        LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
                Branch branch = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(branch.branchName);
                ((TextView) row.findViewById(android.R.id.text2)).setText(branch.branchAddress + ", " + branch.branchCity);
                return row;
            }
        };
        venueListView.setAdapter(adapter);

        venueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter and the click handler share branchList, so a row position is also
                // the index of its branch.
                returnVenue(new Venue(branchList.get(position)));
            }
        });

        // Hidden at start because the box is empty; afterTextChanged shows it once trimmed text
        // exists.
        useNameButton.setVisibility(View.GONE);
        useNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = searchET.getText().toString().trim();
                // Trimmed, so spaces alone return no venue.
                if (!name.isEmpty()) {
                    returnVenue(new Venue(name));
                }
            }
        });

        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                // Uses the trimmed text; for example, "  " keeps the button hidden.
                useNameButton.setVisibility(keyword.isEmpty() ? View.GONE : View.VISIBLE);
                // A search starts on every change, with no delay between keystrokes.
                search(keyword);
            }
        });

        // The first list holds every venue of the sport.
        search("");
    }

    /**
     * Starts a search for the keyword; an answer for an older keyword is dropped.
     */
    private void search(String keyword) {
        // cancel(true) may interrupt the old request. Once cancelled, its onPostExecute does not
        // run; onCancelled runs instead.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        // The keyword is fixed when the task is built, so the task can later tell whether its
        // answer is stale.
        searchTask = new searchVenue(keyword);
        searchTask.execute();
    }

    private void returnVenue(Venue venue) {
        Intent intent = new Intent();
        intent.putExtra("venue", venue);
        // Only this path gives RESULT_OK. Up and Back finish without setResult, so the caller gets
        // RESULT_CANCELED and no venue.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null when the Firebase call throws, and that null goes into the request as
     * deviceToken.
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
     * Posts the branch listing request of the sport fragments (page 1, the selected region, no
     * city or court type filter) with branchName = keyword.
     */
    private class searchVenue extends AsyncTask<String, Void, String> {

        String jsonResponse = null;
        String keyword;

        /**
         * Kept per task so onPostExecute can compare it with the box's current text.
         */
        searchVenue(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(getString(R.string.baseUrl) + getString(R.string.branchListing));
                String token = UserSharedPreferences.getInstance(Search_Venue_Activity.this).getData("token");
                HttpURLConnection httpClient = (HttpURLConnection) url.openConnection();
                httpClient.setRequestProperty("Authorization", "Bearer " + token);
                httpClient.setRequestMethod("POST");
                httpClient.setDoOutput(true);

                // Home_Fragment starts with region "W" when none is chosen yet.
                String regionCode = CourtsConstant.stateCode == null || CourtsConstant.stateCode.isEmpty() ? "W" : CourtsConstant.stateCode;
                // Wraps a single sport code in an array; for example, "B" gives ["B"], while an
                // empty code sends an empty array.
                JSONArray sportCategories = segmentCode.isEmpty() ? new JSONArray() : new JSONArray(new String[]{segmentCode});

                JSONObject jsonObject = new JSONObject();
                // Only page 1 is requested, so a search shows just the first page the listing
                // returns.
                jsonObject.accumulate("pageNumber", 1);
                jsonObject.accumulate("regionCode", regionCode);
                jsonObject.accumulate("sportCategories", sportCategories);
                // Empty city and court type leave those filters open, as the opening comment
                // describes.
                jsonObject.accumulate("branchCity", "");
                jsonObject.accumulate("courtType", "");
                jsonObject.accumulate("branchName", keyword);
                // The device and app fields mirror the other listing calls and do not affect the
                // search filter.
                jsonObject.accumulate("deviceToken", getDeviceUniqueID());
                jsonObject.accumulate("platformType", "Android");
                jsonObject.accumulate("platformVersion", System.getProperty("os.version"));
                jsonObject.accumulate("appVersion", Utility.getAppVersion(Search_Venue_Activity.this));
                jsonObject.accumulate("deviceModel", Build.MODEL);

                byte[] outputInBytes = jsonObject.toString().getBytes("UTF-8");
                // The length is the UTF-8 byte count, so keywords with non-ASCII characters still
                // match Content-Length.
                httpClient.setFixedLengthStreamingMode(outputInBytes.length);
                httpClient.getOutputStream().write(outputInBytes);

                int httpResponse = httpClient.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                Scanner s;
                // Codes 200 to 399 are read from the input stream and others from the error
                // stream, so a failure's JSON message is still parsed.
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    s = new Scanner(httpClient.getInputStream(), "UTF-8");
                } else {
                    s = new Scanner(httpClient.getErrorStream(), "UTF-8");
                }
                // The \A delimiter returns the whole body as one token, or "" when the body is
                // empty.
                jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                s.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays null when anything above threw, which onPostExecute reports as a timeout.
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Compares with the current trimmed text. An answer for "ab" that arrives after the
            // user typed "abc" leaves the list as it is.
            if (!keyword.equals(searchET.getText().toString().trim())) {
                return;
            }
            // A failed request keeps the previous rows on screen.
            if (s == null) {
                Toast.makeText(Search_Venue_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
                return;
            }
            // Cleared before parsing, so a status false answer empties the list, and a parse error
            // keeps only the rows read before it.
            branchList.clear();
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getBoolean("status")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int f = 0; f < jsonArray.length(); f++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(f);
                        Branch branch = new Branch();
                        // Each field uses getString, so a branch missing any key throws and ends
                        // the loop at that entry.
                        branch.setBranchName(jsonObject1.getString("branchName"));
                        branch.setBranchId(jsonObject1.getString("branchId"));
                        branch.setBranchAddress(jsonObject1.getString("branchAddress"));
                        branch.setBranchCity(jsonObject1.getString("branchCity"));
                        branch.setBranchState(jsonObject1.getString("branchState"));
                        branch.setBranchPostalCode(jsonObject1.getString("branchPostalCode"));
                        branch.setBusinessSegmentCode(jsonObject1.getString("businessSegmentCode"));
                        branchList.add(branch);
                    }
                } else {
                    Toast.makeText(Search_Venue_Activity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the catch as well, so the rows always match branchList, even after an
            // error.
            adapter.notifyDataSetChanged();
        }
    }
}
