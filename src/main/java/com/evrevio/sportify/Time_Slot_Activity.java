/*
 * Lets a user pick a court type, a date in the next two months and one or more time slots at a
 * branch. It prices the choice with GST and reward credit, asks the server whether the slots are
 * free, and then books them. A court-type tap builds the date list and copies the court's bands. A
 * date tap filters the bands with getWeekData and expands them with generateTimeSlots. A slot tap
 * fills selectedTime, startTime, endTime, groupSlotId and subTotal and starts
 * checkCourtAvailability. setSelectedInfo recomputes the totals from this shared state, and
 * proceed either starts courtBooking or dials the branch.
 */
package com.evrevio.sportify;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.pixelcan.inkpageindicator.InkPageIndicator;
import com.evrevio.sportify.Adapter.ImageSliderAdapter;
import com.evrevio.sportify.Adapter.courtDateRecyclerViewAdapter;
import com.evrevio.sportify.Adapter.courtTimeSlotRecyclerViewAdapter;
import com.evrevio.sportify.Adapter.courtTypeRecyclerViewAdapter;
import com.evrevio.sportify.Adapter.multipleBookCourtsAdapter;
import com.evrevio.sportify.ApplicationClass.EvreVio;
import com.evrevio.sportify.Data.BookedCourts;
import com.evrevio.sportify.Data.BookingSlot;
import com.evrevio.sportify.Data.Branch;
import com.evrevio.sportify.Data.Court;
import com.evrevio.sportify.Data.CourtDate;
import com.evrevio.sportify.Data.PaymentData;
import com.evrevio.sportify.Data.PeakHourSlot;
import com.evrevio.sportify.Data.PromoCardData;
import com.evrevio.sportify.Data.RewardConstants;
import com.evrevio.sportify.Data.RewardDetailData;
import com.evrevio.sportify.Data.TimeSlot;
import com.evrevio.sportify.Data.TransactionNonceData;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.Interface.RecyclerViewInterface;
import com.evrevio.sportify.Utilities.Utility;
import com.wang.avi.AVLoadingIndicatorView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapters call back into this activity through RecyclerViewInterface. Taps on the court-type,
 * date and time-slot lists, and on the multiple-booking list, each land in one of its methods,
 * which then update the shared selection state below.
 */
public class Time_Slot_Activity extends AppCompatActivity implements RecyclerViewInterface {
    Thread thread;
    private Branch branch;
    private Tracker mTracker;
    /**
     * Spinner shown only while an availability request runs; onPreExecute shows it and
     * onPostExecute hides it.
     */
    AVLoadingIndicatorView avi;
    courtTypeRecyclerViewAdapter courtBookingAdapter;
    courtDateRecyclerViewAdapter courtDateAdapter;
    courtTimeSlotRecyclerViewAdapter courtTimeSlotAdapter;
    LinearLayoutManager linearLayoutManager;
    RecyclerView courtTypeRecyclerView, courtDateRecyclerView, courtTimeSlotRecyclerView;
    TextView courtNameTextView, courtAdressTextView;
    TextView callToBookTextView;
    TextView proceedTextView;
    TextView durationTextView, subTotalTextView, grandTotalTextView;
    TextView gstTextView, gstSurcharge;
    TextView rewardBalance;
    LinearLayout gstRL;
    LinearLayout multibookLayout;
    LinearLayout multibookLL;
    LinearLayout userRewardLL;
    LinearLayout userCreditLL;
    LinearLayout nonPartnerMessage;
    ListView mbListView;
    /**
     * Created on the first multiple-booking answer and then reused. It holds the bookingSlots list
     * object, so later answers refill that list and only notify the adapter.
     */
    multipleBookCourtsAdapter mbAdapter;

    //Auto-slide adapter
    ImageSliderAdapter autoSlideradapter;

    //Dates
    List<CourtDate> dates = new ArrayList<>();
    //Imageviews
    ImageView background, multibook, userRewardAmount;
    /**
     * Text parts of the chosen CourtDate as generateDate made them: English day name, English full
     * month name, day of month without a leading zero, and four-digit year. generateTimeSlots
     * parses month, date and year back into calendar values, so they must keep these forms.
     */
    String day, month, date, year;
    /**
     * Null until the user taps a court type; courtBooking reads it for the group id and the sport
     * type.
     */
    private Court selectedCourt;
    private CourtDate selectedCourtDate;
    /**
     * Copy of the chosen court's bands, made on each court-type tap. It stays null until then, and
     * the date list that leads to it being read is only built on that same tap.
     */
    List<PeakHourSlot> peakHourSlot;
    /**
     * Slots for the chosen date, replaced by a new list on every date tap and handed to a new
     * time-slot adapter.
     */
    List<TimeSlot> timeSlot;
    /**
     * Slots flagged selected in the adapter's list, kept in list order. The first gives startTime
     * and the last gives endTime, and their prices and durations give subTotal and the duration
     * text.
     */
    List<TimeSlot> selectedTime = new ArrayList<>();
    /**
     * Slot labels in the "h:mm AM" form, for example "8:00 PM"; both requests send them as they
     * are.
     */
    String startTime, endTime;
    /**
     * subTotal is the sum of the picked slots' prices and is reset to zero on each court, date or
     * slot tap. gst is the branch's GST percentage, for example 6 for 6%; the "none" status sets
     * it to zero.
     */
    double subTotal = 0, gst;
    /**
     * Reward balance read from the last availability answer when the reward box is ticked;
     * setSelectedInfo subtracts it from the grand total, with a floor of zero.
     */
    double creditBalance = 0;
    /**
     * Epoch seconds of the first slot in the day's list, not of the first picked slot. The
     * availability request sends it alone, and the booking request sends it as the first entry of
     * its date array.
     */
    long selectedDate;
    KProgressHUD kProgressHUD;
    /**
     * Distinct band ids of the picked slots, rebuilt on each slot tap; for example, three slots
     * from two bands give two ids. Both requests send it as a JSON array.
     */
    ArrayList<String> groupSlotId = new ArrayList<>();
    //Future Time Slot
    ArrayList<BookingSlot> bookingSlots = new ArrayList<>();
    /**
     * Extra dates picked from the multiple-booking list. They are priced only while
     * multipleBooking is true and sent only while action is "multiple".
     */
    ArrayList<BookingSlot> selectedFutureTimeSlots = new ArrayList<>();
    /**
     * Holds the latest availability answer: price, date, GST rate, availability and the reward
     * amounts. Its amountBalance is what the reward box reads.
     */
    BookingSlot userBookingSlot = new BookingSlot();
    /**
     * Filled from the booking answer when the server reports the booking as already made, then
     * passed to the confirmation screen.
     */
    TransactionNonceData transactionNonceData = new TransactionNonceData();

    //Gst Status

    String gstStatus;
    ViewPager mViewPager;
    InkPageIndicator inkPageIndicator;
    ScrollView scroll;

    /**
     * The multibook tap sets these two together: true goes with "multiple" and false with
     * "single". action is sent in the availability request, picks how its answer is read, and
     * decides whether getBookingDate adds the future dates.
     */
    boolean multipleBooking = false;
    boolean useRewardCredit = false;
    String action = "single";
    /**
     * Two fixed decimals for every amount shown, so 84.8 is shown as 84.80.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * Whether the current court has any "weekday" or "weekend" bands. getWeekData sets them
     * through checkTimeSlotListValue just before reading them.
     */
    boolean hasWeekday = false;
    boolean hasWeekend = false;

    /**
     * Reports a screen view to analytics each time the screen comes to the front. mTracker is set
     * in onCreate, which runs before this.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Time_slot_selection_screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Reads the branch from the intent, binds the views, fills in the branch details and the
     * court-type list, and wires the three click handlers. The date and slot lists stay empty
     * until a court type is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time__slot_);

        // Everything below reads branch, so this screen needs the "branch" parcelable extra.
        if (getIntent() != null)
            branch = getIntent().getParcelableExtra("branch");

        mTracker = ((EvreVio) getApplication()).getDefaultTracker();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        // Dimmed progress box that the user cannot cancel, shown only while courtBooking runs.
        kProgressHUD = new KProgressHUD(this);
        kProgressHUD.setCancellable(false);
        kProgressHUD.setDimAmount(0.5f);
        avi = findViewById(R.id.timeslot_avi);
        mViewPager = findViewById(R.id.viewPager);
        inkPageIndicator = findViewById(R.id.ink);
        courtNameTextView = findViewById(R.id.courtNameTextView);
        courtAdressTextView = findViewById(R.id.courtAdressTextView);
        courtTypeRecyclerView = findViewById(R.id.courtTypeRecyclerView);
        courtDateRecyclerView = findViewById(R.id.courtDateRecyclerView);
        courtTimeSlotRecyclerView = findViewById(R.id.courtTimeSlotRecyclerView);
        callToBookTextView = findViewById(R.id.callToBook);
        proceedTextView = findViewById(R.id.proceed);
        durationTextView = findViewById(R.id.duration);
        subTotalTextView = findViewById(R.id.subtotal);
        grandTotalTextView = findViewById(R.id.grandTotal);
        multibook = findViewById(R.id.multibook);
        gstTextView = findViewById(R.id.gst);
        background = findViewById(R.id.background);
        multibookLayout = findViewById(R.id.multibookLayout);
        multibookLL = findViewById(R.id.multibook_selection_LL);
        scroll = findViewById(R.id.scroll);
        nonPartnerMessage = findViewById(R.id.non_partner_message);
        gstSurcharge = findViewById(R.id.gst_surcharge);
        gstRL = findViewById(R.id.gstRL);
        userRewardAmount = findViewById(R.id.reward_amount);
        userCreditLL = findViewById(R.id.reward_credit_LL);
        userRewardLL = findViewById(R.id.userReward_selection_LL);
        rewardBalance = findViewById(R.id.reward_balance);
        mbListView = findViewById(R.id.multipleBookingList);


        proceedTextView.setClickable(false);

        RequestOptions options = new RequestOptions()
                .fitCenter()
                .dontAnimate();

        // The background is the branch's first image, blurred with radius 50 and loaded at 240 by
        // 240 pixels. An empty image list passes null to Glide.
        RequestOptions myOptions = RequestOptions.bitmapTransform(new BlurTransformation(Time_Slot_Activity.this, 50));

        RequestOptions requestOptions = myOptions
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .override(240, 240)
                .dontTransform();
        Glide.with(Time_Slot_Activity.this)
                .load(branch.getImageURL().isEmpty() ? null : branch.getImageURL().get(0))
                .apply(requestOptions)
                .into(background);

        // The slider touches views, so its thread's body runs on the UI thread; the interrupt below
        // finds it already run.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                autoSlideradapter = new ImageSliderAdapter(Time_Slot_Activity.this, branch.getImageURL());
                mViewPager.setAdapter(autoSlideradapter);
                inkPageIndicator.setViewPager(mViewPager);
            }
        });
        runOnUiThread(thread);

        // The address reads as address, city, state and postal code, joined by commas.
        courtNameTextView.setText(branch.branchName);
        courtAdressTextView.setText(branch.getBranchAddress() +
                ", " + branch.getBranchCity() + ", "
                + branch.getBranchState() + ", "
                + branch.getBranchPostalCode());

        // Integer.parseInt means the GST rate must be a whole-number string such as "6". A value
        // like "6.5" throws here and stops the screen from opening.
        this.gst = Integer.parseInt(branch.getGstRate());
        gstStatus = branch.gstStatus;
        // Both flags are false at this point, so the multiple-booking list and the credit row
        // start hidden; the multibook and reward taps show them later.
        if (!this.multipleBooking) {
            multibookLayout.setVisibility(View.GONE);
        }
        if (!this.useRewardCredit) {
            userCreditLL.setVisibility(View.GONE);
        }
        // A status other than these three leaves the GST row as laid out.
        if (branch.gstStatus.equals("inclusive") || branch.gstStatus.equals("exclusive")) {
            gstSurcharge.setText(branch.gstRate + "% GST Surcharge");
        } else if (branch.gstStatus.equals("none")) {
            gstRL.setVisibility(View.GONE);
        }
        // Non-partner branches cannot book in the app, so the multibook box is hidden and the
        // proceed button becomes a dial button.
        if (branch.getCompanyPartnerType().equals("non-partner")) {
            multibookLL.setVisibility(View.GONE);
            proceedTextView.setText("Call to book");
            nonPartnerMessage.setVisibility(View.VISIBLE);
        }
        this.hideLayout();
        generateCourtType();


        thread.interrupt();
        // Toggles multiple booking when the selection is complete: one non-band slot is not
        // enough, while one band slot or two or more non-band slots are. The first valid tap sets
        // multipleBooking true and action "multiple", and the next sets them back. The panel is
        // hidden at the end and shown again only when a "multiple" availability answer arrives.
        multibook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTime.size() != 0) {
                    if (selectedTime.size() < 2 && selectedTime.get(0).slotBand.equals("nonband")) {
                        //Only a single slot selected for nonband, an end time slot is still needed
                        Toast.makeText(Time_Slot_Activity.this, "Select available start and end time slot", Toast.LENGTH_SHORT).show();
                    } else {
                        if (multipleBooking || selectedTime.size() == 0) {
                            multipleBooking = false;
                            action = "single";
                        } else {
                            multipleBooking = true;
                            action = "multiple";
                        }
                    }
                } else {
                    //Indicates that User has not selected time slot
                    Toast.makeText(Time_Slot_Activity.this, "Select available start and end time slot", Toast.LENGTH_SHORT).show();
                }
                // Repeats the validity check so that selectMultipleBooking, and with it an
                // availability request, runs only for a complete selection.
                if (selectedTime.size() != 0) {
                    if (selectedTime.size() < 2 && selectedTime.get(0).slotBand.equals("nonband")) {
                        Toast.makeText(Time_Slot_Activity.this, "Select available start and end time slot", Toast.LENGTH_SHORT).show();
                    } else {
                        selectMultipleBooking();
                    }
                }
                // Recomputes the totals at once, so switching multiple booking off drops the
                // future dates' prices from the shown totals.
                setSelectedInfo();
                multibookLayout.setVisibility(View.GONE);
            }
        });

        // Toggles reward credit for a complete selection. Turning it on needs a balance from an
        // availability answer, while turning it off needs only a complete selection. The tick box,
        // the credit row and creditBalance then follow the flag.
        userRewardAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTime.size() != 0) {
                    if (selectedTime.size() < 2 && selectedTime.get(0).slotBand.equals("nonband")) {
                        Toast.makeText(Time_Slot_Activity.this, "Select available start and end time slot", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!useRewardCredit) {
                            // only once an availability answer has given the balance
                            useRewardCredit = userBookingSlot.amountBalance != null;
                        } else {
                            useRewardCredit = false;
                        }
                    }
                } else {
                    Toast.makeText(Time_Slot_Activity.this, "Select available start and end time slot", Toast.LENGTH_SHORT).show();
                }
                if (useRewardCredit) {
                    userRewardAmount.setImageResource(R.drawable.tickmark_icon2);
                    rewardBalance.setText("RM " + userBookingSlot.amountBalance);
                    // The balance must be plain number text for parseDouble. It is read again on
                    // every tick, so a newer answer's balance is picked up.
                    creditBalance = Double.parseDouble(userBookingSlot.amountBalance);
                    userCreditLL.setVisibility(View.VISIBLE);
                } else {
                    userRewardAmount.setImageResource(R.drawable.tickmark_icon);
                    userCreditLL.setVisibility(View.GONE);
                }
                setSelectedInfo();
            }
        });

        // A partner branch books only a complete selection: two or more non-band slots, or any
        // band selection. A non-partner branch opens the dialer. A partner tap with nothing picked
        // does nothing.
        proceedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTime.size() != 0 && branch.companyPartnerType.equals("partner")) {
                    if (selectedTime.size() > 1 && selectedTime.get(0).slotBand.equals("nonband")) {
                        new courtBooking().execute();
                    } else if (selectedTime.get(0).slotBand.equals("band")) {
                        new courtBooking().execute();
                    } else {
                        Toast.makeText(Time_Slot_Activity.this, "Please select valid time slots", Toast.LENGTH_SHORT).show();
                    }
                } else if (branch.companyPartnerType.equals("non-partner")) {
                    // ACTION_DIAL only fills in the number in the dialer. No call permission is
                    // needed, and the user still places the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    System.out.println(branch.getBranchOfficeNo());
                    callIntent.setData(Uri.parse("tel:" + branch.branchOfficeNo));
                    startActivity(callIntent);
                }
            }
        });

    }

    /**
     * The multibook tap has already set action, so both branches send the matching request.
     * Turning multiple booking off also clears the picked future dates first.
     */
    private void selectMultipleBooking() {
        if (multipleBooking) {
            multibook.setImageResource(R.drawable.tickmark_icon2);
            new checkCourtAvailability().execute();
        } else {
            multibook.setImageResource(R.drawable.tickmark_icon);
            selectedFutureTimeSlots.clear();
            new checkCourtAvailability().execute();
        }
    }

    /**
     * Every menu item, the Up arrow included, closes the screen with the return transition.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        supportFinishAfterTransition();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Horizontal list of the branch's courts; passing this as the callback sends taps to
     * courtGroupRecyclerViewListClicked.
     */
    private void generateCourtType() {
        courtBookingAdapter = new courtTypeRecyclerViewAdapter(Time_Slot_Activity.this, branch.getCourt(), this);
        courtTypeRecyclerView.setAdapter(courtBookingAdapter);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        courtTypeRecyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Builds one CourtDate per day, from now until the same moment two months ahead, so the first
     * entry is today. Two months of 30 and 31 days give 61 entries. Names are in English so that
     * checkWeek and the month parsing in generateTimeSlots can read them.
     */
    private void generateDate() {
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = (Calendar) startDate.clone();
        endDate.add(Calendar.MONTH, 2);
        // The same list object is reused on every court-type tap, so it is emptied before being
        // refilled.
        dates.clear();
        while (startDate.before(endDate)) {
            CourtDate currentDate = new CourtDate();
            currentDate.day = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(startDate.getTime());
            currentDate.date = (String) DateFormat.format("d", startDate.getTime());
            currentDate.month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(startDate.getTime());
            currentDate.year = (String) DateFormat.format("yyyy", startDate.getTime());
            dates.add(currentDate);
            startDate.add(Calendar.DATE, 1);
        }
        courtDateAdapter = new courtDateRecyclerViewAdapter(Time_Slot_Activity.this, dates, this, null);
        courtDateRecyclerView.setAdapter(courtDateAdapter);
        courtDateRecyclerView.setLayoutManager(new LinearLayoutManager(Time_Slot_Activity.this, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Maps an English day name to "weekday" or "weekend"; any other text, including other letter
     * case, gives null.
     */
    private String checkWeek(String dayOfTheWeek) {
        switch (dayOfTheWeek) {
            case "Monday":
                return "weekday";
            case "Tuesday":
                return "weekday";
            case "Wednesday":
                return "weekday";
            case "Thursday":
                return "weekday";
            case "Friday":
                return "weekday";
            case "Saturday":
                return "weekend";
            case "Sunday":
                return "weekend";
            default:
                return null;
        }
    }

    /**
     * Picks which of the court's bands apply to a day. Bands marked "all" always apply. If the
     * court has any bands of the day's type ("weekday" or "weekend"), those are added, and each
     * band named after the day itself goes in just after a band whose end equals its start.
     * Otherwise the bands named after the day are appended in court order.
     */
    private List<PeakHourSlot> getWeekData(String selectedDay, Boolean isHoliday) {
        List<PeakHourSlot> newPeakSlot = new ArrayList<>();
        String selectedTypeDay = checkWeek(selectedDay);
        // On a public holiday every "publicholiday" band is added; the first band that is not a
        // holiday band adds the day-based selection, once.
        if (isHoliday) {
            boolean dayBandsAdded = false;
            // Holiday bands keep their court order. The day-based set goes in where the first
            // non-holiday band appears, so a court whose bands are all "publicholiday" gets only
            // those.
            for (int i = 0; i < peakHourSlot.size(); i++) {
                if (peakHourSlot.get(i).getSlotShowingDay().equals("publicholiday")) {
                    newPeakSlot.add(peakHourSlot.get(i));
                } else if (!dayBandsAdded) {
                    dayBandsAdded = true;
                    for (int j = 0; j < peakHourSlot.size(); j++) {
                        if (peakHourSlot.get(j).getSlotShowingDay().equals("all")) {
                            newPeakSlot.add(peakHourSlot.get(j));
                        }
                    }
                    // Sets hasWeekday and hasWeekend from this court's bands.
                    checkTimeSlotListValue(peakHourSlot);
                    if (selectedTypeDay.equals("weekday")) {

                        if (hasWeekday) {
                            for (int j = 0; j < peakHourSlot.size(); j++) {
                                if (peakHourSlot.get(j).getSlotShowingDay().equals("weekday")) {
                                    newPeakSlot.add(peakHourSlot.get(j));
                                }
                            }
                            // Example: bands "all" 8:00 to 12:00, "weekday" 18:00 to 22:00 and
                            // "Monday" 12:00 to 18:00. For a Monday the list first holds the "all"
                            // and "weekday" bands. The Monday band starts where the "all" band
                            // ends, so it goes in at index 1, giving 8-12, 12-18, 18-22. A day
                            // band that matches no end is left out.
                            for (int k = 0; k < peakHourSlot.size(); k++) {
                                if (selectedDay.equalsIgnoreCase(peakHourSlot.get(k).getSlotShowingDay())) {
                                    for (int l = 0; l < newPeakSlot.size(); l++) {
                                        if (peakHourSlot.get(k).getStartTimeSec().equals(newPeakSlot.get(l).getEndTimeSec())) {
                                            newPeakSlot.add(l + 1, peakHourSlot.get(k));
                                        }
                                    }
                                }
                            }
                        } else {
                            // With no weekday bands, the bands named after the day are appended as
                            // they are, with no end-to-start matching.
                            for (int j = 0; j < peakHourSlot.size(); j++) {
                                if (selectedDay.equalsIgnoreCase(peakHourSlot.get(j).getSlotShowingDay())) {
                                    newPeakSlot.add(peakHourSlot.get(j));
                                }
                            }
                        }
                    } else if (selectedTypeDay.equals("weekend")) {

                        // Same steps as the weekday case, using "weekend" bands for Saturday and
                        // Sunday.
                        if (hasWeekend) {
                            for (int j = 0; j < peakHourSlot.size(); j++) {
                                if (peakHourSlot.get(j).getSlotShowingDay().equals("weekend")) {
                                    newPeakSlot.add(peakHourSlot.get(j));
                                }
                            }
                            for (int k = 0; k < peakHourSlot.size(); k++) {
                                if (selectedDay.equalsIgnoreCase(peakHourSlot.get(k).getSlotShowingDay())) {
                                    for (int l = 0; l < newPeakSlot.size(); l++) {
                                        if (peakHourSlot.get(k).getStartTimeSec().equals(newPeakSlot.get(l).getEndTimeSec())) {
                                            newPeakSlot.add(l + 1, peakHourSlot.get(k));
                                        }
                                    }
                                }
                            }
                        } else {
                            for (int j = 0; j < peakHourSlot.size(); j++) {
                                if (selectedDay.equalsIgnoreCase(peakHourSlot.get(j).getSlotShowingDay())) {
                                    newPeakSlot.add(peakHourSlot.get(j));
                                }
                            }
                        }
                    }
                }
            }

        } else {
            // On a normal day the "all" bands come first, in court order.
            for (int i = 0; i < peakHourSlot.size(); i++) {
                if (peakHourSlot.get(i).getSlotShowingDay().equals("all")) {
                    newPeakSlot.add(peakHourSlot.get(i));
                }
            }
            checkTimeSlotListValue(peakHourSlot);
            // A null day type, from a day name checkWeek does not know, leaves only the "all"
            // bands.
            if (selectedTypeDay != null) {
                if (selectedTypeDay.equals("weekday")) {
                    if (hasWeekday) {
                        for (int i = 0; i < peakHourSlot.size(); i++) {
                            if (peakHourSlot.get(i).getSlotShowingDay().equals("weekday")) {
                                newPeakSlot.add(peakHourSlot.get(i));
                            }
                        }
                        for (int j = 0; j < peakHourSlot.size(); j++) {
                            if (selectedDay.equalsIgnoreCase(peakHourSlot.get(j).getSlotShowingDay())) {
                                for (int k = 0; k < newPeakSlot.size(); k++) {
                                    if (peakHourSlot.get(j).getStartTimeSec().equals(newPeakSlot.get(k).getEndTimeSec())) {
                                        newPeakSlot.add(k + 1, peakHourSlot.get(j));
                                    }
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < peakHourSlot.size(); i++) {
                            if (selectedDay.equalsIgnoreCase(peakHourSlot.get(i).getSlotShowingDay())) {
                                newPeakSlot.add(peakHourSlot.get(i));
                            }
                        }
                    }
                } else if (selectedTypeDay.equals("weekend")) {
                    if (hasWeekend) {
                        for (int i = 0; i < peakHourSlot.size(); i++) {
                            if (peakHourSlot.get(i).getSlotShowingDay().equals("weekend")) {
                                newPeakSlot.add(peakHourSlot.get(i));
                            }
                        }
                        for (int j = 0; j < peakHourSlot.size(); j++) {
                            if (selectedDay.equalsIgnoreCase(peakHourSlot.get(j).getSlotShowingDay())) {
                                for (int k = 0; k < newPeakSlot.size(); k++) {
                                    if (peakHourSlot.get(j).getStartTimeSec().equals(newPeakSlot.get(k).getEndTimeSec())) {
                                        newPeakSlot.add(k + 1, peakHourSlot.get(j));
                                    }
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < peakHourSlot.size(); i++) {
                            if (selectedDay.equalsIgnoreCase(peakHourSlot.get(i).getSlotShowingDay())) {
                                newPeakSlot.add(peakHourSlot.get(i));
                            }
                        }
                    }
                }
            }
        }
        return newPeakSlot;
    }

    /**
     * Sets the flags from the given bands only, so an earlier court's bands do not count.
     */
    private void checkTimeSlotListValue(List<PeakHourSlot> peakHourSlots) {
        hasWeekday = hasWeekend = false;
        // Only the exact values "weekday" and "weekend" set a flag; "all", day names and
        // "publicholiday" set neither.
        for (int i = 0; i < peakHourSlots.size(); i++) {
            if (peakHourSlots.get(i).getSlotShowingDay().equals("weekday")) {
                hasWeekday = true;
            } else if (peakHourSlots.get(i).getSlotShowingDay().equals("weekend")) {
                hasWeekend = true;
            }
        }
    }

    /**
     * Expands the chosen bands into bookable slots for the chosen date and shows them. Each band
     * is cut into steps of its duration, from its start until its end. For today's date, slots
     * that have already started are then trimmed from the front. An empty result shows the
     * call-to-book text.
     */
    private void generateTimeSlots(List<PeakHourSlot> peakHourSlots) {
        timeSlot = new ArrayList<>();
        // Bands are copied into new objects field by field, so the caller's band objects are not
        // touched here.
        List<PeakHourSlot> peakHourSlot = new ArrayList<>();
        for (int i = 0; i < peakHourSlots.size(); i++) {
            PeakHourSlot peakSlot = new PeakHourSlot();
            peakSlot.setStartTimeSec(peakHourSlots.get(i).getStartTimeSec());
            peakSlot.setEndTimeSec(peakHourSlots.get(i).getEndTimeSec());
            peakSlot.setStartTime(peakHourSlots.get(i).getStartTime());
            peakSlot.setEndTime(peakHourSlots.get(i).getEndTime());
            peakSlot.setSlotBand(peakHourSlots.get(i).getSlotBand());
            peakSlot.setSlotType(peakHourSlots.get(i).getSlotType());
            peakSlot.setSlotPrice(peakHourSlots.get(i).getSlotPrice());
            peakSlot.setDuration(peakHourSlots.get(i).getDuration());
            peakSlot.setGroupSlotId(peakHourSlots.get(i).getGroupSlotId());
            peakHourSlot.add(peakSlot);
        }
        // Band times arrive as "h:mm AM" text. They are parsed with timeFormat and reformatted
        // through simpleDateFormat, which leaves a time of day on a base date; the code below then
        // overwrites that date with the chosen year, month and day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy H:mm:ss", Locale.ENGLISH);
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm aa", Locale.ENGLISH);
        Calendar today = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM", Locale.ENGLISH);
        // Parsing only a month name gives midnight on day 1 of that month. Setting the day and
        // year then gives midnight at the start of the chosen date.
        try {
            date.setTime(sdf.parse(month));
            date.set(Calendar.DATE, Integer.parseInt(this.date));
            date.set(Calendar.YEAR, Integer.parseInt(this.year));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Any date whose midnight is later than now takes this branch, so every future date does.
        // Today fails this test and takes the branch below, and other dates match neither and get
        // no slots.
        if (today.getTime().before(date.getTime())) {
            for (int i = 0; i < peakHourSlot.size(); i++) {
                // Duration is in hours and becomes whole minutes: "1.5" gives 90 and "0.5" gives
                // 30.
                Double increment_double = Double.parseDouble(peakHourSlot.get(i).getDuration());
                int increment = (int) (60 * increment_double);
                Date d1 = new Date();
                Date d2 = new Date();
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                Calendar selectedMonth = Calendar.getInstance();
                try {
                    selectedMonth.setTime(sdf.parse(month));
                    Date parsedStart = timeFormat.parse(peakHourSlot.get(i).getStartTime());
                    Date parsedEnd = timeFormat.parse(peakHourSlot.get(i).getEndTime());
                    String timeString = simpleDateFormat.format(parsedStart);
                    String endString = simpleDateFormat.format(parsedEnd);
                    d1 = simpleDateFormat.parse(timeString);
                    d2 = simpleDateFormat.parse(endString);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                int monthIndex = selectedMonth.get(Calendar.MONTH);
                start.setTime(d1);
                end.setTime(d2);

                start.set(Calendar.YEAR, Integer.parseInt(year));
                start.set(Calendar.DATE, Integer.parseInt(this.date));
                end.set(Calendar.YEAR, Integer.parseInt(year));
                end.set(Calendar.DATE, Integer.parseInt(this.date));

                start.set(Calendar.MONTH, monthIndex);
                end.set(Calendar.MONTH, monthIndex);
                // An end not after the start is read as running past midnight, for example
                // 8:00 PM to 2:00 AM, so the end moves to the next day.
                if (!end.after(start)) {
                    end.add(Calendar.DATE, 1);
                }
                // Steps from start by increment until start reaches end. A 6:00 PM to 8:00 PM band
                // with duration "0.5" gives four slots, from 6:00 PM-6:30 PM to 7:30 PM-8:00 PM.
                // If the band length is not a multiple of the step, the last slot runs past the
                // band's end.
                while (start.getTime().before(end.getTime())) {
                    TimeSlot currentTime = new TimeSlot();
                    currentTime.slotBand = peakHourSlot.get(i).getSlotBand();
                    currentTime.slotType = peakHourSlot.get(i).getSlotType();
                    currentTime.slotPrice = Double.parseDouble(peakHourSlot.get(i).getSlotPrice());
                    currentTime.groupSlotId = peakHourSlot.get(i).getGroupSlotId();
                    currentTime.duration = Double.parseDouble(peakHourSlot.get(i).getDuration());
                    // date keeps the slot's start instant; the first slot's value becomes
                    // selectedDate when slots are picked.
                    currentTime.date = start.getTime();
                    currentTime.upperTime = timeFormat.format(start.getTime());
                    start.add(Calendar.MINUTE, increment);
                    currentTime.lowerTime = timeFormat.format(start.getTime());
                    timeSlot.add(currentTime);
                }
            }
        } else if (date.get(Calendar.MONTH) == today.get(Calendar.MONTH) && date.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
            for (int i = 0; i < peakHourSlot.size(); i++) {
                Double increment_double = Double.parseDouble(peakHourSlot.get(i).getDuration());
                int increment = (int) (60 * increment_double);
                Date d1 = new Date();
                Date d2 = new Date();
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                Calendar selectedMonth = Calendar.getInstance();
                try {
                    selectedMonth.setTime(sdf.parse(month));
                    Date parsedStart = timeFormat.parse(peakHourSlot.get(i).getStartTime());
                    Date parsedEnd = timeFormat.parse(peakHourSlot.get(i).getEndTime());
                    String timeString = simpleDateFormat.format(parsedStart);
                    String endString = simpleDateFormat.format(parsedEnd);
                    d1 = simpleDateFormat.parse(timeString);
                    d2 = simpleDateFormat.parse(endString);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                int monthIndex = selectedMonth.get(Calendar.MONTH);
                start.setTime(d1);
                end.setTime(d2);

                start.set(Calendar.YEAR, Integer.parseInt(year));
                start.set(Calendar.DATE, Integer.parseInt(this.date));
                end.set(Calendar.YEAR, Integer.parseInt(year));
                end.set(Calendar.DATE, Integer.parseInt(this.date));

                start.set(Calendar.MONTH, monthIndex);
                end.set(Calendar.MONTH, monthIndex);
                if (!end.after(start)) {
                    end.add(Calendar.HOUR, 24);
                }
                while (start.getTime().before(end.getTime())) {
                    TimeSlot currentTime = new TimeSlot();
                    currentTime.slotBand = peakHourSlot.get(i).getSlotBand();
                    currentTime.slotType = peakHourSlot.get(i).getSlotType();
                    currentTime.slotPrice = Double.parseDouble(peakHourSlot.get(i).getSlotPrice());
                    currentTime.groupSlotId = peakHourSlot.get(i).getGroupSlotId();
                    currentTime.duration = Double.parseDouble(peakHourSlot.get(i).getDuration());
                    currentTime.date = start.getTime();
                    currentTime.upperTime = timeFormat.format(start.getTime());
                    start.add(Calendar.MINUTE, increment);
                    currentTime.lowerTime = timeFormat.format(start.getTime());
                    timeSlot.add(currentTime);
                }
            }

            Calendar currentTime = Calendar.getInstance();
            Calendar slotTime = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            Calendar selectedMonth = Calendar.getInstance();

            // monthIndex is read before selectedMonth is set from the month name, so it holds the
            // current month; this branch only runs when the selected date is today.
            int monthIndex = selectedMonth.get(Calendar.MONTH);

            try {
                selectedMonth.setTime(sdf.parse(month));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Drop today's slots that have already started
            while (timeSlot.size() > 0) {
                try {
                    // upperTime gives only a time of day, so the chosen year, the current month
                    // and the chosen day are set on it before comparing with now. If parsing
                    // fails, slotTime keeps its last value.
                    slotTime.setTime(simpleDateFormat1.parse(timeSlot.get(0).upperTime));
                    slotTime.set(Calendar.YEAR, Integer.parseInt(year));
                    slotTime.set(Calendar.MONTH, monthIndex);
                    slotTime.set(Calendar.DATE, Integer.parseInt(this.date));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (slotTime.getTime().before(currentTime.getTime())) {
                    timeSlot.remove(0);
                } else {
                    break;
                }
            }
        }
        // An empty slot list shows the call-to-book text in place of slots.
        if (timeSlot.size() == 0) {
            callToBookTextView.setVisibility(View.VISIBLE);
        } else {
            callToBookTextView.setVisibility(View.INVISIBLE);
        }
        // A new adapter for each date means earlier selection marks, which live on the old
        // TimeSlot objects, are gone.
        courtTimeSlotAdapter = new courtTimeSlotRecyclerViewAdapter(Time_Slot_Activity.this, timeSlot, this);
        courtTimeSlotRecyclerView.setAdapter(courtTimeSlotAdapter);
        courtTimeSlotRecyclerView.setLayoutManager(new LinearLayoutManager(Time_Slot_Activity.this, LinearLayoutManager.HORIZONTAL, false));
        courtTimeSlotAdapter.notifyDataSetChanged();
    }

    /**
     * On a date tap this clears the picked slots, the totals and the multiple-booking state, and
     * stores the date's parts. It then rebuilds the slots from the court's bands for that day.
     * day, month, date and year must be set before generateTimeSlots, which reads them.
     */
    @Override
    public void courtDateRecyclerViewListClicked(View v, CourtDate listData) {
        subTotal = 0;
        selectedTime.clear();
        setSelectedInfo();
        multipleBooking = false;
        selectedFutureTimeSlots.clear();
        multibookLayout.setVisibility(View.GONE);
        multibook.setImageResource(R.drawable.tickmark_icon);
        selectedCourtDate = listData;
        day = selectedCourtDate.day;
        month = selectedCourtDate.month;
        date = selectedCourtDate.date;
        year = selectedCourtDate.year;
        // checkSelection is false only when both court and date are null, and the date was just
        // set, so this passes unless listData is null.
        if (checkSelection()) {
            // peakHourSlot is set, because the date list only exists after a court-type tap. A
            // court with no bands shows the call-to-book text in place of slots.
            if (peakHourSlot.size() != 0) {
                callToBookTextView.setVisibility(View.INVISIBLE);
                courtTimeSlotRecyclerView.setVisibility(View.VISIBLE);
                generateTimeSlots(getWeekData(day, checkPublicHoliday(listData)));
            } else {
                callToBookTextView.setVisibility(View.VISIBLE);
                courtTimeSlotRecyclerView.setVisibility(View.INVISIBLE);
            }
        } else {
            Toast.makeText(Time_Slot_Activity.this, "Please select a date", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds local midnight of the given date and compares it to the millisecond with each
     * holiday's timestamp, which is given in seconds. A holiday matches only when its timestamp is
     * exactly that local midnight. If the month name fails to parse, date1 keeps the current
     * instant.
     */
    private boolean checkPublicHoliday(CourtDate listData) {
        Boolean holiday = false;

        Date date1 = new Date();
        try {
            // Date.getMonth gives the 0-based month that the GregorianCalendar constructor
            // expects; "March" gives 2.
            Calendar mCal = new GregorianCalendar(Integer.parseInt(listData.year), new SimpleDateFormat
                    ("MMMM", Locale.ENGLISH).parse(listData.month).getMonth(), Integer.parseInt(listData.date));
            date1.setTime(mCal.getTime().getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < branch.getPublicHolidayDatas().size(); i++) {
            Date date2 = new Date(branch.getPublicHolidayDatas().get(i).holidayDate * 1000L);
            Log.d("HOLIDAY", date1 + " " + date2);
            if (date1.equals(date2)) {
                holiday = true;
                break;
            }
        }
        Log.d("HOLIDAY", holiday + "");
        return holiday;
    }

    /**
     * Returns false only when neither a court nor a date is chosen; every other combination gives
     * true.
     */
    private boolean checkSelection() {
        if (selectedCourt == null && selectedCourtDate == null) {
            return false;
        } else if (selectedCourt == null && selectedCourtDate != null) {
            return true;
        } else if (selectedCourt != null && selectedCourtDate == null) {
            return true;
        } else if (selectedCourt != null && selectedCourtDate != null) {
            return true;
        }
        return true;
    }

    /**
     * true shows the ready state in the brand colour: "Proceed payment" for partners or "Call to
     * book" for non-partners. false shows the prompt in the negative-button colour. Only the text
     * and colour change; enabling happens elsewhere.
     */
    private void changeProceedButton(boolean status) {
        if (status) {
            if (branch.companyPartnerType.equals("partner")) {
                proceedTextView.setText("Proceed payment");
                proceedTextView.setBackgroundColor(getResources().getColor(R.color.sportifyColor));
            } else {
                proceedTextView.setText("Call to book");
                proceedTextView.setBackgroundColor(getResources().getColor(R.color.sportifyColor));
            }
        } else {
            proceedTextView.setText("Select available time slot");
            proceedTextView.setBackgroundColor(getResources().getColor(R.color.negativeButton));
        }
    }

    /**
     * On a court-type tap this rebuilds the date list, copies the court's bands and clears every
     * selection. The slot list on screen is not rebuilt here; the next date tap does that.
     */
    @Override
    public void courtGroupRecyclerViewListClicked(View v, int position) {
        generateDate();
        selectedCourt = branch.getCourt().get(position);
        gstStatus = branch.gstStatus;
        peakHourSlot = new ArrayList<>(selectedCourt.getPeakHourSlots());
        selectedCourt.setSportType(branch.getCourt().get(position).getSportType());
        subTotal = 0;
        selectedTime.clear();
        groupSlotId.clear();
        setSelectedInfo();
        multipleBooking = false;
        selectedFutureTimeSlots.clear();
        multibookLayout.setVisibility(View.GONE);
        multibook.setImageResource(R.drawable.tickmark_icon);
    }

    /**
     * listData is the adapter's whole list with selected flags, so the picked slots are gathered
     * afresh on each tap. Multiple booking is switched off. The start, end, date and band ids come
     * from the picks, an availability request runs for a complete partner selection, and the
     * duration and subtotal are shown.
     */
    @Override
    public void courtTimeSlotRecyclerViewListClicked(View v, int position, List<TimeSlot> listData) {
        selectedTime.clear();
        groupSlotId.clear();
        subTotal = 0;
        action = "single";
        multipleBooking = false;
        selectedFutureTimeSlots.clear();
        multibookLayout.setVisibility(View.GONE);
        multibook.setImageResource(R.drawable.tickmark_icon);
        for (int i = 0; i < listData.size(); i++) {
            if (listData.get(i).selected) {
                selectedTime.add(listData.get(i));
            }
        }
        // One non-band slot marks only a start, so the button asks for the end slot.
        if (selectedTime.size() == 1 && selectedTime.get(0).slotBand.equals("nonband") && branch.companyPartnerType.equals("partner")) {
            proceedTextView.setText("Select booking time slot");
            proceedTextView.setBackgroundColor(getResources().getColor(R.color.sportifyColor));
        }
        if (selectedTime.size() != 0) {
            startTime = selectedTime.get(0).upperTime;
            endTime = selectedTime.get(selectedTime.size() - 1).lowerTime;
            selectedDate = listData.get(0).date.getTime() / 1000;
            for (int i = 0; i < selectedTime.size(); i++) {
                // Only the picked slots' band ids; the set below removes duplicates and does not
                // keep order.
                groupSlotId.add(selectedTime.get(i).groupSlotId);
            }
            Set<String> uniqueGroupSlotID = new HashSet<>();
            uniqueGroupSlotID.addAll(groupSlotId);
            groupSlotId.clear();
            groupSlotId.addAll(uniqueGroupSlotID);
            // A non-band choice needs at least two slots, a start and an end, while a band choice
            // is complete with one. Non-partner branches never send the request.
            if ((selectedTime.get(0).slotBand.equals("nonband")) && selectedTime.size() > 1) {
                if (branch.companyPartnerType.equals("partner")) {
                    new checkCourtAvailability().execute();
                }
            } else if ((selectedTime.get(0).slotBand.equals("band"))) {
                if (branch.companyPartnerType.equals("partner")) {
                    new checkCourtAvailability().execute();
                }
            }
            // Worked example: three slots of 0.5 hours give hours 1.5, hoursInt 1 and minInt 30,
            // shown as "1 hours 30 Mins". Two 1-hour slots give "2 hours ", and one 0.5-hour slot
            // gives "30 Mins".
            double hours = 0;
            for (int i = 0; i < selectedTime.size(); i++) {
                hours += selectedTime.get(i).duration;

            }

            int hoursInt = (int) hours;
            int minInt = (int) ((hours - hoursInt) * 60);

            // subTotal was zeroed above, so it holds only these slots' prices; setSelectedInfo
            // adds GST and any future dates.
            for (int i = 0; i < selectedTime.size(); i++) {
                subTotal += selectedTime.get(i).slotPrice;
            }

            if (hoursInt == 0) {
                durationTextView.setText(minInt + " Mins");
            } else if (minInt == 0) {
                durationTextView.setText(hoursInt + " hours ");
            } else {
                durationTextView.setText(hoursInt + " hours " + minInt + " Mins");
            }

            setSelectedInfo();
        } else {
            durationTextView.setText("");
            setSelectedInfo();
        }
    }

    /**
     * The multiple-booking list reports its whole list with flags. The picked future dates are
     * rebuilt from those flags and the totals are recomputed.
     */
    @Override
    public void multipleBookingListViewClicked(View v, int position, List<BookingSlot> listData) {
        selectedFutureTimeSlots.clear();
        for (int i = 0; i < listData.size(); i++) {
            if (listData.get(i).selected) {
                selectedFutureTimeSlots.add(listData.get(i));
            }
        }
        setSelectedInfo();
    }

    /**
     * Recomputes the three shown amounts from subTotal, the picked future dates, the GST mode and
     * the reward credit. Example: subTotal 40, one future date priced "40.00", multiple booking
     * on, "exclusive" at 6%. That gives total 80, GST 4.80 and grand total 84.80. With credit 10
     * the grand total is 74.80, and with credit 100 it is 0.00. "inclusive" shows GST 0.00 and
     * grand total 80.00.
     */
    public void setSelectedInfo() {
        double futureSlotAmount = 0;
        if (multipleBooking) {
            for (int i = 0; i < selectedFutureTimeSlots.size(); i++) {
                // courtPrice arrives as text and must parse as a number.
                futureSlotAmount += Double.parseDouble(selectedFutureTimeSlots.get(i).courtPrice);
            }
        }
        double total = subTotal + futureSlotAmount;
        double gstAmount;
        double grandTotal;
        // gstStatus is the branch's, set on opening; a status other than the three known ones
        // shows a grand total of zero.
        if (gstStatus.equals("exclusive")) {
            gstAmount = (gst / 100 * total);
            grandTotal = (gstAmount + total);
        } else if (gstStatus.equals("inclusive")) {
            gstAmount = 0;
            grandTotal = total;
        } else if (gstStatus.equals("none")) {
            gst = 0;
            gstAmount = 0;
            grandTotal = total;
        } else {
            gstAmount = 0;
            grandTotal = 0;
        }
        if (useRewardCredit) {
            grandTotal = grandTotal - creditBalance;
            if (grandTotal < 0) {
                grandTotal = 0;
            }
        }
        subTotalTextView.setText("RM " + decimalFormat.format(total));
        grandTotalTextView.setText("RM " + decimalFormat.format(grandTotal));
        gstTextView.setText("RM " + decimalFormat.format(gstAmount));
    }

    /**
     * Non-partner branches hide the multibook, reward and credit rows; partner branches hide the
     * non-partner message instead.
     */
    private void hideLayout() {
        if (branch.companyPartnerType.equals("non-partner")) {
            multibookLL.setVisibility(View.GONE);
            userRewardLL.setVisibility(View.GONE);
            userCreditLL.setVisibility(View.GONE);
        } else {
            nonPartnerMessage.setVisibility(View.GONE);
        }
    }

    /**
     * The first entry is selectedDate. In "multiple" mode each picked future date follows, also in
     * epoch seconds, so two future dates give three entries.
     */
    private List<String> getBookingDate() {
        List<String> date = new ArrayList<>();
        date.add(Long.toString(selectedDate));
        if (action.equals("multiple")) {
            for (int i = 0; i < selectedFutureTimeSlots.size(); i++) {
                Long timeStamp = selectedFutureTimeSlots.get(i).date.getTimeInMillis() / 1000;
                date.add(Long.toString(timeStamp));
            }
        }
        return date;
    }

    //Booking confirmation
    private void proceedToConfirmation(TransactionNonceData data) {
        // The confirmation screen receives the parsed booking under the "bookingConfirmation" key.
        Intent intent = new Intent(this, Booking_Confirmation_Activity.class);
        intent.putExtra("bookingConfirmation", data);
        startActivity(intent);
    }

    //Court Booking
    private class courtBooking extends AsyncTask<String, Void, String> {

        /**
         * The progress box blocks the screen until onPostExecute dismisses it, whatever the
         * result.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            kProgressHUD.show();
        }

        /**
         * Sends the booking as a JSON POST with the stored bearer token and returns the raw body,
         * or null if anything throws. It runs off the UI thread and reads fields such as startTime
         * and groupSlotId as they are at that moment.
         */
        @Override
        protected String doInBackground(String... params) {
            String jsonResult = null;
            try {
                //Connection - POST
                String url = getString(R.string.baseUrl) + getString(R.string.courtBooking_New);
                URL connectURL = new URL(url);

                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(Time_Slot_Activity.this);
                String token = userSharedPreferences.getData("token");
                String customerId = userSharedPreferences.getData("customerId");
                HttpURLConnection urlConnection = (HttpURLConnection) connectURL.openConnection();
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                // On a new object, accumulate sets each key once, the same as put. date is the
                // array from getBookingDate, groupSlotId holds the distinct band ids, and
                // isRewardUsed is the reward flag.
                JSONObject parameter = new JSONObject();
                parameter.accumulate("branchId", branch.getBranchId());
                parameter.accumulate("groupId", selectedCourt.getGroupId());
                parameter.accumulate("startTime", startTime);
                parameter.accumulate("endTime", endTime);
                parameter.accumulate("date", new JSONArray(getBookingDate()));
                parameter.accumulate("userId", customerId);
                parameter.accumulate("isRewardUsed", useRewardCredit);
                parameter.accumulate("groupSlotId", new JSONArray(groupSlotId));

                byte[] outputInBytes = parameter.toString().getBytes("UTF-8");

                // Fixed-length mode sends exactly this many bytes. The length comes from the UTF-8
                // bytes rather than the string, so non-ASCII text is counted correctly.
                urlConnection.setFixedLengthStreamingMode(outputInBytes.length);
                urlConnection.getOutputStream().write(outputInBytes);

                int httpResponse = urlConnection.getResponseCode();

                System.out.println("httpResponse: " + httpResponse);
                String response = "";

                // 2xx and 3xx bodies come from the input stream and all others from the error
                // stream, so server messages are still read. The start-of-input delimiter makes
                // the scanner return the whole body as one token; an empty body gives "".
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner scanner = new Scanner(urlConnection.getInputStream(), "UTF-8");
                    response = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                } else {
                    Scanner scanner = new Scanner(urlConnection.getErrorStream(), "UTF-8");
                    response = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                }
                jsonResult = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonResult;
        }

        /**
         * Reads status, message and isBookingMade. If isBookingMade is false, it builds
         * PaymentData and opens the payment screen. If it is true, the booking already exists and
         * its details go straight to the confirmation screen. A false status only shows the
         * message.
         */
        @Override
        protected void onPostExecute(String jsonResult) {
            super.onPostExecute(jsonResult);
            System.out.println(jsonResult);
            PaymentData paymentData = new PaymentData();
            kProgressHUD.dismiss();
            // After this toast, parsing null below throws and is caught, so nothing else happens.
            if (jsonResult == null) {
                Toast.makeText(Time_Slot_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                boolean status = jsonObject.getBoolean("status");
                String message = jsonObject.getString("message");
                boolean isBookingMade = jsonObject.getBoolean("isBookingMade");
                if (status) {
                    Intent intent = new Intent(Time_Slot_Activity.this, Payment_Activity.class);
                    if (!isBookingMade) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("paymentData");
                        JSONArray bookingIds = jsonObject1.getJSONArray("bookingId");
                        ArrayList<String> concatenatedBookingId = new ArrayList<>();
                        for (int i = 0; i < bookingIds.length(); i++) {
                            concatenatedBookingId.add(bookingIds.getString(i));
                        }
                        paymentData.setVenue(branch.branchName);
                        paymentData.setSportEvent(selectedCourt.getSportType());
                        paymentData.setBookingId(concatenatedBookingId);
                        // GST and subtotal are passed as the shown text, for example "RM 4.80",
                        // not as numbers.
                        paymentData.setGst(gstTextView.getText().toString());
                        paymentData.setSubTotal(subTotalTextView.getText().toString());
                        // The discount passed is creditBalance itself, not the part used against
                        // the total.
                        if (useRewardCredit) {
                            paymentData.setDiscount(creditBalance);
                        }
                        // The date text is day-month-year with the English month name, built from
                        // the chosen CourtDate.
                        paymentData.setDate(selectedCourtDate.date + "-" + selectedCourtDate.month + "-" + selectedCourtDate.year);
                        paymentData.setClientToken(jsonObject1.getString("clientToken"));
                        paymentData.setTotalPaidAmount(jsonObject1.getString("totalPaidAmount"));
                        //send startTime and endTime to payment Activity
                        paymentData.setStartTime(startTime);
                        paymentData.setEndTime(endTime);
                        // rewardDetails is either an array of offers or a boolean. The boolean
                        // adds the NoRewardDetails flag, and any other type adds neither.
                        if (jsonObject.get("rewardDetails") instanceof JSONArray) {
                            List<RewardDetailData> rewardDetailDataList = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.getJSONArray("rewardDetails");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                RewardDetailData rewardDetailData = new RewardDetailData();
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                rewardDetailData.setPromoCodeId(jsonObject2.getString("promoCodeId"));
                                rewardDetailData.setPromoType(jsonObject2.getString("promoType"));
                                rewardDetailData.setCardType(jsonObject2.getString("cardType"));
                                // The image URL is the base URL, the promotion image path and the
                                // returned file name, joined with no separator.
                                rewardDetailData.setPromotionImage(getResources().getString(R.string.baseUrl)
                                        + getResources().getString(R.string.promotionImageURL)
                                        + jsonObject2.getString("promotionImage"));
                                rewardDetailData.setPromoTitle(jsonObject2.getString("promoTitle"));
                                rewardDetailData.setPromoCode(jsonObject2.getString("promoCode"));
                                rewardDetailData.setStartDate(jsonObject2.getLong("startDate"));
                                rewardDetailData.setEndDate(jsonObject2.getLong("endDate"));
                                rewardDetailData.setPromoAmount(jsonObject2.getString("promoAmount"));
                                rewardDetailData.setAmount_type(jsonObject2.getString("amount_type"));
                                rewardDetailData.setCodeType(jsonObject2.getString("codeType"));
                                rewardDetailData.setCodeSpecificFor(jsonObject2.getString("codeSpecificFor"));
                                rewardDetailData.setStatus(jsonObject2.getString("status"));
                                rewardDetailData.setAddedon(jsonObject2.getString("addedon"));
                                rewardDetailData.setUsedPromo(jsonObject2.getInt("usedPromo"));
                                rewardDetailData.setUsageLimit(jsonObject2.getInt("usageLimit"));
                                System.out.println(rewardDetailData.getPromotionImage());
                                List<PromoCardData> promoCardDataList = new ArrayList<>();
                                // Each offer carries its own card list. If cardList is absent,
                                // getJSONArray throws and the whole answer ends in the catch
                                // below, with no screen opened.
                                JSONArray jsonArray1 = jsonObject2.getJSONArray("cardList");
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    PromoCardData promoCardData = new PromoCardData();
                                    JSONObject jsonObject3 = jsonArray1.getJSONObject(j);
                                    promoCardData.setCardId(jsonObject3.getString("cardId"));
                                    promoCardData.setBinCode(jsonObject3.getString("binCode"));
                                    promoCardData.setCardName(jsonObject3.getString("cardName"));
                                    promoCardData.setCardType(jsonObject3.getString("cardType"));
                                    promoCardData.setCardStatus(jsonObject3.getString("cardStatus"));
                                    promoCardData.setAddedon(jsonObject3.getString("addedOn"));
                                    promoCardDataList.add(promoCardData);
                                }
                                rewardDetailData.setCardDataList(promoCardDataList);
                                rewardDetailDataList.add(rewardDetailData);
                            }
                            paymentData.setRewardDetailDataList(rewardDetailDataList);
                        } else if (jsonObject.get("rewardDetails") instanceof Boolean) {
                            intent.putExtra("NoRewardDetails", true);
                        }
                        intent.putExtra("paymentData", paymentData);
                        startActivity(intent);
                    } else {
                        // bookingData holds the finished booking: the GST mode, one entry per
                        // booked court and date, the branch details and the amounts.
                        JSONObject jsonObject1 = jsonObject.getJSONObject("bookingData");
                        JSONObject gstDetail = jsonObject1.getJSONObject("gstDetail");
                        transactionNonceData.gstStatus = gstDetail.getString("gstStatus");
                        JSONArray bookedCourtsArray = jsonObject1.getJSONArray("bookedCourts");
                        ArrayList<BookedCourts> bookedCourtsArrayList = new ArrayList<>();
                        for (int i = 0; i < bookedCourtsArray.length(); i++) {
                            JSONObject jsonObject2 = bookedCourtsArray.getJSONObject(i);
                            BookedCourts bookedCourts = new BookedCourts();
                            bookedCourts.setAssignedCourt(jsonObject2.getString("assignedCourt"));
                            // date arrives as epoch seconds in text. Multiplying by 1000L makes
                            // the product a long, so the milliseconds do not overflow int.
                            int time = Integer.parseInt(jsonObject2.getString("date"));
                            Date date = new Date(time * 1000L);
                            bookedCourts.setDate(date);
                            bookedCourts.setBookingId(jsonObject2.getString("bookingId"));
                            bookedCourtsArrayList.add(bookedCourts);
                        }
                        transactionNonceData.setBookedCourtsArrayList(bookedCourtsArrayList);
                        transactionNonceData.setBookingId(jsonObject1.getString("bookingId"));
                        transactionNonceData.setBranchImage(jsonObject1.getString("branchImage"));
                        transactionNonceData.setBranchId(jsonObject1.getString("branchId"));
                        transactionNonceData.setBranchName(jsonObject1.getString("branchName"));
                        transactionNonceData.setBranchAddress(jsonObject1.getString("branchAddress"));
                        transactionNonceData.setBranchCity(jsonObject1.getString("branchCity"));
                        transactionNonceData.setBranchState(jsonObject1.getString("branchState"));
                        transactionNonceData.setBranchPostalCode(jsonObject1.getString("branchPostalCode"));
                        transactionNonceData.setTime(jsonObject1.getString("time"));
                        transactionNonceData.setPaymentMethod(jsonObject1.getString("paymentMethod"));
                        transactionNonceData.setBookingMadeOn(jsonObject1.getString("bookingMadeOn"));
                        transactionNonceData.setBookingType(jsonObject1.getString("bookingType"));
                        transactionNonceData.setSubtotal(jsonObject1.getString("subtotal"));
                        transactionNonceData.setGstSurcharge(jsonObject1.getString("gstSurcharge"));
                        transactionNonceData.setSportType(jsonObject1.getString("sportType"));
                        transactionNonceData.setGrandTotal(jsonObject1.getString("grandTotal"));
                        transactionNonceData.setBranchContactNumber(jsonObject1.getString("branchContactNumber"));
                        transactionNonceData.setBranchEmail(jsonObject1.getString("branchEmail"));
                        transactionNonceData.setLatitude(jsonObject1.getString("latitude"));
                        transactionNonceData.setLongitude(jsonObject1.getString("longitude"));
                        transactionNonceData.isGameCreate = jsonObject1.getBoolean("isGameCreate");
                        transactionNonceData.setBookingRefCode(jsonObject1.getString("bookingRefCode"));
                        transactionNonceData.setRedeemAmount(jsonObject1.getString("redeemAmount"));
                        transactionNonceData.setDiscount(jsonObject1.getString("discount"));
                        Toast.makeText(Time_Slot_Activity.this, message, Toast.LENGTH_SHORT).show();
                        // The stored reward state is cleared once a booking is made, before the
                        // confirmation screen opens.
                        RewardConstants.rewardState = null;
                        proceedToConfirmation(transactionNonceData);
                    }
                } else {
                    Toast.makeText(Time_Slot_Activity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Court / Slot Availability API
    private class checkCourtAvailability extends AsyncTask<String, Void, String> {
        /**
         * Status and message of the answer this task parsed.
         */
        boolean status;
        String message;

        /**
         * Shows the spinner. The touch listener returns false, so the spinner does not consume
         * touches.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            avi.setVisibility(View.VISIBLE);
            avi.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }

        /**
         * POSTs the current selection with action, customerId and the band ids, and returns the
         * raw body, or null if anything throws. date here is the single selectedDate number, not
         * an array.
         */
        @Override
        protected String doInBackground(String... params) {
            String jsonResult = null;
            try {
                //Connection - POST
                String url = getString(R.string.baseUrl) + getString(R.string.courtAvailability);
                URL connectURL = new URL(url);

                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(Time_Slot_Activity.this);
                String token = userSharedPreferences.getData("token");
                String customerId = userSharedPreferences.getData("customerId");

                HttpURLConnection urlConnection = (HttpURLConnection) connectURL.openConnection();
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                JSONObject parameter = new JSONObject();
                parameter.accumulate("groupId", selectedCourt.getGroupId());
                parameter.accumulate("startTime", startTime);
                parameter.accumulate("endTime", endTime);
                parameter.accumulate("date", selectedDate);
                parameter.accumulate("action", action);
                parameter.accumulate("customerId", customerId);
                parameter.accumulate("groupSlotId", new JSONArray(groupSlotId));

                byte[] outputInBytes = parameter.toString().getBytes("UTF-8");

                urlConnection.setFixedLengthStreamingMode(outputInBytes.length);
                urlConnection.getOutputStream().write(outputInBytes);

                int httpResponse = urlConnection.getResponseCode();

                System.out.println("httpResponse: " + httpResponse);
                String response = "";

                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner scanner = new Scanner(urlConnection.getInputStream(), "UTF-8");
                    response = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                } else {
                    Scanner scanner = new Scanner(urlConnection.getErrorStream(), "UTF-8");
                    response = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                }
                jsonResult = response;
                System.out.println("jsonResponse:\n" + jsonResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonResult;
        }

        @Override
        protected void onPostExecute(String jsonResult) {
            super.onPostExecute(jsonResult);
            avi.setVisibility(View.GONE);
            avi.setOnTouchListener(null);
            // With no answer the proceed button is disabled; a later answer that parses enables it
            // again.
            if (jsonResult == null) {
                Toast.makeText(Time_Slot_Activity.this, "Connection timeout.", Toast.LENGTH_SHORT).show();
                proceedTextView.setEnabled(false);
            } else {
                // bookingSlots is cleared in both modes. The multiple-booking adapter holds this
                // list, so its rows change with it.
                bookingSlots.clear();
                // In a "multiple" answer, data is an array of future dates, and only the available
                // ones are listed. The reward amounts and GST rate are stored for the reward box.
                if (action.equals("multiple")) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonResult);
                        status = jsonObject.getBoolean("status");
                        message = jsonObject.getString("message");
                        // The button is enabled as soon as the answer parses, even when status is
                        // false.
                        proceedTextView.setEnabled(true);
                        if (status) {
                            changeProceedButton(status);
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.getJSONObject(i);
                                BookingSlot bookingSlot = new BookingSlot();
                                bookingSlot.courtPrice = dataObject.getString("courtPrice");
                                Long date = Long.parseLong(dataObject.getString("date"));
                                Date date1 = new Date(date * 1000L);
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date1);
                                bookingSlot.date = calendar;
                                bookingSlot.availability = dataObject.getBoolean("availability");
                                if (bookingSlot.availability) {
                                    bookingSlots.add(bookingSlot);
                                }
                            }
                            userBookingSlot.amountEarn = jsonObject.getString("amountEarn");
                            userBookingSlot.amountRedeem = jsonObject.getString("amountRedeem");
                            userBookingSlot.amountBalance = jsonObject.getString("amountBalance");
                            userBookingSlot.gstRate = jsonObject.getString("gstRate");
                            proceedTextView.setEnabled(true);
                        } else {
                            changeProceedButton(status);
                            Toast.makeText(Time_Slot_Activity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The panel is shown and resized even when status is false or parsing failed,
                    // with whatever bookingSlots holds.
                    if (mbAdapter == null) {
                        mbAdapter = new multipleBookCourtsAdapter(Time_Slot_Activity.this, R.layout.multiple_booking_slots, bookingSlots, Time_Slot_Activity.this);
                        mbListView.setAdapter(mbAdapter);
                    } else {
                        mbAdapter.notifyDataSetChanged();
                    }
                    multibookLayout.setVisibility(View.VISIBLE);
                    Utility.setListViewHeightBasedOnChildren(mbListView);
                } else if (action.equals("single")) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonResult);
                        status = jsonObject.getBoolean("status");
                        message = jsonObject.getString("message");
                        if (status) {
                            scroll.fullScroll(View.FOCUS_DOWN);
                            changeProceedButton(status);
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            userBookingSlot.courtPrice = dataObject.getString("courtPrice");
                            Long date = Long.parseLong(dataObject.getString("date"));
                            Date date1 = new Date(date * 1000L);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date1);
                            userBookingSlot.date = calendar;
                            userBookingSlot.gstRate = jsonObject.getString("gstRate");
                            userBookingSlot.availability = dataObject.getBoolean("availability");
                            userBookingSlot.amountEarn = jsonObject.getString("amountEarn");
                            userBookingSlot.amountRedeem = jsonObject.getString("amountRedeem");
                            userBookingSlot.amountBalance = jsonObject.getString("amountBalance");
                            changeProceedButton(status);
                            proceedTextView.setEnabled(true);
                        } else {
                            userBookingSlot.amountEarn = jsonObject.getString("amountEarn");
                            userBookingSlot.amountRedeem = jsonObject.getString("amountRedeem");
                            userBookingSlot.amountBalance = jsonObject.getString("amountBalance");
                            changeProceedButton(status);
                            courtTimeSlotAdapter.timeNotAvailable(status);
                            Toast.makeText(Time_Slot_Activity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
