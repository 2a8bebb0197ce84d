/*
 * Binds notification rows with read or unread styling and turns a tap into navigation.
 * onBindViewHolder styles each row from the shared list. MyViewHolder.onClick either starts the
 * chat screen at once or runs a notificationDetail task, and in both cases marks the row read and
 * rebinds it. notificationDetail posts on a background thread, then in onPostExecute on the main
 * thread parses the answer and starts the detail screen. The row turns read locally at once,
 * whatever the server later answers.
 */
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

import com.evrevio.sportify.Data.NotificationListData;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.Game_Chat_Activity;
import com.evrevio.sportify.Notification_Details_Activity;
import com.evrevio.sportify.R;
import com.evrevio.sportify.Reserve_Detail_Activity;
import com.evrevio.sportify.Utilities.FirebaseMessaging;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Lists the user's notifications. A tap routes by noti_type the way a push does: "chat" opens the
 * game chat, "requestBooking" fetches the booking and opens Reserve_Detail_Activity, and any other
 * type fetches the game and opens Notification_Details_Activity. Both fetches send the
 * notificationId, which lets the server mark the notification as read.
 */
public class notificationListRecyclerViewAdapter extends RecyclerView.Adapter<notificationListRecyclerViewAdapter.MyViewHolder> {

    /**
     * Used to inflate nothing itself but to resolve colors and string resources and to start
     * activities, including from the async task.
     */
    Context context;
    /**
     * Created once from the context so each onCreateViewHolder reuses it.
     */
    private final LayoutInflater inflater;
    int layoutResourceId;
    /**
     * The caller's list, shared and not copied, so its notifyDataSetChanged after a fetch shows
     * the new rows.
     */
    List<NotificationListData> notificationListDataList = Collections.emptyList();

    /**
     * resource is the row layout inflated for every holder; the list reference replaces the empty
     * default.
     */
    public notificationListRecyclerViewAdapter(Context context, int resource, List<NotificationListData> notificationListDataList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutResourceId = resource;
        this.notificationListDataList = notificationListDataList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row gets its layout params.
        View view = inflater.inflate(layoutResourceId, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NotificationListData data = notificationListDataList.get(position);

        holder.title.setText(data.getTitle());
        holder.description.setText(data.getDescription());
        holder.sender.setText(data.getSenderName());
        // An empty notificationTime falls back to addedon; any non-empty notificationTime wins, so
        // a row with notificationTime "" shows its addedon text.
        holder.time.setText(data.getNotificationTime().isEmpty() ? data.getAddedon() : data.getNotificationTime());

        // Unread rows get a bold title and the highlight background; both are reset for read rows
        // because holders are recycled.
        if (isRead(data)) {
            holder.title.setTypeface(null, Typeface.NORMAL);
            // Color value 0 is fully transparent, which clears the highlight a recycled holder may
            // still carry.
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
        // "read" matches in any case, so "Read" also counts, while "1" must match exactly; any
        // other status, such as "unread" or "0", is treated as unread.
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
            // The holder is its own listener, set once at creation, so a recycled holder finds its
            // data by position at click time, not bind time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION while the item is removed or an update is
            // pending; the click is then ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            NotificationListData data = notificationListDataList.get(position);

            // The match is case-sensitive; "Chat" would go to the detail fetch instead.
            if (data.getNoti_type().equals("chat")) {
                // Same extras as the chat push; the chat screen appends " Group Chat" itself.
                Intent intent = new Intent(context, Game_Chat_Activity.class);
                intent.putExtra("GAME_TITLE", data.getTitle());
                intent.putExtra("GAME_ID", data.getGameId());
                context.startActivity(intent);
            } else {
                // The task takes no parameters; doInBackground reads everything from data.
                new notificationDetail(data).execute();
            }

            // The shared object is marked read before any answer arrives, and notifyItemChanged
            // rebinds only this row, so isRead now returns true and the title turns normal.
            data.setStatus("read");
            notifyItemChanged(position);
        }
    }

    /**
     * Posts customerId, the game or booking id and notificationId to notificationGameDetail (or
     * golfBookingDetail for "requestBooking") and opens the matching screen from the answer.
     */
    private class notificationDetail extends AsyncTask<String, Void, String> {

        /**
         * Stays null when an exception is caught, which onPostExecute reports as a connection
         * problem.
         */
        String jsonResponse;
        NotificationListData data;
        boolean requestBooking;

        notificationDetail(NotificationListData data) {
            this.data = data;
            // Decided once, so the URL, the id key and the screen opened all follow the same
            // choice.
            requestBooking = data.getNoti_type().equals("requestBooking");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The endpoint is the base URL followed by one of two path resources, picked by
                // requestBooking.
                String url = context.getString(R.string.baseUrl) + context.getString(requestBooking ? R.string.golfBookingDetail : R.string.notificationGameDetail);
                URL postUrl = new URL(url);
                UserSharedPreferences preferences = UserSharedPreferences.getInstance(context);
                HttpURLConnection httpCon = (HttpURLConnection) postUrl.openConnection();
                httpCon.setRequestProperty("Authorization", "Bearer " + preferences.getData("token"));
                httpCon.setRequestMethod("POST");
                httpCon.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();
                // Each key is added once to a fresh object, so accumulate behaves like put here.
                jsonParam.accumulate("customerId", preferences.getData("customerId"));
                if (requestBooking)
                    jsonParam.accumulate("bookingId", data.getBookingId());
                else
                    jsonParam.accumulate("gameId", data.getGameId());
                jsonParam.accumulate("notificationId", data.getNotificationId());

                // The length must count UTF-8 bytes, not characters: a 10-character body with one
                // two-byte character is 11 bytes, and setFixedLengthStreamingMode needs exactly
                // that.
                byte[] outputInBytes = jsonParam.toString().getBytes("UTF-8");
                httpCon.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream os = httpCon.getOutputStream();
                os.write(outputInBytes);

                // getResponseCode completes the request and blocks until the status line arrives.
                int httpResponse = httpCon.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                // Codes 200 to 399 read the normal body; others read the error stream, so a server
                // message in an error answer still reaches onPostExecute.
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(httpCon.getInputStream(), "UTF-8");
                    // With the "\A" delimiter next() returns the whole stream as one token; an
                    // empty body gives "".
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
            // null only arises from the exception path above, since any read body is at least "".
            if (response == null) {
                Toast.makeText(context, "Connection timeout", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing "status" key or a non-JSON body throws and ends in the catch below
                // with no toast.
                if (!jsonObject.getBoolean("status")) {
                    Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (requestBooking) {
                    Intent intent = new Intent(context, Reserve_Detail_Activity.class);
                    intent.putExtra("notiRequest", true);
                    // notiRequest tells Reserve_Detail_Activity it was opened from a notification;
                    // bookingData is turned into the booking extra by FirebaseMessaging.
                    intent.putExtra("booking", FirebaseMessaging.parseBookingDetail(context, jsonObject.getJSONObject("bookingData")));
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, Notification_Details_Activity.class);
                    intent.putExtra("notificationGame", FirebaseMessaging.parseGameDetail(context, jsonObject.getJSONObject("data")));
                    // The type is passed on so the detail screen can tell which kind of game
                    // notification opened it.
                    intent.putExtra("notiType", data.getNoti_type());
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
