/*
 * Shows the signed-in user's past bookings as a paged list with pull-to-refresh and
 * load-more-on-scroll. Each page is fetched by a background POST that carries the page number and
 * returns JSON. That JSON is turned into BookingData rows, with their courts, game details and
 * invitations, and appended to the adapter. The page number, the list and the end-of-data flag are
 * shared between the scroll listener, the refresh listener and the task. After every response, the
 * list and the page number are also copied into PastBookingConstant, so a newly created view can
 * restore them instead of fetching again.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evrevio.sportify.Adapter.bookingsRecyclerViewAdapter;
import com.evrevio.sportify.Data.BookedCourts;
import com.evrevio.sportify.Data.BookingData;
import com.evrevio.sportify.Data.FriendInvitationListData;
import com.evrevio.sportify.Data.GameDetailData;
import com.evrevio.sportify.Data.OpenInvitationListData;
import com.evrevio.sportify.Data.PastBookingConstant;
import com.evrevio.sportify.Data.UserSharedPreferences;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class Past_Booking_Fragment extends Fragment {
    View pastBookingFragment;
    RecyclerView bookingRecyclerView;
    bookingsRecyclerViewAdapter bookingAdapter;
    LinearLayoutManager linearLayoutManager;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One-based page requested next; doInBackground reads it when the task runs, so it must be set
     * before execute().
     */
    int pageNum = 1;
    /**
     * The adapter holds this same list object, so rows are changed only by adding to or clearing
     * this list and then notifying the adapter.
     */
    List<BookingData> bookingDataList = new ArrayList<>();
    /**
     * Set to false when a page comes back with no bookings, which stops load-more requests; set
     * back to true by any non-empty page.
     */
    boolean moreData = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A retained instance keeps its fields (list, page number, flag) across configuration
        // changes instead of being rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT > 9) {
            // permitAll relaxes StrictMode for the thread that creates the view, so StrictMode
            // raises no penalties for disk or network work on it.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        pastBookingFragment = inflater.inflate(R.layout.fragment_past_booking_, container, false);
        bookingRecyclerView = pastBookingFragment.findViewById(R.id.past_booking_recyclerview);
        swipeRefreshLayout = pastBookingFragment.findViewById(R.id.past_booking_swiperefresh);
        // The "past" mode string is passed on to the adapter with the list it will display.
        bookingAdapter = new bookingsRecyclerViewAdapter(getActivity(), bookingDataList, "past");
        bookingRecyclerView.setAdapter(bookingAdapter);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setReverseLayout(false);
        bookingRecyclerView.setLayoutManager(linearLayoutManager);

        // An empty static cache means no page has been parsed since the process started, so the
        // first page is fetched; otherwise the cached rows and page number are reused without a
        // request.
        if (PastBookingConstant.bookingDataList.size() == 0) {
            /*  Executing API Call To Get List */
            new getPastBookingList().execute();
        } else {
            loadPastBookingState();
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes onPostExecute clear the list before adding the fresh
                // rows, so a refresh replaces the contents instead of appending duplicates.
                pageNum = 1;
                new getPastBookingList().execute();
            }
        });

        bookingRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires on a scroll state change while the last row is fully visible and no page
                // is loading (the spinner shows while one is). With 10 rows, position 9 matches
                // getItemCount() - 1 = 9.
                if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == bookingAdapter.getItemCount() - 1 && !swipeRefreshLayout.isRefreshing()) {
                    // Once an empty page has been seen, reaching the bottom sends no further
                    // requests; a non-empty refresh turns this back on.
                    if (moreData) {
                        // Incremented before execute() because the task reads the field when it
                        // builds its request body.
                        pageNum++;
                        new getPastBookingList().execute();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return pastBookingFragment;
    }


    /**
     * The cached rows are copied into a new list so that this fragment's later clears and appends
     * do not reach the old list directly. A new adapter is built because the existing one still
     * holds the previous list object. moreData is not part of the cache, so it keeps its current
     * value.
     */
    private void loadPastBookingState() {
        bookingDataList = new ArrayList<>(PastBookingConstant.bookingDataList);
        pageNum = PastBookingConstant.pageNum;
        bookingAdapter = new bookingsRecyclerViewAdapter(getContext(), bookingDataList, "past");
        bookingRecyclerView.setAdapter(bookingAdapter);
    }

    /**
     * Runs one page request: onPreExecute shows the spinner on the UI thread, doInBackground does
     * the HTTP POST, and onPostExecute parses and appends on the UI thread. The spinner doubles as
     * the in-flight guard the scroll listener checks.
     */
    private class getPastBookingList extends AsyncTask<String, Void, String> {
        /**
         * Stays null unless a response body is read, so a failed request hands null to
         * onPostExecute.
         */
        String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The spinner is cleared before parsing, so it stops even when parsing throws.
            swipeRefreshLayout.setRefreshing(false);
            try {
                JSONObject mainJsonObj = new JSONObject(result);
                // When status is false, nothing is added or removed; only the cache update at the
                // end runs.
                boolean status = mainJsonObj.getBoolean("status");
                if (status) {
                    JSONArray bookings = mainJsonObj.getJSONArray("bookings");
                    // Page 1 comes from the first load or a refresh, so it replaces the old rows;
                    // every later page appends.
                    if (pageNum == 1) {
                        bookingDataList.clear();
                        bookingAdapter.notifyDataSetChanged();
                    }
                    // An empty page is the end-of-data signal.
                    if (bookings.length() != 0) {
                        moreData = true;
                        for (int i = 0; i < bookings.length(); i++) {
                            BookingData bookingData = new BookingData();
                            JSONObject mBookingJsonObj = bookings.getJSONObject(i);
                            JSONArray mBookedCourts = mBookingJsonObj.getJSONArray("bookedCourts");
                            List<BookedCourts> bookedCourtsList = new ArrayList<>();
                            for (int f = 0; f < mBookedCourts.length(); f++) {
                                JSONObject mCourtJsonObj = mBookedCourts.getJSONObject(f);
                                BookedCourts bookedCourts = new BookedCourts();
                                String assignedCourt = mCourtJsonObj.getString("assignedCourt");
                                String date = mCourtJsonObj.getString("date");
                                // The date is read as a whole number of seconds. It is widened to
                                // long before being multiplied by 1000, because the product
                                // overflows int: "1500000000" becomes 1500000000000 ms. A value
                                // above 2147483647 fails parseInt, and the outer catch then drops
                                // the rest of the page.
                                int timeStamp = Integer.parseInt(date);
                                Date bookedCourtDate = new Date((long) timeStamp * 1000);
                                bookedCourts.setAssignedCourt(assignedCourt);
                                bookedCourts.setDate(bookedCourtDate);
                                bookedCourtsList.add(bookedCourts);
                            }
                            bookingData.setBookedCourtsList(bookedCourtsList);
                            // gstDetail must be a JSON object, or the row fails; only its
                            // gstStatus is kept.
                            JSONObject mGstJsonObj = mBookingJsonObj.getJSONObject("gstDetail");
                            bookingData.setGstStatus(mGstJsonObj.getString("gstStatus"));
                            bookingData.setBookingId(mBookingJsonObj.getString("bookingId"));
                            bookingData.setBranchName(mBookingJsonObj.getString("branchName"));
                            bookingData.setBranchAddress(mBookingJsonObj.getString("branchAddress"));
                            bookingData.setBranchId(mBookingJsonObj.getString("branchId"));
                            // The image URL is baseUrl + branchGallery + branchId + "/" + file
                            // name. It reads branchId from the field set just above, so the
                            // branchId setter must stay first.
                            bookingData.setBranchImage(getString(R.string.baseUrl)
                                    + getString(R.string.branchGallery)
                                    + bookingData.branchId + "/" + mBookingJsonObj.getString("branchImage"));
                            bookingData.setBranchCity(mBookingJsonObj.getString("branchCity"));
                            bookingData.setBranchState(mBookingJsonObj.getString("branchState"));
                            bookingData.setBranchPostalCode(mBookingJsonObj.getString("branchPostalCode"));
                            bookingData.setTime(mBookingJsonObj.getString("time"));
                            bookingData.setPaymentMethod(mBookingJsonObj.getString("paymentMethod"));
                            bookingData.setBookingType(mBookingJsonObj.getString("bookingType"));
                            bookingData.setBookingMadeOn(mBookingJsonObj.getString("bookingMadeOn"));
                            bookingData.setSportType(mBookingJsonObj.getString("sportType"));
                            bookingData.setGstRate(mBookingJsonObj.getString("gstRate"));
                            bookingData.setSubtotal(mBookingJsonObj.getString("subtotal"));
                            bookingData.setGstSurcharge(mBookingJsonObj.getString("gstSurcharge"));
                            bookingData.setGrandTotal(mBookingJsonObj.getString("grandTotal"));
                            bookingData.setBranchContactNumber(mBookingJsonObj.getString("branchContactNumber"));
                            bookingData.setBranchEmail(mBookingJsonObj.getString("branchEmail"));
                            bookingData.setLattitude(mBookingJsonObj.getString("lattitude"));
                            bookingData.setLongitude(mBookingJsonObj.getString("longitude"));
                            // isGameCreate is read as a JSON boolean, unlike the neighbouring
                            // fields, which are read as strings.
                            bookingData.setGameCreate(mBookingJsonObj.getBoolean("isGameCreate"));
                            bookingData.setDiscount(mBookingJsonObj.getString("discount"));
                            bookingData.setRedeemAmount(mBookingJsonObj.getString("redeemAmount"));
                            bookingData.setBookingRefCode(mBookingJsonObj.getString("bookingRefCode"));
                            //golf data
                            if (bookingData.getSportType().equals("Golf")) {
                                bookingData.setGolfer(mBookingJsonObj.getString("golfer"));
                                bookingData.setBuggy(mBookingJsonObj.getString("buggy"));
                                bookingData.setCaddy(mBookingJsonObj.getString("caddy"));
                            }
                            // Built for every booking but attached only when gameDetail is an
                            // object; otherwise the booking keeps no game detail.
                            GameDetailData gameDetailData = new GameDetailData();
                            // get() requires the gameDetail key to exist, or the row fails. Any
                            // value that is not an object, such as a string or a boolean, skips
                            // the whole block.
                            if (mBookingJsonObj.get("gameDetail") instanceof JSONObject) {
                                JSONObject mGameDetailJsonObj = mBookingJsonObj.getJSONObject("gameDetail");
                                gameDetailData.setVenueName(mGameDetailJsonObj.getString("venueName"));
                                gameDetailData.setCourtName(mGameDetailJsonObj.getString("courtName"));
                                gameDetailData.setDate(mGameDetailJsonObj.getString("date"));
                                gameDetailData.setStartDate(mGameDetailJsonObj.getString("startDate"));
                                gameDetailData.setEndDate(mGameDetailJsonObj.getString("endDate"));
                                gameDetailData.setTime(mGameDetailJsonObj.getString("time"));
                                gameDetailData.setBranchId(mGameDetailJsonObj.getString("branchId"));
                                gameDetailData.setBranchAddress(mGameDetailJsonObj.getString("branchAddress"));
                                gameDetailData.setBranchState(mGameDetailJsonObj.getString("branchState"));
                                gameDetailData.setBranchCity(mGameDetailJsonObj.getString("branchCity"));
                                gameDetailData.setBranchPostalCode(mGameDetailJsonObj.getString("branchPostalCode"));
                                // Same URL pattern as the booking image, so it depends on
                                // setBranchId having run first.
                                gameDetailData.setBranchImage(getString(R.string.baseUrl)
                                        + getString(R.string.branchGallery)
                                        + gameDetailData.branchId
                                        + "/" + mGameDetailJsonObj.getString("branchImage"));
                                gameDetailData.setBooked(mGameDetailJsonObj.getBoolean("isBooked"));
                                gameDetailData.setTotalAccepted(mGameDetailJsonObj.getString("totalAccepted"));
                                gameDetailData.setTotalInvited(mGameDetailJsonObj.getString("totalInvited"));
                                gameDetailData.setGameId(mGameDetailJsonObj.getString("gameId"));
                                gameDetailData.setSportType(mGameDetailJsonObj.getString("sportType"));
                                gameDetailData.setGameStatus(mGameDetailJsonObj.getString("gameStatus"));
                                List<FriendInvitationListData> listData = new ArrayList<>();
                                JSONArray mInvitationArray = mGameDetailJsonObj.getJSONArray("friendInvitationList");
                                for (int d = 0; d < mInvitationArray.length(); d++) {
                                    JSONObject friendInvitationObj = mInvitationArray.getJSONObject(d);
                                    FriendInvitationListData friendInvitationListData = new FriendInvitationListData();
                                    friendInvitationListData.setInvitationId(friendInvitationObj.getString("invitationId"));
                                    friendInvitationListData.setName(friendInvitationObj.getString("name"));
                                    friendInvitationListData.setJoiningStatus(friendInvitationObj.getString("joiningStatus"));
                                    // phoneNumber is optional for friend invitations and is left
                                    // unset when absent; open invitations never read it.
                                    if (friendInvitationObj.has("phoneNumber")) {
                                        friendInvitationListData.setPhoneNumber(friendInvitationObj.getString("phoneNumber"));
                                    }
                                    listData.add(friendInvitationListData);
                                }
                                gameDetailData.setFriendInvitationList(listData);
                                JSONArray mOpenInvitationArray = mGameDetailJsonObj.getJSONArray("openInvitationList");

                                List<OpenInvitationListData> openInvitationListData = new ArrayList<>();
                                for (int j = 0; j < mOpenInvitationArray.length(); j++) {
                                    JSONObject openInvitationJsonObj = mOpenInvitationArray.getJSONObject(j);
                                    OpenInvitationListData mOpenInvitationListData = new OpenInvitationListData();
                                    mOpenInvitationListData.setInvitationId(openInvitationJsonObj.getString("invitationId"));
                                    mOpenInvitationListData.setName(openInvitationJsonObj.getString("name"));
                                    mOpenInvitationListData.setJoiningStatus(openInvitationJsonObj.getString("joiningStatus"));
                                    openInvitationListData.add(mOpenInvitationListData);
                                }
                                gameDetailData.setOpenInvitationList(openInvitationListData);
                                // openInvitationCount is taken as sent by the server, not derived
                                // from the size of the list above.
                                gameDetailData.setOpenInvitationCount(mGameDetailJsonObj.getString("openInvitationCount"));
                                bookingData.setGameDetailData(gameDetailData);
                            }
                            bookingDataList.add(bookingData);
                            // Each row is announced at its own index as it is added: with 10 rows
                            // already shown, the first new row is inserted at position 10.
                            bookingAdapter.notifyItemInserted(bookingDataList.size() - 1);
                        }
                    } else {
                        moreData = false;
                    }
                }
            } catch (Exception e) {
                // Any exception lands here, including a null or non-JSON result and a missing key.
                // Rows added before the failure stay in the list, and every error shows the same
                // message.
                e.printStackTrace();
                Toast.makeText(pastBookingFragment.getContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
                // a page that never came is asked for again by the next scroll
                if (result == null && pageNum > 1) pageNum--;
            }
            // The static cache is pointed at the same list object, not a copy, so rows this
            // fragment adds later are visible through it as well.
            PastBookingConstant.bookingDataList = bookingDataList;
            // The page number is saved after the decrement in the catch block, so a restored view
            // resumes from the last page that was actually attempted.
            PastBookingConstant.pageNum = pageNum;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The endpoint is baseUrl + pastBooking from the string resources; getString needs
                // the fragment to still be attached.
                String urlStr = getString(R.string.baseUrl)
                        + getString(R.string.pastBooking);
                URL urlClass = new URL(urlStr);
                // The bearer token and customerId are both read from the same preferences
                // instance, so a user who is not signed in sends whatever getData returns for
                // them.
                UserSharedPreferences instance = UserSharedPreferences.getInstance(getContext());
                String token = instance.getData("token");
                HttpURLConnection urlConnection = (HttpURLConnection) urlClass.openConnection();
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                JSONObject jsonObject = new JSONObject();
                // On a fresh object, accumulate acts like put, so the body is {"userId": ...,
                // "pageNumber": n}.
                jsonObject.accumulate("userId", instance.getData("customerId"));
                jsonObject.accumulate("pageNumber", pageNum);
                byte[] outputInBytes = jsonObject.toString().getBytes("UTF-8");
                // The exact byte length is fixed before getOutputStream(), so the body is streamed
                // with a Content-Length header and no chunking; the length counts UTF-8 bytes, not
                // characters.
                urlConnection.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream os = urlConnection.getOutputStream();
                os.write(outputInBytes);
                int httpResponse = urlConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                // A code from 200 to 399 reads the normal body. Any other code reads the error
                // body, so a server error that sends JSON with status false still reaches
                // onPostExecute.
                if (httpResponse >= HttpURLConnection.HTTP_OK
                        && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(urlConnection.getInputStream(), "UTF-8");
                    // The \A delimiter matches only the start of input, so a single next() returns
                    // the whole body; an empty body gives "".
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                } else {
                    Scanner s = new Scanner(urlConnection.getErrorStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                }
            } catch (Exception e) {
                // A failure anywhere leaves jsonResponse null (or whatever was read before the
                // failure), and onPostExecute treats null as an error.
                e.printStackTrace();
            }
            System.out.println(jsonResponse);
            return jsonResponse;
        }
    }
}
