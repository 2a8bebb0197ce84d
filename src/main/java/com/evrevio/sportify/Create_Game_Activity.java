/*
 * Drives a form that collects a game's title, sport, court or golf hole count, venue, dates,
 * times, open invite count, slot limit and invited contacts, then posts it to a server as JSON.
 * Listeners wired in onCreate store each input in fields of the activity. The date pickers put the
 * day into startCalendar and endCalendar, and checkValidTime later writes the wheel-chosen hour
 * and minute into the same calendars before their epoch seconds are taken. The multiple-games
 * button fetches candidate dates for that range in a background task, and row taps toggle entries
 * in selectedMultipleGameSlot; any date or time change hides that list and drops the selection.
 * Create runs checkAllInput, then checkValidTime, then a second background task. On success that
 * task stores a device player id in Firebase and returns to MainActivity.
 */
package com.evrevio.sportify;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrevio.sportify.Adapter.createGameMultipleSlotsAdapter;
import com.evrevio.sportify.Adapter.invitedFriendListAdapter;
import com.evrevio.sportify.Adapter.sportTypeSelectionAdapter;
import com.evrevio.sportify.Data.CreateGameDateSlot;
import com.evrevio.sportify.Data.CreatedGameConstant;
import com.evrevio.sportify.Data.DeviceData;
import com.evrevio.sportify.Data.InvitedFriendData;
import com.evrevio.sportify.Data.TabLayoutConstant;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.Data.Venue;
import com.evrevio.sportify.Interface.ItemClickedInterface;
import com.evrevio.sportify.Utilities.Utility;
import com.wang.avi.AVLoadingIndicatorView;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class Create_Game_Activity extends AppCompatActivity implements ItemClickedInterface {

    AVLoadingIndicatorView progressView;
    TextView createGame;
    sportTypeSelectionAdapter stAdapter;
    TextView startInputDate, startTimeTitle, endInputDate, inputStartTime, inputEndTime, startDateTitle;
    TextView plus, minus, count, selectedSport, venueName, venueAddress;
    EditText courtName, title;
    LinearLayout createGameLayout, golfHolesLayout, venueLL;
    RelativeLayout startTimeRL, startTimeRL2, endDateLayout, endTimeRL, endTimeRL2, sportTypeRL, venueRL, courtNameLayout, slotsAvailableLayout;
    FrameLayout plusFL, minusFL;
    ImageView tooltip, inviteFriend, multipleGames;
    ListView sportTypeLV, invitedFriendListView, multipleGameSlotList;
    // wheel related variables
    WheelPicker startTimeWheelLeft, startTimeWheelCenter, startTimeWheelRight, endTimeWheelLeft, endTimeWheelCenter, endTimeWheelRight;
    DatePickerDialog startDatePickerDialog, endDatePickerDialog;
    Spinner slotsAvailableSpinner;

    UserSharedPreferences preferences;

    /**
     * Open invitation count shown in the count view; the plus and minus handlers keep it within 0
     * to 15, and it is sent to the server as a string.
     */
    int inviteCount = 0;
    /**
     * Toggle flags for the sport list and the two time-wheel panels; each click on the matching
     * row flips its flag and shows or hides the view.
     */
    boolean sportTypeFlag = false;
    boolean startTimeFlag = false;
    boolean endTimeFlag = false;

    /**
     * Wheel selections kept as their displayed strings, such as "3", "30" and "PM". They stay null
     * until a wheel panel is first opened, and checkValidTime parses them, so a time must have
     * been picked before it runs.
     */
    String startTimeHour = null;
    String startTimeMin = null;
    String startTimeAMPM = null;
    String endTimeHour = null;
    String endTimeMin = null;
    String endTimeAMPM = null;

    /**
     * Sport code handed to the venue search: "G", "B" or "F" for Golf, Badminton or Futsal, and
     * empty for any other sport.
     */
    String segmentCode = "";

    /**
     * Contacts chosen for invitation; the list is passed to the adapter in onCreate, and every
     * edit is followed by notifyDataSetChanged and a height update.
     */
    List<InvitedFriendData> invitedFriendList = new ArrayList<InvitedFriendData>();
    /**
     * Dates the user ticked from the fetched slot rows. The entries are the same Calendar objects
     * held in gamesDateSlotList; itemClickedListener toggles them and closeMultipleGameSlots
     * clears them.
     */
    List<Calendar> selectedMultipleGameSlot = new ArrayList<>();
    /**
     * Candidate dates returned by the slot query, cleared and rebuilt on every successful fetch.
     */
    List<CreateGameDateSlot> gamesDateSlotList = new ArrayList<>();
    /**
     * True while the fetched slot list is shown; each valid tap on the multiple-games button flips
     * it.
     */
    boolean multipleGameFlag = false;
    CheckBox venueBookedCheckBox;

    invitedFriendListAdapter invitedFriendListAdapter;
    createGameMultipleSlotsAdapter multipleSlotsAdapter;
    RadioButton radio18Holes, radio9Holes;

    String inputTitle = null;
    String inputVenueName = null;
    /**
     * Court name sent to the server. For Golf it holds "9 holes" or "18 holes" from the radio
     * buttons; for other sports it is read from the court field at create time.
     */
    String inputcourtName = "";
    String inputSportType = "";
    String inputBranchId = null;
    /**
     * Server value for the slot limit: "nolimit" for the first spinner entry, otherwise the chosen
     * number as a string.
     */
    String slotAvailableCount = "nolimit";
    Boolean venueBooked = false;

    /**
     * The day comes from the date pickers and the time of day from checkValidTime; both must have
     * run before the epoch seconds are taken.
     */
    Calendar startCalendar, endCalendar;

    int startYear, startMonth, startDate, endYear, endMonth, endDate;
    /**
     * Epoch seconds sent to the server: the calendar's milliseconds divided by 1000 with the
     * remainder dropped, so 1,234,567 ms gives 1234.
     */
    long startDateSec, endDateSec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lifts the thread-policy checks for the main thread on API levels above 9.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.activity_create__game_);
        // Walks the whole view tree, so touching anything that is not a text field hides the
        // keyboard.
        setupUI(findViewById(R.id.activity_create__game_));
        setTitle("");
        // Replaces the action bar content with a custom title layout and shows the up arrow;
        // onOptionsItemSelected handles the arrow by finishing.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.title_create_game);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        preferences = UserSharedPreferences.getInstance(this);

        // Both calendars start at the current moment, so the date dialogs first open on today;
        // picking a day changes only the date fields.
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        progressView = (AVLoadingIndicatorView) findViewById(R.id.cg_progressView);
        createGameLayout = (LinearLayout) findViewById(R.id.cg_layout);
        sportTypeLV = (ListView) findViewById(R.id.sportType_listView);
        sportTypeRL = (RelativeLayout) findViewById(R.id.sportTypeRL);
        startInputDate = (TextView) findViewById(R.id.cg_startdate_input);
        inputStartTime = (TextView) findViewById(R.id.cg_startTime_input);
        endInputDate = (TextView) findViewById(R.id.cg_enddate_input);
        inputEndTime = (TextView) findViewById(R.id.cg_endTime_input);
        plus = (TextView) findViewById(R.id.plus);
        minus = (TextView) findViewById(R.id.minus);
        count = (TextView) findViewById(R.id.inviteCount);
        startTimeRL2 = (RelativeLayout) findViewById(R.id.startTimeRL2);
        startTimeRL = (RelativeLayout) findViewById(R.id.startTimeRL);
        minusFL = (FrameLayout) findViewById(R.id.minusFL);
        plusFL = (FrameLayout) findViewById(R.id.plusFL);
        endTimeRL2 = (RelativeLayout) findViewById(R.id.endTimeRL2);
        endTimeRL = (RelativeLayout) findViewById(R.id.endTimeRL);
        selectedSport = (TextView) findViewById(R.id.cg_sportType_input);
        courtName = (EditText) findViewById(R.id.cg_courtName_input);
        title = (EditText) findViewById(R.id.cg_title_input);
        courtNameLayout = (RelativeLayout) findViewById(R.id.cg_courtName_Layout);
        venueRL = (RelativeLayout) findViewById(R.id.venueRL);
        venueLL = (LinearLayout) findViewById(R.id.venueLL);
        venueName = (TextView) findViewById(R.id.cg_venue_input);
        venueAddress = (TextView) findViewById(R.id.venue_address);
        golfHolesLayout = (LinearLayout) findViewById(R.id.cg_golf_holes_layout);
        radio9Holes = (RadioButton) findViewById(R.id.cg_golf_9_holes);
        radio18Holes = (RadioButton) findViewById(R.id.cg_golf_18_holes);
        inviteFriend = (ImageView) findViewById(R.id.addContact);
        multipleGames = (ImageView) findViewById(R.id.addMultipleGames);
        tooltip = (ImageView) findViewById(R.id.cg_slot_availability_tooltip);
        startTimeTitle = (TextView) findViewById(R.id.cg_startTime_title);
        startTimeWheelLeft = (WheelPicker) findViewById(R.id.main_wheel_left);
        startTimeWheelCenter = (WheelPicker) findViewById(R.id.main_wheel_center);
        startTimeWheelRight = (WheelPicker) findViewById(R.id.main_wheel_right);
        startDateTitle = (TextView) findViewById(R.id.cg_startDate_title);
        endDateLayout = (RelativeLayout) findViewById(R.id.cg_endDate_layout);
        endTimeWheelLeft = (WheelPicker) findViewById(R.id.main_wheel_left2);
        endTimeWheelCenter = (WheelPicker) findViewById(R.id.main_wheel_center2);
        endTimeWheelRight = (WheelPicker) findViewById(R.id.main_wheel_right2);
        multipleGameSlotList = (ListView) findViewById(R.id.multipleGamesListView);
        venueBookedCheckBox = (CheckBox) findViewById(R.id.cg_venue_booked_checkBox);
        slotsAvailableLayout = (RelativeLayout) findViewById(R.id.cg_slot_availability);
        slotsAvailableSpinner = (Spinner) findViewById(R.id.cg_slot_availability_input);
        createGame = (TextView) findViewById(R.id.create_game);
        invitedFriendListView = (ListView) findViewById(R.id.invitedfriendsListView);

        // Each of the two lists gets an adapter over the activity's own list, and the ListView
        // height is recomputed from its rows after each change.
        invitedFriendListAdapter = new invitedFriendListAdapter(Create_Game_Activity.this, R.layout.list_item_invited_friends, invitedFriendList, invitedFriendListView);
        invitedFriendListView.setAdapter(invitedFriendListAdapter);
        Utility.setListViewHeightBasedOnChildren(invitedFriendListView);

        // The activity itself is passed as the click callback, so taps on slot rows arrive in
        // itemClickedListener.
        multipleSlotsAdapter = new createGameMultipleSlotsAdapter(Create_Game_Activity.this, R.layout.multiple_game_slots, gamesDateSlotList, Create_Game_Activity.this);
        multipleGameSlotList.setAdapter(multipleSlotsAdapter);
        Utility.setListViewHeightBasedOnChildren(multipleGameSlotList);

        // Spinner entries are "No limit" followed by "1" to "20"; the selection listener rebuilds
        // the same list to read the chosen label.
        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(Create_Game_Activity.this, android.R.layout.simple_spinner_dropdown_item, createSlotsAvailableData());
        slotsAvailableSpinner.setAdapter(myAdapter);

        courtName.setBackgroundColor(Color.TRANSPARENT);
        courtName.setSelection(courtName.getText().length());

        courtName.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                courtName.setCursorVisible(true);
                // On Enter this hides the keyboard and drops focus from the court field, then
                // returns true so no line break is typed.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Just to hide keyboard.
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(courtName.getWindowToken(), 0);
                    // Turning focusable off clears focus; setFocusableInTouchMode(true) then lets
                    // a later tap focus the field again.
                    courtName.setFocusable(false);
                    courtName.setFocusableInTouchMode(true);
                    courtName.setCursorVisible(false);
                    return true;
                }
                return false;
            }
        });

        tooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built fresh on every tap and anchored above the tapped icon; a touch inside or
                // outside closes it, and the policy carries a 6000 ms time limit.
                final Tooltip.TooltipView tooltip = Tooltip.make(Create_Game_Activity.this,
                        new Tooltip.Builder(101)
                                .anchor(view, Tooltip.Gravity.TOP)
                                .closePolicy(new Tooltip.ClosePolicy()
                                        .insidePolicy(true, false)
                                        .outsidePolicy(true, false), 6000)
                                .text(getString(R.string.create_game_tooltip))
                                .maxWidth(800)
                                .withArrow(true)
                                .withOverlay(true)
                                .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                                .build()
                );

                tooltip.show();
            }
        });

        // Same Enter handling as the court field: hide the keyboard, clear focus, keep
        // tap-to-focus and consume the key.
        title.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                title.setCursorVisible(true);
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Just to hide keyboard.
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(title.getWindowToken(), 0);
                    title.setFocusable(false);
                    title.setFocusableInTouchMode(true);
                    title.setCursorVisible(false);
                    return true;
                }
                return false;
            }
        });

        venueRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current sport code filters the venue search, and its result returns through
                // onActivityResult with request code 1.
                Intent i = new Intent(Create_Game_Activity.this, Search_Venue_Activity.class);
                i.putExtra("segmentCode", segmentCode);
                startActivityForResult(i, 1);
            }
        });

        sportTypeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag, so taps alternate between showing and hiding the sport
                // list.
                if (!sportTypeFlag) {
                    sportTypeFlag = true;
                } else {
                    sportTypeFlag = false;
                }

                if (sportTypeFlag) {
                    // The adapter is created on the first open only; later opens just refresh it.
                    if (stAdapter == null) {
                        ArrayList<String> sportTypeData = createSportTypeData();
                        stAdapter = new sportTypeSelectionAdapter(Create_Game_Activity.this, R.layout.list_item_sport_type, sportTypeData);
                        sportTypeLV.setAdapter(stAdapter);
                    } else {
                        stAdapter.notifyDataSetChanged();
                    }
                    sportTypeLV.setVisibility(View.VISIBLE);
                    Utility.setListViewHeightBasedOnChildren(sportTypeLV);
                } else {
                    sportTypeLV.setVisibility(View.GONE);
                }
            }
        });

        sportTypeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The position indexes a freshly built list in the same order the adapter was
                // given, so i maps to the tapped sport; position 3 gives "Golf" and segment code
                // "G".
                ArrayList<String> sportTypeData = createSportTypeData();

                switch (sportTypeData.get(i)) {
                    case "Golf":
                        segmentCode = "G";
                        break;
                    case "Badminton":
                        segmentCode = "B";
                        break;
                    case "Futsal":
                        segmentCode = "F";
                        break;
                    default:
                        segmentCode = "";
                        break;
                }

                selectedSport.setText(createSportTypeData().get(i));
                inputSportType = selectedSport.getText().toString();
                // Clears both times and closes the wheels because the minute list depends on the
                // sport. Golf offers every minute and other sports only 00 and 30, so the wheels
                // must be rebuilt on the next open.
                inputStartTime.setText("");
                inputEndTime.setText("");

                startTimeRL2.setVisibility(View.GONE);
                startTimeFlag = false;

                endTimeRL2.setVisibility(View.GONE);
                endTimeFlag = false;

                // Golf uses a single tee time and a hole count instead of a court name, end date
                // and end time. "9 holes" is the starting value until a radio button changes it.
                if (inputSportType.equals("Golf")) {
                    inputcourtName = "9 holes";
                    courtNameLayout.setVisibility(View.GONE);
                    golfHolesLayout.setVisibility(View.VISIBLE);
                    startTimeTitle.setText("Tee Time");
                    startDateTitle.setText("Date");
                    endDateLayout.setVisibility(View.GONE);
                    endTimeRL.setVisibility(View.GONE);
                } else {
                    courtNameLayout.setVisibility(View.VISIBLE);
                    golfHolesLayout.setVisibility(View.GONE);
                    startTimeTitle.setText("Starting Time");
                    startDateTitle.setText("Start Date");
                    endDateLayout.setVisibility(View.VISIBLE);
                    endTimeRL.setVisibility(View.VISIBLE);
                }
            }
        });

        startInputDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is made on each tap and opens on startCalendar's current day. Only
                // year, month and day are written to the calendar here; hour and minute are
                // written later by checkValidTime.
                startDatePickerDialog = new DatePickerDialog(Create_Game_Activity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                        startYear = year;
                        startMonth = month;
                        startDate = dayOfMonth;

                        startCalendar.set(year, month, dayOfMonth);
                        String day = (String) DateFormat.format("dd", startCalendar.getTime());
                        String monthString = (String) DateFormat.format("MMM", startCalendar.getTime());
                        String yearString = (String) DateFormat.format("yyyy", startCalendar.getTime());
                        // Shows the day as two-digit day, short month name and four-digit year,
                        // separated by spaces.
                        startInputDate.setText(day + " " + monthString + " " + yearString);
                        // A date change makes the fetched slot list out of date, so it is hidden
                        // and its selection cleared.
                        closeMultipleGameSlots();
                    }

                }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
                startDatePickerDialog.show();
            }
        });

        endInputDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the start date dialog for endCalendar; Golf hides this row, and
                // checkValidTime then does not use endCalendar.
                endDatePickerDialog = new DatePickerDialog(Create_Game_Activity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                        endYear = year;
                        endMonth = month;
                        endDate = dayOfMonth;

                        endCalendar.set(year, month, dayOfMonth);
                        String day = (String) DateFormat.format("dd", endCalendar.getTime());
                        String monthString = (String) DateFormat.format("MMM", endCalendar.getTime());
                        String yearString = (String) DateFormat.format("yyyy", endCalendar.getTime());
                        endInputDate.setText(day + " " + monthString + " " + yearString);
                        closeMultipleGameSlots();
                    }

                }, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
                endDatePickerDialog.show();
            }
        });


        startTimeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!startTimeFlag) {
                    startTimeFlag = true;
                } else {
                    startTimeFlag = false;
                }

                // Opening the panel rebuilds the wheels every time, so the minute list matches the
                // sport chosen at that moment.
                if (startTimeFlag) {
                    startTimeRL2.setVisibility(View.VISIBLE);
                    initStartTimeWheel();
                } else {
                    startTimeRL2.setVisibility(View.GONE);
                }
            }
        });

        endTimeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!endTimeFlag) {
                    endTimeFlag = true;
                } else {
                    endTimeFlag = false;
                }

                if (endTimeFlag) {
                    endTimeRL2.setVisibility(View.VISIBLE);
                    initEndTimeWheel();
                } else {
                    endTimeRL2.setVisibility(View.GONE);
                }
            }
        });

        plusFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clamps the count to 0 to 15: another tap at 15 still shows 15, and minus stops
                // at 0.
                inviteCount = inviteCount + 1;
                if (inviteCount > 15) {
                    inviteCount = 15;
                }
                count.setText(Integer.toString(inviteCount));
            }
        });

        minusFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inviteCount = inviteCount - 1;
                if (inviteCount < 0) {
                    inviteCount = 0;
                }
                count.setText(Integer.toString(inviteCount));
            }
        });

        // Each start wheel updates its own part and rewrites the label from all three stored
        // parts; hour "7", minute "30" and "PM" give "7:30 PM". The slot list is then closed
        // because the time changed.
        startTimeWheelLeft.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {

            @Override
            public void onWheelScrolled(int i) {
            }

            @Override
            public void onWheelScrollStateChanged(int i) {
            }

            @Override
            public void onWheelSelected(int position) {
                startTimeHour = (String) startTimeWheelLeft.getData().get(position);
                inputStartTime.setText(startTimeHour + ":" + startTimeMin + " " + startTimeAMPM);
                closeMultipleGameSlots();
            }
        });

        startTimeWheelCenter.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {

            @Override
            public void onWheelScrolled(int i) {
            }

            @Override
            public void onWheelScrollStateChanged(int i) {
            }

            @Override
            public void onWheelSelected(int position) {
                startTimeMin = (String) startTimeWheelCenter.getData().get(position);
                inputStartTime.setText(startTimeHour + ":" + startTimeMin + " " + startTimeAMPM);
                closeMultipleGameSlots();
            }
        });

        startTimeWheelRight.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {

            @Override
            public void onWheelScrolled(int i) {
            }

            @Override
            public void onWheelScrollStateChanged(int i) {
            }

            @Override
            public void onWheelSelected(int position) {
                startTimeAMPM = (String) startTimeWheelRight.getData().get(position);
                inputStartTime.setText(startTimeHour + ":" + startTimeMin + " " + startTimeAMPM);
                closeMultipleGameSlots();
            }
        });

        // The end wheels follow the same pattern, feeding endTimeHour, endTimeMin and endTimeAMPM
        // and the end time label.
        endTimeWheelLeft.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {

            @Override
            public void onWheelScrolled(int i) {
            }

            @Override
            public void onWheelScrollStateChanged(int i) {
            }

            @Override
            public void onWheelSelected(int position) {
                endTimeHour = (String) endTimeWheelLeft.getData().get(position);
                inputEndTime.setText(endTimeHour + ":" + endTimeMin + " " + endTimeAMPM);
                closeMultipleGameSlots();
            }
        });

        endTimeWheelCenter.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {

            @Override
            public void onWheelScrolled(int i) {
            }

            @Override
            public void onWheelScrollStateChanged(int i) {
            }

            @Override
            public void onWheelSelected(int position) {
                endTimeMin = (String) endTimeWheelCenter.getData().get(position);
                inputEndTime.setText(endTimeHour + ":" + endTimeMin + " " + endTimeAMPM);
                closeMultipleGameSlots();
            }
        });

        endTimeWheelRight.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {

            @Override
            public void onWheelScrolled(int i) {
            }

            @Override
            public void onWheelScrollStateChanged(int i) {
            }

            @Override
            public void onWheelSelected(int position) {
                endTimeAMPM = (String) endTimeWheelRight.getData().get(position);
                inputEndTime.setText(endTimeHour + ":" + endTimeMin + " " + endTimeAMPM);
                closeMultipleGameSlots();
            }
        });

        slotsAvailableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // Position 0 is "No limit" and maps to the server value "nolimit"; any other
                // position sends its label, so position 5 sends "5".
                if (i == 0) {
                    slotAvailableCount = "nolimit";
                } else {
                    slotAvailableCount = createSlotsAvailableData().get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        venueBookedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Copies the check state into venueBooked, which is sent with the game.
                if (b) {
                    venueBooked = true;
                } else {
                    venueBooked = false;
                }
            }
        });

        multipleGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast appears while a time that checkValidTime reads is still empty;
                // otherwise checkValidTime runs and reports what is wrong.
                if (inputStartTime.length() == 0 || (inputEndTime.length() == 0 && !inputSportType.equals("Golf"))) {
                    Toast.makeText(Create_Game_Activity.this, "Please enter start time and end time", Toast.LENGTH_SHORT).show();
                } else {
                    if (checkValidTime()) {
                        // The first valid tap fetches and shows slots for the current range; the
                        // next tap only hides the list.
                        if (!multipleGameFlag) {
                            multipleGameFlag = true;

                            // Seconds are taken after checkValidTime because that call writes the
                            // hour and minute into both calendars.
                            startDateSec = startCalendar.getTimeInMillis() / 1000;
                            endDateSec = endCalendar.getTimeInMillis() / 1000;

                            new getMultipleGameSlots().execute();
                        } else {
                            multipleGameFlag = false;
                            multipleGameSlotList.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        inviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up to LOLLIPOP_MR1 the permission comes with the install and the picker opens at
                // once. Above it, without the contacts permission it asks with request code 200, and
                // picking continues in onRequestPermissionsResult; with the permission, the picker
                // opens at once and answers with request code 2.
                if (canMakeSmores()) {
                    if (ContextCompat.checkSelfPermission(Create_Game_Activity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, 200);
                        }
                    } else {
                        if (ContextCompat.checkSelfPermission(Create_Game_Activity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            startActivityForResult(intent, 2);
                        }
                    }
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 2);
                }
            }
        });

        createGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Field presence is checked before time order, since checkValidTime parses the
                // stored wheel strings.
                if (checkAllInput()) {
                    if (checkValidTime()) {
                        // Epoch seconds are taken only after checkValidTime has set the time of
                        // day on both calendars.
                        startDateSec = startCalendar.getTimeInMillis() / 1000;
                        endDateSec = endCalendar.getTimeInMillis() / 1000;
                        // For Golf the court name keeps the hole count set by the radio buttons.
                        if (!inputSportType.equals("Golf")) {
                            inputcourtName = courtName.getText().toString();
                        }

                        inputTitle = title.getText().toString();
                        new createNewGame().execute();
                    }
                }
            }
        });
    }

    /**
     * Keeps the two golf radio buttons exclusive by unchecking the other one, and records the
     * chosen hole count as the court name.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.cg_golf_9_holes:
                if (checked)
                    inputcourtName = "9 holes";
                radio18Holes.setChecked(false);
                break;
            case R.id.cg_golf_18_holes:
                if (checked)
                    inputcourtName = "18 holes";
                radio9Holes.setChecked(false);
                break;
        }
    }

    /**
     * True on SDK levels above LOLLIPOP_MR1, where contact access is requested at runtime.
     */
    private boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the permission for request 200 is granted, this opens a chooser over a contact
        // picker; its result arrives with request code 2, like the direct picker. A denial does
        // nothing.
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    startActivityForResult(Intent.createChooser(intent, "Contact"), 2);
                }
        }
    }

    /**
     * Contact chosen in the picker, kept so that retrieveContactName can query it later from the
     * number dialog.
     */
    private Uri uriContact;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 carries a Venue parcel from the venue search and code 2 a contact URI. A null
        // intent leaves the form unchanged.
        if (requestCode == 1) {
            if (data != null) {
                Bundle extras = data.getExtras();
                Venue venue = extras.getParcelable("venue");
                venueName.setText(venue.branchName);
                inputVenueName = venue.branchName;
                inputBranchId = venue.branchId;
                // An empty address hides the address block; otherwise street, city, state and
                // postal code are joined with commas.
                if (venue.getBranchAddress().equals("")) {
                    venueLL.setVisibility(View.GONE);
                } else {
                    venueLL.setVisibility(View.VISIBLE);
                    venueAddress.setText(venue.branchAddress + ", " + venue.getBranchCity() + ", " + venue.getBranchState() + ", " + venue.getBranchPostalCode());
                }
            }
        } else if (requestCode == 2) {
            if (data != null) {
                uriContact = data.getData();
                pickContact(uriContact);
            }
        }
    }

    /**
     * Returns true only when the list is non-empty and no entry has exactly this number. A match
     * shows a toast and returns false at once. Null and an empty list also give false, so callers
     * add the first friend without calling this method.
     */
    private boolean checkDuplicate(String contactNumber) {
        boolean flag = false;
        if (contactNumber != null) {
            for (int i = 0; i < invitedFriendList.size(); i++) {
                if (invitedFriendList.get(i).getPhoneNumber().equals(contactNumber)) {
                    Toast.makeText(Create_Game_Activity.this, "This phone number is already in your list", Toast.LENGTH_SHORT).show();
                    flag = false;
                    return flag;
                } else {
                    flag = true;
                }
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Reads the display name from the first row of the picked contact's URI, and returns null if
     * that query has no rows.
     */
    private String retrieveContactName() {

        String contactName = null;

        // querying contact data store
        Cursor cursor = getContentResolver().query(uriContact, null, null, null, null);

        if (cursor.moveToFirst()) {

            // DISPLAY_NAME = The display name for the contact.

            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }

        cursor.close();

        return contactName;
    }

    /**
     * True when numbers is non-empty and none of its entries ends with the same four characters as
     * lastFour. With "Mobile: 0112223333" stored, a new "Work: 0994443333" has the same ending
     * "3333" and gives false. Each entry must be at least four characters long for the substring.
     */
    private boolean checkContactDuplication(String lastFour, ArrayList<String> numbers) {
        int count = 0;
        boolean flag = numbers.size() != 0;
        for (String number : numbers) {
            String newPhoneNumber = number.substring(number.length() - 4);
            if (lastFour.equals(newPhoneNumber)) {
                count++;
            }
        }

        if (count > 0) {
            flag = false;
        }

        return flag;
    }


    /**
     * Looks up all phone rows of the picked contact by its id and keeps only numbers whose last
     * four characters are new. If more than one is left, the user picks from a labelled list; if
     * exactly one is left, the first row's raw number is used. The number is added to
     * invitedFriendList unless checkDuplicate rejects it.
     */
    private void pickContact(Uri uri) {
        Log.v("phone", "Got a result: " +
                uri.toString());

        // One object per pick, filled and added only when a number is accepted.
        final InvitedFriendData friendData = new InvitedFriendData();

        // The last path segment of the picked contact URI is the contact id used to filter the
        // phone rows.
        String id = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);
        int phoneIdx = cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
        int typeIdx = cursor.getColumnIndex(CommonDataKinds.Phone.TYPE);
        int count = cursor.getCount();
        ArrayList<String> numbers = new ArrayList<String>();
        if (count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    int type = cursor.getInt(typeIdx);
                    String label = (String) CommonDataKinds.Phone.getTypeLabel(getResources(), type, "");
                    // Entries read like "Mobile: 0123456789"; the type label is kept so the dialog
                    // can show it, and it is stripped again on selection.
                    String number = label + ": " + cursor.getString(phoneIdx);
                    String lastFour = number.substring(number.length() - 4);
                    // The first number is always kept, and later ones only if their last four
                    // characters differ from every kept entry.
                    if (numbers.size() != 0) {
                        if (checkContactDuplication(lastFour, numbers)) {
                            numbers.add(number);
                        }
                    } else {
                        numbers.add(number);
                    }

                } while (cursor.moveToNext());
                Log.v("phone", "numbers size: " + numbers.size());
                if (numbers.size() > 1) {
                    final String[] contactNumbers = numbers.toArray(new String[numbers.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Pick a phone number");
                    builder.setItems(contactNumbers, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String selectedNumber = contactNumbers[which];
                            // Drops the label and the colon-space before the number, so "Home: 555
                            // 0101" gives "555 0101".
                            String newPhoneNumber = selectedNumber.substring(selectedNumber.indexOf(":") + 2);
                            Log.v("phone", "Got phone number: " + newPhoneNumber);
                            // An empty list skips checkDuplicate, which would return false for it.
                            if (invitedFriendList.size() != 0) {
                                if (checkDuplicate(newPhoneNumber)) {
                                    friendData.setName(retrieveContactName());
                                    friendData.setPhoneNumber(newPhoneNumber);
                                    invitedFriendList.add(friendData);
                                }
                            } else if (invitedFriendList.size() == 0) {
                                friendData.setName(retrieveContactName());
                                friendData.setPhoneNumber(newPhoneNumber);
                                invitedFriendList.add(friendData);
                            }
                            invitedFriendListAdapter.notifyDataSetChanged();
                            Utility.setListViewHeightBasedOnChildren(invitedFriendListView);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.setOwnerActivity(this);
                    alert.show();
                } else if (numbers.size() == 1) {
                    // With one number kept, the first row's raw number is read, which has no
                    // label, so no stripping is needed.
                    cursor.moveToFirst();
                    String contactNumber = cursor.getString(phoneIdx);

                    if (invitedFriendList.size() != 0) {
                        if (checkDuplicate(contactNumber)) {
                            friendData.setName(retrieveContactName());
                            friendData.setPhoneNumber(contactNumber);
                            invitedFriendList.add(friendData);
                        }
                    } else if (invitedFriendList.size() == 0) {
                        friendData.setName(retrieveContactName());
                        friendData.setPhoneNumber(contactNumber);
                        invitedFriendList.add(friendData);
                    }
                    invitedFriendListAdapter.notifyDataSetChanged();
                    Utility.setListViewHeightBasedOnChildren(invitedFriendListView);
                }
            }
        } else {
            Toast.makeText(this, "Selected contact does not contain phone number",
                    Toast.LENGTH_SHORT).show();
        }
        cursor.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the up arrow, closes the activity.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the three start wheels and sets their positions. With no start time shown yet, it
     * seeds the stored hour, minute and AM/PM from the wheels' current positions. Otherwise it
     * restores the wheels from the stored strings; for a non-Golf time, "3", "30" and "PM" select
     * positions 2, 1 and 1.
     */
    private void initStartTimeWheel() {

        startTimeWheelLeft.setData(createHours());
        startTimeWheelCenter.setData(createMins());
        startTimeWheelRight.setData(createAMPM());

        Calendar now = Calendar.getInstance();
        int hourOfDay = now.get(Calendar.HOUR_OF_DAY); // Note: zero based!
        int amOrpm = now.get(Calendar.AM_PM);

        if (hourOfDay > 12) {
            startTimeWheelLeft.setSelectedItemPosition(hourOfDay - 12);
        } else {
            startTimeWheelLeft.setSelectedItemPosition(hourOfDay);
        }

        if (amOrpm == Calendar.AM) {
            startTimeWheelRight.setSelectedItemPosition(0);
        } else {
            startTimeWheelRight.setSelectedItemPosition(1);
        }

        if (inputStartTime.getText().length() == 0) {
            startTimeHour = (String) startTimeWheelLeft.getData().get(startTimeWheelLeft.getCurrentItemPosition());
            startTimeMin = (String) startTimeWheelCenter.getData().get(startTimeWheelCenter.getCurrentItemPosition());
            startTimeAMPM = (String) startTimeWheelRight.getData().get(startTimeWheelRight.getCurrentItemPosition());
        } else {

            // Hours run "1" to "12" at positions 0 to 11, so the position is the hour minus one.
            int newStartTimeHour = Integer.parseInt(startTimeHour);
            startTimeWheelLeft.setSelectedItemPosition(newStartTimeHour - 1);

            if (startTimeMin.equals("00")) {
                startTimeWheelCenter.setSelectedItemPosition(0);
            } else {
                startTimeWheelCenter.setSelectedItemPosition(1);
            }

            if (startTimeAMPM.equals("AM")) {
                startTimeWheelRight.setSelectedItemPosition(0);
            } else {
                startTimeWheelRight.setSelectedItemPosition(1);
            }
        }
    }

    /**
     * Same as initStartTimeWheel, applied to the end wheels, the end time fields and the end time
     * label.
     */
    private void initEndTimeWheel() {

        endTimeWheelLeft.setData(createHours());
        endTimeWheelCenter.setData(createMins());
        endTimeWheelRight.setData(createAMPM());

        Calendar now = Calendar.getInstance();
        int hourOfDay = now.get(Calendar.HOUR_OF_DAY); // Note: zero based!
        int amOrpm = now.get(Calendar.AM_PM);

        if (hourOfDay > 12) {
            endTimeWheelLeft.setSelectedItemPosition(hourOfDay - 12);
        } else {
            endTimeWheelLeft.setSelectedItemPosition(hourOfDay);
        }

        if (amOrpm == Calendar.AM) {
            endTimeWheelRight.setSelectedItemPosition(0);
        } else {
            endTimeWheelRight.setSelectedItemPosition(1);
        }


        if (inputEndTime.getText().length() == 0) {
            endTimeHour = (String) endTimeWheelLeft.getData().get(endTimeWheelLeft.getCurrentItemPosition());
            endTimeMin = (String) endTimeWheelCenter.getData().get(endTimeWheelCenter.getCurrentItemPosition());
            endTimeAMPM = (String) endTimeWheelRight.getData().get(endTimeWheelRight.getCurrentItemPosition());
        } else {

            int newEndTimeHour = Integer.parseInt(endTimeHour);
            endTimeWheelLeft.setSelectedItemPosition(newEndTimeHour - 1);

            if (endTimeMin.equals("00")) {
                endTimeWheelCenter.setSelectedItemPosition(0);
            } else {
                endTimeWheelCenter.setSelectedItemPosition(1);
            }

            if (endTimeAMPM.equals("AM")) {
                endTimeWheelRight.setSelectedItemPosition(0);
            } else {
                endTimeWheelRight.setSelectedItemPosition(1);
            }
        }
    }

    /**
     * Hour labels "1" through "12" in order, with no leading zeros.
     */
    private List<String> createHours() {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            list.add(Integer.toString(i));
        }
        return list;
    }

    /**
     * Golf gets every minute from "00" to "59", other sports only "00" and "30". The result
     * depends on inputSportType, which is why a sport change clears the chosen times.
     */
    private List<String> createMins() {
        List<String> list = new ArrayList<>();

        DecimalFormat mFormat = new DecimalFormat("00");

        if (inputSportType.equals("Golf")) {
            for (int i = 0; i < 60; i++) {
                list.add(mFormat.format(i));
            }
        } else {
            String[] shortListArray = new String[]{"00", "30"};
            list = new ArrayList<>(Arrays.asList(shortListArray));
        }
        return list;
    }

    /**
     * Fixed two-entry list with "AM" at position 0 and "PM" at position 1; the wheel restore code
     * relies on that order.
     */
    private List<String> createAMPM() {
        final String[] listItem = new String[]{"AM", "PM"};
        return Arrays.asList(listItem);
    }

    /**
     * The order matters: the item listener indexes a fresh copy by tap position, so it must match
     * the copy given to the adapter.
     */
    private ArrayList<String> createSportTypeData() {
        final ArrayList<String> sportTypeList = new ArrayList<>(5);
        sportTypeList.add("Badminton");
        sportTypeList.add("Basketball");
        sportTypeList.add("Futsal");
        sportTypeList.add("Golf");
        sportTypeList.add("Table Tennis");
        return sportTypeList;
    }

    /**
     * Position 0 is "No limit", and positions 1 to 20 hold the matching number.
     */
    private ArrayList<String> createSlotsAvailableData() {
        ArrayList<String> freeSpots = new ArrayList<>();
        freeSpots.add("No limit");
        for (int i = 1; i < 21; i++) {
            freeSpots.add(Integer.toString(i));
        }
        return freeSpots;
    }

    /**
     * Hides the soft keyboard using the window's token, which is there even when no view has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Recursively attaches a touch listener to every view that is not an EditText; each touch
     * hides the keyboard and the court field cursor. The listener returns false, so the view's own
     * touch handling still runs.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(Create_Game_Activity.this);
                    courtName.setCursorVisible(false);
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Checks the fields in a fixed order and shows a toast only for the first missing one. Golf
     * skips the court, end time and end date checks because those rows are hidden for it.
     */
    private boolean checkAllInput() {
        boolean flag = false;
        if (title.getText().length() == 0) {
            Toast.makeText(this, "Please enter title", Toast.LENGTH_SHORT).show();
        } else if (selectedSport.getText().length() == 0) {
            Toast.makeText(this, "Please select sport type", Toast.LENGTH_SHORT).show();
        } else if (courtName.getText().length() == 0 && !inputSportType.equals("Golf")) {
            Toast.makeText(this, "Please enter court name", Toast.LENGTH_SHORT).show();
        } else if (venueName.getText().length() == 0) {
            Toast.makeText(this, "Please select a venue", Toast.LENGTH_SHORT).show();
        } else if (startInputDate.getText().length() == 0) {
            Toast.makeText(this, "Please select a start date", Toast.LENGTH_SHORT).show();
        } else if (inputStartTime.getText().length() == 0) {
            Toast.makeText(this, "Please select a start time", Toast.LENGTH_SHORT).show();
        } else if (inputEndTime.getText().length() == 0 && !inputSportType.equals("Golf")) {
            Toast.makeText(this, "Please select end time", Toast.LENGTH_SHORT).show();
        } else if (endInputDate.getText().length() == 0 && !inputSportType.equals("Golf")) {
            Toast.makeText(this, "Please select a end date", Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Writes the stored wheel strings into the calendars' time fields and then checks the order.
     * Non-Golf games need the start strictly before the end; a Golf tee time must be after the
     * current moment. Each failure shows a toast and returns false.
     */
    private boolean checkValidTime() {
        boolean flag = false;
        startCalendar.set(Calendar.MINUTE, Integer.parseInt(startTimeMin));
        int startAmOrPm = startTimeAMPM.equals("AM") ? 2 : 1;
        startCalendar.set(Calendar.AM_PM, startAmOrPm);

        // Converts 12-hour to 24-hour time: "3" PM gives 15, "12" AM gives 0, "12" PM stays 12,
        // and AM hours 1 to 11 stay as they are.
        int startHour = Integer.parseInt(startTimeHour);
        if (startTimeAMPM.equals("PM") && startHour >= 1 && startHour <= 11) {
            startHour = startHour + 12;
        }

        if (startTimeAMPM.equals("AM") && startHour == 12) {
            startHour = 0;
        }
        startCalendar.set(Calendar.HOUR_OF_DAY, startHour);

        // The end fields are read only for non-Golf games, so they need not be set for Golf.
        if (!inputSportType.equals("Golf")) {
            int endAmOrPm = endTimeAMPM.equals("AM") ? 2 : 1;
            endCalendar.set(Calendar.AM_PM, endAmOrPm);

            int endHour = Integer.parseInt(endTimeHour);
            if (endTimeAMPM.equals("PM") && endHour >= 1 && endHour <= 11) {
                endHour = endHour + 12;
            }

            if (endTimeAMPM.equals("AM") && endHour == 12) {
                endHour = 0;
            }
            endCalendar.set(Calendar.HOUR_OF_DAY, endHour);

            endCalendar.set(Calendar.MINUTE, Integer.parseInt(endTimeMin));

            // A start after the end is rejected, and so is a start equal to the end.
            if (startCalendar.getTime().after(endCalendar.getTime())) {
                flag = false;
                Toast.makeText(this, "End time must be greater than Start time", Toast.LENGTH_SHORT).show();
            } else if (startCalendar.getTime().equals(endCalendar.getTime())) {
                flag = false;
                Toast.makeText(this, "Start time must be greater than current time", Toast.LENGTH_SHORT).show();
            } else {
                flag = true;
            }
        } else {
            // Golf compares the tee time with the current moment instead of with an end time.
            Calendar cal = Calendar.getInstance();
            if (startCalendar.before(cal)) {
                flag = false;
                Toast.makeText(this, "Start time must be greater than current time", Toast.LENGTH_SHORT).show();
            } else if (startCalendar.getTime().equals(cal.getTime())) {
                flag = false;
                Toast.makeText(this, "Start time must be greater than current time", Toast.LENGTH_SHORT).show();
            } else {
                flag = true;
            }
        }

        Log.v("calendar", startCalendar.getTime() + "\n" + endCalendar.getTime());
        return flag;
    }

    /**
     * Background task that asks the server which dates in the chosen range are available, and
     * fills the slot list shown under the multiple-games button.
     */
    private class getMultipleGameSlots extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);
            progressView.setVisibility(View.GONE);
            // A null result means the request threw; the toast warns, the JSON parse below then
            // fails into the catch, and the list stays as it was.
            if (s == null) {
                Toast.makeText(Create_Game_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }

            try {
                JSONObject obj = new JSONObject(s);
                boolean status = obj.getBoolean("status");
                String message = obj.getString("message");

                if (status) {
                    // The previous candidates are discarded only when the reply reports success.
                    gamesDateSlotList.clear();
                    JSONArray data = obj.getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        CreateGameDateSlot dateSlot = new CreateGameDateSlot();

                        // Dates arrive as epoch seconds in string form and are turned into
                        // milliseconds, so "90" becomes 90000 ms.
                        Long time = Long.parseLong(object.getString("date"));
                        Date date = new Date(time * 1000);

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        dateSlot.date = cal;
                        dateSlot.availability = object.getBoolean("availability");
                        gamesDateSlotList.add(dateSlot);
                    }

                    // An empty data array leaves the list hidden.
                    if (gamesDateSlotList.size() != 0) {
                        multipleGameSlotList.setVisibility(View.VISIBLE);
                        multipleSlotsAdapter.notifyDataSetChanged();
                        Utility.setListViewHeightBasedOnChildren(multipleGameSlotList);
                    }
                } else {
                    Toast.makeText(Create_Game_Activity.this, message, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                //Connect
                String mUrl = getString(R.string.baseUrl) + getString(R.string.multipleGameSlot);
                URL url = new URL(mUrl);

                UserSharedPreferences preferences = UserSharedPreferences.getInstance(Create_Game_Activity.this);
                String accessToken = preferences.getData("token");
                String customerId = preferences.getData("customerId");

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                JSONObject data = new JSONObject();
                data.accumulate("startDate", Long.toString(startDateSec));
                data.accumulate("endDate", Long.toString(endDateSec));
                data.accumulate("customerId", customerId);

                byte[] outputBytes = data.toString().getBytes("UTF-8");

                // Fixed-length streaming sends the body with its exact byte count instead of
                // buffering it first.
                urlConnection.setFixedLengthStreamingMode(outputBytes.length);
                OutputStream os = urlConnection.getOutputStream();
                os.write(outputBytes);

                int httpResponse = urlConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);

                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(urlConnection.getInputStream(), "UTF-8");
                    // The \A delimiter makes the whole stream a single token, and an empty body
                    // gives an empty string.
                    result = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                } else {
                    Scanner s = new Scanner(urlConnection.getErrorStream(), "UTF-8");
                    result = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Called whenever a date or time changes: it drops the chosen dates and hides the list, so
     * dates picked for an earlier range are not kept.
     */
    private void closeMultipleGameSlots() {
        selectedMultipleGameSlot.clear();
        multipleGameFlag = false;
        multipleGameSlotList.setVisibility(View.GONE);
    }

    /**
     * Callback for slot row taps: toggles that row's Calendar in selectedMultipleGameSlot, so a
     * second tap on the same row removes it.
     */
    @Override
    public void itemClickedListener(View view, int position) {
        if (selectedMultipleGameSlot.contains(gamesDateSlotList.get(position).date)) {
            selectedMultipleGameSlot.remove(gamesDateSlotList.get(position).date);
        } else {
            selectedMultipleGameSlot.add(gamesDateSlotList.get(position).date);
        }
    }

    /**
     * Stores a one-element list holding the device's player id under notifications, then gameId,
     * then customerId in Firebase. The device data is read as JSON from the "deviceData"
     * preference through Gson.
     */
    private void updateOSid(String gameId) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("notifications").child(gameId).child(preferences.getData("customerId"));
        List<String> status = new ArrayList<>();
        Gson gson = new Gson();
        DeviceData deviceData = gson.fromJson(preferences.getData("deviceData"), new TypeToken<DeviceData>() {
        }.getType());
        status.add(deviceData.getPlayerId());
        databaseReference.setValue(status);
    }

    /**
     * Background task that posts the whole form to the game or golf-game endpoint while a
     * non-cancelable progress dialog is shown.
     */
    private class createNewGame extends AsyncTask<String, Void, String> {
        ProgressDialog mProgressDialog = new ProgressDialog(Create_Game_Activity.this);

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);
            mProgressDialog.dismiss();
            // As in the slot task, a null result shows a toast and the parse that follows fails
            // into the catch.
            if (s == null) {
                Toast.makeText(Create_Game_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }

            try {
                JSONObject obj = new JSONObject(s);
                boolean status = obj.getBoolean("status");
                String message = obj.getString("message");

                // On success the cached created-game list is cleared and the tab index reset to 0.
                // MainActivity then starts in a new task with the old one cleared, opening its
                // games fragment.
                if (status) {
                    JSONObject data = obj.getJSONObject("data");
                    updateOSid(data.getString("gameId"));
                    Toast.makeText(Create_Game_Activity.this, "Game created", Toast.LENGTH_SHORT).show();
                    CreatedGameConstant.createdGameListDatas.clear();
                    TabLayoutConstant.position = 0;
                    Intent i = new Intent(Create_Game_Activity.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra("fragment", "gamesFragment");
                    startActivity(i);
                } else {
                    Toast.makeText(Create_Game_Activity.this, message, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                if (s != null) {
                    Toast.makeText(Create_Game_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String result = null;
            try {
                //Connect
                String mUrl = inputSportType.equals("Golf") ? getString(R.string.baseUrl) + getString(R.string.createGolfGame) : getString(R.string.baseUrl) + getString(R.string.createGame);
                URL url = new URL(mUrl);

                UserSharedPreferences preferences = UserSharedPreferences.getInstance(Create_Game_Activity.this);
                String accessToken = preferences.getData("token");
                String customerId = preferences.getData("customerId");

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                JSONObject data = new JSONObject();
                JSONArray invitees = new JSONArray();

                //Write
                data.accumulate("startDate", Long.toString(startDateSec));
                if (!inputSportType.equals("Golf")) {
                    data.accumulate("endDate", Long.toString(endDateSec));
                }

                // Each chosen slot date becomes epoch seconds in string form; an empty array is
                // still sent when none is chosen.
                String[] gameDatesArray = new String[selectedMultipleGameSlot.size()];
                for (int i = 0; i < selectedMultipleGameSlot.size(); i++) {
                    long selectedGameDate = selectedMultipleGameSlot.get(i).getTimeInMillis() / 1000;
                    gameDatesArray[i] = Long.toString(selectedGameDate);
                }

                data.accumulate("multipleGameDates", new JSONArray(gameDatesArray));
                data.accumulate("gameTitle", inputTitle);
                // Numbers such as the invite count go as strings, while venueBooked goes as a JSON
                // boolean.
                data.accumulate("openInvitationCount", Integer.toString(inviteCount));
                data.accumulate("customerId", customerId);
                data.accumulate("venueName", inputVenueName);
                data.accumulate("courtName", inputcourtName);
                data.accumulate("branchId", inputBranchId);
                data.accumulate("sportType", inputSportType);
                data.accumulate("venueBooked", venueBooked);
                data.accumulate("slotAvailable", slotAvailableCount);
                data.accumulate("action", "withoutbooking");

                // Each invited friend becomes an object with phoneNumber and name; invitedFriends
                // is always sent, empty when nobody was added.
                if (invitedFriendList.size() != 0) {
                    for (InvitedFriendData friendData : invitedFriendList) {
                        JSONObject contacts = new JSONObject();
                        contacts.put("phoneNumber", friendData.getPhoneNumber());
                        contacts.put("name", friendData.getName());
                        invitees.put(contacts);
                    }
                }

                data.accumulate("invitedFriends", invitees);
                byte[] outputBytes = data.toString().getBytes("UTF-8");

                urlConnection.setFixedLengthStreamingMode(outputBytes.length);
                OutputStream os = urlConnection.getOutputStream();
                os.write(outputBytes);

                int httpResponse = urlConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);

                // Same response handling as the slot task: success and redirect codes read the
                // body, and other codes read the error body.
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(urlConnection.getInputStream(), "UTF-8");
                    result = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                } else {
                    Scanner s = new Scanner(urlConnection.getErrorStream(), "UTF-8");
                    result = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }
    }
}
