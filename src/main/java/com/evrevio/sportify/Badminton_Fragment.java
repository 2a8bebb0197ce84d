/*
 * Shows a paged list of badminton branches fetched from the server and keeps the loaded list in
 * CourtsConstant so that a recreated view can restore it without a new request. onCreateView sets
 * up the RecyclerView and either restores the cached list through loadSelectedState or starts a
 * getData task for page one. Pull-to-refresh resets to page one, and scrolling to the last row
 * asks for the next page while moreData is true. getData posts the filter values held in
 * CourtsConstant together with the page number, parses branches, courts and peak-hour slots into
 * branchArrayList, rebuilds the state and court-type filter lists, and writes everything back to
 * CourtsConstant. A 401 or 622 error code in the response clears the stored user data and finishes
 * the hosting activity.
 */
package com.evrevio.sportify;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.evrevio.sportify.Adapter.courtsRecyclerViewAdapter;
import com.evrevio.sportify.Data.Branch;
import com.evrevio.sportify.Data.Court;
import com.evrevio.sportify.Data.CourtsConstant;
import com.evrevio.sportify.Data.FilterStateListData;
import com.evrevio.sportify.Data.HomeTabLayoutConstant;
import com.evrevio.sportify.Data.PeakHourSlot;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.Utilities.ClearData;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class Badminton_Fragment extends Fragment {
    View courtFragment;
    RecyclerView courtsRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list handed to the adapter; loadSelectedState swaps in a copy of the cached list and
     * builds a new adapter over it, so this field and the adapter's list are kept as the same
     * object.
     */
    List<Branch> branchArrayList = new ArrayList<>();
    courtsRecyclerViewAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Page sent with the next request; 1 means a fresh load whose response clears the list first,
     * and the scroll listener increments it before each further request.
     */
    int pageNumber = 1;
    /**
     * Set to false when a successful response carries an empty data array, which stops scrolling
     * from requesting more pages; any non-empty page sets it back to true.
     */
    boolean moreData = true;
    String city = "";
    String courtType = "";
    String branchName = "";
    /**
     * Filled from the stateList and courtType arrays of each successful response and published to
     * CourtsConstant at the end of onPostExecute.
     */
    List<FilterStateListData> filterStateListDatas = new ArrayList<>();
    List<String> filterCourtTypeList = new ArrayList<>();

    public Badminton_Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Keeps this fragment instance, and with it branchArrayList and pageNumber, across
        // configuration changes such as rotation; onCreateView still runs again and rebuilds the
        // views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT > 9)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Inflate the layout for this fragment
        ((MainActivity) getActivity()).titleView.invalidate();
        courtFragment = inflater.inflate(R.layout.fragment_courts_, container, false);

        //Initialize recyclerview
        adapter = new courtsRecyclerViewAdapter(getActivity(), branchArrayList);
        courtsRecyclerView = (RecyclerView) courtFragment.findViewById(R.id.itemsRecyclerView);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setReverseLayout(false);
        courtsRecyclerView.setLayoutManager(linearLayoutManager);
        courtsRecyclerView.setAdapter(adapter);
        swipeRefreshLayout = (SwipeRefreshLayout) courtFragment.findViewById(R.id.swiperefresh_courts);

        //load selected state
        if (CourtsConstant.badmintonBranchList != null) {
            // An empty cached list means nothing has been loaded yet, so page one is fetched;
            // otherwise the cached branches and page number are restored without a network call.
            if (CourtsConstant.badmintonBranchList.size() == 0) {
                //Get data from server
                pageNumber = 1;
                new getData().execute();
            } else {
                loadSelectedState();
            }
        } else {
            //Get data from server
            pageNumber = 1;
            // A null cache also triggers a fresh load from page one.
            new getData().execute();
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page one makes onPostExecute clear the list before appending the
                // refreshed results.
                pageNumber = 1;
                new getData().execute();
            }
        });

        //Recyclerview scrolling listener
        courtsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a fully visible last row counts; with 20 items the request fires once
                // position 19 is completely on screen.
                int lastPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                int itemCount = adapter.getItemCount();
                // This fires on scroll events while the last item is visible and no page is
                // loading (the spinner shows while one is).
                if (lastPosition == itemCount - 1 && !swipeRefreshLayout.isRefreshing()) {
                    //last item
                    if (moreData) {
                        // Advanced before execute because doInBackground reads this field when it
                        // builds the request body; after page 2 has loaded, the next request posts
                        // pageNumber 3.
                        pageNumber++;
                        new getData().execute();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        return courtFragment;
    }

    //Get device token for push notification
    private String getDeviceUniqueID(){
        // Returns the Firebase instance ID token, or null when the lookup throws or no token has
        // been issued yet; the result is posted as deviceToken.
        String device_unique_id = null;
        try {
            device_unique_id = FirebaseInstanceId.getInstance().getToken();

            Log.i("GCM", "GCM Registration Token: " + device_unique_id);
        } catch (Exception e) {
            Log.d("GCM", "Failed to complete token refresh", e);

        }

        return device_unique_id;
    }

    private String getAppVersion() {
        // Reads versionName from the package info and falls back to the initial empty value when
        // the lookup throws.
        String appVersion = "";
        try {
            appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    //Load the changed data
    private void loadSelectedState(){
        // Takes a copy of the cached list, then builds a new adapter over the copy, since the
        // adapter created in onCreateView was given the previous list object.
        branchArrayList = new ArrayList<>(CourtsConstant.badmintonBranchList);
        // Restoring the page number lets the next scroll continue after the last page loaded
        // before the view was recreated.
        pageNumber = CourtsConstant.badmintonPageNumber;
        adapter = new courtsRecyclerViewAdapter(getActivity(), branchArrayList);
        courtsRecyclerView.setAdapter(adapter);
    }

    /**
     * Runs one page request: onPreExecute shows the spinner, doInBackground posts the request and
     * returns the raw body, and onPostExecute parses it on the main thread. Every caller creates a
     * new instance because an AsyncTask can be executed only once.
     */
    private class getData extends AsyncTask<String, Void, String> {
        /**
         * Stays null when the request throws before a body is read, which onPostExecute reports as
         * a connection timeout.
         */
        String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // isRefreshing now stays true until onPostExecute, and the scroll listener checks
            // exactly that before starting another page.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            System.out.println("badminton " + response);
            swipeRefreshLayout.setRefreshing(false);

            if (response == null) {
                Toast.makeText(courtFragment.getContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
                // the page that never came is asked for again by the next scroll
                if (pageNumber > 1) pageNumber--;
            }

            // The whole parse shares one try block, so the first missing key or wrong type stops
            // the remaining branches and the filter lists, while whatever was parsed before it
            // still reaches CourtsConstant below.
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean status = jsonObject.getBoolean("status");
                String msg = jsonObject.getString("message");

                //Check token
                if (!(jsonObject.get("error") instanceof JSONArray) && !(jsonObject.get("error") instanceof String)) {
                    // error is read as an object only when it is neither an array nor a string, so
                    // a response whose error is an array or a plain string skips the token check.
                    JSONObject errObject = jsonObject.getJSONObject("error");

                    //Token checking
                    if (errObject.has("code")) {
                        String code = errObject.getString("code");
                        // 401 and 622 are handled the same way: show the server message, wipe the
                        // stored user data and the static caches, and close the hosting activity.
                        if (code.equals("401")) {
                            //Token invalid. Login again
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(getContext());
                            userSharedPreferences.clearData();
                            ClearData.clearConstant();
                            getActivity().finish();
                        }

                        if (code.equals("622")) {
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(getContext());
                            userSharedPreferences.clearData();
                            ClearData.clearConstant();

                            getActivity().finish();
                        }
                    }
                }

                // Nothing is parsed when status is false, but the current lists are still written
                // to CourtsConstant afterwards.
                if (status) {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    // Page one replaces the list: after a pull-to-refresh the old rows are removed
                    // and the adapter notified before the new page's branches are appended.
                    if (pageNumber == 1) {
                        branchArrayList.clear();
                        adapter.notifyDataSetChanged();
                    }

                    // A non-empty page appends each branch and notifies its single inserted
                    // position, so rows already shown are not rebound.
                    if (dataArray.length() != 0) {
                        moreData = true;
                        for (int i = 0; i < dataArray.length(); i++) {
                            Branch branch = new Branch();
                            JSONObject branchObject = dataArray.getJSONObject(i);
                            branch.setBranchName(branchObject.getString("branchName"));
                            branch.setBranchId(branchObject.getString("branchId"));
                            branch.setBranchAddress(branchObject.getString("branchAddress"));
                            branch.setMinimumPrice(branchObject.getString("minimumPrice"));
                            branch.setCompanyPartnerType(branchObject.getString("companyPartnerType"));
                            branch.setBranchName(branchObject.getString("branchName"));
                            branch.setBranchCity(branchObject.getString("branchCity"));
                            branch.setBranchState(branchObject.getString("branchState"));
                            branch.setBranchPostalCode(branchObject.getString("branchPostalCode"));
                            branch.setBusinessSegmentCode(branchObject.getString("businessSegmentCode"));
                            branch.setBranchOfficeNo(branchObject.getString("branchOfficeNo"));
                            branch.setGstRate(branchObject.getString("gstRate"));
                            branch.setGstStatus(branchObject.getString("gstStatus"));

                            //save image url
                            List<String> imageURLList = new ArrayList<>();
                            // When branchImages is an Integer rather than an array, the list gets
                            // one null entry in place of a URL.
                            if (branchObject.get("branchImages") instanceof Integer) {
                                //only store default image
                                imageURLList.add(null);
                            }

                            if (branchObject.get("branchImages") instanceof JSONArray) {
                                for (int index = 0; index < branchObject.getJSONArray("branchImages").length(); index++) {
                                    // Each URL joins the base URL, the gallery path, the branch id
                                    // and the file name, so branchId must be set before this loop
                                    // runs.
                                    imageURLList.add(getString(R.string.baseUrl) + getString(R.string.branchGallery) + branch.getBranchId() + "/" + branchObject.getJSONArray("branchImages").getString(index));
                                }
                            }

                            branch.setImageURL(imageURLList);

                            // A branch without a courtGroup array throws here and ends the whole
                            // parse.
                            JSONArray courtArray = branchObject.getJSONArray("courtGroup");
                            List<Court> courts = new ArrayList<>();
                            for (int j = 0; j < courtArray.length(); j++) {
                                Court court = new Court();
                                JSONObject courtObject = courtArray.getJSONObject(j);
                                court.setGroupId(courtObject.getString("groupId"));
                                court.setGroupName(courtObject.getString("groupName"));
                                court.setGroupStandard(courtObject.getString("groupStandard"));
                                court.setGroupStatus(courtObject.getString("groupStatus"));
                                court.setSportType(courtObject.getString("sportType"));

                                courts.add(court);
                                // setCourt receives the same growing list on every pass, so the
                                // branch ends up holding all its courts; setPeakHourSlots below
                                // works the same way for each court's slots.
                                branch.setCourt(courts);

                                JSONArray timeSlotArray = courtObject.getJSONArray("peakHourSlots");
                                List<PeakHourSlot> timeSlots = new ArrayList<>();
                                for (int k = 0; k < timeSlotArray.length(); k++) {
                                    PeakHourSlot peakHourSlot = new PeakHourSlot();
                                    JSONObject timeSlotObject = timeSlotArray.getJSONObject(k);
                                    peakHourSlot.setSlotShowingDay(timeSlotObject.getString("slotShowingDay"));
                                    peakHourSlot.setDuration(timeSlotObject.getString("duration"));
                                    peakHourSlot.setSlotBand(timeSlotObject.getString("slotBand"));
                                    peakHourSlot.setSlotType(timeSlotObject.getString("slotType"));
                                    peakHourSlot.setSlotPrice(timeSlotObject.getString("slotPrice"));
                                    peakHourSlot.setGroupSlotId(timeSlotObject.getString("groupSlotId"));
                                    peakHourSlot.setStartTimeSec(timeSlotObject.getString("startTimeSec"));
                                    peakHourSlot.setEndTimeSec(timeSlotObject.getString("endTimeSec"));
                                    peakHourSlot.setStartTime(timeSlotObject.getString("startTime"));
                                    peakHourSlot.setEndTime(timeSlotObject.getString("endTime"));

                                    timeSlots.add(peakHourSlot);
                                    court.setPeakHourSlots(timeSlots);
                                }
                            }

                            branchArrayList.add(branch);
                            adapter.notifyItemInserted(branchArrayList.size() - 1);
                        }
                    } else {
                        // An empty page marks the end of the results; pageNumber keeps the value
                        // of that empty page.
                        moreData = false;
                    }

                    // The state and court-type filter lists are rebuilt from every successful
                    // page, not only page one, so the latest response replaces them.
                    filterStateListDatas.clear();
                    JSONArray stateListArray = jsonObject.getJSONArray("stateList");
                    for (int i = 0; i < stateListArray.length(); i++) {
                        FilterStateListData filterStateListData = new FilterStateListData();
                        JSONObject stateObject = stateListArray.getJSONObject(i);
                        filterStateListData.setId(stateObject.getString("id"));
                        filterStateListData.setName(stateObject.getString("name"));
                        filterStateListData.setCountry_id(stateObject.getString("country_id"));
                        filterStateListData.setCode(stateObject.getString("code"));
                        filterStateListData.setRegionCode(stateObject.getString("regionCode"));

                        List<String> citiesDataList = new ArrayList<>();
                        JSONArray cityArray = stateObject.getJSONArray("cities");
                        for (int j = 0; j < cityArray.length(); j++) {
                            String city = cityArray.getString(j);
                            citiesDataList.add(city);
                        }

                        filterStateListData.setCitiesDataList(citiesDataList);
                        filterStateListDatas.add(filterStateListData);
                    }

                    filterCourtTypeList.clear();
                    JSONArray courtTypeArray = jsonObject.getJSONArray("courtType");
                    for (int i = 0; i < courtTypeArray.length(); i ++) {
                        String courtType = courtTypeArray.getString(i);
                        filterCourtTypeList.add(courtType);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after success and failure alike, so the cache reflects the fields as they
            // stand, including the stepped-back pageNumber after a timeout; the list object itself
            // is stored, not a copy.
            CourtsConstant.badmintonBranchList = branchArrayList;
            CourtsConstant.badmintonPageNumber = pageNumber;
            CourtsConstant.filterStateListDatas = filterStateListDatas;
            CourtsConstant.badmintonCourtTypeList = filterCourtTypeList;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The request goes to baseUrl plus branchListing from the string resources, with
                // the stored login token sent as a Bearer Authorization header.
                String baseURL = getString(R.string.baseUrl) + getString(R.string.branchListing);
                URL url = new URL(baseURL);

                String key = "Authorization";

                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(getContext());
                String userToken = userSharedPreferences.getData("token");
                String value = "Bearer " + userToken;

                //Make a http connection to server
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty(key, value);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                JSONObject jsonObject = new JSONObject();
                // Filters come from the static CourtsConstant fields, and the sport category is
                // fixed to badminton as a one-element array.
                jsonObject.accumulate("pageNumber", pageNumber);
                jsonObject.accumulate("regionCode", CourtsConstant.stateCode);
                jsonObject.accumulate("sportCategories", new JSONArray(new String[]{HomeTabLayoutConstant.badminton}));
                jsonObject.accumulate("branchCity", CourtsConstant.cityName);
                jsonObject.accumulate("courtType", CourtsConstant.courtType);
                jsonObject.accumulate("branchName", CourtsConstant.keyword);
                jsonObject.accumulate("deviceToken", getDeviceUniqueID());
                jsonObject.accumulate("platformType", "Android");
                jsonObject.accumulate("platformVersion", System.getProperty("os.version"));
                jsonObject.accumulate("appVersion", getAppVersion());
                jsonObject.accumulate("deviceModel", Build.MODEL);
                Log.d("System badminton", "State: " + CourtsConstant.stateSelected
                        + " Court type: " + CourtsConstant.courtType
                        + " City: " + CourtsConstant.cityName
                        + " State code: " + CourtsConstant.stateCode
                        + " Keyword: " + CourtsConstant.keyword);
                // The body is encoded first so its exact byte length can be passed to
                // setFixedLengthStreamingMode before the output stream is opened.
                byte[] outputInBytes = jsonObject.toString().getBytes("UTF-8");
                httpURLConnection.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream os = httpURLConnection.getOutputStream();
                os.write(outputInBytes);

                int httpResponse = httpURLConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                // Codes from 200 up to 399 are read from the input stream; any other code reads
                // the error stream so the server's JSON body, such as a 401 reply, still reaches
                // onPostExecute.
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    //Get data back from the server
                    Scanner scanner = new Scanner(httpURLConnection.getInputStream(), "UTF-8");
                    // The \\A delimiter makes next() return the whole body as one token; an empty
                    // body yields an empty string.
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                } else {
                    Scanner scanner = new Scanner(httpURLConnection.getErrorStream(), "UTF-8");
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
