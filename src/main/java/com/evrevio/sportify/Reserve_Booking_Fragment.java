/*
 * Loads the signed-in customer's bookings from the server into a paged RecyclerView, with
 * pull-to-refresh and loading of the next page when the list is scrolled to its end. Each load
 * runs getReserveBookingList: onPreExecute turns the refresh spinner on, doInBackground posts the
 * customer id and pageNum with a bearer token, and onPostExecute parses each booking with its
 * courts, rewards and payment data into BookingData rows, clearing the list first when pageNum is
 * 1. The scroll listener and the task share pageNum, moreData and the spinner state, and the
 * spinner doubles as the "a page is loading" flag. After each response the list is published to
 * ReserveBookingConstant.bookingDataList, and onCreateView reads that cache to skip the network
 * when it is not empty.
 */
package com.evrevio.sportify;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evrevio.sportify.Adapter.reserveBookingRecyclerViewAdapter;
import com.evrevio.sportify.Data.BookedCourts;
import com.evrevio.sportify.Data.BookingData;
import com.evrevio.sportify.Data.PaymentData;
import com.evrevio.sportify.Data.PromoCardData;
import com.evrevio.sportify.Data.ReserveBookingConstant;
import com.evrevio.sportify.Data.RewardDetailData;
import com.evrevio.sportify.Data.UserSharedPreferences;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class Reserve_Booking_Fragment extends Fragment {

    /**
     * Root view inflated in onCreateView and returned from it; onPostExecute takes its context for
     * the error toast.
     */
    View reserveBookingFragment;
    RecyclerView bookingRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One-based page index sent as pageNumber. Refresh and onResume set it to 1, the scroll
     * listener raises it by one, and a failed page with no response lowers it again.
     */
    int pageNum= 1;
    LinearLayoutManager linearLayoutManager;

    /**
     * Rows the adapter shows. loadBookingData replaces this object rather than clearing it, so the
     * adapter must be rebuilt with it; each response publishes this same object to the shared
     * cache.
     */
    List<BookingData> bookingDataList = new ArrayList<>();
    reserveBookingRecyclerViewAdapter bookingAdapter;
    /**
     * Set true by a non-empty page and false by an empty one. It starts false, so scroll paging
     * stays off until a page with bookings has arrived.
     */
    boolean moreData = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A retained fragment keeps its instance across configuration changes, so fields such as
        // bookingDataList, pageNum and moreData survive the activity being recreated.
        setRetainInstance(true); //Caching fragment
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the first one right after onCreateView, so the first
        // screen can start two requests. Like a pull-to-refresh it restarts at page 1, which
        // replaces the list instead of appending the last page reached again.
        pageNum = 1;
        new Reserve_Booking_Fragment.getReserveBookingList().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework attaches the
        // returned view.
        reserveBookingFragment =  inflater.inflate(R.layout.fragment_reserve__booking_, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout)  reserveBookingFragment.findViewById(R.id.reserve_booking_swiperefresh);
        bookingRecyclerView = (RecyclerView) reserveBookingFragment.findViewById(R.id.reserve_booking_recyclerview);
        // The adapter wraps the same list object, so the in-place clear and add calls in
        // onPostExecute show up once the adapter is notified.
        bookingAdapter = new reserveBookingRecyclerViewAdapter(getActivity(), bookingDataList);

        bookingRecyclerView.setAdapter(bookingAdapter);

        linearLayoutManager = new LinearLayoutManager(getActivity());

        // Keeps the first booking at the top, which the scroll listener relies on when it treats
        // position itemCount - 1 as the bottom of the list.
        linearLayoutManager.setReverseLayout(false);
        bookingRecyclerView.setLayoutManager(linearLayoutManager);

        // ReserveBookingConstant.bookingDataList is a shared cache that each response writes.
        // When it is empty the data comes from the server. Otherwise loadBookingData swaps in a
        // copy of the cache and a new adapter.
        if(ReserveBookingConstant.bookingDataList.size() == 0){
            new Reserve_Booking_Fragment.getReserveBookingList().execute();
        }else{
            loadBookingData();
        }

        // A booking edited on another screen comes back in the launching intent together with its
        // list position, which defaults to 0. Only a list copied from the cache has the row; a
        // fresh fetch brings the booking as it is now.
        if(getActivity().getIntent().hasExtra("reserveBookingData") && getActivity().getIntent().getIntExtra("position",0) < bookingDataList.size()){
            // The fetch started above is asynchronous, so on that path the list is usually still
            // empty here and the size check skips the update. For example, position 5 with 3
            // cached rows is skipped, and position 1 with 3 rows replaces the second row.
            BookingData tempbookingData = getActivity().getIntent().getParcelableExtra("reserveBookingData");
            int position = getActivity().getIntent().getIntExtra("position",0);
            bookingDataList.set(position,tempbookingData);
            bookingAdapter.notifyDataSetChanged();
            bookingRecyclerView.scrollToPosition(position);
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With pageNum at 1, onPostExecute clears the list before adding rows, so a
                // refresh shows only the first page.
                pageNum = 1;
                new getReserveBookingList().execute();
            }
        });

        bookingRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when the last row is fully visible, the previous page
                // was not empty and no page is loading (the spinner shows while one is).
                if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == bookingAdapter.getItemCount() -1 && moreData && !swipeRefreshLayout.isRefreshing()){
                    // After page 2 has loaded this asks for page 3; if that request returns
                    // nothing, the catch block sets pageNum back to 2.
                    pageNum = pageNum +1;
                    new getReserveBookingList().execute();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // No work on each scroll step; paging is checked only when the scroll state
                // changes.
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        return reserveBookingFragment;
    }

    /**
     * Copies the cache into a new list so that later clear and add calls leave the cache as it is
     * until the next response reassigns it. A new adapter is needed because the old one still
     * holds the previous list.
     */
    private void loadBookingData(){
        bookingDataList = new ArrayList<BookingData>(ReserveBookingConstant.bookingDataList);
        bookingAdapter = new reserveBookingRecyclerViewAdapter(getContext(), bookingDataList);
        bookingRecyclerView.setAdapter(bookingAdapter);
    }

    /**
     * Background load of one page. doInBackground reads pageNum on a worker thread, and
     * onPostExecute updates the list and adapter on the UI thread.
     */
    private class getReserveBookingList extends AsyncTask<String,Void,String> {

        /**
         * Stays null when the request throws before a body is read; parsing null in onPostExecute
         * then throws inside its try and ends in the catch branch.
         */
        String jsonResponse = null;

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);
            // The spinner goes off before parsing, so the scroll listener may start another page
            // once this one is handled.
            swipeRefreshLayout.setRefreshing(false);
            try {
                JSONObject myResponse = new JSONObject(s);
                // When status is false nothing in the list or moreData changes, but the list is
                // still published to the cache below.
                if (myResponse.getBoolean("status")) {
                    JSONArray bookingJsonArray = myResponse.getJSONArray("bookings");

                    if (pageNum == 1) {
                        // Clearing plus notifyDataSetChanged drops the old rows from the adapter
                        // before the insert notifications for the new page begin.
                        bookingDataList.clear();
                        bookingAdapter.notifyDataSetChanged();
                    }

                    if (bookingJsonArray.length() != 0) {
                        moreData = true;
                        for (int i = 0; i < bookingJsonArray.length(); i++) {
                            BookingData bookingData = new BookingData();
                            JSONObject jsonBookingData = bookingJsonArray.getJSONObject(i);

                            JSONArray bookedCourtsJsonArray = jsonBookingData.getJSONArray("bookedCourts");
                            List<BookedCourts> bookedCourtsList = new ArrayList<>();
                            for (int j = 0; j < bookedCourtsJsonArray.length(); j++) {
                                JSONObject jsonBookedcourts = bookedCourtsJsonArray.getJSONObject(j);
                                BookedCourts bookedCourts = new BookedCourts();
                                bookedCourts.setAssignedCourt(jsonBookedcourts.getString("assignedCourt"));
                                // Date is sent in epoch seconds
                                int time = Integer.parseInt(jsonBookedcourts.getString("date"));
                                // Widening to long before multiplying keeps the milliseconds
                                // exact; 1700000000 * 1000 would overflow an int.
                                bookedCourts.setDate(new Date((long) time * 1000));
                                bookedCourtsList.add(bookedCourts);
                            }
                            bookingData.setBookedCourtsList(bookedCourtsList);

                            // gstStatus sits in a nested gstDetail object, unlike the other
                            // fields, which are read from the booking itself.
                            JSONObject gstDetailJSONObject = jsonBookingData.getJSONObject("gstDetail");
                            bookingData.setGstStatus(gstDetailJSONObject.getString("gstStatus"));
                            bookingData.setBookingId(jsonBookingData.getString("bookingId"));
                            bookingData.setBranchName(jsonBookingData.getString("branchName"));
                            bookingData.setBranchAddress(jsonBookingData.getString("branchAddress"));
                            bookingData.setBranchId(jsonBookingData.getString("branchId"));
                            // Image URL is baseUrl, then the branchGallery path, then branchId,
                            // "/" and the file name; it reads the branchId set on the line above,
                            // so the two lines must stay in this order.
                            bookingData.setBranchImage(getString(R.string.baseUrl)+getString(R.string.branchGallery)+bookingData.branchId+"/"+jsonBookingData.getString("branchImage"));
                            bookingData.setBranchCity(jsonBookingData.getString("branchCity"));
                            bookingData.setBranchState(jsonBookingData.getString("branchState"));
                            bookingData.setBranchPostalCode(jsonBookingData.getString("branchPostalCode"));
                            bookingData.setTime(jsonBookingData.getString("time"));
                            bookingData.setPaymentMethod(jsonBookingData.getString("paymentMethod"));
                            bookingData.setBookingType(jsonBookingData.getString("bookingType"));
                            bookingData.setBookingMadeOn(jsonBookingData.getString("bookingMadeOn"));
                            bookingData.setSportType(jsonBookingData.getString("sportType"));
                            bookingData.setGstRate(jsonBookingData.getString("gstRate"));
                            bookingData.setSubtotal(jsonBookingData.getString("subtotal"));
                            bookingData.setGstSurcharge(jsonBookingData.getString("gstSurcharge"));
                            bookingData.setGrandTotal(jsonBookingData.getString("grandTotal"));
                            bookingData.setBranchContactNumber(jsonBookingData.getString("branchContactNumber"));
                            bookingData.setBranchEmail(jsonBookingData.getString("branchEmail"));
                            bookingData.setLattitude(jsonBookingData.getString("lattitude"));
                            bookingData.setLongitude(jsonBookingData.getString("longitude"));
                            bookingData.setGameCreate(jsonBookingData.getBoolean("isGameCreate"));
                            bookingData.setDiscount(jsonBookingData.getString("discount"));
                            bookingData.setRedeemAmount(jsonBookingData.getString("redeemAmount"));
                            bookingData.setGolfer(jsonBookingData.getString("golfer"));
                            bookingData.setBuggy(jsonBookingData.getString("buggy"));
                            bookingData.setCaddy(jsonBookingData.getString("caddy"));

                            bookingData.setPaymentStatus(jsonBookingData.getString("paymentStatus"));
                            bookingData.setBookingStatusMessage(jsonBookingData.getString("bookingStatusMessage"));
                            bookingData.setBookingStatus(jsonBookingData.getString("bookingStatus"));
                            bookingData.setPaymentDueDate(jsonBookingData.getString("paymentDueDate"));

                            // get throws if rewardDetails is missing, and the whole response then
                            // goes to the catch. Any non-array value leaves the booking's reward
                            // list unset.
                            if (jsonBookingData.get("rewardDetails") instanceof JSONArray) {
                                List<RewardDetailData> rewardDetailDataList = new ArrayList<>();
                                JSONArray jsonArrayRewarDetails = jsonBookingData.getJSONArray("rewardDetails");
                                for (int j = 0; j < jsonArrayRewarDetails.length(); j++) {
                                    JSONObject rewardsJSONObject = jsonArrayRewarDetails.getJSONObject(j);
                                    RewardDetailData rewardDetailData = new RewardDetailData();
                                    rewardDetailData.setPromoCodeId(rewardsJSONObject.getString("promoCodeId"));
                                    rewardDetailData.setPromoType(rewardsJSONObject.getString("promoType"));
                                    rewardDetailData.setCardType(rewardsJSONObject.getString("cardType"));
                                    // Promotion image URL is built from baseUrl, the
                                    // promotionImageURL path and the file name the server sends.
                                    rewardDetailData.setPromotionImage(getResources().getString(R.string.baseUrl) +
                                            getResources().getString(R.string.promotionImageURL) + rewardsJSONObject.getString("promotionImage"));
                                    rewardDetailData.setPromoTitle(rewardsJSONObject.getString("promoTitle"));
                                    rewardDetailData.setPromoCode(rewardsJSONObject.getString("promoCode"));
                                    rewardDetailData.setStartDate(rewardsJSONObject.getLong("startDate"));
                                    rewardDetailData.setEndDate(rewardsJSONObject.getLong("endDate"));
                                    rewardDetailData.setPromoAmount(rewardsJSONObject.getString("promoAmount"));
                                    rewardDetailData.setAmount_type(rewardsJSONObject.getString("amount_type"));
                                    rewardDetailData.setCodeType(rewardsJSONObject.getString("codeType"));
                                    rewardDetailData.setCodeSpecificFor(rewardsJSONObject.getString("codeSpecificFor"));
                                    rewardDetailData.setStatus(rewardsJSONObject.getString("status"));
                                    rewardDetailData.setAddedon(rewardsJSONObject.getString("addedon"));
                                    rewardDetailData.setUsedPromo(rewardsJSONObject.getInt("usedPromo"));
                                    rewardDetailData.setUsageLimit(rewardsJSONObject.getInt("usageLimit"));

                                    List<PromoCardData> promoCardDataList = new ArrayList<>();
                                    // Each reward must carry a cardList array, or getJSONArray
                                    // throws and parsing stops.
                                    JSONArray jsonArrayCardList = rewardsJSONObject.getJSONArray("cardList");
                                    for (int k = 0; k < jsonArrayCardList.length(); k++) {
                                        PromoCardData promoCardData = new PromoCardData();
                                        JSONObject cardListJSONObject = jsonArrayCardList.getJSONObject(k);
                                        promoCardData.setCardId(cardListJSONObject.getString("cardId"));
                                        promoCardData.setBinCode(cardListJSONObject.getString("binCode"));
                                        promoCardData.setCardName(cardListJSONObject.getString("cardName"));
                                        promoCardData.setCardType(cardListJSONObject.getString("cardType"));
                                        promoCardData.setCardStatus(cardListJSONObject.getString("cardStatus"));
                                        promoCardData.setAddedon(cardListJSONObject.getString("addedOn"));
                                        promoCardDataList.add(promoCardData);
                                    }
                                    rewardDetailData.setCardDataList(promoCardDataList);
                                    rewardDetailDataList.add(rewardDetailData);
                                }
                                bookingData.setRewardDetailDataList(rewardDetailDataList);
                            }

                            JSONObject paymentObject = jsonBookingData.getJSONObject("paymentData");

                            // Reads one id by index for each booked court, so a bookingId array
                            // shorter than bookedCourts makes getString throw.
                            JSONArray jsonArrayBookingId = paymentObject.getJSONArray("bookingId");
                            ArrayList<String> bookingIdList = new ArrayList<>();
                            PaymentData paymentData = new PaymentData();
                            for(int j=0; j< bookedCourtsJsonArray.length();j++){
                                bookingIdList.add(jsonArrayBookingId.getString(j));
                            }
                            paymentData.setBookingId(bookingIdList);
                            paymentData.setClientToken(paymentObject.getString("clientToken"));
                            paymentData.setTotalPaidAmount(paymentObject.getString("totalPaidAmount"));

                            paymentData.setVenue(bookingData.branchName);
                            paymentData.setSportEvent(bookingData.getSportType());
                            // The GST amount is stored with an "RM " prefix, while the subtotal
                            // below is stored as it came.
                            paymentData.setGst("RM " + bookingData.getGstSurcharge());
                            paymentData.setSubTotal(bookingData.getSubtotal());
                            // The card promotions parsed above go along to Payment_Activity.
                            paymentData.setRewardDetailDataList(bookingData.getRewardDetailDataList());
                            // Locale.ENGLISH keeps full English month names and the AM/PM marker
                            // whatever the device language is; the date prints as two-digit day,
                            // full month name and four-digit year, and the time in 12-hour form
                            // without a leading zero.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMMM-yyyy", Locale.ENGLISH);
                            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);

                            // Date and start time come from the first booked court only, so a
                            // booking with no courts throws IndexOutOfBoundsException here.
                            paymentData.setDate(dateFormat.format(bookedCourtsList.get(0).getDate()));
                            paymentData.setStartTime(timeFormat.format(bookedCourtsList.get(0).getDate()));

                            bookingData.setPaymentData(paymentData);
                            bookingDataList.add(bookingData);
                            // Rows are announced one at a time at the index just added, so rows
                            // from earlier pages keep their places.
                            bookingAdapter.notifyItemInserted(bookingDataList.size()-1);
                        }
                    } else {
                        moreData = false;
                    }
                }
            }catch (Exception e){
                // Any failure, whether no response, a missing key or a bad number, shows the same
                // toast. Rows added before the failure stay in the list.
                e.printStackTrace();
                Toast.makeText(reserveBookingFragment.getContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
                // a page that never came is asked for again by the next scroll
                if (s == null && pageNum > 1) pageNum--;
            }
            // The shared cache holds this list, as the upcoming and past tabs do, so a booking
            // handed back by Reserve_Detail_Activity finds its row after MainActivity restarts.
            ReserveBookingConstant.bookingDataList = bookingDataList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown for every load, including scroll loads, which keeps the scroll listener from
            // starting a second page while this one runs.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Endpoint URL is built from two string resources.
                String httpURL = getString(R.string.baseUrl)+getString(R.string.golfRequestBookingList);
                URL url = new URL(httpURL);
                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(getContext());

                // Token and customerId are read from UserSharedPreferences on the worker thread.
                String token = userSharedPreferences.getData("token");

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();
                // The body is {"customerId": id, "pageNumber": n}; accumulate on a new key acts
                // like put.
                jsonParam.accumulate("customerId", userSharedPreferences.getData("customerId"));
                jsonParam.accumulate("pageNumber", pageNum);

                byte[] postDataBytes = jsonParam.toString().getBytes("UTF-8");

                // Fixed-length mode sends a Content-Length header instead of chunks and has to be
                // set before the output stream is opened.
                httpURLConnection.setFixedLengthStreamingMode(postDataBytes.length);
                httpURLConnection.getOutputStream().write(postDataBytes);

                Scanner scanner;
                int httpResponse = httpURLConnection.getResponseCode();
                System.out.println("httpResponse: "+httpResponse);
                // 2xx and 3xx responses are read from the input stream and others from the error
                // stream, so the server's JSON error body still reaches onPostExecute.
                if ((httpResponse >= HttpURLConnection.HTTP_OK) && (httpResponse < HttpURLConnection.HTTP_BAD_REQUEST)) {
                    scanner = new Scanner(httpURLConnection.getInputStream(), "UTF-8");
                    // The "\\A" delimiter makes the whole stream a single token; an empty body
                    // gives "", which then fails to parse in onPostExecute.
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                }else {
                    scanner = new Scanner(httpURLConnection.getErrorStream(),"UTF-8");
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return jsonResponse;
        }
    }
}
