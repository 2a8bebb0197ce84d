package com.evrevio.sportify.Data;

/**
 * One chat message as stored under chats/<gameId>/<pushKey> in the Realtime Database. The public
 * no-arg constructor and the getter/setter pairs are what the database mapper uses, so the stored
 * keys are text, timeStamp, sender_id, name and date.
 */
public class ChatMessageData {

    private String text = "";
    /**
     * Send time in epoch milliseconds; also used to group messages by day.
     */
    private long timeStamp = 0;
    private String sender_id = "";
    private String name = "";
    /**
     * Send time as "yyyy-MM-dd HH:mm:ssZ" text, kept for readers other than the app.
     */
    private String date = "";

    public ChatMessageData() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
