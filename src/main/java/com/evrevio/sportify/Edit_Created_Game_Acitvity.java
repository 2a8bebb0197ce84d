/*
 * Lets the user change a game they created. onCreate reads the game from the intent extra, then
 * preCompleteValue copies its values into the form, and bookedCheck locks the fields a booked game
 * may not change. Each choice lives both in a view and in a parallel field: time parts, court
 * name, branch id, slot count, invite count and invited friends. Wheel, picker, dialog and
 * activity-result callbacks keep the view and the field in step. Pressing the edit button runs
 * checkAllInput and then checkValidTime, turns both calendars into epoch seconds and starts
 * editCreatedGame. That task posts the fields as JSON and, on success, returns the rebuilt game to
 * the caller and closes the screen.
 */
package com.evrevio.sportify;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evrevio.sportify.Adapter.invitedFriendListAdapter;
import com.evrevio.sportify.Adapter.sportTypeSelectionAdapter;
import com.evrevio.sportify.Data.FriendInvitationListData;
import com.evrevio.sportify.Data.GameDetailData;
import com.evrevio.sportify.Data.InvitedFriendData;
import com.evrevio.sportify.Data.OpenInvitationListData;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.Data.Venue;
import com.evrevio.sportify.Utilities.Utility;
import com.wang.avi.AVLoadingIndicatorView;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single-screen editor for one game. UI callbacks write all state into the fields below on the
 * main thread. The background task reads it only after the edit button has validated it.
 */
public class Edit_Created_Game_Acitvity extends AppCompatActivity{

    ListView sportTypeLV;
    AVLoadingIndicatorView progressView;
    /**
     * The four date and time inputs hold formatted text, and checkAllInput tests that text for
     * emptiness. count shows inviteCount.
     */
    TextView venueName, venueAddress, endInputDate, inputEndTime, startInputDate, inputStartTime, startTimeTitle, startDateTitle, editGame, count, minus, plus;
    ImageView tooltip, inviteFriend;
    RadioButton radio9Holes, radio18Holes;
    RelativeLayout startTimeRL, startTimeRL2, endTimeRL, venueRL, sportTypeRL, endTimeRL2, slotsAvailableLayout, courtNameLayout, endDateLayout;
    LinearLayout golfHolesLayout;
    LinearLayout venueLL;
    FrameLayout minusFL, plusFL;
    int startYear, startMonth, startDate, endYear, endMonth, endDate;
    DatePickerDialog startDatePickerDialog, endDatePickerDialog;
    KProgressHUD kProgressHUD;
    /**
     * The game being edited, taken from the editGame extra. preCompleteValue and bookedCheck
     * dereference it, so the activity must be started with that extra.
     */
    GameDetailData createdGameListData;
    /**
     * Index the caller passed in, defaulting to 0 when absent. It is handed back unchanged under
     * the key position in the result intent.
     */
    int position;
    /**
     * These hold the chosen start and end moments. The date pickers set only year, month and day,
     * and checkValidTime later writes hour and minute into the same objects, so both steps must
     * run before the conversion to seconds.
     */
    Calendar startCalendar;
    Calendar endCalendar;
    /**
     * Epoch seconds, that is calendar milliseconds divided by 1000, taken just before the task
     * starts and sent as strings.
     */
    long startDateSec, endDateSec;

    //wheel top view
    WheelPicker startTimeWheelLeft, startTimeWheelCenter, startTimeWheelRight, endTimeWheelLeft, endTimeWheelCenter, endTimeWheelRight;

    // Edit Text
    EditText title, courtName;
    /**
     * Built on the first opening of the sport list and reused for every later opening.
     */
    sportTypeSelectionAdapter stAdapter;

    //list view
    ListView invitedFriendListView;

    //spinner
    Spinner slotsAvailableSpinner;

    //checkbox
    CheckBox venueBookedCheckBox;

    //flag
    boolean sportTypeFlag = false;
    /**
     * Number of open-invitation slots requested. The plus and minus buttons keep it between
     * fixedCount and 15.
     */
    int inviteCount = 0;
    /**
     * The three parts of each time as the wheels label them, for example "7", "30", "PM". The
     * wheel listeners rebuild the time text from these fields, and checkValidTime parses them into
     * the calendars.
     */
    String startTimeHour = null;
    String startTimeMin = null;
    String startTimeAMPM = null;
    String endTimeHour = null;
    String endTimeMin = null;
    String endTimeAMPM = null;
    /**
     * Show/hide state of the start and end wheel panels. A click flips the flag, and picking a new
     * sport resets both to hidden.
     */
    boolean startTimeFlag = false;
    boolean endTimeFlag = false;
    /**
     * Number of open invitations the game already has, taken from the size of openInvitationList.
     * The minus button never lets inviteCount fall below it.
     */
    int fixedCount;

    // input
    String inputTitle = null;
    /**
     * Venue name sent with the edit. It starts from the game and is replaced when a venue comes
     * back from the search screen.
     */
    String inputVenueName = null;
    /**
     * For Golf this holds "9 holes" or "18 holes", set from the radio buttons. For other sports it
     * is overwritten from the court name field when the edit is submitted.
     */
    String inputcourtName = null;
    /**
     * Sport text behind every Golf/non-Golf branch. preCompleteValue sets it first, and the checks
     * that call equals on it rely on that.
     */
    String inputSportType = null;
    /**
     * Branch id sent with the edit. It is replaced together with inputVenueName when a venue is
     * picked.
     */
    String inputBranchId = null;
    TextView selectedSport;

    /**
     * Friends sent as invitedFriends. The list is seeded from the game's friend invitations and
     * extended by pickContact, with checkDuplicate refusing an exact phone number already listed.
     */
    List<InvitedFriendData> invitedFriendList = new ArrayList<>();
    invitedFriendListAdapter invitedFriendListAdapter;
    /**
     * Sport code passed to the venue search. preCompleteValue sets it from the game's sport and a
     * pick from the sport list replaces it.
     */
    String segmentCode = "";

    /**
     * The venue search's code for a sport. Sports without a case here, Basketball and Table
     * Tennis, get an empty segmentCode.
     */
    private static String segmentCodeOf(String sport) {
        switch (sport){
            case "Badminton": return "B";
            case "Futsal": return "F";
            case "Golf": return "G";
            default: return "";
        }
    }

    //contact
    private String contactID;
    /**
     * Contact returned by the contacts app. It is stored before pickContact runs because
     * retrieveContactName queries this field instead of taking a parameter.
     */
    private Uri uriContact;

    /**
     * Sent as the action value. bookedCheck switches it to "withbooking" for booked games.
     */
    String action = "withoutbooking";
    boolean venueBooked = false;
    /**
     * Server value for the slot limit. It is "nolimit" or a count from "1" to "20" as text, never
     * the spinner's display label.
     */
    String slotAvailableCount = "nolimit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_created_game);
        // Attaches the keyboard-hiding touch listener to every non-EditText view under the root,
        // recursively.
        setupUI(findViewById(R.id.activity_edit_game));
        setTitle("");

        ActionBar actionBar = getSupportActionBar();
        // Shows only the custom title view. The up arrow enabled below leads to
        // onOptionsItemSelected.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.title_edit_game);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        if(getIntent().hasExtra("editGame")){
            createdGameListData = getIntent().getExtras().getParcelable("editGame");
            position = getIntent().getIntExtra("position", 0);
        }

        // A single HUD instance is shown by the task's onPreExecute and dismissed in
        // onPostExecute.
        kProgressHUD = new KProgressHUD(Edit_Created_Game_Acitvity.this);

        // Both calendars start at the current moment. preCompleteValue then overwrites them with
        // the game's stored times.
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        progressView = (AVLoadingIndicatorView)findViewById(R.id.eg_progressView);

        sportTypeLV = (ListView)findViewById(R.id.edit_sportType_listView);

        sportTypeRL = (RelativeLayout)findViewById(R.id.edit_sportTypeRL);

        startInputDate = (TextView)findViewById(R.id.edit_startdate_input);

        inputStartTime = (TextView)findViewById(R.id.edit_startTime_input);

        endInputDate = (TextView)findViewById(R.id.edit_enddate_input);

        inputEndTime = (TextView)findViewById(R.id.edit_endTime_input);

        plus = (TextView)findViewById(R.id.edit_plus);

        minus = (TextView)findViewById(R.id.edit_minus);

        count = (TextView)findViewById(R.id.edit_inviteCount);

        startTimeRL2 = (RelativeLayout)findViewById(R.id.edit_startTimeRL2);

        startTimeRL = (RelativeLayout)findViewById(R.id.edit_startTimeRL);

        minusFL = (FrameLayout)findViewById(R.id.edit_minusFL);

        plusFL = (FrameLayout)findViewById(R.id.edit_plusFL);

        golfHolesLayout = (LinearLayout)findViewById(R.id.edit_golf_holes_layout);

        radio9Holes = (RadioButton)findViewById(R.id.edit_golf_9_holes);

        radio18Holes = (RadioButton)findViewById(R.id.edit_golf_18_holes);

        endDateLayout = (RelativeLayout)findViewById(R.id.edit_enddate_layout);

        endTimeRL2 = (RelativeLayout)findViewById(R.id.edit_endTimeRL2);

        endTimeRL = (RelativeLayout)findViewById(R.id.edit_endTimeRL);

        selectedSport = (TextView) findViewById(R.id.edit_sportType_input);

        courtName = (EditText)findViewById(R.id.edit_courtName_input);

        title = (EditText)findViewById(R.id.edit_title_input);

        venueBookedCheckBox = (CheckBox)findViewById(R.id.edit_venue_booked_checkBox);

        venueRL = (RelativeLayout)findViewById(R.id.edit_venueRL);

        venueLL = (LinearLayout)findViewById(R.id.edit_venueLL);

        venueName = (TextView)findViewById(R.id.edit_venue_input);

        venueAddress = (TextView)findViewById(R.id.edit_venue_address);

        slotsAvailableLayout = (RelativeLayout)findViewById(R.id.edit_slot_availability);

        slotsAvailableSpinner = (Spinner)findViewById(R.id.edit_slot_availability_input);

        inviteFriend = (ImageView) findViewById(R.id.edit_addContact);

        startDateTitle = (TextView)findViewById(R.id.edit_startdate_title);

        startTimeTitle = (TextView)findViewById(R.id.edit_startTime_title);

        startTimeWheelLeft = (WheelPicker)findViewById(R.id.edit_main_wheel_left);
        startTimeWheelCenter = (WheelPicker)findViewById(R.id.edit_main_wheel_center);
        startTimeWheelRight = (WheelPicker)findViewById(R.id.edit_main_wheel_right);
        endTimeWheelLeft = (WheelPicker)findViewById(R.id.edit_main_wheel_left2);
        endTimeWheelCenter = (WheelPicker)findViewById(R.id.edit_main_wheel_center2);
        endTimeWheelRight = (WheelPicker)findViewById(R.id.edit_main_wheel_right2);

        editGame = (TextView)findViewById(R.id.edit_game);

        tooltip = (ImageView)findViewById(R.id.edit_slot_availability_tooltip);

        invitedFriendListView = (ListView) findViewById(R.id.edit_invitedfriendsListView);

        courtNameLayout = (RelativeLayout) findViewById(R.id.edit_courtName_layout);

        courtName.setBackgroundColor(Color.TRANSPARENT);
        courtName.setSelection(courtName.getText().length());
        //slots available
        List<String> slotsAvailableList = createSlotsAvailableData();
        ArrayAdapter<String> slotsAvailableAdapter = new ArrayAdapter<>(Edit_Created_Game_Acitvity.this, android.R.layout.simple_spinner_dropdown_item, slotsAvailableList);
        slotsAvailableSpinner.setAdapter(slotsAvailableAdapter);

        // Order matters here. preCompleteValue fills the form and invitedFriendList first,
        // bookedCheck then disables fields based on the game, and only after that is the friend
        // adapter built on the populated list.
        preCompleteValue();
        bookedCheck(createdGameListData.isBooked);

        //invited friend list
        invitedFriendListAdapter = new invitedFriendListAdapter(Edit_Created_Game_Acitvity.this, R.layout.list_item_invited_friends, invitedFriendList, invitedFriendListView);
        invitedFriendListView.setAdapter(invitedFriendListAdapter);
        // Resizes the list view to fit all its rows. The same call follows every later change to
        // the friend list.
        Utility.setListViewHeightBasedOnChildren(invitedFriendListView);

        // On Enter, hides the keyboard and clears focus. Turning focusable off drops the focus,
        // and turning touch-mode focusability back on lets the next tap focus the field again.
        courtName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The cursor reappears on any key and is hidden again on Enter or when setupUI's
                // touch listener fires. Keys other than Enter return false so ordinary typing
                // still reaches the field.
                courtName.setCursorVisible(true);
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(courtName.getWindowToken(), 0);
                    courtName.setFocusable(false);
                    courtName.setFocusableInTouchMode(true);
                    courtName.setCursorVisible(false);
                    return true;
                }
                return false;
            }
        });

        //tooltip
        tooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Shows the slot-availability help text above the icon with an arrow and an
                // overlay. The close policy reacts to touches both inside and outside the tooltip.
                Tooltip.make(Edit_Created_Game_Acitvity.this,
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
                ).show();
            }
        });

        // Same Enter handling as the court name field, applied to the title.
        title.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                title.setCursorVisible(true);
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(title.getWindowToken(), 0);
                    title.setFocusable(false);
                    title.setFocusableInTouchMode(true);
                    title.setCursorVisible(false);
                    return true;
                }
                return false;
            }
        });

        //venue
        venueRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 identifies the venue search result in onActivityResult. The
                // current segmentCode travels with the request.
                Intent i = new Intent(Edit_Created_Game_Acitvity.this, Search_Venue_Activity.class);
                i.putExtra("segmentCode", segmentCode);
                startActivityForResult(i, 1);
            }
        });

        //sport type select
        sportTypeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips the flag, so taps alternate between opening and closing the sport
                // list.
                if(sportTypeFlag == false) {
                    sportTypeFlag = true;
                }
                else
                    sportTypeFlag = false;

                if(sportTypeFlag){
                    // The adapter is created on the first opening only; later openings just
                    // refresh it and recompute the list height.
                    if(stAdapter == null) {
                        ArrayList<String> sportTypeData = createSportTypeData();
                        stAdapter = new sportTypeSelectionAdapter(Edit_Created_Game_Acitvity.this, R.layout.list_item_sport_type, sportTypeData);
                        sportTypeLV.setAdapter(stAdapter);
                    }else {
                        stAdapter.notifyDataSetChanged();
                    }
                    sportTypeLV.setVisibility(View.VISIBLE);
                    Utility.setListViewHeightBasedOnChildren(sportTypeLV);
                }
                else
                    sportTypeLV.setVisibility(View.GONE);
            }
        });

        sportTypeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Rebuilds the same fixed list to read the tapped name. Positions match because
                // the adapter was built from createSportTypeData as well.
                String sport = createSportTypeData().get(position);

                segmentCode = segmentCodeOf(sport);

                selectedSport.setText(createSportTypeData().get(position));
                inputSportType = selectedSport.getText().toString();

                // Clears both times and closes both wheel panels. The minute wheel depends on the
                // sport (every minute for Golf, only 00 and 30 otherwise), so old selections may
                // not fit the new list.
                inputStartTime.setText("");
                inputEndTime.setText("");
                startTimeRL2.setVisibility(View.GONE);
                startTimeFlag = false;
                endTimeRL2.setVisibility(View.GONE);
                endTimeFlag = false;

                // Golf uses one tee time with a hole count instead of a court, end date and end
                // time. inputcourtName defaults to "9 holes" until a radio button changes it.
                if(inputSportType.equals("Golf")) {
                    inputcourtName = "9 holes";
                    courtNameLayout.setVisibility(View.GONE);
                    golfHolesLayout.setVisibility(View.VISIBLE);
                    startTimeTitle.setText("Tee Time");
                    startDateTitle.setText("Date");
                    endDateLayout.setVisibility(View.GONE);
                    endTimeRL.setVisibility(View.GONE);
                }else{
                    courtNameLayout.setVisibility(View.VISIBLE);
                    golfHolesLayout.setVisibility(View.GONE);
                    startTimeTitle.setText("Starting Time");
                    startDateTitle.setText("Start Date");
                    endDateLayout.setVisibility(View.VISIBLE);
                    endTimeRL.setVisibility(View.VISIBLE);
                }
            }
        });

        //start date
        startInputDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog opens on startCalendar's current date. Its callback writes year,
                // zero-based month and day into the calendar, leaving hour and minute for
                // checkValidTime.
                startDatePickerDialog = new DatePickerDialog(Edit_Created_Game_Acitvity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        startYear = year;
                        startMonth = monthOfYear;
                        startDate = dayOfMonth;
                        startCalendar.set(year, monthOfYear, dayOfMonth);

                        // The text is built from the unpadded day, the short month name and the
                        // four-digit year, separated by spaces and using the device locale.
                        String date = (String) DateFormat.format("d", startCalendar.getTime());
                        String month = (String) DateFormat.format("MMM", startCalendar.getTime());
                        String year1 = (String) DateFormat.format("yyyy", startCalendar.getTime());

                        startInputDate.setText(date+" "+month+" "+year1);
                    }
                }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));

                startDatePickerDialog.show();
            }
        });

        //end date
        endInputDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the start date picker, working on endCalendar and endInputDate.
                endDatePickerDialog = new DatePickerDialog(Edit_Created_Game_Acitvity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        endYear = year;
                        endMonth = monthOfYear;
                        endDate = dayOfMonth;
                        endCalendar.set(year, monthOfYear, dayOfMonth);

                        String date = (String) DateFormat.format("d", endCalendar.getTime());
                        String month = (String) DateFormat.format("MMM", endCalendar.getTime());
                        String year1 = (String) DateFormat.format("yyyy", endCalendar.getTime());

                        endInputDate.setText(date+" "+month+" "+year1);
                    }
                }, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));

                endDatePickerDialog.show();
            }
        });

        //start time
        startTimeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(startTimeFlag == false)
                    startTimeFlag = true;
                else
                    startTimeFlag = false;

                // initStartTimeWheel runs on every opening. It reloads the wheel data, since the
                // minutes depend on the sport, and reselects the current choice.
                if(startTimeFlag){
                    startTimeRL2.setVisibility(View.VISIBLE);
                    initStartTimeWheel();
                }
                else{
                    startTimeRL2.setVisibility(View.GONE);
                }
            }
        });

        //end time
        endTimeRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(endTimeFlag == false)
                    endTimeFlag = true;
                else
                    endTimeFlag = false;

                // Same as the start panel: opening it reloads and reselects the end wheels through
                // initEndTimeWheel.
                if(endTimeFlag) {
                    endTimeRL2.setVisibility(View.VISIBLE);
                    initEndTimeWheel();
                }
                else {
                    endTimeRL2.setVisibility(View.GONE);
                }
            }
        });

        // plus
        plusFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Capped at 15. At 15 a tap raises the count to 16, and this sets it straight back
                // to 15.
                inviteCount++;
                if (inviteCount > 15) {
                    inviteCount = 15;
                }
                count.setText(Integer.toString(inviteCount));
            }
        });

        // minus
        minusFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Floored at fixedCount. With 3 open invitations already present, a count of 4
                // drops to 3, and a further tap leaves it at 3.
                inviteCount--;
                if (inviteCount < fixedCount)
                    inviteCount = fixedCount;
                count.setText(Integer.toString(inviteCount));
            }
        });

        //top start time
        startTimeWheelLeft.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                // Each wheel updates only its own part and rebuilds the text from all three
                // fields. The other two parts must already hold values, which initStartTimeWheel
                // guarantees when the panel opens.
                startTimeHour = (String) startTimeWheelLeft.getData().get(position);
                inputStartTime.setText(startTimeHour + ":" + startTimeMin + " " + startTimeAMPM);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        startTimeWheelCenter.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                startTimeMin = (String) startTimeWheelCenter.getData().get(position);
                inputStartTime.setText(startTimeHour + ":" + startTimeMin + " " + startTimeAMPM);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        startTimeWheelRight.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                startTimeAMPM = (String) startTimeWheelRight.getData().get(position);
                inputStartTime.setText(startTimeHour + ":" + startTimeMin + " " + startTimeAMPM);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        //top end time
        endTimeWheelLeft.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                // The end wheels follow the same pattern with endTimeHour, endTimeMin, endTimeAMPM
                // and inputEndTime.
                endTimeHour = (String) endTimeWheelLeft.getData().get(position);
                inputEndTime.setText(endTimeHour + ":" + endTimeMin + " " + endTimeAMPM);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        endTimeWheelCenter.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                endTimeMin = (String) endTimeWheelCenter.getData().get(position);
                inputEndTime.setText(endTimeHour + ":" + endTimeMin + " " + endTimeAMPM);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        endTimeWheelRight.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                endTimeAMPM = (String) endTimeWheelRight.getData().get(position);
                inputEndTime.setText(endTimeHour + ":" + endTimeMin + " " + endTimeAMPM);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        //venue booked
        venueBookedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // venueBooked mirrors the checkbox and is sent as a JSON boolean.
                if (isChecked)
                    venueBooked = true;
                else
                    venueBooked = false;
            }
        });

        //slots available
        slotsAvailableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 maps to the server token "nolimit" instead of the label "No limit".
                // Every other position sends the displayed number as text.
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

        //open Contacts
        inviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canMakeSmores is true only above LOLLIPOP_MR1; older releases grant the
                // permission at install and the picker opens at once. Without READ_CONTACTS,
                // request code 200 asks for it and onRequestPermissionsResult opens the picker on
                // grant. With the permission, the picker opens at once with request code 2.
                if(canMakeSmores()){
                    if(ContextCompat.checkSelfPermission(Edit_Created_Game_Acitvity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 200);
                        }
                    }else {
                        if(ContextCompat.checkSelfPermission(Edit_Created_Game_Acitvity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(Intent.ACTION_PICK , ContactsContract.Contacts.CONTENT_URI);
                            startActivityForResult(intent, 2);
                        }
                    }
                }else{
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 2);
                }
            }
        });

        editGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check shows a toast and returns false on failure. checkValidTime runs
                // second because it parses the time fields, and checkAllInput has confirmed the
                // time texts those fields back are filled.
                if(checkAllInput()) {
                    if(checkValidTime()) {
                        // checkValidTime has just written the chosen hour and minute into the
                        // calendars, so these seconds include the times as well as the dates.
                        startDateSec = startCalendar.getTimeInMillis() / 1000;
                        endDateSec = endCalendar.getTimeInMillis() / 1000;

                        // For Golf, inputcourtName keeps the holes value from the radio buttons.
                        // Other sports take the court field text.
                        if(!inputSportType.equals("Golf"))
                            inputcourtName = courtName.getText().toString();
                        inputTitle = title.getText().toString();
                        inputSportType = selectedSport.getText().toString();
                        // The task reads the fields set above. They are assigned on the main
                        // thread before execute, so the background thread sees them.
                        new editCreatedGame().execute();
                    }
                }
            }
        });
    }

    /**
     * Keeps the two hole buttons mutually exclusive by hand, unchecking the other one. It stores
     * "9 holes" or "18 holes", which is sent as courtName for Golf.
     */
    public void onRadioButtonClicked(View view){
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch (view.getId()){
            case R.id.edit_golf_9_holes:
                if (checked)
                    inputcourtName = "9 holes";
                radio18Holes.setChecked(false);
                break;

            case R.id.edit_golf_18_holes:
                if (checked)
                    inputcourtName = "18 holes";
                radio9Holes.setChecked(false);
                break;
        }
    }

    /**
     * Returns a new list on each call. Index and value agree, so indexOf on a stored count such as
     * "5" gives spinner position 5.
     */
    private ArrayList<String> createSlotsAvailableData(){
        ArrayList<String> list = new ArrayList<>();
        list.add("No limit");
        for(int i=1;i<21;i++){
            list.add(Integer.toString(i));
        }
        return list;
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
     * Walks the view tree depth-first. Every non-EditText view gets a touch listener that hides
     * the keyboard and the court name cursor. The listener returns false, so the touch still
     * reaches the view's own handling and clicks keep working. EditTexts are skipped so that
     * tapping them can still raise the keyboard.
     */
    public void setupUI(View view) {

        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(Edit_Created_Game_Acitvity.this);
                    courtName.setCursorVisible(false);
                    return false;
                }

            });
        }


        // ViewGroups recurse into each child, so nested layouts are covered too. This runs once
        // from onCreate, so views added later do not get the listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Only request code 200, for contacts, is handled. On grant it opens the same contact picker
     * as the button, with request code 2.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                // An empty results array counts as a denial, and nothing opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK , ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, 2);
                }
                break;
        }
    }

    /**
     * Request code 1 returns a Venue from the search screen, and request code 2 returns the picked
     * contact's URI. A null Intent is ignored in both cases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1){
            if(data != null){
                Venue venueData = data.getExtras().getParcelable("venue");
                venueName.setText(venueData.branchName);
                // The new venue's name and branch id replace the values carried over from the
                // game, so they are what the task sends.
                inputVenueName = venueData.branchName;
                inputBranchId = venueData.branchId;
                // An empty branch address hides the address block. Otherwise the block shows
                // address, city, state and postal code joined by ", ".
                if(venueData.getBranchAddress().equals("")){
                    venueLL.setVisibility(View.GONE);
                }else {
                    venueLL.setVisibility(View.VISIBLE);
                    venueAddress.setText(venueData.branchAddress + ", " + venueData.getBranchCity() + ", " + venueData.getBranchState() + ", " + venueData.getBranchPostalCode());
                }
            }
        }
        else if (requestCode == 2){
            if(data != null) {
                // Saved to the field first because the name lookup inside pickContact reads
                // uriContact.
                uriContact = data.getData();
                pickContact(uriContact);
            }
        }
    }

    /**
     * Every item, including the up arrow, closes the screen without setting a result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the chosen time into the calendars and checks it. For non-Golf games the start must
     * be strictly before the end, and for Golf the tee time must be strictly after now. Returns
     * true only when the check passes, showing a toast otherwise.
     */
    private boolean checkValidTime(){
        boolean output = false;

        startCalendar.set(Calendar.MINUTE, Integer.parseInt(startTimeMin));
        int startAmPm;
        if(startTimeAMPM.equals("AM"))
            startAmPm = Calendar.AM;
        else
            startAmPm = Calendar.PM;
        startCalendar.set(Calendar.AM_PM, startAmPm);
        // Converts the 12-hour wheel value to 0-23. "7" PM becomes 19, "12" AM becomes 0, "12" PM
        // stays 12 and "9" AM stays 9.
        int startHour = Integer.parseInt(startTimeHour);
        if(startTimeAMPM.equals("PM") && (startHour >= 1 && startHour <= 11))
            startHour = startHour + 12;
        if(startTimeAMPM.equals("AM") && startHour == 12)
            startHour = 0;
        // HOUR_OF_DAY is set after AM_PM, so as the most recently set hour field it decides the
        // hour when Calendar resolves the time.
        startCalendar.set(Calendar.HOUR_OF_DAY, startHour);

        // The end calendar is filled only for non-Golf games, the only ones that require an end
        // time.
        if(!inputSportType.equals("Golf")) {
            int endAmPm;
            if (endTimeAMPM.equals("AM"))
                endAmPm = Calendar.AM;
            else
                endAmPm = Calendar.PM;
            endCalendar.set(Calendar.AM_PM, endAmPm);
            int endHour = Integer.parseInt(endTimeHour);
            if (endTimeAMPM.equals("PM") && (endHour >= 1 && endHour <= 11))
                endHour = endHour + 12;
            if (endTimeAMPM.equals("AM") && endHour == 12)
                endHour = 0;
            endCalendar.set(Calendar.HOUR_OF_DAY, endHour);
            endCalendar.set(Calendar.MINUTE, Integer.parseInt(endTimeMin));

            // A start after the end fails, and an equal start and end also fails. Only a strictly
            // earlier start passes.
            if(startCalendar.getTime().after(endCalendar.getTime())){
                Toast.makeText(Edit_Created_Game_Acitvity.this, "End time must be greater than Start time", Toast.LENGTH_SHORT).show();
            }else if(startCalendar.getTime().equals(endCalendar.getTime())){
                Toast.makeText(Edit_Created_Game_Acitvity.this, "Start time must be greater than current time", Toast.LENGTH_SHORT).show();
            }else{
                output = true;
            }
        }else{
            // Golf compares the tee time with the current moment. A time in the past or exactly
            // now fails.
            Calendar currentCalendar = Calendar.getInstance();
            if(startCalendar.before(currentCalendar)){
                Toast.makeText(Edit_Created_Game_Acitvity.this, "Start time must be greater than current time", Toast.LENGTH_SHORT).show();
            }else if(startCalendar.getTime().equals(currentCalendar.getTime())){
                Toast.makeText(Edit_Created_Game_Acitvity.this, "Start time must be greater than current time", Toast.LENGTH_SHORT).show();
            }else{
                output = true;
            }
        }
        // Logs both calendars after the update, whichever branch ran.
        Log.v("calendar" , startCalendar.getTime() + "\n" + endCalendar.getTime());
        return output;
    }

    /**
     * Hour labels "1" to "12", so a label's wheel position is its value minus one.
     */
    private List<String> createHours(){
        List<String> list = new ArrayList<>();
        for(int i=1; i<=12; i++){
            list.add(Integer.toString(i));
        }
        return list;
    }

    /**
     * Golf gets every minute, padded to two digits ("00" to "59"). Other sports get only "00" and
     * "30".
     */
    private List<String> createMins(){
        List<String> list = new ArrayList<>();
        DecimalFormat formatZero = new DecimalFormat("00");

        if(inputSportType.equals("Golf")) {
            for(int i=0; i < 60; i++){
                list.add(formatZero.format(i));
            }
        }else {
            String[] mins = {"00", "30"};
            list = new ArrayList<>(Arrays.asList(mins));
        }
        return list;
    }

    /**
     * Fixed-size list backed by the array. Position 0 is AM and position 1 is PM, which is how the
     * init methods select it.
     */
    private List<String> createAMPM(){
        String[] text = {"AM","PM"};
        return Arrays.asList(text);
    }

    /**
     * This order fixes the list positions used by the item click handler. The names must match
     * exactly the "Golf" checks and the segmentCode switch.
     */
    private ArrayList<String> createSportTypeData(){
        ArrayList<String> data = new ArrayList<>();
        data.add("Badminton");
        data.add("Basketball");
        data.add("Futsal");
        data.add("Golf");
        data.add("Table Tennis");
        return data;
    }

    /**
     * Checks the required fields in order and toasts the first one missing. Golf skips the court
     * name and the end time. Returns true only if every check passes.
     */
    private boolean checkAllInput(){
        boolean output = false;
        if(title.getText().length() == 0){
            Toast.makeText(Edit_Created_Game_Acitvity.this, "Please enter title", Toast.LENGTH_SHORT).show();
        }else if(selectedSport.getText().length() == 0){
            Toast.makeText(Edit_Created_Game_Acitvity.this, "Please select sport type", Toast.LENGTH_SHORT).show();
        }else if(courtName.getText().length() == 0 && !inputSportType.equals("Golf")){
            Toast.makeText(Edit_Created_Game_Acitvity.this, "Please enter court name", Toast.LENGTH_SHORT).show();
        }else if(venueName.getText().length() == 0){
            Toast.makeText(Edit_Created_Game_Acitvity.this, "Please select a venue", Toast.LENGTH_SHORT).show();
        }else if(startInputDate.getText().length() == 0){
            Toast.makeText(Edit_Created_Game_Acitvity.this, "Please select a start date", Toast.LENGTH_SHORT).show();
        }else if(inputStartTime.getText().length() == 0) {
            Toast.makeText(Edit_Created_Game_Acitvity.this, "Please select a start time", Toast.LENGTH_SHORT).show();
        }else if(inputEndTime.getText().length() == 0 && !inputSportType.equals("Golf")){
            Toast.makeText(Edit_Created_Game_Acitvity.this, "Please select end time", Toast.LENGTH_SHORT).show();
        }else if(endInputDate.getText().length() == 0 && !inputSportType.equals("Golf")){
            Toast.makeText(Edit_Created_Game_Acitvity.this, "Please select a end date", Toast.LENGTH_SHORT).show();
        }else{
            output = true;
        }
        return output;
    }

    /**
     * Returns true only when the list is non-empty and no entry has exactly this phone number. A
     * match shows a toast and returns false. An empty list also yields false, which is why callers
     * add directly when the list is empty.
     */
    private boolean checkDuplicate(String number){
        boolean output;
        int i=0;
        output = false;
        while(i < invitedFriendList.size()){
            if(invitedFriendList.get(i).getPhoneNumber().equals(number)){
                output = false;
                Toast.makeText(Edit_Created_Game_Acitvity.this, "This phone number is already in your list", Toast.LENGTH_SHORT).show();
                break;
            }
            Log.v("friendSize", invitedFriendList.get(i).getPhoneNumber()+" " + number);
            output = true;
            i++;
        }
        return output;
    }

    /**
     * True on API levels above LOLLIPOP_MR1, where READ_CONTACTS has to be requested at run time.
     */
    private boolean canMakeSmores(){
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Reads the display name from the first row of the contact at uriContact. Returns null when
     * the cursor has no rows.
     */
    private String retrieveContactName(){

        String contactName = null;

        // querying contact data store
        Cursor cursor = getContentResolver().query(uriContact, null, null, null, null);

        if (cursor.moveToFirst()) {
            // DISPLAY_NAME = The display name for the contact.
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }
        cursor.close();

        return contactName;
    }

    private String retrieveContactNumber() {

        String contactNumber = null;

        // getting contacts ID
        Cursor contactCursor = getContentResolver().query(uriContact, new String[] {ContactsContract.Contacts._ID}, null, null, null);

        if (contactCursor.moveToFirst()) {
            contactID = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
        }

        contactCursor.close();

        // Using the contact ID now we will get contact phone number
        Cursor phoneCursor = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,

                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},

                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " +

                        ContactsContract.CommonDataKinds.Phone.TYPE + " = " +

                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,

                new String[]{contactID},
                null);


        if (phoneCursor.moveToFirst()) {
            contactNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        phoneCursor.close();

        return contactNumber;
    }

    /**
     * Returns true only when numbers is non-empty and no entry's last four characters equal
     * contactNumber, which callers pass as a four-character tail. For example, with an entry
     * ending in 5678, another number ending in 5678 gets false and is not added.
     */
    private boolean checkContactDuplication(String contactNumber , ArrayList<String> numbers){
        boolean output;
        int i=0;
        output = false;
        String last4;

        while(i<numbers.size()){
            String number = numbers.get(i);
            last4 = number.substring(number.length() - 4);
            if(contactNumber.equals(last4)){
                output = false;
                break;
            }
            output = true;
            i++;
        }

        return output;
    }

    /**
     * Loads every phone row of the picked contact and collects them as "label: number" strings,
     * dropping repeats of the same last four characters. It then adds one number to
     * invitedFriendList, directly when there is one and through a chooser dialog when there are
     * several. The cursor is closed at the end even though the dialog callback runs later, because
     * the callback reads only the copied array.
     */
    private void pickContact(Uri uri){
        Log.v("phone" , "Got a result: "+uri.toString());

        // One object per pick, filled only if a number is accepted. The dialog callback captures
        // it, hence final.
        final InvitedFriendData friendData = new InvitedFriendData();
        // The contact ID is the last segment of the picked URI and is matched against the Phone
        // rows' CONTACT_ID.
        String contactID = uri.getLastPathSegment();

        Cursor cursorPhone = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                new String[]{contactID},
                null);

        final int phoneIdx = cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        final int typeIdx = cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);

        final ArrayList<String> numbers = new ArrayList<>();
        int type;
        String phone;
        String last4;

        // A contact with no phone rows gets a toast and nothing is added.
        if (cursorPhone.getCount() > 0) {
            if(cursorPhone.moveToFirst())
							{
                // collect the numbers, skipping ones whose last four digits are already listed
                while(!cursorPhone.isAfterLast()) {

                    type = cursorPhone.getInt(typeIdx);
                    phone = cursorPhone.getString(phoneIdx);

                    // Prefixes the number with its localized type label from the TYPE column, for
                    // example "Mobile: " followed by the number.
                    phone = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), type, "") + ": " + phone;

                    // The last four characters of the labelled string are the last four of the
                    // number itself, so the prefix does not affect the comparison.
                    last4 = phone.substring(phone.length() - 4);

                    // The first number is always kept; later ones only if checkContactDuplication
                    // finds no collected entry ending the same way. Both branches advance the
                    // cursor, so the loop ends at isAfterLast.
                    if(numbers.size() != 0) {
                        if(checkContactDuplication(last4 , numbers)){
                            numbers.add(phone);
                        }
                        cursorPhone.moveToNext();
                    }
                    else {
                        numbers.add(phone);
                        cursorPhone.moveToNext();
                    }
                }

                Log.v("phone","numbers size: " + numbers.size());
                // Several distinct numbers need a chooser. The size-one branch below handles the
                // single case, and zero cannot occur once a first row exists.
                if(numbers.size() > 1)
                {
                    // build an alert dialog with the numbers to choose from
                    final String[] contactNumbers = numbers.toArray(new String[numbers.size()]);
                    final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                    builder.setTitle("Pick a phone number");
                    builder.setItems(contactNumbers, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            String contactNumber = contactNumbers[item];
                            // Strips the label: the number starts two characters after the colon,
                            // past ": ". For "Work: 555 0100", indexOf gives 4 and substring(6)
                            // yields "555 0100".
                            int pos = contactNumber.indexOf(":");
                            final String finalNumber = contactNumber.substring(pos+2);
                            Log.v("phone", "Got phone number: " + finalNumber);
                            // checkDuplicate returns false on an empty list, so the empty case is
                            // handled separately by adding directly.
                            if(invitedFriendList.size() != 0){
                                if(checkDuplicate(finalNumber)){
                                    friendData.setName(retrieveContactName());
                                    friendData.setPhoneNumber(finalNumber);
                                    invitedFriendList.add(friendData);
                                }
                            }else if(invitedFriendList.size() == 0){
                                friendData.setName(retrieveContactName());
                                friendData.setPhoneNumber(finalNumber);
                                invitedFriendList.add(friendData);
                            }
                            // The list is refreshed and resized after any choice, including when a
                            // duplicate was rejected.
                            invitedFriendListAdapter.notifyDataSetChanged();
                            Utility.setListViewHeightBasedOnChildren(invitedFriendListView);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.setOwnerActivity(this);
                    alert.show();
                }
                else if(numbers.size() == 1){
                    // only one number, so get it
                    cursorPhone.moveToFirst();
                    final String number = cursorPhone.getString(phoneIdx);

                    if(invitedFriendList.size() != 0){
                        if(checkDuplicate(number)){
                            friendData.setName(retrieveContactName());
                            friendData.setPhoneNumber(number);
                            invitedFriendList.add(friendData);
                            Log.v("friendSize", invitedFriendList.size()+" size");
                        }
                    }else if(invitedFriendList.size() == 0){
                        friendData.setName(retrieveContactName());
                        friendData.setPhoneNumber(number);
                        invitedFriendList.add(friendData);
                    }
                    invitedFriendListAdapter.notifyDataSetChanged();
                    Utility.setListViewHeightBasedOnChildren(invitedFriendListView);
                }
            }
        }
        else
        {
            // no numbers found.
            Toast.makeText(Edit_Created_Game_Acitvity.this, "Selected contact does not contain phone number", Toast.LENGTH_SHORT).show();
        }

        // Closed after the dialog is built; the callback needs only contactNumbers.
        cursorPhone.close();
    }

    /**
     * Reloads the three start wheels and first selects positions from the current clock hour and
     * AM/PM. If a start time is already shown, the saved fields override those positions. With no
     * time shown yet, the fields are read back from whatever the wheels now select, so the wheel
     * listeners always have all three parts.
     */
    private void initStartTimeWheel(){
        startTimeWheelLeft.setData(createHours());
        startTimeWheelCenter.setData(createMins());
        startTimeWheelRight.setData(createAMPM());

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int AMPM = calendar.get(Calendar.AM_PM);

        if(hour > 12){
            hour = hour - 12;
            startTimeWheelLeft.setSelectedItemPosition(hour);
        } else startTimeWheelLeft.setSelectedItemPosition(hour);

        if(AMPM == Calendar.AM)
            startTimeWheelRight.setSelectedItemPosition(0);
        else
            startTimeWheelRight.setSelectedItemPosition(1);

        if(inputStartTime.getText().length() == 0){
            startTimeHour = (String) startTimeWheelLeft.getData().get(startTimeWheelLeft.getCurrentItemPosition());
            startTimeMin = (String) startTimeWheelCenter.getData().get(startTimeWheelCenter.getCurrentItemPosition());
            startTimeAMPM = (String) startTimeWheelRight.getData().get(startTimeWheelRight.getCurrentItemPosition());
        }else{
            // Restoring from the fields: hour "7" goes to position 6. Minute "00" goes to position
            // 0 and any other minute to position 1, the "30" slot of the half-hour list. AM goes
            // to position 0 and PM to position 1.
            int startHour = Integer.parseInt(startTimeHour);
            startTimeWheelLeft.setSelectedItemPosition(startHour - 1);

            if(startTimeMin.equals("00"))
                startTimeWheelCenter.setSelectedItemPosition(0);
            else
                startTimeWheelCenter.setSelectedItemPosition(1);

            if(startTimeAMPM.equals("AM"))
                startTimeWheelRight.setSelectedItemPosition(0);
            else
                startTimeWheelRight.setSelectedItemPosition(1);
        }
    }

    /**
     * Same steps as initStartTimeWheel, applied to the end wheels and the endTime fields.
     */
    private void initEndTimeWheel(){
        endTimeWheelLeft.setData(createHours());
        endTimeWheelCenter.setData(createMins());
        endTimeWheelRight.setData(createAMPM());

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int AMPM = calendar.get(Calendar.AM_PM);

        if(hour > 12){
            hour = hour - 12;
            endTimeWheelLeft.setSelectedItemPosition(hour);
        } else endTimeWheelLeft.setSelectedItemPosition(hour);

        if(AMPM == Calendar.AM)
            endTimeWheelRight.setSelectedItemPosition(0);
        else
            endTimeWheelRight.setSelectedItemPosition(1);

        if(inputEndTime.getText().length() == 0){
            endTimeHour = (String) endTimeWheelLeft.getData().get(endTimeWheelLeft.getCurrentItemPosition());
            endTimeMin = (String) endTimeWheelCenter.getData().get(endTimeWheelCenter.getCurrentItemPosition());
            endTimeAMPM = (String) endTimeWheelRight.getData().get(endTimeWheelRight.getCurrentItemPosition());
        }else{
            int endHour = Integer.parseInt(endTimeHour);
            endTimeWheelLeft.setSelectedItemPosition(endHour - 1);

            if(endTimeMin.equals("00"))
                endTimeWheelCenter.setSelectedItemPosition(0);
            else
                endTimeWheelCenter.setSelectedItemPosition(1);

            if(endTimeAMPM.equals("AM"))
                endTimeWheelRight.setSelectedItemPosition(0);
            else
                endTimeWheelRight.setSelectedItemPosition(1);
        }
    }

    /**
     * Copies the game into the form and the matching fields. Stored epoch-second strings become
     * dates shown as "dd MMM yyyy" and "hh:mm a", formatted in English regardless of the device
     * locale.
     */
    private void preCompleteValue(){

        SimpleDateFormat dateOnly = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        SimpleDateFormat timeOnly = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

        //title
        title.setText(createdGameListData.getGameTitle());

        //sport type
        selectedSport.setText(createdGameListData.getSportType());
        // Set here so that every later Golf check, including those in checkAllInput and
        // createMins, has a value.
        inputSportType = createdGameListData.getSportType();
        segmentCode = segmentCodeOf(inputSportType);

        //venueBooked
        venueBooked = createdGameListData.venueBooked.equals("true");
        if(venueBooked)
            venueBookedCheckBox.setChecked(true);
        else
            venueBookedCheckBox.setChecked(false);

        //slots available
        slotAvailableCount = createdGameListData.getSlotAvailable();
        // A stored count such as "5" is found at spinner position 5, and "nolimit" maps to
        // position 0.
        if(slotAvailableCount.equals("nolimit"))
            slotsAvailableSpinner.setSelection(0);
        else
            slotsAvailableSpinner.setSelection(createSlotsAvailableData().indexOf(slotAvailableCount));

        // Golf hides the court, end date and end time sections and restores the holes choice from
        // courtName. Other sports fill the court field and the end date and time instead.
        if(createdGameListData.getSportType().equals("Golf")){
            courtNameLayout.setVisibility(View.GONE);
            endTimeRL.setVisibility(View.GONE);
            endDateLayout.setVisibility(View.GONE);
            startTimeTitle.setText("Tee Time");
            startDateTitle.setText("Date");
            golfHolesLayout.setVisibility(View.VISIBLE);

            inputcourtName = createdGameListData.getCourtName();
            // A court name other than the two labels leaves both radio buttons as they are, while
            // inputcourtName still keeps the stored value.
            if(createdGameListData.getCourtName().equals("9 holes")){
                radio9Holes.setChecked(true);
                radio18Holes.setChecked(false);
            }else if (createdGameListData.getCourtName().equals("18 holes")){
                radio18Holes.setChecked(true);
                radio9Holes.setChecked(false);
            }
        }else {
            courtName.setText(createdGameListData.getCourtName());
            // endDate is epoch seconds as text. Multiplying by 1000L turns it into the
            // milliseconds Date expects.
            Long longEndDate = Long.parseLong(createdGameListData.endDate);
            Date endDate = new Date(longEndDate * 1000L);
            endCalendar.setTime(endDate);
            endInputDate.setText(dateOnly.format(endDate));

            // Calendar.HOUR counts 0-11; the wheels and the save count 1-12, so noon is "12".
            endTimeHour = Integer.toString(endCalendar.get(Calendar.HOUR) == 0 ? 12 : endCalendar.get(Calendar.HOUR));
            endTimeMin = Integer.toString(endCalendar.get(Calendar.MINUTE));
            // Minute 0 becomes "00" to match the minute wheel labels.
            if(endTimeMin.equals("0"))
                endTimeMin = "00";
            if(endCalendar.get(Calendar.AM_PM) == Calendar.AM)
                endTimeAMPM = "AM";
            else
                endTimeAMPM = "PM";

            // The shown text comes from SimpleDateFormat, separately from the fields. For example,
            // 19:30 displays as "07:30 PM" while the fields hold "7", "30" and "PM".
            inputEndTime.setText(timeOnly.format(endDate));
        }

        //venue
        venueName.setText(createdGameListData.getVenueName());
        // The address line is shown only when the game has a non-empty branch id.
        if(!createdGameListData.branchId.equals("")) {
            venueAddress.setText(createdGameListData.getBranchAddress() + ", " + createdGameListData.getBranchCity() + ", " + createdGameListData.getBranchState() + ", " + createdGameListData.getBranchPostalCode());
            venueLL.setVisibility(View.VISIBLE);
        }
        //open invitation total
        inviteCount = Integer.parseInt(createdGameListData.openInvitationCount);
        fixedCount = createdGameListData.openInvitationList.size();
        count.setText(Integer.toString(inviteCount));

        //time
        Long longStartDate = Long.parseLong(createdGameListData.startDate);
        // Same conversion as endDate, from epoch seconds to milliseconds. It is done for every
        // sport because the start time is always required.
        Date startDate = new Date(longStartDate*1000L);
        startCalendar.setTime(startDate);

        startTimeHour = Integer.toString(startCalendar.get(Calendar.HOUR) == 0 ? 12 : startCalendar.get(Calendar.HOUR));
        startTimeMin = Integer.toString(startCalendar.get(Calendar.MINUTE));
        if(startTimeMin.equals("0"))
            startTimeMin = "00";
        if(startCalendar.get(Calendar.AM_PM) == Calendar.AM)
            startTimeAMPM = "AM";
        else
            startTimeAMPM = "PM";

        startInputDate.setText(dateOnly.format(startDate));
        inputStartTime.setText(timeOnly.format(startDate));

        //friend list
        for(int i=0; i<createdGameListData.friendInvitationList.size(); i++){
            InvitedFriendData invitedFriend = new InvitedFriendData();
            invitedFriend.phoneNumber = createdGameListData.friendInvitationList.get(i).phoneNumber;
            invitedFriend.name = createdGameListData.friendInvitationList.get(i).name;
            invitedFriendList.add(invitedFriend);
        }

        //branch Id
        inputBranchId = createdGameListData.branchId;

        //venue name
        inputVenueName = createdGameListData.venueName;
    }

    /**
     * For a booked game, sets action to "withbooking" and disables sport, court, venue, dates,
     * times, hole choice and the booked checkbox, greying the shown text. Title, slot limit,
     * invite count and friend invites stay editable. An unbooked game leaves everything enabled
     * and action at "withoutbooking".
     */
    private void bookedCheck(boolean bookedCheck){
        if(bookedCheck){
            action = "withbooking";
            sportTypeRL.setEnabled(false);
            selectedSport.setTextColor(ContextCompat.getColor(Edit_Created_Game_Acitvity.this, R.color.disableColor));
            courtName.setEnabled(false);
            venueRL.setEnabled(false);
            venueName.setEnabled(false);
            venueName.setTextColor(ContextCompat.getColor(Edit_Created_Game_Acitvity.this, R.color.disableColor));
            startInputDate.setEnabled(false);
            endInputDate.setEnabled(false);
            startTimeRL.setEnabled(false);
            endTimeRL.setEnabled(false);
            inputEndTime.setTextColor(ContextCompat.getColor(Edit_Created_Game_Acitvity.this, R.color.disableColor));
            inputStartTime.setTextColor(ContextCompat.getColor(Edit_Created_Game_Acitvity.this, R.color.disableColor));
            radio9Holes.setEnabled(false);
            radio18Holes.setEnabled(false);
            venueBookedCheckBox.setEnabled(false);
        }
    }

    /**
     * Posts the edit and, on success, hands the updated game back to the caller. onPreExecute and
     * onPostExecute run on the main thread, before and after doInBackground.
     */
    private class editCreatedGame extends AsyncTask<String, Void, String>{

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println(result);
            kProgressHUD.dismiss();
            // A null result means doInBackground caught an exception, for example a network
            // failure.
            if(result == null){
                Toast.makeText(Edit_Created_Game_Acitvity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            try{
                JSONObject jsonObject = new JSONObject(result);
                boolean status = jsonObject.getBoolean("status");
                String message = jsonObject.getString("message");
                // When status is true, data carries the updated game. When it is false, the
                // server's message is shown and the screen stays open.
                if(status){
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    GameDetailData data = new GameDetailData();
                    data.gameTitle = dataObj.getString("gameTitle");
                    data.venueName = dataObj.getString("venueName");
                    data.courtName = dataObj.getString("courtName");
                    data.date = dataObj.getString("date");
                    data.startDate = dataObj.getString("startDate");
                    data.endDate = dataObj.getString("endDate");
                    data.time = dataObj.getString("time");
                    data.branchId = dataObj.getString("branchId");
                    data.branchAddress = dataObj.getString("branchAddress");
                    data.branchCity = dataObj.getString("branchCity");
                    data.branchState = dataObj.getString("branchState");
                    data.branchPostalCode = dataObj.getString("branchPostalCode");
                    // A null branchImage stays null. Otherwise it becomes a full address built
                    // from the base URL, the gallery path, the branch id and the file name.
                    if(dataObj.isNull("branchImage"))
                        data.branchImage = null;
                    else
                        data.branchImage = getString(R.string.baseUrl) + getString(R.string.branchGallery) + data.branchId + "/" + dataObj.getString("branchImage");
                    data.isBooked = dataObj.getBoolean("isBooked");
                    data.totalAccepted = dataObj.getString("totalAccepted");
                    data.totalInvited = dataObj.getString("totalInvited");
                    data.gameId = dataObj.getString("gameId");
                    data.sportType = dataObj.getString("sportType");
                    data.gameStatus = dataObj.getString("gameStatus");

                    // Each friend invitation keeps id, name, joining status and phone number. The
                    // open invitations below carry no phone number.
                    JSONArray friendInvitationArray = dataObj.getJSONArray("friendInvitationList");
                    for (int i = 0; i < friendInvitationArray.length(); i++) {
                        JSONObject friendInvitationObject = friendInvitationArray.getJSONObject(i);
                        FriendInvitationListData friendInvitation = new FriendInvitationListData();
                        friendInvitation.invitationId = friendInvitationObject.getString("invitationId");
                        friendInvitation.name = friendInvitationObject.getString("name");
                        friendInvitation.joiningStatus = friendInvitationObject.getString("joiningStatus");
                        friendInvitation.phoneNumber = friendInvitationObject.getString("phoneNumber");
                        data.friendInvitationList.add(friendInvitation);
                    }

                    JSONArray openInvitationArray = dataObj.getJSONArray("openInvitationList");
                    for (int j = 0; j < openInvitationArray.length(); j++) {
                        JSONObject openInvitationObject = openInvitationArray.getJSONObject(j);
                        OpenInvitationListData openInvitation = new OpenInvitationListData();
                        openInvitation.invitationId = openInvitationObject.getString("invitationId");
                        openInvitation.name = openInvitationObject.getString("name");
                        openInvitation.joiningStatus = openInvitationObject.getString("joiningStatus");
                        data.openInvitationList.add(openInvitation);
                    }
                    data.openInvitationCount = dataObj.getString("openInvitationCount");
                    data.latitude = dataObj.getString("latitude");
                    data.longitude = dataObj.getString("longitude");
                    data.slotAvailable = dataObj.getString("slotAvailable");
                    data.venueBooked = dataObj.getString("venueBooked");

                    Toast.makeText(Edit_Created_Game_Acitvity.this, message , Toast.LENGTH_SHORT).show();
                    // The result carries the rebuilt game under createdData, editGame set to true
                    // and the caller's position, then the screen closes with RESULT_OK.
                    Intent i = new Intent();
                    i.putExtra("createdData", data);
                    i.putExtra("editGame", true);
                    i.putExtra("position", position);
                    setResult(RESULT_OK, i);
                    finish();
                }else
                    Toast.makeText(Edit_Created_Game_Acitvity.this, message , Toast.LENGTH_SHORT).show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A half-dimmed, non-cancellable HUD blocks input until onPostExecute dismisses it.
            kProgressHUD.setDimAmount(0.5f);
            kProgressHUD.setCancellable(false);
            kProgressHUD.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            try{
                String baseUrl = getString(R.string.baseUrl);
                String url = baseUrl + getString(R.string.editGame);
                URL obj = new URL(url);
                UserSharedPreferences pref = UserSharedPreferences.getInstance(Edit_Created_Game_Acitvity.this);
                String token = pref.getData("token");
                String customerId = pref.getData("customerId");
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestProperty("Authorization", "Bearer " + token);
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                // accumulate on a key not yet present stores the value as put would. Each key is
                // added once here.
                jsonObject.accumulate("gameId" , createdGameListData.gameId);
                jsonObject.accumulate("startDate" , Long.toString(startDateSec));
                jsonObject.accumulate("endDate" , Long.toString(endDateSec));
                jsonObject.accumulate("gameTitle" , inputTitle);
                jsonObject.accumulate("openInvitationCount" , Integer.toString(inviteCount));
                jsonObject.accumulate("customerId" , customerId);
                jsonObject.accumulate("venueName" , inputVenueName);
                jsonObject.accumulate("courtName" , inputcourtName);
                jsonObject.accumulate("branchId" , inputBranchId);
                jsonObject.accumulate("sportType" , inputSportType);
                jsonObject.accumulate("slotAvailable" , slotAvailableCount);
                // venueBooked goes as a boolean, and the other scalars as strings.
                jsonObject.accumulate("venueBooked" , venueBooked);
                jsonObject.accumulate("action" , action);

                // Each friend becomes an object with phoneNumber and name. An empty list still
                // sends invitedFriends as an empty array.
                if(invitedFriendList.size() != 0) {
                    for (InvitedFriendData item : invitedFriendList) {
                        JSONObject friendObject = new JSONObject();
                        friendObject.put("phoneNumber", item.getPhoneNumber());
                        friendObject.put("name", item.getName());
                        jsonArray.put(friendObject);
                    }
                }
                jsonObject.accumulate("invitedFriends" , jsonArray);

                // Send the JSON body with a fixed content length
                byte[] postDataBytes = jsonObject.toString().getBytes("UTF-8");
                // The body length must be declared before the output stream is opened. The length
                // is in bytes of the UTF-8 encoding, not in characters.
                con.setFixedLengthStreamingMode(postDataBytes.length);
                con.getOutputStream().write(postDataBytes);
                int httpResponse = con.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                // 2xx and 3xx responses are read from the input stream and all other codes from
                // the error stream, so an error body is returned as well.
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    // The "\\A" delimiter makes next() return the whole stream as one token, and
                    // an empty body gives "".
                    java.util.Scanner s = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A");
                    result = s.hasNext() ? s.next() : "";
                    s.close();
                } else {
                    java.util.Scanner s = new Scanner(con.getErrorStream(), "UTF-8").useDelimiter("\\A");
                    result = s.hasNext() ? s.next() : "";
                    s.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return result;
        }
    }
}
