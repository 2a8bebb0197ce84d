package com.evrevio.sportify;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrevio.sportify.Data.GameDetailData;
import com.evrevio.sportify.Data.InvitationGameConstant;
import com.evrevio.sportify.Data.NotificationDetailData;
import com.evrevio.sportify.Utilities.Utility;

/**
 * The game a notification is about, shown by Invitation_Game_Details_Activity's code on the open
 * game layout. "notificationGame" is the raw game JSON when "STRING_DATA" is set (opened OneSignal
 * push), otherwise a NotificationDetailData (FCM notification, notification list). An invitee whose
 * invitation is pending can accept or decline here. Leaving returns to the notification list.
 */
public class Notification_Details_Activity extends Invitation_Game_Details_Activity {

    @Override
    String screenName() {
        return "Notification_detail_screen";
    }

    @Override
    int layout() {
        return R.layout.activity_open__game__details_;
    }

    /**
     * The FCM path also posts its notification when the server answered status false; the game is
     * then empty and there is nothing to show, so the screen leaves and null is returned.
     */
    @Override
    GameDetailData readGame() {
        NotificationDetailData notificationData;
        Gson gson = new Gson();
        if (getIntent().hasExtra("STRING_DATA")) {
            String string = getIntent().getStringExtra("notificationGame");
            notificationData = gson.fromJson(string, new TypeToken<NotificationDetailData>(){}.getType());
        } else {
            notificationData = getIntent().getParcelableExtra("notificationGame");
        }

        if (notificationData == null || notificationData.gameId == null) {
            Toast.makeText(this, "Game details are not available", Toast.LENGTH_SHORT).show();
            leave();
            finish();
            return null;
        }
        // GameDetailData has the same field names, so Gson carries the game over.
        return gson.fromJson(gson.toJson(notificationData), GameDetailData.class);
    }

    /**
     * Accept and Decline show only for an invitee whose invitation is still pending on a game that
     * is not cancelled.
     */
    @Override
    void showInvitationStatus() {
        if ("pending".equals(invitationGameData.invitationStatus) && !"delete".equals(invitationGameData.gameStatus)) {
            acceptTextView.setVisibility(View.VISIBLE);
            rejectTextView.setVisibility(View.VISIBLE);
        } else {
            acceptTextView.setVisibility(View.GONE);
            rejectTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The screen stays and shows the answer; the cached invitation list is emptied so the games
     * screen fetches it again.
     */
    @Override
    void replied() {
        friendListAdapter.notifyDataSetChanged();
        Utility.setListViewHeightBasedOnChildren(invitedFriendListView);
        showInvitationStatus();
        InvitationGameConstant.invitationGameListDatas.clear();
    }

    @Override
    void leave() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fragment", "notificationFragment");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
