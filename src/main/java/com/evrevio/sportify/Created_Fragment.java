/*
 * Shows the stored customer's created games in a swipe-to-refresh list, either fetched from the
 * server or reused from a list kept in CreatedGameConstant. onCreateView and onResume make the
 * same choice: an empty cache starts a getCreatedGameData task, and a filled one makes
 * loadCreatedGameState bind the cached list. The task POSTs the stored customerId with a bearer
 * token in doInBackground. onPostExecute then refills createdGameDataList and writes it back to
 * the cache, so once loaded the fragment and the static field share one list. A game passed back
 * in the activity's intent under createdData replaces the row at its position.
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
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.evrevio.sportify.Adapter.CreatedGameRecyclerViewAdapter;
import com.evrevio.sportify.ApplicationClass.EvreVio;
import com.evrevio.sportify.Data.CreatedGameConstant;
import com.evrevio.sportify.Data.GameDetailData;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.Utilities.GsonUtil;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

public class Created_Fragment extends Fragment {

    View createdGameFragment;
    RecyclerView createdGameRecyclerView;
    CreatedGameRecyclerViewAdapter cgAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Sent unchanged in every request body; nothing shown assigns it, so the server receives an
     * empty string.
     */
    String pageNumber = "";
    /**
     * Backing list handed to the adapter; after loadCreatedGameState it is the same object as
     * CreatedGameConstant.createdGameListDatas, so clearing it also clears the cache.
     */
    List<GameDetailData> createdGameDataList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // StrictMode exists from API 9; permitAll lifts the thread checks so network or disk work
        // on the main thread isn't flagged.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        EvreVio app = (EvreVio) getActivity().getApplication();
        setHasOptionsMenu(true);

        createdGameFragment = inflater.inflate(R.layout.fragment_created_, container, false);
        createdGameRecyclerView = (RecyclerView) createdGameFragment.findViewById(R.id.cg_recyclerView);

        swipeRefreshLayout = (SwipeRefreshLayout) createdGameFragment.findViewById(R.id.cg_swipeRefresh);

        cgAdapter = new CreatedGameRecyclerViewAdapter(getActivity(), createdGameDataList);
        createdGameRecyclerView.setAdapter(cgAdapter);
        createdGameRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // An empty cache means nothing has been stored yet, or the last load gave no rows, so
        // fetch; otherwise rebind the cached list without a network call.
        if (CreatedGameConstant.createdGameListDatas.size() == 0) {
            new getCreatedGameData().execute();
        } else {
            loadCreatedGameState();
        }

        // A game passed back as createdData, with its list position (default 0), replaces that row
        // in place.
        if (getActivity().getIntent().hasExtra("createdData")) {
            GameDetailData createdGameData = getActivity().getIntent().getParcelableExtra("createdData");
            int itemPosition = getActivity().getIntent().getIntExtra("position", 0);

            // Skips the update while the list is empty, as on a first load with the fetch still
            // running; itemPosition must also be below the list size for set to succeed.
            if (createdGameDataList.size() != 0) {
                createdGameDataList.set(itemPosition, createdGameData);
                cgAdapter.notifyDataSetChanged();
                createdGameRecyclerView.scrollToPosition(itemPosition);
            }
        }

        // Each pull builds a new task, since an AsyncTask instance can only be executed once.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new getCreatedGameData().execute();
            }
        });

        return createdGameFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreateView on first display; the cache is filled only in
        // onPostExecute, so an empty cache here starts a second request.
        if (CreatedGameConstant.createdGameListDatas.size() == 0) {
            new getCreatedGameData().execute();
        } else {
            loadCreatedGameState();
        }
    }

    /**
     * Points the fragment's list at the cached one and builds a new adapter on it, because the old
     * adapter still holds the previous list object.
     */
    private void loadCreatedGameState() {
        createdGameDataList = CreatedGameConstant.createdGameListDatas;
        cgAdapter = new CreatedGameRecyclerViewAdapter(getActivity(), createdGameDataList);
        createdGameRecyclerView.setAdapter(cgAdapter);
    }

    /**
     * onPreExecute starts the spinner, doInBackground fetches the raw JSON into jsonResponse, and
     * onPostExecute parses it on the main thread and updates the list and the cache.
     */
    private class getCreatedGameData extends AsyncTask<String, Void, String> {
        String jsonResponse = null;

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The spinner stops on every outcome; a null result means the request threw, so a
            // toast is shown and the parse below then fails into the catch, leaving the rows
            // unchanged.
            swipeRefreshLayout.setRefreshing(false);
            if (s == null) {
                Toast.makeText(createdGameFragment.getContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
            }

            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);

                // Rows are touched only when status is true; a reply with status false keeps the
                // current rows.
                if (jsonObject.getBoolean("status") == true) {
                    // only a new list replaces the rows shown (and cached)
                    createdGameDataList.clear();
                    Type listType = new TypeToken<List<GameDetailData>>() {
                    }.getType();
                    // GsonUtil.toList receives the whole reply s, the list type and the cleared
                    // target list.
                    GsonUtil.toList(s, listType, createdGameDataList);
                    cgAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            //save current state
            CreatedGameConstant.createdGameListDatas = createdGameDataList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The endpoint is the baseUrl string resource joined with the gameList path; the
                // bearer token and customerId come from UserSharedPreferences.
                String urlContent = getString(R.string.baseUrl) + getString(R.string.gameList);
                URL url = new URL(urlContent);
                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(getContext());
                String token = userSharedPreferences.getData("token");
                String customerId = userSharedPreferences.getData("customerId");
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestProperty("Authorization", "Bearer " + token);
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                JSONObject jsonObject = new JSONObject();
                // The body is {"customerId":…,"pageNumber":…}; accumulate on a new key acts like
                // put.
                jsonObject.accumulate("customerId", customerId);
                jsonObject.accumulate("pageNumber", pageNumber);
                byte[] outputInBytes = jsonObject.toString().getBytes("UTF-8");
                // Fixed-length streaming sends the exact UTF-8 byte count as the content length,
                // so multi-byte characters are counted correctly.
                con.setFixedLengthStreamingMode(outputInBytes.length);
                con.getOutputStream().write(outputInBytes);

                int httpResponse = con.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);

                // Statuses 200–399 are read from the normal body and all others from the error
                // body, so the server's JSON reaches onPostExecute either way and its status field
                // decides.
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(con.getInputStream(), "UTF-8");
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole stream as one token, and an empty body yields an empty string.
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
            System.out.println(jsonResponse);

            //save json for current state
            CreatedGameConstant.stateJson = jsonResponse;

            // Null when the request threw, because the field starts as null and is set only after
            // a response is read.
            return jsonResponse;
        }
    }
}
