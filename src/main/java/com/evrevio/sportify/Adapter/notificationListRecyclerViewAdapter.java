package com.evrevio.sportify.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevio.sportify.Data.BookedCourts;
import com.evrevio.sportify.Data.BookingData;
import com.evrevio.sportify.Data.FriendInvitationListData;
import com.evrevio.sportify.Data.NotificationDetailData;
import com.evrevio.sportify.Data.NotificationListData;
import com.evrevio.sportify.Data.OpenInvitationListData;
import com.evrevio.sportify.Data.PaymentData;
import com.evrevio.sportify.Data.PromoCardData;
import com.evrevio.sportify.Data.RewardDetailData;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.Game_Chat_Activity;
import com.evrevio.sportify.Notification_Details_Activity;
import com.evrevio.sportify.R;
import com.evrevio.sportify.Reserve_Detail_Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's notifications. A tap routes by noti_type the way a push does: "chat" opens the
 * game chat, "requestBooking" fetches the booking and opens Reserve_Detail_Activity, and any other
 * type fetches the game and opens Notification_Details_Activity. Both fetches send the
 * notificationId, which lets the server mark the notification as read.
 */
public class notificationListRecyclerViewAdapter extends RecyclerView.Adapter<notificationListRecyclerViewAdapter.MyViewHolder> {

    Context context;
    private final LayoutInflater inflater;
    int layoutResourceId;
    /**
     * The caller's list, shared and not copied, so its notifyDataSetChanged after a fetch shows
     * the new rows.
     */
    List<NotificationListData> notificationListDataList = Collections.emptyList();

    public notificationListRecyclerViewAdapter(Context context, int resource, List<NotificationListData> notificationListDataList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutResourceId = resource;
        this.notificationListDataList = notificationListDataList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(layoutResourceId, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NotificationListData data = notificationListDataList.get(position);

        holder.title.setText(data.getTitle());
        holder.description.setText(data.getDescription());
        holder.sender.setText(data.getSenderName());
        holder.time.setText(data.getNotificationTime().isEmpty() ? data.getAddedon() : data.getNotificationTime());

        // Unread rows get a bold title and the highlight background; both are reset for read rows
        // because holders are recycled.
        if (isRead(data)) {
            holder.title.setTypeface(null, Typeface.NORMAL);
            holder.itemView.setBackgroundColor(0);
        } else {
            holder.title.setTypeface(null, Typeface.BOLD);
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.nav_background_color));
        }
    }

    /**
     * The list's status is "read" (or "1") once the notification has been opened.
     */
    private boolean isRead(NotificationListData data) {
        return data.getStatus().equalsIgnoreCase("read") || data.getStatus().equals("1");
    }

    @Override
    public int getItemCount() {
        return notificationListDataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title, description, sender, time;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.notification_title);
            description = (TextView) itemView.findViewById(R.id.notification_description);
            sender = (TextView) itemView.findViewById(R.id.notification_sender);
            time = (TextView) itemView.findViewById(R.id.notification_time);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            NotificationListData data = notificationListDataList.get(position);

            if (data.getNoti_type().equals("chat")) {
                // Same extras as the chat push; the chat screen appends " Group Chat" itself.
                Intent intent = new Intent(context, Game_Chat_Activity.class);
                intent.putExtra("GAME_TITLE", data.getTitle());
                intent.putExtra("GAME_ID", data.getGameId());
                context.startActivity(intent);
            } else {
                new notificationDetail(data).execute();
            }

            data.setStatus("read");
            notifyItemChanged(position);
        }
    }

    /**
     * Posts customerId, the game or booking id and notificationId to notificationGameDetail (or
     * golfBookingDetail for "requestBooking") and opens the matching screen from the answer.
     */
    private class notificationDetail extends AsyncTask<String, Void, String> {

        String jsonResponse;
        NotificationListData data;
        boolean requestBooking;

        notificationDetail(NotificationListData data) {
            this.data = data;
            requestBooking = data.getNoti_type().equals("requestBooking");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String url = context.getString(R.string.baseUrl) + context.getString(requestBooking ? R.string.golfBookingDetail : R.string.notificationGameDetail);
                URL postUrl = new URL(url);
                UserSharedPreferences preferences = UserSharedPreferences.getInstance(context);
                HttpURLConnection httpCon = (HttpURLConnection) postUrl.openConnection();
                httpCon.setRequestProperty("Authorization", "Bearer " + preferences.getData("token"));
                httpCon.setRequestMethod("POST");
                httpCon.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();
                jsonParam.accumulate("customerId", preferences.getData("customerId"));
                if (requestBooking)
                    jsonParam.accumulate("bookingId", data.getBookingId());
                else
                    jsonParam.accumulate("gameId", data.getGameId());
                jsonParam.accumulate("notificationId", data.getNotificationId());

                byte[] outputInBytes = jsonParam.toString().getBytes("UTF-8");
                httpCon.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream os = httpCon.getOutputStream();
                os.write(outputInBytes);

                int httpResponse = httpCon.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(httpCon.getInputStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                } else {
                    Scanner s = new Scanner(httpCon.getErrorStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response == null) {
                Toast.makeText(context, "Connection timeout", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (!jsonObject.getBoolean("status")) {
                    Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (requestBooking) {
                    Intent intent = new Intent(context, Reserve_Detail_Activity.class);
                    intent.putExtra("notiRequest", true);
                    intent.putExtra("booking", parseBooking(jsonObject.getJSONObject("bookingData")));
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, Notification_Details_Activity.class);
                    intent.putExtra("notificationGame", parseGame(jsonObject.getJSONObject("data")));
                    intent.putExtra("notiType", data.getNoti_type());
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the booking the same way FirebaseMessaging.notificationBookingDetail does (that code
     * runs inside the messaging service and cannot be called from here).
     */
    private BookingData parseBooking(JSONObject bookingObject) throws Exception {
        BookingData bookingData = new BookingData();

        bookingData.gstStatus = bookingObject.getJSONObject("gstDetail").getString("gstStatus");

        JSONArray bookedCourts = bookingObject.getJSONArray("bookedCourts");
        ArrayList<BookedCourts> bookedCourtList = new ArrayList<>();
        for (int i = 0; i < bookedCourts.length(); i++) {
            JSONObject courtsObject = bookedCourts.getJSONObject(i);
            BookedCourts bookedCourtsData = new BookedCourts();
            bookedCourtsData.setAssignedCourt(courtsObject.getString("assignedCourt"));
            // "date" is given in seconds since the epoch.
            int dateSeconds = Integer.parseInt(courtsObject.getString("date"));
            bookedCourtsData.setDate(new Date(dateSeconds * 1000L));
            bookedCourtList.add(bookedCourtsData);
        }
        bookingData.setBookedCourtsList(bookedCourtList);

        bookingData.setBookingId(bookingObject.getString("bookingId"));
        bookingData.setBranchImage(bookingObject.getString("branchImage"));
        bookingData.setBranchId(bookingObject.getString("branchId"));
        bookingData.setBranchName(bookingObject.getString("branchName"));
        bookingData.setBranchAddress(bookingObject.getString("branchAddress"));
        bookingData.setBranchCity(bookingObject.getString("branchCity"));
        bookingData.setBranchState(bookingObject.getString("branchState"));
        bookingData.setBranchPostalCode(bookingObject.getString("branchPostalCode"));
        bookingData.setTime(bookingObject.getString("time"));
        bookingData.setGolfer(bookingObject.getString("golfer"));
        bookingData.setCaddy(bookingObject.getString("caddy"));
        bookingData.setBuggy(bookingObject.getString("buggy"));
        bookingData.setPaymentMethod(bookingObject.getString("paymentMethod"));
        bookingData.setBookingMadeOn(bookingObject.getString("bookingMadeOn"));
        bookingData.setBookingType(bookingObject.getString("bookingType"));
        bookingData.setSubtotal(bookingObject.getString("subtotal"));
        bookingData.setBookingRefCode(bookingObject.getString("bookingRefCode"));
        bookingData.setGstSurcharge(bookingObject.getString("gstSurcharge"));
        bookingData.setSportType(bookingObject.getString("sportType"));
        bookingData.setGrandTotal(bookingObject.getString("grandTotal"));
        bookingData.setBranchContactNumber(bookingObject.getString("branchContactNumber"));
        bookingData.setBranchEmail(bookingObject.getString("branchEmail"));
        bookingData.setLattitude(bookingObject.getString("latitude"));
        bookingData.setLongitude(bookingObject.getString("longitude"));
        bookingData.isGameCreate = bookingObject.getBoolean("isGameCreate");
        bookingData.setPaymentStatus(bookingObject.getString("paymentStatus"));
        bookingData.setBookingStatusMessage(bookingObject.getString("bookingStatusMessage"));
        bookingData.setBookingStatus(bookingObject.getString("bookingStatus"));
        bookingData.setRedeemAmount(bookingObject.getString("redeemAmount"));
        bookingData.setDiscount(bookingObject.getString("discount"));
        bookingData.setPaymentDueDate(bookingObject.getString("paymentDueDate"));

        // rewardDetails may hold a non-array value, which means no promotions.
        if (bookingObject.get("rewardDetails") instanceof JSONArray) {
            List<RewardDetailData> rewardDetailDataList = new ArrayList<>();
            JSONArray rewardDetails = bookingObject.getJSONArray("rewardDetails");
            for (int i = 0; i < rewardDetails.length(); i++) {
                RewardDetailData rewardDetailData = new RewardDetailData();
                JSONObject rewardDetailObject = rewardDetails.getJSONObject(i);
                rewardDetailData.setPromoCodeId(rewardDetailObject.getString("promoCodeId"));
                rewardDetailData.setPromoType(rewardDetailObject.getString("promoType"));
                rewardDetailData.setCardType(rewardDetailObject.getString("cardType"));
                rewardDetailData.setPromotionImage(context.getString(R.string.baseUrl)
                        + context.getString(R.string.promotionImageURL) + rewardDetailObject.getString("promotionImage"));
                rewardDetailData.setPromoTitle(rewardDetailObject.getString("promoTitle"));
                rewardDetailData.setPromoCode(rewardDetailObject.getString("promoCode"));
                rewardDetailData.setStartDate(rewardDetailObject.getLong("startDate"));
                rewardDetailData.setEndDate(rewardDetailObject.getLong("endDate"));
                rewardDetailData.setPromoAmount(rewardDetailObject.getString("promoAmount"));
                rewardDetailData.setAmount_type(rewardDetailObject.getString("amount_type"));
                rewardDetailData.setCodeType(rewardDetailObject.getString("codeType"));
                rewardDetailData.setCodeSpecificFor(rewardDetailObject.getString("codeSpecificFor"));
                rewardDetailData.setStatus(rewardDetailObject.getString("status"));
                rewardDetailData.setAddedon(rewardDetailObject.getString("addedon"));
                rewardDetailData.setUsedPromo(rewardDetailObject.getInt("usedPromo"));
                rewardDetailData.setUsageLimit(rewardDetailObject.getInt("usageLimit"));

                List<PromoCardData> cardDataList = new ArrayList<>();
                JSONArray cardList = rewardDetailObject.getJSONArray("cardList");
                for (int j = 0; j < cardList.length(); j++) {
                    PromoCardData promoCardData = new PromoCardData();
                    JSONObject cardListObject = cardList.getJSONObject(j);
                    promoCardData.setCardId(cardListObject.getString("cardId"));
                    promoCardData.setBinCode(cardListObject.getString("binCode"));
                    promoCardData.setCardName(cardListObject.getString("cardName"));
                    promoCardData.setCardType(cardListObject.getString("cardType"));
                    promoCardData.setCardStatus(cardListObject.getString("cardStatus"));
                    promoCardData.setAddedon(cardListObject.getString("addedOn"));
                    cardDataList.add(promoCardData);
                }
                rewardDetailData.setCardDataList(cardDataList);
                rewardDetailDataList.add(rewardDetailData);
            }
            bookingData.setRewardDetailDataList(rewardDetailDataList);
        }

        // What "Pay now" on the booking screen hands to Payment_Activity, built as the request
        // booking list does.
        JSONObject paymentObject = bookingObject.getJSONObject("paymentData");
        JSONArray bookingIdArray = paymentObject.getJSONArray("bookingId");
        ArrayList<String> bookingIdList = new ArrayList<>();
        for (int i = 0; i < bookingIdArray.length(); i++) {
            bookingIdList.add(bookingIdArray.getString(i));
        }
        PaymentData paymentData = new PaymentData();
        paymentData.setBookingId(bookingIdList);
        paymentData.setClientToken(paymentObject.getString("clientToken"));
        paymentData.setTotalPaidAmount(paymentObject.getString("totalPaidAmount"));
        paymentData.setVenue(bookingData.getBranchName());
        paymentData.setSportEvent(bookingData.getSportType());
        paymentData.setGst("RM " + bookingData.getGstSurcharge());
        paymentData.setSubTotal(bookingData.getSubtotal());
        paymentData.setDate(new SimpleDateFormat("dd-MMMM-yyyy", Locale.ENGLISH).format(bookedCourtList.get(0).getDate()));
        paymentData.setStartTime(new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(bookedCourtList.get(0).getDate()));
        bookingData.setPaymentData(paymentData);
        return bookingData;
    }

    /**
     * Builds the game the same way FirebaseMessaging.notificationGameDetail does; branchImage
     * becomes the full gallery URL (null stays null).
     */
    private NotificationDetailData parseGame(JSONObject object) throws Exception {
        NotificationDetailData notificationDetailData = new NotificationDetailData();

        notificationDetailData.invitationId = object.getString("invitationId");
        notificationDetailData.gameTitle = object.getString("gameTitle");
        notificationDetailData.venueName = object.getString("venueName");
        notificationDetailData.createdBy = object.getString("createdBy");
        notificationDetailData.contact = object.getString("contact");
        notificationDetailData.courtName = object.getString("courtName");
        notificationDetailData.date = object.getString("date");
        notificationDetailData.time = object.getString("time");
        notificationDetailData.startDate = object.getString("startDate");
        notificationDetailData.endDate = object.getString("endDate");
        notificationDetailData.branchId = object.getString("branchId");
        notificationDetailData.branchAddress = object.getString("branchAddress");
        notificationDetailData.branchCity = object.getString("branchCity");
        notificationDetailData.branchState = object.getString("branchState");
        notificationDetailData.branchPostalCode = object.getString("branchPostalCode");
        if (object.isNull("branchImage"))
            notificationDetailData.branchImage = null;
        else
            notificationDetailData.branchImage = context.getString(R.string.baseUrl)
                    + context.getString(R.string.branchGallery) + notificationDetailData.branchId + "/" +
                    object.getString("branchImage");
        notificationDetailData.isBooked = object.getBoolean("isBooked");
        notificationDetailData.totalAccepted = object.getString("totalAccepted");
        notificationDetailData.totalInvited = object.getString("totalInvited");
        notificationDetailData.gameId = object.getString("gameId");
        notificationDetailData.sportType = object.getString("sportType");
        notificationDetailData.invitationStatus = object.getString("invitationStatus");
        notificationDetailData.inviteeType = object.getString("inviteeType");
        notificationDetailData.gameStatus = object.getString("gameStatus");
        notificationDetailData.slotAvailable = object.getString("slotAvailable");
        notificationDetailData.venueBooked = object.getString("venueBooked");

        JSONArray friendInvitationList = object.getJSONArray("friendInvitationList");
        for (int j = 0; j < friendInvitationList.length(); j++) {
            JSONObject jsonObject2 = friendInvitationList.getJSONObject(j);
            FriendInvitationListData friendInvitationListData = new FriendInvitationListData();
            friendInvitationListData.invitationId = jsonObject2.getString("invitationId");
            friendInvitationListData.name = jsonObject2.getString("name");
            friendInvitationListData.joiningStatus = jsonObject2.getString("joiningStatus");
            friendInvitationListData.phoneNumber = jsonObject2.getString("phoneNumber");
            notificationDetailData.friendInvitationList.add(friendInvitationListData);
        }

        JSONArray openInvitationList = object.getJSONArray("openInvitationList");
        for (int j = 0; j < openInvitationList.length(); j++) {
            JSONObject jsonObject2 = openInvitationList.getJSONObject(j);
            OpenInvitationListData openInvitationListData = new OpenInvitationListData();
            openInvitationListData.invitationId = jsonObject2.getString("invitationId");
            openInvitationListData.name = jsonObject2.getString("name");
            openInvitationListData.joiningStatus = jsonObject2.getString("joiningStatus");
            notificationDetailData.openInvitationList.add(openInvitationListData);
        }

        notificationDetailData.openInvitationCount = object.getString("openInvitationCount");
        notificationDetailData.latitude = object.getString("latitude");
        notificationDetailData.longitude = object.getString("longitude");
        return notificationDetailData;
    }
}
