/*
 * Shows the signed-in customer's notifications in a paged list that grows as the user scrolls to
 * the bottom and starts over on pull-to-refresh. A background task posts the customer id and the
 * current page number with the stored bearer token. Back on the UI thread, it parses the returned
 * "data" array into NotificationListData rows and adds them to the same list the adapter holds.
 * After every response the rows and page number are written to static fields of
 * NotificationListConstant, so a later onResume rebuilds the list from that cache instead of
 * fetching. pageNumber and moreData are shared by the scroll listener and the task, and
 * doInBackground reads pageNumber when it builds the request body.
 */
package com.evrevio.sportify;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evrevio.sportify.Adapter.notificationListRecyclerViewAdapter;
import com.evrevio.sportify.Data.NotificationListConstant;
import com.evrevio.sportify.Data.NotificationListData;
import com.evrevio.sportify.Data.UserSharedPreferences;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notification_Fragment extends Fragment {

    /**
     * Root view inflated in onCreateView; onPostExecute takes its context for the timeout toast.
     */
    View notificationFragment;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The adapter shows this exact list object and the task adds to it, so it must stay the list
     * given to the current adapter; loadNotificationList replaces both together.
     */
    List<NotificationListData> notificationListDatas = new ArrayList<>();
    notificationListRecyclerViewAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;

    /**
     * 1-based page sent to the server: on page 1 the response clears the list before adding rows,
     * and any later page is appended.
     */
    int pageNumber = 1;
    /**
     * Set false when a page comes back with an empty data array, which stops the scroll listener
     * from asking for more until a non-empty page sets it true again.
     */
    boolean moreData = true;

    @Override
    public void onResume() {
        super.onResume();
        // An empty cache means nothing usable was loaded yet, so the page in pageNumber is
        // fetched; otherwise the cached rows and page are restored without a network call.
        if (NotificationListConstant.notificationListDataList.size() == 0)
            new getNotificationList().execute();
        else
            loadNotificationList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        notificationFragment = inflater.inflate(R.layout.fragment_notification_, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) notificationFragment.findViewById(R.id.notification_swipeRefreshLayout);
        recyclerView = (RecyclerView) notificationFragment.findViewById(R.id.notification_recyclerview);

        // Built over notificationListDatas itself, so notifyDataSetChanged after adding to that
        // list updates the view.
        adapter = new notificationListRecyclerViewAdapter(getActivity(), R.layout.list_item_notification, notificationListDatas);
        recyclerView.setAdapter(adapter);

        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Top-to-bottom order, so the last adapter position is the bottom row that the scroll
        // listener compares against.
        linearLayoutManager.setReverseLayout(false);

        // onResume loads the list: a second first-page request here could answer after the next page
        // was asked for and add the first page twice.

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to the first page so onPostExecute clears the old rows before adding the
                // fresh ones.
                pageNumber = 1;
                new getNotificationList().execute();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // not while a page is loading (the spinner shows while one is)
                if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1 &&
                        moreData && !swipeRefreshLayout.isRefreshing()) {
                    // Example: with 20 rows, row 19 fully visible and moreData true, page 1
                    // becomes 2 and the task appends page 2 below row 19.
                    pageNumber++;
                    new getNotificationList().execute();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        return notificationFragment;
    }

    //load Notifications list
    private void loadNotificationList() {
        // Copies the cached rows into a new list, and rebuilds the adapter because the old one
        // still points at the previous list object.
        notificationListDatas = new ArrayList<>(NotificationListConstant.notificationListDataList);
        // Restores the last page loaded so the next scroll to the bottom asks for the page after
        // it.
        pageNumber = NotificationListConstant.pageNumber;
        adapter = new notificationListRecyclerViewAdapter(getActivity(), R.layout.list_item_notification, notificationListDatas);
        recyclerView.setAdapter(adapter);
    }

    //Get all list of notifications
    private class getNotificationList extends AsyncTask<String, Void, String> {
        /**
         * Raw body filled by doInBackground; stays null if the request threw.
         */
        String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner also marks a fetch in progress, which the scroll listener checks before
            // asking for another page.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            swipeRefreshLayout.setRefreshing(false);

            System.out.println(response);

            // A null response means doInBackground caught an exception before reading any body.
            if (response==null) {
                Toast.makeText(notificationFragment.getContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
                // the page that never came is asked for again by the next scroll
                if (pageNumber > 1) pageNumber--;
            }

            // Any parse or missing-key error is caught below, leaving the list as it was, and the
            // cache write after the catch still runs.
            try {
                JSONObject responseJson = new JSONObject(response);
                boolean status = responseJson.getBoolean("status");
                String message = responseJson.getString("message");
                if (status) {
                    // The first page replaces the rows instead of extending them; notifying right
                    // after the clear keeps the view in step even if no rows follow.
                    if (pageNumber == 1) {
                        notificationListDatas.clear();
                        adapter.notifyDataSetChanged();
                    }

                    JSONArray jsonArray = responseJson.getJSONArray("data");
                    // An empty array marks the end of paging and adds nothing.
                    if (jsonArray.length() == 0) moreData = false;
                    else {
                        moreData = true;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject eachJSONObject = jsonArray.getJSONObject(i);

                            NotificationListData notificationData = new NotificationListData();
                            // Each getString throws if its key is absent, ending the loop through
                            // the catch; rows added before that stay in the list, but the notify
                            // after the loop is skipped.
                            notificationData.setNotiId(eachJSONObject.getString("notiId"));
                            notificationData.setGameId(eachJSONObject.getString("gameId"));
                            notificationData.setBookingId(eachJSONObject.getString("bookingId"));
                            notificationData.setSenderId(eachJSONObject.getString("senderId"));
                            notificationData.setNoti_type(eachJSONObject.getString("noti_type"));
                            notificationData.setReceiverId(eachJSONObject.getString("receiverId"));
                            notificationData.setNotificationId(eachJSONObject.getString("notificationId"));
                            notificationData.setStatus(eachJSONObject.getString("status"));
                            notificationData.setGameCustomerId(eachJSONObject.getString("gameCustomerId"));
                            notificationData.setAddedon(eachJSONObject.getString("addedon"));
                            notificationData.setTitle(eachJSONObject.getString("title"));
                            notificationData.setDescription(eachJSONObject.getString("description"));
                            notificationData.setSenderName(eachJSONObject.getString("senderName"));
                            notificationData.setNotificationTime(eachJSONObject.getString("notificationTime"));
                            notificationData.setNotiType(eachJSONObject.getString("notiType"));

                            notificationListDatas.add(notificationData);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // With status false, the server's message is shown and the list is left
                    // unchanged.
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cache now refers to this fragment's list object, and it is written after failed
            // or unparsable responses too.
            NotificationListConstant.notificationListDataList = notificationListDatas;
            NotificationListConstant.pageNumber = pageNumber;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Endpoint is the base URL resource followed by the notification-list path
                // resource.
                String url = getString(R.string.baseUrl) + getString(R.string.notificationList);
                URL obj = new URL(url);
                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(getActivity());
                // Token saved by OTP_Activity after verification, sent as a bearer token.
                String token = userSharedPreferences.getData("token");
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestProperty("Authorization","Bearer "+token);
                con.setRequestMethod("POST");
                con.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();
                jsonParam.accumulate("customerId", userSharedPreferences.getData("customerId"));
                // Read on the background thread when the body is built, so it already holds the
                // value the scroll listener or refresh set before execute.
                jsonParam.accumulate("pageNumber", pageNumber);

                byte[] outputInBytes = jsonParam.toString().getBytes("UTF-8");
                // Fixed-length mode sends the exact byte count of the UTF-8 body as the content
                // length instead of chunking it.
                con.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream os = con.getOutputStream();
                os.write(outputInBytes);

                int httpResponse = con.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                // 2xx and 3xx codes read the normal stream; any other code reads the error stream,
                // so the server's JSON error body still reaches onPostExecute.
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(con.getInputStream(), "UTF-8");
                    // The "\A" delimiter makes Scanner return the whole stream as one token; an
                    // empty body gives "".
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
            // Null if any step above threw.
            return jsonResponse;
        }
    }
}
