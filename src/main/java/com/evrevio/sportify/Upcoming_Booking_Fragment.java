/*
 * Shows the signed-in user's upcoming bookings in a list that refreshes on a swipe and loads more
 * pages on scroll. When the view is created it either copies the list cached in
 * UpcomingBookingConstant or, if that cache is empty, starts the getBookingList task. The task
 * posts a page request, and its onPostExecute parses the JSON reply into BookingData rows, adds
 * them to bookingDataList and stores that list back into the cache. A swipe refresh resets pageNum
 * to 1 so the reply replaces the list, while scrolling to the end raises pageNum so the reply is
 * appended. A game passed in through the activity intent is copied into the row at the given
 * position.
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
import com.evrevio.sportify.Data.UpcomingBookingConstant;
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

public class Upcoming_Booking_Fragment extends Fragment {
    View bookingFragment;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView bookingRecyclerView;
    bookingsRecyclerViewAdapter bookingAdapter;

    /**
     * Page number sent with the next request. The value 1 means the reply replaces the list and
     * any higher value appends to it; the scroll listener raises it and a refresh resets it.
     */
    int pageNum = 1;
    LinearLayoutManager linearLayoutManager;
    /**
     * Rows shown by the adapter. After each reply this same list object is stored in
     * UpcomingBookingConstant, so later changes to it also show in the cache until loadBookingData
     * swaps in a copy.
     */
    List<BookingData> bookingDataList = new ArrayList<>();

    /**
     * Set true after a page with at least one booking and false after an empty page; the scroll
     * listener requests the next page only while it is true.
     */
    boolean moreData = false;
    /**
     * Game read from the activity intent; copyGameData reads its fields.
     */
    GameDetailData createdGameListData;
    /**
     * Single instance that copyGameData fills and that is then set into the selected row.
     */
    GameDetailData gameDetailData = new GameDetailData();

    public Upcoming_Booking_Fragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Keeps this fragment and its fields, such as pageNum and bookingDataList, across
        // configuration changes instead of rebuilding them.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On API levels above 9 the thread policy is replaced with one that permits every
        // operation, so StrictMode reports nothing for work done on this thread.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        bookingFragment = inflater.inflate(R.layout.fragment_upcoming_booking, container, false);
        //find layout
        bookingRecyclerView = (RecyclerView) bookingFragment.findViewById(R.id.upcoming_booking_recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) bookingFragment.findViewById(R.id.upcoming_booking_swiperefresh);

        //initialise adapter and layoutmanager
        bookingAdapter = new bookingsRecyclerViewAdapter(getActivity(), bookingDataList, "upcoming");
        bookingRecyclerView.setAdapter(bookingAdapter);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        // Items are laid out top to bottom, so position 0 is the first booking returned.
        linearLayoutManager.setReverseLayout(false);
        bookingRecyclerView.setLayoutManager(linearLayoutManager);

        //get bookings from API
        if (UpcomingBookingConstant.bookingDataList.size() == 0) {
            new getBookingList().execute();
        } else {
            loadBookingData();
        }

        //apply game data passed back through the activity intent
        if (getActivity().getIntent().hasExtra("bookingData")) {
            createdGameListData = getActivity().getIntent().getParcelableExtra("bookingData");
            // Defaults to 0 when the intent carries no position.
            int position = getActivity().getIntent().getIntExtra("position", 0);
            // Only a game made for the booking (it has a gameId) is copied, and only into a list
            // filled from the cache above: after a fresh fetch the list is still empty here and
            // the fetched rows already carry their games.
            if (createdGameListData.gameId != null && position < bookingDataList.size()) {
                copyGameData();
                bookingDataList.get(position).setGameDetailData(gameDetailData);
                bookingDataList.get(position).setGameCreate(true);
                bookingDataList.set(position, bookingDataList.get(position));
                bookingAdapter.notifyDataSetChanged();
                // Brings the updated row into view.
                bookingRecyclerView.scrollToPosition(position);
            }
        }

        //method for refresh the booking list
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With pageNum back at 1, onPostExecute clears the list before adding the first
                // page again.
                pageNum = 1;
                new getBookingList().execute();
            }
        });

        //method for load more bookings by page number
        bookingRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 10 rows, a request fires only when index 9 is completely visible.
                int lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                // The next page is requested only when the last item is completely visible, the
                // previous page returned at least one booking and no page is loading (the spinner
                // shows while one is).
                if (lastVisibleItem == bookingAdapter.getItemCount() - 1 && moreData && !swipeRefreshLayout.isRefreshing()) {
                    // Raised before the task starts, because doInBackground sends pageNum and
                    // onPostExecute checks it.
                    pageNum++;
                    new getBookingList().execute();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return bookingFragment;
    }

    //copy the created game data into the game detail data
    private void copyGameData() {
        gameDetailData.gameTitle = createdGameListData.gameTitle;
        gameDetailData.venueName = createdGameListData.venueName;
        gameDetailData.courtName = createdGameListData.courtName;
        gameDetailData.date = createdGameListData.date;
        gameDetailData.startDate = createdGameListData.startDate;
        gameDetailData.endDate = createdGameListData.endDate;
        gameDetailData.time = createdGameListData.time;
        gameDetailData.branchId = createdGameListData.branchId;
        gameDetailData.branchAddress = createdGameListData.branchAddress;
        gameDetailData.branchCity = createdGameListData.branchCity;
        gameDetailData.branchState = createdGameListData.branchState;
        gameDetailData.branchPostalCode = createdGameListData.branchPostalCode;

        if (createdGameListData.branchImage.equals("")) {
            gameDetailData.branchImage = "";
        } else {
            gameDetailData.branchImage = createdGameListData.branchImage;
        }

        gameDetailData.isBooked = createdGameListData.isBooked;
        gameDetailData.totalAccepted = createdGameListData.totalAccepted;
        gameDetailData.totalInvited = createdGameListData.totalInvited;
        gameDetailData.gameId = createdGameListData.gameId;
        gameDetailData.sportType = createdGameListData.sportType;
        gameDetailData.gameStatus = createdGameListData.gameStatus;
        gameDetailData.friendInvitationList = createdGameListData.friendInvitationList;
        gameDetailData.openInvitationList = createdGameListData.openInvitationList;
        gameDetailData.openInvitationCount = createdGameListData.openInvitationCount;
        gameDetailData.longitude = createdGameListData.longitude;
        gameDetailData.latitude = createdGameListData.latitude;
        gameDetailData.venueBooked = createdGameListData.venueBooked;
        gameDetailData.slotAvailable = createdGameListData.slotAvailable;
    }

    //method to retrieve saved booking data in constant file
    private void loadBookingData() {
        bookingDataList = new ArrayList<>(UpcomingBookingConstant.bookingDataList);
        bookingAdapter = new bookingsRecyclerViewAdapter(getContext(), bookingDataList, "upcoming");
        bookingRecyclerView.setAdapter(bookingAdapter);
    }

    //get bookings from API
    private class getBookingList extends AsyncTask<String, Void, String> {
        /**
         * Stays null when the request throws; onPostExecute then fails to parse it and shows the
         * toast.
         */
        String jsonResponse = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                // The endpoint is the baseUrl resource followed directly by the bookingHistory
                // resource.
                String url_string = getString(R.string.baseUrl) + getString(R.string.bookingHistory);
                URL url = new URL(url_string);
                UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(getContext());
                String token = sharedPreferences.getData("token");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                JSONObject data = new JSONObject();
                data.accumulate("userId", sharedPreferences.getData("customerId"));
                // Each key is set once on a fresh object, giving a body such as {"userId": ...,
                // "pageNumber": 2}.
                data.accumulate("pageNumber", pageNum);

                byte[] outputBytes = data.toString().getBytes("UTF-8");
                // Fixed-length streaming sends the byte count as Content-Length, so exactly that
                // many bytes must be written.
                urlConnection.setFixedLengthStreamingMode(outputBytes.length);
                OutputStream os = urlConnection.getOutputStream();
                os.write(outputBytes);

                // Sends the request and waits for the status code.
                int httpResponse = urlConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                // Codes 200 to 399 read the body from the input stream, and 400 and above read it
                // from the error stream. An error body is still returned and is judged in
                // onPostExecute by its status field.
                if (httpResponse >= HttpURLConnection.HTTP_OK &&
                        httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {

                    // The "\A" delimiter matches only at the start of input, so the single token
                    // is the whole stream; an empty stream yields "".
                    java.util.Scanner s = new java.util.Scanner(urlConnection.getInputStream(), "UTF-8").useDelimiter("\\A");
                    jsonResponse = s.hasNext() ? s.next() : "";
                    s.close();
                } else {
                    java.util.Scanner s = new java.util.Scanner(urlConnection.getErrorStream(), "UTF-8").useDelimiter("\\A");
                    jsonResponse = s.hasNext() ? s.next() : "";
                    s.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println(jsonResponse);
            return jsonResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // While the spinner shows, the scroll listener requests no further page.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Cleared before parsing, so a parse failure does not leave the spinner running.
            swipeRefreshLayout.setRefreshing(false);

            try {
                // A null or non-JSON reply throws into the catch below. A reply whose status is
                // false changes no row.
                JSONObject parentObject = new JSONObject(s);
                if (parentObject.getBoolean("status")) {
                    JSONArray jsonArray = parentObject.getJSONArray("bookings");
                    // On the first page the list is cleared and the adapter is notified before new
                    // rows are inserted, so a refresh replaces the rows instead of duplicating
                    // them.
                    if (pageNum == 1) {
                        bookingDataList.clear();
                        bookingAdapter.notifyDataSetChanged();
                    }

                    // Only a non-empty page sets moreData to true, so load-more stays off after an
                    // empty page until a refresh brings rows again.
                    if (jsonArray.length() != 0) {
                        moreData = true;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BookingData bookingData = new BookingData();
                            JSONObject bookingObject = jsonArray.getJSONObject(i);

                            // Each booked court contributes its assigned court and its date.
                            JSONArray bookedCourtsArray = bookingObject.getJSONArray("bookedCourts");
                            List<BookedCourts> bookedCourtsList = new ArrayList<>();
                            for (int b = 0; b < bookedCourtsArray.length(); b++) {
                                JSONObject courtObject = bookedCourtsArray.getJSONObject(b);
                                BookedCourts bookedCourts = new BookedCourts();

                                bookedCourts.setAssignedCourt(courtObject.getString("assignedCourt"));

                                // The date comes as Unix seconds in a string and is multiplied by
                                // 1000L as a long to get milliseconds. For example, "1600000000"
                                // becomes 1600000000000 ms.
                                String timeStamp = courtObject.getString("date");
                                int date = Integer.parseInt(timeStamp);
                                Date courtDate = new Date(date * 1000L);

                                bookedCourts.setDate(courtDate);
                                bookedCourtsList.add(bookedCourts);
                            }
                            bookingData.setBookedCourtsList(bookedCourtsList);

                            JSONObject jsonGst = bookingObject.getJSONObject("gstDetail");
                            bookingData.setGstStatus(jsonGst.getString("gstStatus"));
                            bookingData.setBookingId(bookingObject.getString("bookingId"));
                            bookingData.setBranchName(bookingObject.getString("branchName"));
                            bookingData.setBranchAddress(bookingObject.getString("branchAddress"));
                            bookingData.setBranchId(bookingObject.getString("branchId"));
                            // Uses the branchId set just above, so the order of these two lines
                            // matters. Example: branchId "12" and image "a.jpg" give baseUrl +
                            // branchGallery + "12/a.jpg".
                            bookingData.setBranchImage
                                    (getString(R.string.baseUrl) + getString(R.string.branchGallery) + bookingData.branchId + "/" + bookingObject.getString("branchImage"));
                            bookingData.setBranchCity(bookingObject.getString("branchCity"));
                            bookingData.setBranchState(bookingObject.getString("branchState"));
                            bookingData.setBranchPostalCode(bookingObject.getString("branchPostalCode"));
                            bookingData.setTime(bookingObject.getString("time"));
                            bookingData.setPaymentMethod(bookingObject.getString("paymentMethod"));
                            bookingData.setBookingType(bookingObject.getString("bookingType"));

                            bookingData.setBookingMadeOn(bookingObject.getString("bookingMadeOn"));
                            bookingData.setSportType(bookingObject.getString("sportType"));
                            bookingData.setGstRate(bookingObject.getString("gstRate"));
                            bookingData.setSubtotal(bookingObject.getString("subtotal"));
                            bookingData.setGstSurcharge(bookingObject.getString("gstSurcharge"));
                            bookingData.setGrandTotal(bookingObject.getString("grandTotal"));

                            bookingData.setBranchContactNumber(bookingObject.getString("branchContactNumber"));
                            bookingData.setBranchEmail(bookingObject.getString("branchEmail"));
                            bookingData.setLattitude(bookingObject.getString("lattitude"));
                            bookingData.setLongitude(bookingObject.getString("longitude"));
                            // getBoolean accepts a JSON boolean or the strings "true" and "false".
                            bookingData.setGameCreate(bookingObject.getBoolean("isGameCreate"));
                            bookingData.setDiscount(bookingObject.getString("discount"));
                            bookingData.setBookingRefCode(bookingObject.getString("bookingRefCode"));
                            bookingData.setRedeemAmount(bookingObject.getString("redeemAmount"));

                            //golf data
                            if (bookingData.getSportType().equals("Golf")) {
                                bookingData.setGolfer(bookingObject.getString("golfer"));
                                bookingData.setBuggy(bookingObject.getString("buggy"));
                                bookingData.setCaddy(bookingObject.getString("caddy"));
                            }

                            GameDetailData gameDetailData = new GameDetailData();
                            // The gameDetail key must exist, because get throws when it is absent.
                            // A value that is not an object, such as JSON null, leaves the row
                            // with no game detail.
                            if (bookingObject.get("gameDetail") instanceof JSONObject) {
                                JSONObject gameDetailObject = bookingObject.getJSONObject("gameDetail");
                                gameDetailData.setGameTitle(gameDetailObject.getString("gameTitle"));
                                gameDetailData.setVenueName(gameDetailObject.getString("venueName"));
                                gameDetailData.setCourtName(gameDetailObject.getString("courtName"));
                                gameDetailData.setDate(gameDetailObject.getString("date"));
                                gameDetailData.setStartDate(gameDetailObject.getString("startDate"));
                                gameDetailData.setEndDate(gameDetailObject.getString("endDate"));
                                gameDetailData.setTime(gameDetailObject.getString("time"));
                                gameDetailData.setBranchId(gameDetailObject.getString("branchId"));
                                gameDetailData.setBranchAddress(gameDetailObject.getString("branchAddress"));
                                gameDetailData.setBranchState(gameDetailObject.getString("branchState"));
                                gameDetailData.setBranchCity(gameDetailObject.getString("branchCity"));
                                gameDetailData.setBranchPostalCode(gameDetailObject.getString("branchPostalCode"));
                                // Builds the image URL the same way as for the booking, using the
                                // game's own branchId.
                                gameDetailData.setBranchImage
                                        (getString(R.string.baseUrl) + getString(R.string.branchGallery) + gameDetailData.branchId + "/" + gameDetailObject.getString("branchImage"));
                                gameDetailData.setBooked(gameDetailObject.getBoolean("isBooked"));
                                gameDetailData.setTotalAccepted(gameDetailObject.getString("totalAccepted"));
                                gameDetailData.setTotalInvited(gameDetailObject.getString("totalInvited"));
                                gameDetailData.setGameId(gameDetailObject.getString("gameId"));
                                gameDetailData.setSportType(gameDetailObject.getString("sportType"));
                                gameDetailData.setGameStatus(gameDetailObject.getString("gameStatus"));
                                gameDetailData.setVenueBooked(gameDetailObject.getString("venueBooked"));
                                gameDetailData.setSlotAvailable(gameDetailObject.getString("slotAvailable"));

                                //friend invitation list
                                List<FriendInvitationListData> friendInvitationList = new ArrayList<>();
                                // Friend invitations also carry a phone number, which open
                                // invitations below do not.
                                JSONArray friendInvitationArray = gameDetailObject.getJSONArray("friendInvitationList");
                                for (int f = 0; f < friendInvitationArray.length(); f++) {
                                    JSONObject friendObject = friendInvitationArray.getJSONObject(f);
                                    FriendInvitationListData friendInvitationListData = new FriendInvitationListData();
                                    friendInvitationListData.setInvitationId(friendObject.getString("invitationId"));
                                    friendInvitationListData.setName(friendObject.getString("name"));
                                    friendInvitationListData.setJoiningStatus(friendObject.getString("joiningStatus"));
                                    friendInvitationListData.setPhoneNumber(friendObject.getString("phoneNumber"));
                                    friendInvitationList.add(friendInvitationListData);
                                }
                                gameDetailData.setFriendInvitationList(friendInvitationList);
                                //end friend invitation list

                                //open invitation list
                                JSONArray openInviationArray = gameDetailObject.getJSONArray("openInvitationList");
                                List<OpenInvitationListData> openInvitationList = new ArrayList<>();
                                for (int f = 0; f < openInviationArray.length(); f++) {
                                    JSONObject openObject = openInviationArray.getJSONObject(f);
                                    OpenInvitationListData openInvitationListData = new OpenInvitationListData();
                                    openInvitationListData.setInvitationId(openObject.getString("invitationId"));
                                    openInvitationListData.setName(openObject.getString("name"));
                                    openInvitationListData.setJoiningStatus(openObject.getString("joiningStatus"));
                                    openInvitationList.add(openInvitationListData);
                                }
                                gameDetailData.setOpenInvitationList(openInvitationList);
                                gameDetailData.setOpenInvitationCount(gameDetailObject.getString("openInvitationCount"));
                                //end open invitation list
                                bookingData.setGameDetailData(gameDetailData);
                            }

                            bookingDataList.add(bookingData);
                            // Inserts each row with its own notification at the last index, so
                            // appended rows animate one by one.
                            bookingAdapter.notifyItemInserted(bookingDataList.size() - 1);
                        }
                    } else {
                        moreData = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a single missing key in one booking, skips the rest of
                // the page. Rows already added stay, and the same toast shows whatever the cause.
                Toast.makeText(bookingFragment.getContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
                // a page that never came is asked for again by the next scroll
                if (s == null && pageNum > 1) pageNum--;
            }
            // Runs after success and failure alike, so the cache holds the same list object that
            // is on screen.
            UpcomingBookingConstant.bookingDataList = bookingDataList;
        }
    }
}
