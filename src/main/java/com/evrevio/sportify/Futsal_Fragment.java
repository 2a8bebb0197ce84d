/*
 * Shows a paged list of futsal branches in a RecyclerView, loaded by POSTing a JSON filter to the
 * server. onCreateView either restores the list and page number cached in CourtsConstant or starts
 * the getData task on page 1. Pull-to-refresh goes back to page 1, and reaching the last fully
 * visible row asks for the next page. getData builds its request from the CourtsConstant filters
 * and device details, then parses branches, their court groups and peak-hour slots, and rebuilds
 * the state and court-type filter lists. After each response it writes the list, page number and
 * filter lists back to CourtsConstant, and the refresh spinner acts as the flag that stops scroll
 * paging while a request runs.
 */
package com.evrevio.sportify;

import android.content.pm.PackageInfo;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class Futsal_Fragment extends Fragment {

    /**
     * Replaced by loadSelectedState, so any code holding the adapter must read this field rather
     * than keep its own reference.
     */
    courtsRecyclerViewAdapter adapter;
    View courtFragment;
    RecyclerView courtsRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list shared with the adapter: cleared when page 1 arrives, appended one branch at a
     * time, and assigned by reference to CourtsConstant.futsalBranchList after every response.
     */
    List<Branch> branchArrayList = new ArrayList();
    LinearLayoutManager linearLayoutManager;
    /**
     * One-based page number sent in each request; the scroll listener raises it, refresh resets it
     * to 1, and a null response lowers it again when above 1.
     */
    int pageNumber=1;
    /**
     * Turned false when a page comes back with an empty data array, which stops scroll paging
     * until a later non-empty page sets it true again.
     */
    boolean moreData=true;
    String city="",
            courtType="",
            branchName="";
    /**
     * State filter options, rebuilt from the stateList array of each successful response and
     * published to CourtsConstant.filterStateListDatas.
     */
    List<FilterStateListData> filterStateListDatas = new ArrayList();
    /**
     * Court-type filter options, rebuilt from the courtType array of each successful response and
     * published to CourtsConstant.futsalCourtTypeList.
     */
    List<String> filterCourtTypeList = new ArrayList<>();

    public Futsal_Fragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Keeps this fragment instance across activity recreation, so the list, page number and
        // moreData survive a configuration change while the view is rebuilt.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On API levels above 9 the main thread's StrictMode policy is replaced with one that
        // permits all operations.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        ((MainActivity)getActivity()).titleView.invalidate();
        courtFragment = inflater.inflate(R.layout.fragment_courts_, container, false);

        //adapter
        adapter = new courtsRecyclerViewAdapter(getActivity(), branchArrayList);
        // Rows are laid out top to bottom with reverse layout off, so the last adapter position is
        // the bottom row that the scroll listener checks.
        courtsRecyclerView = (RecyclerView) courtFragment.findViewById(R.id.itemsRecyclerView);
        linearLayoutManager=new LinearLayoutManager(getActivity());
        linearLayoutManager.setReverseLayout(false);
        courtsRecyclerView.setLayoutManager(linearLayoutManager);
        courtsRecyclerView.setAdapter(adapter);
        swipeRefreshLayout=((SwipeRefreshLayout)courtFragment.findViewById(R.id.swiperefresh_courts));

        // A null or empty cache means nothing has been loaded yet, so page 1 is fetched; otherwise
        // the cached branches and page number are restored without a request.
        if(CourtsConstant.futsalBranchList!=null)
        {
            if(CourtsConstant.futsalBranchList.size() == 0) {
                pageNumber = 1;
                new getData().execute();
            }
            else
                loadSelectedState();
        }
        else {
            pageNumber = 1;
            new getData().execute();
        }

        // Refresh sets the page back to 1, so onPostExecute clears the list before adding the new
        // rows.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNumber=1;
                new getData().execute();
            }
        });

        courtsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Fires when the last row becomes fully visible and no page is loading (the
                // spinner shows while one is). pageNumber goes up before the task starts, so the
                // request body carries the new page.
                if(linearLayoutManager.findLastCompletelyVisibleItemPosition()==adapter.getItemCount()-1 && moreData && !swipeRefreshLayout.isRefreshing())
                {
                    // For example, with 10 rows on screen, position 9 becoming fully visible sends
                    // a request for page 2.
                    pageNumber++;
                    new getData().execute();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        return courtFragment;
    }

    //get FCM registration token
    private String getDeviceUniqueID(){

        // Stays null when the token lookup throws, and that value is what goes into the request's
        // deviceToken field.
        String token = null;
        try {
            token = FirebaseInstanceId.getInstance().getToken();
            Log.i("GCM", "GCM Registration Token received");

        } catch (Exception e) {
            Log.d("GCM", "Failed to complete token refresh", e);
        }
        return token;
    }

    //get app current version
    private String getAppVersion(){

        // Empty string when the package lookup fails, so appVersion is sent as "" rather than left
        // out.
        String currentVersion = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            currentVersion = pInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return currentVersion;
    }

    //fetching already selected state data
    private void loadSelectedState() {

        // Copies the cached branches into a new list so this fragment's list is a separate object
        // from the cache; the restored page number lets the next scroll continue after the last
        // cached page.
        branchArrayList = new ArrayList<>(CourtsConstant.futsalBranchList);
        pageNumber = CourtsConstant.futsalPageNumber;
        // A new adapter is needed because the old one was built over the previous list object.
        adapter = new courtsRecyclerViewAdapter(getActivity(), branchArrayList);
        courtsRecyclerView.setAdapter(adapter);
    }

    /**
     * Fetches one page per execution; jsonResponse stays null if any step of the request throws,
     * and onPostExecute treats null as a timeout.
     */
    private class getData extends AsyncTask<String, Void, String> {

        String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The scroll listener checks isRefreshing, so turning the spinner on here keeps a
            // second page request from starting while this one runs.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String baseUrl = getString(R.string.baseUrl);
                String subUrl = getString(R.string.branchListing);
                String urlString = baseUrl + subUrl;
                // Endpoint is the baseUrl string resource followed by the branchListing string
                // resource.
                URL url = new URL(urlString);

                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(getContext());
                String token = userSharedPreferences.getData("token");

                //create connection
                HttpURLConnection httpClient = (HttpURLConnection) url.openConnection();
                // The bearer token is the one stored under "token" in UserSharedPreferences.
                httpClient.setRequestProperty ("Authorization", "Bearer " + token);
                //set request type
                httpClient.setRequestMethod("POST");
                //setup send
                httpClient.setDoOutput(true);
                JSONObject jsonObject=new JSONObject();
                // pageNumber is read here on the background thread, so it already holds the value
                // the scroll or refresh handler set before execute().
                jsonObject.accumulate("pageNumber",pageNumber);
                jsonObject.accumulate("regionCode",CourtsConstant.stateCode);
                // The sport filter is a one-element array holding the futsal constant from
                // HomeTabLayoutConstant.
                JSONArray jsonArray=new JSONArray(new String[]{HomeTabLayoutConstant.futsal});
                jsonObject.accumulate("sportCategories",jsonArray);
                jsonObject.accumulate("branchCity",CourtsConstant.cityName);
                jsonObject.accumulate("courtType",CourtsConstant.courtType);
                jsonObject.accumulate("branchName",CourtsConstant.keyword);
                jsonObject.accumulate("deviceToken",getDeviceUniqueID()); //get device token
                jsonObject.accumulate("platformType","Android");
                // The os.version system property is sent as the platform version.
                jsonObject.accumulate("platformVersion",System.getProperty("os.version")); //get version
                jsonObject.accumulate("appVersion",getAppVersion()); //get current app version
                jsonObject.accumulate("deviceModel", Build.MODEL); //get device model

                Log.d("System futsal", "State: "+CourtsConstant.stateSelected+" Court type: "+CourtsConstant.courtType+" City: "+CourtsConstant.cityName+" State code: "+CourtsConstant.stateCode+" Keyword: "+CourtsConstant.keyword);
                // The body is encoded before the length is set so the fixed length counts bytes,
                // not characters; setFixedLengthStreamingMode must be called before
                // getOutputStream.
                byte[] outputInBytes = jsonObject.toString().getBytes("UTF-8");
                httpClient.setFixedLengthStreamingMode(outputInBytes.length);
                httpClient.getOutputStream().write(outputInBytes);

                //read data sent from server
                int httpResponse=httpClient.getResponseCode();
                System.out.println("httpResponse: "+httpResponse);

                // Status codes 200 to 399 are read from the input stream, and all others from the
                // error stream, because getInputStream throws for error responses; this way a JSON
                // error body still reaches onPostExecute.
                if(httpResponse>=HttpURLConnection.HTTP_OK && httpResponse<HttpURLConnection.HTTP_BAD_REQUEST)
                {
                    Scanner s = new Scanner(httpClient.getInputStream(), "UTF-8");
                    // The \A delimiter makes the Scanner return the whole stream as one token, and
                    // an empty body gives "".
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";

                    s.close();
                }
                else
                {
                    Scanner s = new Scanner(httpClient.getErrorStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";

                    s.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null only when an exception was caught above; an empty body comes back as "".
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            System.out.println("futsal "+s);

            // Turning the spinner off releases the scroll listener to ask for the next page.
            swipeRefreshLayout.setRefreshing(false);

            // A null result means the request threw; for example, a scroll that set page 3 and
            // then failed goes back to 2, so the next scroll asks for 3 again.
            if (s==null)
            {
                Toast.makeText(courtFragment.getContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
                // the page that never came is asked for again by the next scroll
                if (pageNumber > 1) pageNumber--;
            }

            try {
                // If parsing or any later required key fails, the catch skips the rest, but the
                // cache is still written at the end with whatever the lists hold.
                JSONObject jsonObject=new JSONObject(s);
                boolean status=jsonObject.getBoolean("status");
                String message=jsonObject.getString("message");

                // The error value may be an array, a string or an object, and only an object is
                // checked for a code; if the key is missing, get throws and the rest of parsing is
                // skipped.
                if(!(jsonObject.get("error") instanceof JSONArray)) {
                    if (!(jsonObject.get("error") instanceof String)) {
                        JSONObject errObject = jsonObject.getJSONObject("error");
                        if (errObject.has("code")) {
                            String errorCode = errObject.getString("code");
                            // Codes 401 and 622 get the same handling: the server message is
                            // shown, stored preferences and shared constants are cleared, and the
                            // activity is finished, while parsing goes on below.
                            if (errorCode.equals("401")) {
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                UserSharedPreferences userPref = UserSharedPreferences.getInstance(getContext());
                                userPref.clearData();
                                ClearData.clearConstant();
                                getActivity().finish();
                            }
                            if (errorCode.equals("622")) {
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                UserSharedPreferences userPref = UserSharedPreferences.getInstance(getContext());
                                userPref.clearData();
                                ClearData.clearConstant();
                                getActivity().finish();
                            }
                        }
                    }
                }

                // Branch data and filter lists are read only when status is true, so an error
                // response leaves the current rows and filters as they were.
                if(status)
                {
                    JSONArray jsonArray=jsonObject.getJSONArray("data");

                    // Page 1 replaces the list: it is cleared and the adapter is told before new
                    // rows are appended.
                    if(pageNumber==1)
                    {
                        branchArrayList.clear();
                        adapter.notifyDataSetChanged();
                    }

                    // An empty data array is how the end of the list is detected, and any
                    // non-empty page turns paging back on.
                    if(jsonArray.length()!=0)
                    {
                        moreData=true;
                        //iterate through jsonArray
                        for (int f = 0; f < jsonArray.length(); f++) {

                            Branch branch = new Branch();
                            //get json object
                            JSONObject branchObject = jsonArray.getJSONObject(f);
                            branch.setBranchName(branchObject.getString("branchName"));
                            branch.setBranchId(branchObject.getString("branchId"));
                            branch.setBranchAddress(branchObject.getString("branchAddress"));
                            branch.setMinimumPrice(branchObject.getString("minimumPrice"));
                            branch.setCompanyPartnerType(branchObject.getString("companyPartnerType"));
                            branch.setBranchName(branchObject.getString("branchName"));
                            branch.setBranchCity(branchObject.getString("branchCity"));
                            branch.setBranchState(branchObject.getString("branchState"));
                            branch.setBusinessSegmentCode(branchObject.getString("businessSegmentCode"));
                            branch.setBranchPostalCode(branchObject.getString("branchPostalCode"));
                            branch.setBranchOfficeNo(branchObject.getString("branchOfficeNo"));
                            branch.setGstRate(branchObject.getString("gstRate"));
                            branch.setGstStatus(branchObject.getString("gstStatus"));
                            //store photos url in list

                            List<String> URLs = new ArrayList<>();
                            // An integer branchImages value yields a single null entry, an array
                            // yields one full URL per file name, and any other type leaves the
                            // list empty. For example, file a.jpg for branch 7 becomes baseUrl +
                            // branchGallery + "7/a.jpg".
                            if(branchObject.get("branchImages") instanceof Integer) {
                                URLs.add(null);
                            }
                            else if(branchObject.get("branchImages") instanceof JSONArray) {
                                for (int q = 0; q < branchObject.getJSONArray("branchImages").length(); q++)
                                {

                                    URLs.add(getString(R.string.baseUrl) + getString(R.string.branchGallery) + branch.getBranchId() +"/"+ branchObject.getJSONArray("branchImages").getString(q));
                                }
                            }
                            branch.setImageURL(URLs);

                            // setCourt receives the same growing list on each pass, so after the
                            // loop the branch holds every court group in response order.
                            JSONArray courtArray = branchObject.getJSONArray("courtGroup");
                            List<Court> courtG = new ArrayList<>();
                            for (int i = 0; i < courtArray.length(); i++) {

                                Court court = new Court();
                                JSONObject courtObject = courtArray.getJSONObject(i);
                                court.setGroupId(courtObject.getString("groupId"));
                                court.setGroupName(courtObject.getString("groupName"));
                                court.setGroupStandard(courtObject.getString("groupStandard"));
                                court.setGroupStatus(courtObject.getString("groupStatus"));
                                court.setSportType(courtObject.getString("sportType"));
                                courtG.add(court);
                                branch.setCourt(courtG);

                                // Each court gets its own slot list, and setPeakHourSlots is given
                                // the same growing list on each pass, so it ends up holding all of
                                // that court's slots.
                                JSONArray peakHourSlotArray = courtObject.getJSONArray("peakHourSlots");
                                List<PeakHourSlot> peakH = new ArrayList<>();
                                for (int j = 0; j < peakHourSlotArray.length(); j++) {

                                    PeakHourSlot peakHourSlot = new PeakHourSlot();
                                    JSONObject peakHourSlotObject = peakHourSlotArray.getJSONObject(j);
                                    peakHourSlot.setSlotShowingDay(peakHourSlotObject.getString("slotShowingDay"));
                                    peakHourSlot.setDuration(peakHourSlotObject.getString("duration"));
                                    peakHourSlot.setSlotBand(peakHourSlotObject.getString("slotBand"));
                                    peakHourSlot.setSlotType(peakHourSlotObject.getString("slotType"));
                                    peakHourSlot.setSlotPrice(peakHourSlotObject.getString("slotPrice"));
                                    peakHourSlot.setGroupSlotId(peakHourSlotObject.getString("groupSlotId"));
                                    peakHourSlot.setStartTimeSec(peakHourSlotObject.getString("startTimeSec"));
                                    peakHourSlot.setEndTimeSec(peakHourSlotObject.getString("endTimeSec"));
                                    peakHourSlot.setStartTime(peakHourSlotObject.getString("startTime"));
                                    peakHourSlot.setEndTime(peakHourSlotObject.getString("endTime"));

                                    peakH.add(peakHourSlot);
                                    court.setPeakHourSlots(peakH);
                                }
                            }

                            // Each branch is announced at its own index, so rows appear one at a
                            // time after any existing rows from earlier pages.
                            branchArrayList.add(branch);
                            adapter.notifyItemInserted(branchArrayList.size()-1);
                        }
                    }
                    else {
                        moreData = false; //no more data to get
                    }
                    // Read on every successful page; the list is cleared first so each response
                    // replaces the states rather than adding them again.
                    filterStateListDatas.clear();
                    // Every state in the response needs all five string fields and a cities array,
                    // or getString throws and the remaining states are skipped.
                    JSONArray stateListArray = jsonObject.getJSONArray("stateList");
                    for (int h = 0; h < stateListArray.length(); h++) {

                        FilterStateListData stateListData = new FilterStateListData();
                        JSONObject stateObject = stateListArray.getJSONObject(h);
                        stateListData.setId(stateObject.getString("id")); //get state id
                        stateListData.setName(stateObject.getString("name")); //get state name
                        stateListData.setCountry_id(stateObject.getString("country_id")); //get country id
                        stateListData.setCode(stateObject.getString("code")); //get state code
                        stateListData.setRegionCode(stateObject.getString("regionCode")); //get state region code

                        List<String> cityList = new ArrayList<>();

                        // Cities are copied as plain strings in response order into the state's
                        // own list.
                        for (int za = 0; za <stateObject.getJSONArray("cities").length(); za++){
                            cityList.add(stateObject.getJSONArray("cities").getString(za));
                        }
                        stateListData.setCitiesDataList(cityList);
                        filterStateListDatas.add(stateListData);
                    }
                    //clear list data
                    filterCourtTypeList.clear();
                    //get court type data
                    JSONArray courtTypeArray = jsonObject.getJSONArray("courtType");
                    // Court types are stored as plain strings in the order the server sends them.
                    for (int z = 0; z < courtTypeArray.length(); z++){
                        String courtType = courtTypeArray.getString(z);
                        filterCourtTypeList.add(courtType);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // These assignments run after every response, including failed ones. The cache gets
            // the same list object rather than a copy, so later changes to branchArrayList also
            // show through CourtsConstant.futsalBranchList.
            CourtsConstant.futsalBranchList = branchArrayList;
            CourtsConstant.futsalPageNumber = pageNumber;
            CourtsConstant.filterStateListDatas = filterStateListDatas;
            CourtsConstant.futsalCourtTypeList = filterCourtTypeList;
        }
    }
}
