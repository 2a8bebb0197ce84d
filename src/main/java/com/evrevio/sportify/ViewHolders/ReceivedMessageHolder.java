/*
 * Binds one incoming chat message to its row: body text, sender name, formatted time and, when the
 * caller asks, a date header. The header reads Today, Yesterday, or a year, short English month
 * and day string. The choice comes from comparing the message timestamp with the device's current
 * day through the private isYesterday helper.
 */
package com.evrevio.sportify.ViewHolders;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.evrevio.sportify.Data.ChatMessageData;
import com.evrevio.sportify.R;
import com.evrevio.sportify.Utilities.DateTimeConverter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * ReceivedMessageHolder holds the appearance of an incoming message, which is displayed in the
 * message list.
 */
public class ReceivedMessageHolder extends RecyclerView.ViewHolder {
    private TextView messageText, timeText;
    private TextView nameText;
    private TextView dateText;

    public ReceivedMessageHolder(View itemView) {
        super(itemView);

        messageText = (TextView) itemView.findViewById(R.id.received_text_message_body);
        timeText = (TextView) itemView.findViewById(R.id.received_text_message_time);
        nameText = (TextView) itemView.findViewById(R.id.received_text_message_name);
        dateText = (TextView) itemView.findViewById(R.id.received_text_message_date);
    }

    /**
     * The date header is written only when showDateHeader is true. Otherwise dateText keeps
     * whatever it already showed.
     */
    public void bindData(ChatMessageData message, boolean showDateHeader) {
        messageText.setText(message.getText());
        nameText.setText(message.getName());
        timeText.setText(DateTimeConverter.getMessageTime(message.getTimeStamp()));
        if (showDateHeader) {
            Calendar chatCal = Calendar.getInstance();
            chatCal.setTimeInMillis(message.getTimeStamp());
            // Today is tested first, so a timestamp from today never reaches the yesterday check.
            if (DateUtils.isToday(message.getTimeStamp())) {
                this.dateText.setText("Today");
            } else if (isYesterday(chatCal.getTimeInMillis())) {
                this.dateText.setText("Yesterday");
            } else {
                Date date = new Date(message.getTimeStamp());
                // Locale.ENGLISH keeps the month abbreviation in English whatever the device
                // language, and the pattern gives the year, a three-letter month, then the day
                // without padding.
                String descriptionDate = new SimpleDateFormat("yyyy MMM d", Locale.ENGLISH).format(date);
                this.dateText.setText(descriptionDate);
            }

        }
    }


    /**
     * Steps the current calendar back one day and compares year, month and day in the default time
     * zone. Because Calendar.add rolls across month and year ends, on the first day of a year the
     * previous day is correctly the last day of the prior year.
     */
    private static boolean isYesterday(long yourDate) {
        Calendar today = Calendar.getInstance();
        Calendar myDate = Calendar.getInstance();
        myDate.setTimeInMillis(yourDate);
        today.add(Calendar.DATE, -1);
        return today.get(Calendar.YEAR) == myDate.get(Calendar.YEAR) &&
                today.get(Calendar.MONTH) == myDate.get(Calendar.MONTH) &&
                today.get(Calendar.DAY_OF_MONTH) == myDate.get(Calendar.DAY_OF_MONTH);
    }

}
