/*
 * Lists open games for the signed-in customer and reloads them on pull-down. A background task
 * posts the customer id and page "1" with the stored bearer token. On a true status, the reply is
 * handed to GsonUtil, which fills the adapter's list with GameDetailData rows in place of the old
 * ones. The raw reply and the list are kept in static fields of OpenGameConstant, and a non-empty
 * cached list is reused when the view is created or resumed instead of fetching.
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

import com.google.gson.reflect.TypeToken;
import com.evrevio.sportify.Adapter.OpenGameRecyclerViewAdapter;
import com.evrevio.sportify.Data.GameDetailData;
import com.evrevio.sportify.Data.OpenGameConstant;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.Utilities.GsonUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

public class Open_Fragment extends Fragment {

    View openFragment;
    RecyclerView openGameRecyclerView;
    OpenGameRecyclerViewAdapter openGameAdapter;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Kept as the string "1" and not changed anywhere shown, so the JSON body carries a string
     * where the notification list sends an integer.
     */
    String pageNumber = "1";

    /**
     * The adapter holds this list object, and onPostExecute clears and refills it in place.
     */
    List<GameDetailData> openGameDataList = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty cache is shown directly; only an empty one triggers a fetch.
        if (OpenGameConstant.openGameListDatas.size() == 0)
            new getOpenGameData().execute();
        else
            loadOpenGameState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        openFragment = inflater.inflate(R.layout.fragment_open_, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) openFragment.findViewById(R.id.open_swipeRefresh);
        openGameRecyclerView = (RecyclerView) openFragment.findViewById(R.id.open_recyclerView);

        // Built over openGameDataList itself so in-place changes show after notifyDataSetChanged.
        openGameAdapter = new OpenGameRecyclerViewAdapter(getActivity(), openGameDataList);
        openGameRecyclerView.setAdapter(openGameAdapter);
        openGameRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // executeOnExecutor runs on the shared thread pool instead of execute's serial executor,
        // so this fetch does not queue behind other AsyncTasks.
        if (OpenGameConstant.openGameListDatas.size() == 0)
            new getOpenGameData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            loadOpenGameState();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new getOpenGameData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        return openFragment;
    }

    // Load open game list
    private void loadOpenGameState() {
        // Takes the cached list object itself, not a copy, so a later clear and refill in
        // onPostExecute change the cache contents as well.
        openGameDataList = OpenGameConstant.openGameListDatas;
        openGameAdapter = new OpenGameRecyclerViewAdapter(getActivity(), openGameDataList);
        openGameRecyclerView.setAdapter(openGameAdapter);
    }

    // Fetch all open game list
    private class getOpenGameData extends AsyncTask<String, Void, String> {
        String jsonResponse = null;

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            swipeRefreshLayout.setRefreshing(false);

            try {
                // Parses the field jsonResponse, which holds the same string that doInBackground
                // returned as response.
                JSONObject responseJson = new JSONObject(jsonResponse);
                boolean status = responseJson.getBoolean("status");
                if (status) {
                    // only a new list replaces the rows shown (and cached)
                    openGameDataList.clear();
                    // The anonymous TypeToken subclass keeps the generic type List<GameDetailData>
                    // at runtime, which a plain class literal cannot express.
                    GsonUtil.toList(response, new TypeToken<List<GameDetailData>>() {
                    }.getType(), openGameDataList);
                    openGameAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cache is set to the current list after failed or unparsable replies too.
            OpenGameConstant.openGameListDatas = openGameDataList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String url = getString(R.string.baseUrl) + getString(R.string.openGameList);
                URL obj = new URL(url);
                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(getContext());
                String token = userSharedPreferences.getData("token");
                String customerId = userSharedPreferences.getData("customerId");

                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestProperty("Authorization", "Bearer " + token);
                con.setRequestMethod("POST");
                con.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();
                jsonParam.accumulate("customerId", customerId);
                jsonParam.accumulate("pageNumber", pageNumber);

                byte[] outputInBytes = jsonParam.toString().getBytes("UTF-8");
                con.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream os = con.getOutputStream();
                os.write(outputInBytes);

                int httpResponse = con.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                // 2xx and 3xx read the normal stream; other codes read the error stream.
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(con.getInputStream(), "UTF-8");
                    // The "\A" delimiter returns the whole body as one token, or "" when it is
                    // empty.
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
            // The raw reply is kept in stateJson before returning; it is null when the request
            // threw.
            OpenGameConstant.stateJson = jsonResponse;
            System.out.println(jsonResponse);
            return jsonResponse;
        }
    }
}
