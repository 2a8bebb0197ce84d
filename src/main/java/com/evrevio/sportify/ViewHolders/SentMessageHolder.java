/*
 * Binds one outgoing chat message to its row: body text, formatted time and, only when the caller
 * passes true, a date header reading Today, Yesterday, or a year, short English month and day
 * string. The header logic and the private isYesterday helper match the received-message holder
 * line for line.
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
 * SentMessageHolder holds the appearance of an outgoing message, which is displayed in the
 * message list.
 */
public class SentMessageHolder extends RecyclerView.ViewHolder {
    private TextView messageText, timeText;
    private TextView dateText;

    public SentMessageHolder(View itemView) {
        super(itemView);

        messageText = (TextView) itemView.findViewById(R.id.sent_text_message_body);
        timeText = (TextView) itemView.findViewById(R.id.sent_text_message_time);
        dateText = (TextView) itemView.findViewById(R.id.sent_text_message_date);

    }

    /**
     * Same rules as the received holder, minus the sender name. With showDateHeader false, the
     * date header is left as it was.
     */
    public void bindData(ChatMessageData message, boolean showDateHeader) {
        messageText.setText(message.getText());
        timeText.setText(DateTimeConverter.getMessageTime(message.getTimeStamp()));
        if (showDateHeader) {
            Calendar chatCal = Calendar.getInstance();
            chatCal.setTimeInMillis(message.getTimeStamp());
            // Today wins over yesterday because it is checked first.
            if (DateUtils.isToday(message.getTimeStamp())) {
                this.dateText.setText("Today");
            } else if (isYesterday(chatCal.getTimeInMillis())) {
                this.dateText.setText("Yesterday");
            } else {

                Date date = new Date(message.getTimeStamp());
                // The fixed English locale keeps month names the same on every device.
                String descriptionDate = new SimpleDateFormat("yyyy MMM d", Locale.ENGLISH).format(date);
                this.dateText.setText(descriptionDate);
            }
        }
    }

    /**
     * Only the calendar day matters, not elapsed hours: at noon, a message sent 25 hours earlier
     * falls at 11:00 the previous day and counts as yesterday, while one sent 37 hours earlier
     * falls two days back and does not.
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
