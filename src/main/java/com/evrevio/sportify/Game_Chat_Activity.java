/*
 * Shows and sends the group chat of one game, whose id and title arrive as intent extras. onCreate
 * gets the root database reference and calls init, which binds the RecyclerView to a shared
 * message list. init also starts collecting the other players' notification ids through
 * changeOSid, and rebuilds the list whenever the game's chats node changes. attemptSend writes a
 * new message under a pushed key and, when player ids are known, posts a OneSignal push to them.
 * onPause and onDestroy store a last-login time under the user's connections for this game, and
 * onDestroy also detaches both listeners set up in init.
 */
package com.evrevio.sportify;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.onesignal.OneSignal;
import com.evrevio.sportify.Adapter.ChatMessageAdapter;
import com.evrevio.sportify.ApplicationClass.EvreVio;
import com.evrevio.sportify.Data.ChatMessageData;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.Utilities.ViewSharedManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Game_Chat_Activity extends AppCompatActivity {

    private TextView sendTV;
    private EditText messageET;
    private DatabaseReference database;
    private DatabaseReference chatRef, userRef;
    private String gameId;
    private String gameTitle;
    private Calendar calendar = Calendar.getInstance();
    private UserSharedPreferences preferences;
    /**
     * Only the chat listener fills this list, and the adapter holds this same instance, so
     * clearing and refilling it followed by notifyDataSetChanged is what refreshes the screen.
     */
    private List<ChatMessageData> chatMessageDataList = new ArrayList<>();
    private RecyclerView recyclerView;
    private ChatMessageAdapter adapter;
    private static String TAG = "FIREDATA";
    /**
     * Notification ids of the game's other players, added and removed by the notifications
     * listener; attemptSend sends them as include_player_ids and skips the push while the list is
     * empty.
     */
    private List<String>playerIdArrayList = new ArrayList<>();
    // kept to be removed when the screen is destroyed
    private ValueEventListener chatListener;
    private ChildEventListener playerIdListener;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game__chat_);

        // Obtain the shared Tracker instance.
        EvreVio application = (EvreVio)getApplication();
        mTracker = application.getDefaultTracker();

        gameTitle = getIntent().getStringExtra("GAME_TITLE");
        gameId = getIntent().getStringExtra("GAME_ID");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(""+gameTitle+" Group Chat");

        // A new instance starts with a null field, so this assigns the root reference before init,
        // which derives every other reference from it.
        if(database == null){
            database = FirebaseDatabase.getInstance().getReference();
        }
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the game id with the chat view labels to the shared manager; onPause and
        // onDestroy call deleteTopView to clear it again.
        ViewSharedManager.sharedManager().setTopView(gameId, "chatView","chat");

        mTracker.setScreenName("Game_chat_screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        generateLastLogin();
        ViewSharedManager.sharedManager().deleteTopView();
        // Listeners are removed from the same references they were added on; Firebase keeps an
        // attached listener firing until it is removed.
        chatRef.child(gameId).removeEventListener(chatListener);
        database.child("notifications").child(gameId).removeEventListener(playerIdListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so leaving the screen by any route stores the time, even before
        // onDestroy stores it again.
        generateLastLogin();
        ViewSharedManager.sharedManager().deleteTopView();
    }

    private void init(){

        preferences = UserSharedPreferences.getInstance(this);
        chatRef = database.child("chats");
        userRef = database.child("users");
        recyclerView = (RecyclerView) findViewById(R.id.game_chat_rv);
        // Vertical and not reversed, so the newest message, added last, sits at the bottom.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ChatMessageAdapter(this, preferences.getData("customerId"), chatMessageDataList);
        recyclerView.setAdapter(adapter);

        sendTV = (TextView) findViewById(R.id.game_chat_send_tv);
        messageET = (EditText) findViewById(R.id.game_chat_et);

        changeOSid();

        // A value listener delivers the whole chats/gameId node on every change, not just the new
        // message.
        chatListener = chatRef.child(gameId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Rebuilt from scratch each time; without the clear every earlier message would be
                // listed again after each change.
                chatMessageDataList.clear();

                for (DataSnapshot chatSnap : dataSnapshot.getChildren()){
                    ChatMessageData messageData = chatSnap.getValue(ChatMessageData.class);
                    chatMessageDataList.add(messageData);
                }
                adapter.notifyDataSetChanged();
                // Scrolls to the last index, for example 4 when there are five messages; on an
                // empty list the index would be -1, so the call is skipped.
                if(chatMessageDataList.size() != 0){
                    recyclerView.scrollToPosition(chatMessageDataList.size() - 1);
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.w(TAG, "Failed to read value.", databaseError.toException());
            }
        });

        sendTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSend();
            }
        });
    }

    private void attemptSend(){
        // Trimmed, so input made only of whitespace is ignored by the check below.
        String msgText = messageET.getText().toString().trim();

        if(TextUtils.isEmpty(msgText)){
            return;
        }

        calendar = Calendar.getInstance();
        // Push keys are generated on the device and sort by creation time, so messages read back
        // in send order.
        String key = chatRef.child(gameId).push().getKey();
        ChatMessageData data = new ChatMessageData();
        data.setText(msgText);
        data.setTimeStamp(calendar.getTimeInMillis());
        data.setSender_id(preferences.getData("customerId"));
        data.setName(preferences.getData("customerName"));
        // The Z pattern appends a numeric zone offset such as +0100 after the seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.ENGLISH);
        data.setDate(sdf.format(new Date(calendar.getTimeInMillis())));

        Map<String, Object> messageValue = new HashMap<>();
        messageValue.put(key, data);

        // updateChildren with a one-key map writes only this message and leaves the others under
        // the game untouched; the write is not awaited.
        chatRef.child(gameId).updateChildren(messageValue);

        if(playerIdArrayList.size() > 0){
            try {

                String message = preferences.getData("customerName") +" sends new message in "+gameTitle+" game.";
                JSONObject object = new JSONObject();

                JSONObject contentsJson = new JSONObject().accumulate("en",message);
                JSONObject dataJson = new JSONObject()
                        .accumulate("gameId", gameId)
                        .accumulate("noti_type","chat")
                        .accumulate("title",gameTitle);


                object.accumulate("contents",contentsJson);
                // The collected ids become a JSON array of push recipients.
                object.accumulate("include_player_ids", new JSONArray(playerIdArrayList));
                object.accumulate("data",dataJson);




                OneSignal.postNotification(object, new OneSignal.PostNotificationResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Log.d("CHAT_SIGNAL",response.toString());
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        Log.d("CHAT_SIGNAL",response.toString());
                    }
                });
            }catch (Exception exception){
                // A failure while building the JSON is only printed; the input is still cleared
                // below.
                exception.printStackTrace();
            }
        }

        // Cleared whether or not the database write or the push succeeds.
        messageET.setText("");
    }

    private void changeOSid(){


        // Each child of notifications/gameId is keyed by a user id and holds that user's
        // notification ids as its own children.
        playerIdListener = database.child("notifications").child(gameId).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                if(dataSnapshot.getChildrenCount() > 0) {
                    for (DataSnapshot playerIds : dataSnapshot.getChildren()) {
                        // The check tests the parent key, so all ids under the current user's own
                        // key are skipped together.
                        if (!dataSnapshot.getKey().equals(preferences.getData("customerId"))) {
                            playerIdArrayList.add(playerIds.getValue().toString());
                        }
                    }
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.getChildrenCount() > 0){
                    // The current user's own key disappearing is what triggers the deleted-game
                    // dialog.
                    if(dataSnapshot.getKey().equals(preferences.getData("customerId"))){
                        showGameDeleteDialog();
                    }
                    // The removed player's ids leave the list; the other players' ids stay.
                    for(DataSnapshot playerIds : dataSnapshot.getChildren()){
                        if(!dataSnapshot.getKey().equals(preferences.getData("customerId"))) {
                            // List.remove(Object) drops only the first equal entry, so an id added
                            // twice would stay once.
                            playerIdArrayList.remove(playerIds.getValue().toString());
                        }
                    }
                }
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void generateLastLogin(){

        // Path is users/customerId/connections/gameId.
        DatabaseReference ref = userRef.child(preferences.getData("customerId")).child("connections").child(gameId);
        Map<String, Object> val = new HashMap<>();
        val.put("lastlogin", Calendar.getInstance().getTimeInMillis());
        // setValue replaces the whole node, leaving only the lastlogin field.
        ref.setValue(val);

    }

    private void showGameDeleteDialog(){

        new AlertDialog.Builder(this)
                .setMessage("Sorry, this game has been deleted by")
                .setCancelable(false)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The dialog cannot be cancelled, so pressing OK is the only way out, and
                        // it disables sending.
                        sendTV.setEnabled(false);
                    }
                }).create().show();
    }
}
