/*
 * Formats a millisecond epoch timestamp as an English 12-hour clock string such as 3:05 PM in the
 * default time zone.
 */
package com.evrevio.sportify.Utilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeConverter {
    public static String getMessageTime(Long timeStamp){
        String timeString = "";

        try{
            // A null timeStamp fails unboxing here, so the catch leaves the empty string.
            Date date = new Date(timeStamp);
            DateFormat format = new SimpleDateFormat("h:mm aa", Locale.ENGLISH);
            timeString = format.format(date);
        }catch (Exception e){
            e.printStackTrace();
        }

        return timeString;
    }
}
