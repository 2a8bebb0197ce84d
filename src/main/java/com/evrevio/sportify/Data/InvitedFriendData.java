package com.evrevio.sportify.Data;

/**
 * A friend picked from the contacts to be invited to a game; sent as {phoneNumber, name} in the
 * game's "invitedFriends" array. The fields are public because some callers copy them directly.
 */
public class InvitedFriendData {

    public String name;
    public String phoneNumber;

    public InvitedFriendData() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
