/*
 * Shows a paged, pull-to-refresh list of golf branches loaded from a server, and keeps the results
 * in static fields of CourtsConstant so a rebuilt view can reuse them. onCreateView connects the
 * RecyclerView to an adapter over branchArrayList, then either restores the cached list or starts
 * the getData task for page 1. Pull-to-refresh also restarts at page 1, and scrolling to the last
 * fully visible row asks for the next page while moreData is true. getData posts the page number,
 * the filters held in CourtsConstant and device details as JSON, reads the reply off the main
 * thread, and then turns it into Branch objects on the main thread. The swipe spinner doubles as
 * the in-flight flag: onPreExecute sets it, onPostExecute clears it, and the scroll listener
 * checks it before paging.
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
import com.evrevio.sportify.Data.BlockedDateData;
import com.evrevio.sportify.Data.Branch;
import com.evrevio.sportify.Data.Court;
import com.evrevio.sportify.Data.CourtsConstant;
import com.evrevio.sportify.Data.FilterStateListData;
import com.evrevio.sportify.Data.HomeTabLayoutConstant;
import com.evrevio.sportify.Data.PeakHourSlot;
import com.evrevio.sportify.Data.PublicHolidayData;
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

public class Golf_Fragment extends Fragment {

    /**
     * Root view from onCreateView; onPostExecute also uses its context for the timeout toast.
     */
    View courtFragment;
    RecyclerView courtsRecyclerView;
    courtsRecyclerViewAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayoutManager linearLayoutManager;
    /**
     * Backing list handed to the adapter by reference, so clear() and add() in onPostExecute show
     * up once the matching notify call runs. After a response CourtsConstant.golfBranchList points
     * at this same object.
     */
    List<Branch> branchArrayList = new ArrayList<>();
    /**
     * One-based page sent in each request; when it is 1, onPostExecute empties the list before
     * adding rows.
     */
    int pageNumber = 1;
    /**
     * Set true whenever a page returns rows and false when the data array is empty; only the
     * scroll listener reads it.
     */
    boolean moreData = true;
    String  branchName = "";

    /**
     * Filter lists rebuilt from every successful response, including later pages, and then
     * published to CourtsConstant.
     */
    List<FilterStateListData> filterStateListDatas = new ArrayList<>();
    List<String> filterCourtTypeList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields, including the loaded list and page number,
        // across configuration changes.
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }



    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Relaxes StrictMode for the calling thread on API levels above 9, so disk or network
        // access on the main thread is not flagged.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        ((MainActivity) getActivity()).titleView.invalidate();
        courtFragment = inflater.inflate(R.layout.fragment_courts_, container, false);
        // The adapter holds the current branchArrayList object; loadSelectedState swaps in a new
        // list and so also needs a new adapter.
        adapter = new courtsRecyclerViewAdapter(getActivity(), branchArrayList);
        courtsRecyclerView = (RecyclerView) courtFragment.findViewById(R.id.itemsRecyclerView);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Non-reversed layout puts the first branch at the top, which the scroll listener's
        // last-row test relies on.
        linearLayoutManager.setReverseLayout(false);
        courtsRecyclerView.setLayoutManager(linearLayoutManager);
        courtsRecyclerView.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) courtFragment.findViewById(R.id.swiperefresh_courts);

        // Fetches page 1 when the cache is null or empty and otherwise restores it. For example, a
        // cached list of 20 rows with golfPageNumber 2 is shown without a request, and the next
        // page asked for is 3.
        if (CourtsConstant.golfBranchList != null) {
            if (CourtsConstant.golfBranchList.size() == 0) {
                pageNumber = 1;
                new getData().execute();
            } else {
                loadSelectedState();
            }
        } else {
            pageNumber = 1;
            new getData().execute();
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // Resetting to page 1 makes onPostExecute clear the list before adding rows
                // instead of appending them.
                pageNumber = 1;
                new getData().execute();
            }
        });

        //This get the last visible item
        courtsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // This returns NO_POSITION (-1) when no row is fully visible. On an empty adapter
                // getItemCount() - 1 is also -1, so a scroll event there also meets the paging
                // test.
                int lastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                // Paging starts only when the last row is fully visible and no page is loading
                // (the spinner shows while one is).
                if (lastCompletelyVisibleItemPosition == adapter.getItemCount() -1 && !swipeRefreshLayout.isRefreshing()) {
                    if(moreData) {
                        // For example, after pages 1 to 3 have loaded, reaching the bottom
                        // requests page 4.
                        pageNumber += 1;
                        new getData().execute();
                    }
                }
            }

            // Only calls the superclass; paging is decided in onScrolled.
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });


        return courtFragment;
    }

    //Reuses the cached golf branch list instead of fetching it again
    private void loadSelectedState() {
        // Copies the cached list so this fragment's list is a separate object from
        // CourtsConstant.golfBranchList until the next response publishes it again.
        branchArrayList = new ArrayList<>(CourtsConstant.golfBranchList);
        pageNumber = CourtsConstant.golfPageNumber;
        adapter = new courtsRecyclerViewAdapter(getActivity(), branchArrayList);
        courtsRecyclerView.setAdapter(adapter);
    }

    /**
     * Returns the Firebase instance token, or null when there is none or getToken throws; the
     * result only fills deviceToken in the request body.
     */
    private String getDeviceUniqueID(){
        String refreshedToken = null;
        try {
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.i("GCM", "GCM Registration Token received: " + (refreshedToken != null));
        }catch(Exception e){
            Log.d("GCM", "Failed to complete token refresh", e);
        }

        return refreshedToken;
    }

    /**
     * Returns the app's versionName, or an empty string when the package lookup throws.
     */
    private String getAppVersion() {
        String appVersion = "";
        try {
            appVersion = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * Runs one page request: doInBackground returns the raw reply body or null, and onPostExecute
     * parses it on the main thread. The String params are not read; each run uses the fragment's
     * pageNumber and the CourtsConstant filters as they are at that moment.
     */
    private class getData extends AsyncTask <String, Void, String> {
        String jsonResponse = null;
        @Override protected void onPreExecute() {
            super.onPreExecute();
            // The spinner also tells the scroll listener that a load is running, so no second page
            // is started until onPostExecute clears it.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override protected void onPostExecute(String response) {
            super.onPostExecute(response);
            System.out.println("golf "+ response);
            swipeRefreshLayout.setRefreshing(false);
            // A null reply then makes the JSONObject constructor below throw. The catch absorbs
            // that, so only the cache update at the end runs. For example, a failed page 4 leaves
            // pageNumber at 3.
            if(response == null){
                Toast.makeText(courtFragment.getContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
                // the page that never came is asked for again by the next scroll
                if (pageNumber > 1) pageNumber--;
            }

            try {
                // status, message and error must all be present. A missing key throws and skips
                // the rest of the parse, but the cache update still runs.
                JSONObject object = new JSONObject(response);
                boolean status = object.getBoolean("status");
                String message = object.getString("message");

                // error can be an array, a string or an object; only an object with a code key is
                // checked against the session codes.
                if(!(object.get("error") instanceof JSONArray)  && !(object.get("error") instanceof String) && object.getJSONObject("error").has("code")) {
                    String errorCode = object.getJSONObject("error").getString("code");
                    // Codes 401 and 622 take the same path: toast the server message, clear stored
                    // preferences and CourtsConstant, and finish the activity. Parsing still goes
                    // on after finish because nothing returns here.
                    if(errorCode.equals("401")){
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(getContext());
                        sharedPreferences.clearData();
                        ClearData.clearConstant();
                        getActivity().finish();

                    }
                    if(errorCode.equals("622")){
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(getContext());
                        sharedPreferences.clearData();
                        ClearData.clearConstant();
                        getActivity().finish();

                    }
                }

                if(status) {
                    JSONArray branchArray = object.getJSONArray("data");
                    // Page 1 replaces the list, so this clear covers the first load as well as
                    // pull-to-refresh. Because the cache points at the same list, this also
                    // empties CourtsConstant.golfBranchList.
                    if(pageNumber == 1) {
                        branchArrayList.clear();
                        adapter.notifyDataSetChanged();
                    }

                    if(branchArray.length() != 0) {
                        moreData = true;
                        // Each row is added as soon as it is built. If a key is missing in row 5,
                        // rows 1 to 4 stay shown and the catch skips the remaining rows and the
                        // filter lists.
                        for (int i = 0; i < branchArray.length(); i++) {
                            JSONObject branchObj = branchArray.getJSONObject(i);
                            Branch branchData = new Branch();
                            branchData.setBranchName(branchObj.getString("branchName"));
                            branchData.setBranchId(branchObj.getString("branchId"));
                            branchData.setBranchAddress(branchObj.getString("branchAddress"));
                            branchData.setMinimumPrice(branchObj.getString("minimumPrice"));
                            branchData.setCompanyPartnerType(branchObj.getString("companyPartnerType"));

                            branchData.setBranchName(branchObj.getString("branchName"));
                            branchData.setBranchCity(branchObj.getString("branchCity"));
                            branchData.setBranchState(branchObj.getString("branchState"));
                            branchData.setBusinessSegmentCode(branchObj.getString("businessSegmentCode"));
                            branchData.setBranchPostalCode(branchObj.getString("branchPostalCode"));
                            branchData.setBranchOfficeNo(branchObj.getString("branchOfficeNo"));
                            branchData.setGstRate(branchObj.getString("gstRate"));
                            branchData.setGstStatus(branchObj.getString("gstStatus"));
                            branchData.setBranchPlayer(branchObj.getInt("branchPlayer"));
                            branchData.setBranchHoles(branchObj.getString("branchHoles"));
                            branchData.setPublishDays(branchObj.getString("publishDays"));
                            branchData.setBookingPeriod(branchObj.getString("bookingPeriod"));
                            branchData.setBranchRegion(branchObj.getString("branchRegion"));
                            branchData.setBranchRemark(branchObj.getString("branchRemark"));

                            List<BlockedDateData> blockedDateDataList = new ArrayList<>();
                            // blockDates arrives either as an integer or as an array of objects.
                            // Only the array case calls setBlockedDateDataList; otherwise the
                            // Branch keeps whatever list it starts with.
                            if(!(branchObj.get("blockDates") instanceof Integer)) {
                                JSONArray blockedDateArray = branchObj.getJSONArray("blockDates");

                                for (int j = 0; j < blockedDateArray.length(); j++) {
                                    BlockedDateData blockedDateData = new BlockedDateData();

                                    JSONObject blockedDateObj = blockedDateArray.getJSONObject(j);
                                    blockedDateData.setBlockDate(blockedDateObj.getString("blockDate"));
                                    blockedDateData.setUnixBlockDate(blockedDateObj.getInt("unixblockdate"));

                                    blockedDateDataList.add(blockedDateData);
                                }
                                branchData.setBlockedDateDataList(blockedDateDataList);
                            }

                            // publicHolidays must be an array; holidayDate is read as an int and
                            // the other two fields as strings.
                            JSONArray pubicHolidayArray = branchObj.getJSONArray("publicHolidays");
                            List<PublicHolidayData> publicHolidayDataList = new ArrayList<>();

                            for (int k = 0; k < pubicHolidayArray.length(); k++) {
                                JSONObject publicHolidayObj = pubicHolidayArray.getJSONObject(k);
                                PublicHolidayData publicHolidayData = new PublicHolidayData();

                                publicHolidayData.setHolidayDate(publicHolidayObj.getInt("holidayDate"));
                                publicHolidayData.setNewCycle(publicHolidayObj.getString("newCycle"));
                                publicHolidayData.setRealDate(publicHolidayObj.getString("realDate"));
                                publicHolidayDataList.add(publicHolidayData);
                            }
                            branchData.setPublicHolidayDatas(publicHolidayDataList);

                            List<String> imageList = new ArrayList<>();
                            // An integer branchImages gives a one-entry list holding null. An
                            // array gives one full URL per file name, for example branchId "12"
                            // and file "a.jpg" give baseUrl + branchGallery + "12/a.jpg". Any
                            // other type gives an empty list.
                            if(branchObj.get("branchImages") instanceof Integer){
                                imageList.add(null);
                            }
                            else if(branchObj.get("branchImages") instanceof JSONArray) {
                                for(int m=0; m < branchObj.getJSONArray("branchImages").length();m++){
                                    imageList.add(getString(R.string.baseUrl)+getString(R.string.branchGallery)+branchData.getBranchId()+"/"+branchObj.getJSONArray("branchImages").getString(m));
                                }
                            }
                            branchData.setImageURL(imageList);

                            JSONArray courtGroupArray = branchObj.getJSONArray("courtGroup");

                            List<Court> courtList = new ArrayList<>() ;
                            // setCourt is called on each pass with the same growing list, so a
                            // branch whose courtGroup array is empty never has setCourt called.
                            for(int n=0; n < courtGroupArray.length(); n++){

                                Court court = new Court();
                                JSONObject courtObj = courtGroupArray.getJSONObject(n);

                                court.setGroupId(courtObj.getString("groupId"));
                                court.setGroupName(courtObj.getString("groupName"));
                                court.setGroupCount(courtObj.getString("groupCount"));
                                court.setSportType(courtObj.getString("sportType"));
                                courtList.add(court);

                                branchData.setCourt(courtList);
                                JSONArray peakHourSlotArray = courtObj.getJSONArray("peakHourSlots");
                                List < PeakHourSlot > peakHourSlotList = new ArrayList<>();

                                // setPeakHourSlots runs inside this loop with one shared list per
                                // court. A court with an empty peakHourSlots array never has it
                                // called.
                                for(int p=0;p<peakHourSlotArray.length();p++){
                                    PeakHourSlot peakHourSlot = new PeakHourSlot();

                                    JSONObject peakHourSlotObj = peakHourSlotArray.getJSONObject(p);
                                    peakHourSlot.setGolfPricingId(peakHourSlotObj.getString("golfPricingId"));
                                    peakHourSlot.setSlotShowingDay(peakHourSlotObj.getString("slotShowingDay"));
                                    peakHourSlot.setDuration(peakHourSlotObj.getString("duration"));
                                    peakHourSlot.setBuggy(peakHourSlotObj.getString("buggy"));
                                    peakHourSlot.setBuggyStatus(peakHourSlotObj.getString("buggyStatus"));
                                    peakHourSlot.setCaddy(peakHourSlotObj.getString("caddy"));
                                    peakHourSlot.setCaddyStatus(peakHourSlotObj.getString("caddyStatus"));
                                    peakHourSlot.setInsurance(peakHourSlotObj.getString("insurance"));
                                    peakHourSlot.setInsuranceStatus(peakHourSlotObj.getString("insuranceStatus"));
                                    peakHourSlot.setSlotType(peakHourSlotObj.getString("slotType"));
                                    peakHourSlot.setSlotPrice(peakHourSlotObj.getString("slotPrice"));
                                    peakHourSlot.setGroupSlotId(peakHourSlotObj.getString("golfPricingId"));
                                    peakHourSlot.setStartTimeSec(peakHourSlotObj.getString("startTimeSec"));
                                    peakHourSlot.setEndTimeSec(peakHourSlotObj.getString("endTimeSec"));
                                    peakHourSlot.setStartTime(peakHourSlotObj.getString("startTime"));
                                    peakHourSlot.setEndTime(peakHourSlotObj.getString("endTime"));
                                    peakHourSlot.setMinimumPlayer(peakHourSlotObj.getString("minimumPlayer"));
                                    peakHourSlot.setPriceType(peakHourSlotObj.getString("priceType"));
                                    peakHourSlot.setWalkinprice(peakHourSlotObj.getString("walkinprice"));
                                    peakHourSlot.setWalkinbuggy(peakHourSlotObj.getString("walkinbuggy"));

                                    peakHourSlot.setWalkincaddy(peakHourSlotObj.getString("walkincaddy"));
                                    peakHourSlot.setWalkininsurance(peakHourSlotObj.getString("walkininsurance"));
                                    peakHourSlot.setWalkinbuggyStatus(peakHourSlotObj.getString("walkinbuggyStatus"));
                                    peakHourSlot.setWalkincaddyStatus(peakHourSlotObj.getString("walkincaddyStatus"));
                                    peakHourSlot.setWalkininsuranceStatus(peakHourSlotObj.getString("walkininsuranceStatus"));
                                    peakHourSlot.setCostprice(peakHourSlotObj.getString("costprice"));
                                    peakHourSlot.setCostbuggy(peakHourSlotObj.getString("costbuggy"));
                                    peakHourSlot.setCostcaddy(peakHourSlotObj.getString("costcaddy"));
                                    peakHourSlot.setCostinsurance(peakHourSlotObj.getString("costinsurance"));
                                    peakHourSlot.setCostbuggyStatus(peakHourSlotObj.getString("costbuggyStatus"));
                                    peakHourSlot.setCostcaddyStatus(peakHourSlotObj.getString("costcaddyStatus"));
                                    peakHourSlot.setCostinsuranceStatus(peakHourSlotObj.getString("costinsuranceStatus"));
                                    peakHourSlot.setSurcharge1(peakHourSlotObj.getString("surcharge1"));
                                    peakHourSlot.setSurcharge2(peakHourSlotObj.getString("surcharge2"));


                                    peakHourSlotList.add(peakHourSlot);
                                    court.setPeakHourSlots(peakHourSlotList);
                                }
                            }
                            branchArrayList.add(branchData);
                            // Notifies one insertion per row at the end of the list, so earlier
                            // rows are not rebound while a page is appended.
                            adapter.notifyItemInserted(branchArrayList.size() - 1);

                        }
                    }
                    else{
                        // An empty data array ends paging until a refresh or a later non-empty
                        // page sets moreData back to true.
                        moreData = false;
                    }

                    filterStateListDatas.clear();
                    // stateList and courtType are only read when status is true; each state
                    // carries its cities as a list of plain strings.
                    JSONArray filterStateListArray = object.getJSONArray("stateList");

                    for(int o=0; o < filterStateListArray.length(); o++) {
                        FilterStateListData filterStateListData = new FilterStateListData();
                        JSONObject filterStateListObj = filterStateListArray.getJSONObject(o);

                        filterStateListData.setId(filterStateListObj.getString("id"));
                        filterStateListData.setName(filterStateListObj.getString("name"));
                        filterStateListData.setCountry_id(filterStateListObj.getString("country_id"));
                        filterStateListData.setCode(filterStateListObj.getString("code"));
                        filterStateListData.setRegionCode(filterStateListObj.getString("regionCode"));

                        List<String> cityList = new ArrayList<>();
                        JSONArray cityArray = filterStateListObj.getJSONArray("cities");
                        for (int q = 0; q < cityArray.length(); q++) {
                            String city = cityArray.getString(q);
                            cityList.add(city);
                        }

                        filterStateListData.setCitiesDataList(cityList);

                        filterStateListDatas.add(filterStateListData);
                    }

                    filterCourtTypeList.clear();
                    JSONArray filterCourtTypeArray = object.getJSONArray("courtType");
                    for (int r = 0; r < filterCourtTypeArray.length(); r++){
                        String courtTypeName = filterCourtTypeArray.getString(r);
                        filterCourtTypeList.add(courtTypeName);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after every response, including failed ones, so the cache always holds the
            // current list, page number and filter lists. These are the same objects as the
            // fragment's fields, not copies.
            CourtsConstant.golfBranchList = branchArrayList;
            CourtsConstant.golfPageNumber = pageNumber;
            CourtsConstant.filterStateListDatas = filterStateListDatas;
            CourtsConstant.golfCourtTypeList = filterCourtTypeList;

        }

        /**
         * Runs off the main thread and returns null whenever any step throws, which onPostExecute
         * reports as a connection timeout.
         */
        @Override protected String doInBackground(String... params) {

            try {
                String fetchCourtUrl = getString(R.string.baseUrl)+getString(R.string.branchListing);
                URL url = new URL(fetchCourtUrl);

                UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(getContext());
                // The stored token goes into a Bearer Authorization header.
                String auth = sharedPreferences.getData("token");

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("Authorization", "Bearer " +auth);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);


                JSONObject courtDetails = new JSONObject();
                // Apart from the page number, the filter values come from the shared
                // CourtsConstant fields set elsewhere.
                courtDetails.accumulate("pageNumber", pageNumber);
                courtDetails.accumulate("regionCode", CourtsConstant.stateCode);

                // sportCategories is sent as a one-element array holding the golf category value.
                JSONArray sportArray = new JSONArray(new String[]{HomeTabLayoutConstant.golf});
                courtDetails.accumulate("sportCategories", sportArray);
                courtDetails.accumulate("branchCity", CourtsConstant.cityName);
                courtDetails.accumulate("courtType", CourtsConstant.courtType );
                courtDetails.accumulate("branchName", CourtsConstant.keyword);
                courtDetails.accumulate("deviceToken", getDeviceUniqueID());
                courtDetails.accumulate("platformType", "Android");
                courtDetails.accumulate("platformVersion", System.getProperty("os.version"));
                courtDetails.accumulate("appVersion", getAppVersion());
                courtDetails.accumulate("deviceModel", Build.MODEL);



                Log.d("System golf","State: "+CourtsConstant.stateSelected+" Court type: "+CourtsConstant.courtType
                        +" City: "+CourtsConstant.cityName +" State code: "+ CourtsConstant.stateCode +" Keyword: "+CourtsConstant.keyword);

                // The body is encoded once so the fixed streaming length is the UTF-8 byte count;
                // for non-ASCII text that differs from the string's character count.
                byte[] outputInBytes = courtDetails.toString().getBytes("UTF-8");
                httpURLConnection.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream os = httpURLConnection.getOutputStream();
                os.write(outputInBytes);

                // Reading the response code completes the request and waits for the server's
                // status line.
                int httpResponse = httpURLConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);

                // Status 200 to 399 reads the input stream and anything else reads the error
                // stream, so server error bodies still reach onPostExecute for error-code
                // handling.
                if (httpResponse >= HttpURLConnection.HTTP_OK
                        && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(httpURLConnection.getInputStream(), "UTF-8");
                    // The \A delimiter makes the whole stream a single token; an empty body yields
                    // an empty string rather than null.
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                }
                else {
                    // getErrorStream can return null when the server sent no body. The Scanner
                    // then throws, and the catch leaves jsonResponse null.
                    Scanner s = new Scanner(httpURLConnection.getErrorStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                }

            }
            catch(Exception e){
                e.printStackTrace();
            }
            return jsonResponse;
        }
    }
}
