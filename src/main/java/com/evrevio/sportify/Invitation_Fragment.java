/*
 * Shows the user's game invitations in a RecyclerView, fetched with a POST request and cached in
 * the shared InvitationGameConstant.invitationGameListDatas list. Both onCreateView and onResume
 * check that cache: when it is empty a getInvitationGameData task runs, otherwise
 * loadInvitationGameState reuses the cached list under a new adapter. The task reads the body off
 * the main thread, then refills invitationGameList on the main thread and stores it back as the
 * cache, so after one load the field and the cache name the same list object. Swipe-to-refresh
 * clears the list and starts a new fetch.
 */
package com.evrevio.sportify;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.evrevio.sportify.Adapter.InvitationGameRecyclerViewAdapter;
import com.evrevio.sportify.Data.GameDetailData;
import com.evrevio.sportify.Data.InvitationGameConstant;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.Utilities.GsonUtil;

import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

public class Invitation_Fragment extends Fragment {

    View invitation_fragment;
    RecyclerView invitationRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Sent as the pageNumber field of every request body; nothing in this class changes it from
     * "1".
     */
    String pageNumber = "1";
    List<GameDetailData> invitationGameList = new ArrayList<>();
    InvitationGameRecyclerViewAdapter invitationGameAdapter;

    @Override
    public void onResume() {
        super.onResume();
        // An empty cache, whether never loaded or left empty by a failed or status-false response,
        // makes each resume fetch again.
        if (InvitationGameConstant.invitationGameListDatas.size() == 0) {
            new getInvitationGameData().execute();
        } else {
            loadInvitationGameState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the thread policy with one that permits all operations, so StrictMode reports
        // nothing for disk or network work on this thread.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        setHasOptionsMenu(true);
        invitation_fragment = inflater.inflate(R.layout.fragment_invitation_, container, false);

        invitationRecyclerView = invitation_fragment.findViewById(R.id.invitation_recyclerView);
        swipeRefreshLayout = invitation_fragment.findViewById(R.id.invitation_swipeRefresh);

        // The adapter holds the list object itself, so clearing and refilling invitationGameList
        // shows after notifyDataSetChanged, as long as the field still names that object.
        invitationGameAdapter = new InvitationGameRecyclerViewAdapter(getActivity(), invitationGameList);
        invitationRecyclerView.setAdapter(invitationGameAdapter);
        invitationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (InvitationGameConstant.invitationGameListDatas.size() == 0) {
            new getInvitationGameData().execute();
        } else {
            loadInvitationGameState();
        }

        // An "invitationData" extra replaces one row in place, when the position is within the
        // current list; when a fetch has just started the list is still empty and the fetch
        // brings the game as it is now.
        if (getActivity().getIntent().hasExtra("invitationData") && getActivity().getIntent().getIntExtra("position", 0) < invitationGameList.size()) {
            GameDetailData data = getActivity().getIntent().getParcelableExtra("invitationData");
            int position = getActivity().getIntent().getIntExtra("position", 0);

            invitationGameList.set(position, data);
            invitationGameAdapter.notifyDataSetChanged();
            invitationRecyclerView.scrollToPosition(position);
        }


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The task's onPostExecute clears again before filling, so a refresh never stacks
                // results.
                invitationGameList.clear();
                invitationGameAdapter.notifyDataSetChanged();
                new getInvitationGameData().execute();
            }
        });

        return invitation_fragment;
    }

    /**
     * The field now aliases the cache, so the next onPostExecute clear also empties the cache
     * until it is refilled.
     */
    private void loadInvitationGameState() {
        invitationGameList = InvitationGameConstant.invitationGameListDatas;
        invitationGameAdapter = new InvitationGameRecyclerViewAdapter(getActivity(), invitationGameList);
        invitationRecyclerView.setAdapter(invitationGameAdapter);
    }

    private class getInvitationGameData extends AsyncTask<String, Void, String> {
        String jsonResponse = null;

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Cleared before parsing, so a null or non-JSON body (thrown into the catch below) or
            // a false status leaves an empty list.
            invitationGameList.clear();
            swipeRefreshLayout.setRefreshing(false);

            try {
                JSONObject jsonObject = new JSONObject(s);

                boolean status = jsonObject.getBoolean("status");

                if (status) {
                    Type listType = new TypeToken<List<GameDetailData>>() {
                    }.getType();
                    // The whole body, not a nested field, is handed to GsonUtil.toList with the
                    // target list type.
                    GsonUtil.toList(s, listType, invitationGameList);
                    invitationGameAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after the try as well, so even an empty list becomes the cache.
            InvitationGameConstant.invitationGameListDatas = invitationGameList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = getString(R.string.baseUrl) + getString(R.string.invitationList);
                URL invitationGame = new URL(url);
                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(getContext());
                String token = userSharedPreferences.getData("token");
                String customerId = userSharedPreferences.getData("customerId");

                HttpURLConnection httpURLConnection = (HttpURLConnection) invitationGame.openConnection();
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);

                JSONObject jsonObject = new JSONObject();
                // With a stored customerId of "42" the bytes written are
                // {"customerId":"42","pageNumber":"1"}.
                jsonObject.accumulate("customerId", customerId);
                jsonObject.accumulate("pageNumber", pageNumber);

                byte[] outputByte = jsonObject.toString().getBytes("UTF-8");
                // Fixed-length streaming needs the byte count, which exceeds the character count
                // once the UTF-8 body holds multibyte characters.
                httpURLConnection.setFixedLengthStreamingMode(outputByte.length);
                OutputStream out = httpURLConnection.getOutputStream();
                out.write(outputByte);
                int httpResponse = httpURLConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);

                // Codes 200 to 399 read the input stream and any other code reads the error
                // stream, so a server error body still reaches onPostExecute.
                if (HttpURLConnection.HTTP_OK <= httpResponse && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner sc = new Scanner(httpURLConnection.getInputStream(), "UTF-8");
                    // The \A delimiter matches only the start of input, so next() returns the
                    // whole stream as one token; an empty stream yields "".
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

            System.out.println(jsonResponse);
            // The raw body, or null after an exception, is also kept in
            // InvitationGameConstant.stateJson.
            InvitationGameConstant.stateJson = jsonResponse;
            return jsonResponse;
        }
    }
}
