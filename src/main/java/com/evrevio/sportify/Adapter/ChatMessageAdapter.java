/*
 * Feeds a RecyclerView chat list, picking a sent or received row layout for each message and
 * marking where a new calendar day starts. getItemViewType compares each message's sender id with
 * the signed-in userId, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder passes the message and a date-header flag to that holder. Day grouping assumes
 * the list is in time order, because each message is compared only with the one before it.
 */
package com.evrevio.sportify.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrevio.sportify.Data.ChatMessageData;
import com.evrevio.sportify.R;
import com.evrevio.sportify.ViewHolders.ReceivedMessageHolder;
import com.evrevio.sportify.ViewHolders.SentMessageHolder;

import java.util.Calendar;
import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder and
     * onBindViewHolder; they only need to differ from each other.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;

    private Context context;
    /**
     * A message whose sender_id equals this id is drawn as sent.
     */
    private String userId;
    private List<ChatMessageData> chatMessageDataList;

    public ChatMessageAdapter(Context context, String userId, List<ChatMessageData> chatMessageDataList) {
        this.userId = userId;
        this.chatMessageDataList = chatMessageDataList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View view;

        // Any view type other than SENT, including the 0 fallback, gets the received layout.
        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_message_sent, viewGroup, false);
            return new SentMessageHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_message_received, viewGroup, false);
            return new ReceivedMessageHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        boolean showDateHeader = false;

        viewHolder.setIsRecyclable(false); //Cannot recycle item view

        if (position == 0) {
            //Create header for every different date group
            showDateHeader = true;
        }
        else if(chatMessageDataList.size() > 1){
            // Shows a header when this message falls on a different day from the previous one;
            // e.g. messages at 23:50 and 00:10 the next day differ in DAY_OF_MONTH, so the second
            // row gets a header.
            showDateHeader = !compareDateGroup(chatMessageDataList.get(position),chatMessageDataList.get(position-1));
        }

        switch (viewHolder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) viewHolder).bindData(chatMessageDataList.get(position), showDateHeader);
                break;

            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) viewHolder).bindData(chatMessageDataList.get(position), showDateHeader);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return chatMessageDataList.size(); //No of data row
    }

    @Override
    public int getItemViewType(int position) {

        // The sender id must be non-null, since equals is called on it.
        if (chatMessageDataList.get(position).getSender_id().equals(userId)) {
            return VIEW_TYPE_MESSAGE_SENT;
        } else if (!chatMessageDataList.get(position).getSender_id().equals(userId)) {
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }

        return 0;
    }

    /*
    Compare previous date with current date
    if date different will create a date header for different date group
    return true means both date group are the same
     */
    private boolean compareDateGroup(ChatMessageData message1, ChatMessageData message2) {
        // Both Calendars use the device's default time zone, so day boundaries follow local time.
        Calendar firstDate = Calendar.getInstance();
        Calendar secondDate = Calendar.getInstance();
        firstDate.setTimeInMillis(message1.getTimeStamp());
        secondDate.setTimeInMillis(message2.getTimeStamp());

        // All three fields must match; comparing only the day of month would merge the 5th of two
        // different months.
        boolean sameYear = firstDate.get(Calendar.YEAR) == secondDate.get(Calendar.YEAR);
        boolean sameMonth = firstDate.get(Calendar.MONTH) == secondDate.get(Calendar.MONTH);
        boolean sameDay = firstDate.get(Calendar.DAY_OF_MONTH) == secondDate.get(Calendar.DAY_OF_MONTH);

        return sameYear && sameMonth && sameDay;
    }
}
