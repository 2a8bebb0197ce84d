/*
 * Lets a user pick a course group, a date and a tee time at the branch passed in the intent, set
 * golfer, buggy and caddy counts, and then book. Picking a group builds the date strip from today.
 * Picking a date filters that group's price bands by day type and public holiday and cuts them
 * into tee times. Picking a tee time seeds the counters. Every counter or reward change posts to a
 * price-check endpoint; its answer sets the totals and courtStatus, which the proceed button needs
 * before it starts an instant booking or a request booking, while a non-partner branch dials the
 * office instead. Most state lives in activity fields that the click handlers and the three
 * AsyncTask classes share.
 */
package com.evrevio.sportify;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.evrevio.sportify.Adapter.courtTypeRecyclerViewAdapter;
import com.evrevio.sportify.Adapter.golfCourtTimeSlotRecyclerViewAdapter;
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
import com.wang.avi.AVLoadingIndicatorView;

import java.io.OutputStream;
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
import org.json.JSONObject;

/**
 * Serves as the RecyclerViewInterface for its own adapters, so the group, date, tee time and
 * multiple booking callbacks all arrive in this activity and update the shared fields below.
 */
public class Time_Slot_Golf_Activity extends AppCompatActivity implements RecyclerViewInterface{

    ViewPager mViewPager;
    /**
     * Holds the slider setup Runnable, which is handed to runOnUiThread rather than started as a
     * thread of its own.
     */
    Thread thread;
    ImageSliderAdapter autoSlideradapter;
    InkPageIndicator inkPageIndicator;
    TextView courtNameTextView, callToBookTextView, courtAdressTextView, subTotalTextView, grandTotalTextView;
    RecyclerView courtTypeRecyclerView, courtDateRecyclerView, courtTimeSlotRecyclerView;
    LinearLayoutManager linearLayoutManager;
    courtTypeRecyclerViewAdapter courtBookingAdapter;
    TextView remarkMessageTextView, savedAmount, gstTextView, rewardBalance;
    LinearLayout gstRL, userRewardLL, userCreditLL, packageLL, packageSelectionLL, nonPartnerMessage;
    /**
     * The chosen date strip entry; its day, month, date and year strings are also copied into the
     * day, month, date and year fields that generateTimeSlots parses.
     */
    private CourtDate selectedCourtDate;
    /**
     * The chosen course group; its bands fill peakHourSlot, and its group id and hole count go
     * into every request.
     */
    private Court selectedCourt;
    /**
     * Read from the launching intent's "branch" extra; onCreate uses it right away, so the extra
     * has to be present.
     */
    private Branch branch;
    /**
     * Start of the first listed tee time of the chosen day, in Unix seconds; it is sent as "date"
     * and is the first entry of getBookingDate.
     */
    long selectedDate;
    golfCourtTimeSlotRecyclerViewAdapter courtTimeSlotAdapter;
    KProgressHUD kProgressHUD;
    AVLoadingIndicatorView avi;
    courtDateRecyclerViewAdapter courtDateAdapter;
    ImageView userRewardAmount, background, golfpackage;
    String gstStatus;
    /**
     * Starts as the branch GST rate parsed as a whole number; a successful price check replaces it
     * with the server's gstSurcharge value, which the payment screen shows as RM text.
     */
    double gst;
    FrameLayout minusGolfer,minusBuggy,minusCaddy,plusGolfer,plusBuggy,plusCaddy;
    TextView countGolfer,countBuggy,countCaddy;
    /**
     * Current and minimum counts. plusGolfer caps golfer at maxGolfer (4), and minGolfer comes
     * from the chosen tee time's minimumPlayer. minBuggy and minCaddy are set whenever golfer
     * reaches an odd count, and they act as floors for the minus buttons.
     */
    int maxGolfer=4, golfer=0, buggy=0, caddy=0, minGolfer=0, minBuggy=0, minCaddy=0;
    /**
     * Set from the chosen tee time's buggyStatus and caddyStatus being "1"; while true, the
     * counters keep at least one buggy or caddy whenever golfers are counted.
     */
    boolean compulsoryBuggy = false, compulsoryCaddy = false;
    TextView proceedTextView, holeTextView, greenFeeTextView, insuranceFeeTextView, caddyFeeTextView, buggyFeeTextView;
    /**
     * Date parts copied from the chosen CourtDate: month is a full English name such as "March",
     * and date has no leading zero. startTime is the chosen slot's "h:mm aa" label.
     */
    String day, month, date, year, startTime, endTime;
    List<CourtDate> dates = new ArrayList<>();
    /**
     * Holds at most the one tee time chosen last, because each tap clears it before adding.
     */
    List<TimeSlot> selectedTime = new ArrayList<>();
    List<TimeSlot> timeSlot;
    List<PeakHourSlot> peakHourSlot;
    /**
     * subTotal and grandTotal are first estimated on the device and then replaced by the price
     * check. creditBalance is the reward balance that setSelectedInfo subtracts while
     * useRewardCredit is set.
     */
    double subTotal=0.00, grandTotal=0.00, creditBalance=0.00, totalBuggyPrice=0.00, totalCaddyPrice=0.00, totalInsurancePrice=0.00;
    ScrollView scroll;
    /**
     * Distinct group slot ids of the chosen tee times; repeats are removed by passing the ids
     * through a HashSet, which does not keep their order.
     */
    ArrayList<String> groupSlotId = new ArrayList<>();
    ArrayList<BookingSlot> bookingSlots = new ArrayList<>();
    ArrayList<BookingSlot> selectedFutureTimeSlots = new ArrayList<>();
    /**
     * Holds the reward amountBalance, amountEarn and amountRedeem strings from the last successful
     * price check; the reward toggle reads amountBalance.
     */
    BookingSlot userBookingSlot = new BookingSlot();
    /**
     * Filled from a booking response and handed to the confirmation screen.
     */
    TransactionNonceData transactionNonceData = new TransactionNonceData();
    boolean multipleBooking = false, useRewardCredit = false, packageBoolean = false;
    /**
     * Either "single" or "multiple"; getBookingDate adds future slot dates only for "multiple",
     * and a tee time tap sets it back to "single".
     */
    String action = "single";
    /**
     * Always two decimals, so a total of 240 shows as "RM 240.00".
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private Tracker mTracker;
    String golfPricingId="";
    /**
     * Status of the last price check; the proceed button books only while this is true.
     */
    boolean courtStatus = false;
    /**
     * Pricing ids that the request booking sends as an array; a tee time tap clears the list and
     * adds the one chosen id.
     */
    ArrayList<String> golfPricingIdList = new ArrayList<>();
    /**
     * True when the chosen slot's type is "request"; it is forwarded to the confirmation screen
     * only when true.
     */
    boolean requestBooking = false;

    @Override
    protected void onResume() {
        // Reports a screen view under a fixed screen name each time the screen returns to the
        // front; mTracker is set in onCreate, which the lifecycle runs before the first onResume.
        super.onResume();
        mTracker.setScreenName("Golf_time_slot_selection_screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeslot_golf);

        if (getIntent() != null){
            branch = getIntent().getParcelableExtra("branch");
        }
        // The analytics tracker comes from the application object, which must be an EvreVio for
        // this cast to work.
        mTracker = ((EvreVio) getApplication()).getDefaultTracker();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        // One progress overlay, not cancellable and with half dimming, is shared by all three
        // network tasks; each shows it before its request and dismisses it in onPostExecute.
        kProgressHUD = new KProgressHUD(this);
        kProgressHUD.setCancellable(false);
        kProgressHUD.setDimAmount(0.5f);

        avi = (AVLoadingIndicatorView) findViewById(R.id.golf_timeslot_avi);
        mViewPager = (ViewPager) findViewById(R.id.golf_viewPager);
        inkPageIndicator = (InkPageIndicator) findViewById(R.id.golf_ink);
        courtNameTextView = (TextView) findViewById(R.id.golf_courtNameTextView);
        courtAdressTextView = (TextView) findViewById(R.id.golf_courtAdressTextView);
        courtTypeRecyclerView = (RecyclerView) findViewById(R.id.golf_courtTypeRecyclerView);
        courtDateRecyclerView = (RecyclerView) findViewById(R.id.golf_courtDateRecyclerView);
        courtTimeSlotRecyclerView = (RecyclerView) findViewById(R.id.golf_courtTimeSlotRecyclerView);
        callToBookTextView = (TextView) findViewById(R.id.golf_callToBook);
        proceedTextView = (TextView) findViewById(R.id.golf_proceed);
        holeTextView = (TextView) findViewById(R.id.golf_hole);
        subTotalTextView = (TextView) findViewById(R.id.golf_subtotal);
        grandTotalTextView = (TextView) findViewById(R.id.golf_grandTotal);
        golfpackage = (ImageView) findViewById(R.id.golf_package);
        gstTextView = (TextView) findViewById(R.id.golf_gst_text);
        background = (ImageView) findViewById(R.id.golf_background);
        packageLL = (LinearLayout) findViewById(R.id.golf_package_LL);
        packageSelectionLL = (LinearLayout) findViewById(R.id.golf_package_selection_LL);
        scroll = (ScrollView) findViewById(R.id.golf_scroll);
        remarkMessageTextView = (TextView) findViewById(R.id.golf_message);
        nonPartnerMessage = (LinearLayout) findViewById(R.id.golf_non_partner_message);
        savedAmount = (TextView) findViewById(R.id.golf_saved);
        gstRL = (LinearLayout) findViewById(R.id.golf_gstRL);
        userRewardAmount = (ImageView) findViewById(R.id.golf_reward_amount);
        userCreditLL = (LinearLayout) findViewById(R.id.golf_reward_credit_LL);
        userRewardLL = (LinearLayout) findViewById(R.id.golf_userReward_selection_LL);
        rewardBalance = (TextView) findViewById(R.id.golf_reward_balance);

        minusGolfer = (FrameLayout)findViewById(R.id.golfer_minusFL);
        plusGolfer= (FrameLayout)findViewById(R.id.golfer_plusFL);
        countGolfer= (TextView)findViewById(R.id.golfer_count);
        minusBuggy = (FrameLayout)findViewById(R.id.buggy_minusFL);
        plusBuggy = (FrameLayout)findViewById(R.id.buggy_plusFL);
        countBuggy= (TextView)findViewById(R.id.buggy_count);
        minusCaddy = (FrameLayout)findViewById(R.id.caddy_minusFL);
        plusCaddy= (FrameLayout)findViewById(R.id.caddy_plusFL);
        countCaddy= (TextView)findViewById(R.id.caddy_count);

        greenFeeTextView = (TextView) findViewById(R.id.golf_green_price);
        insuranceFeeTextView = (TextView) findViewById(R.id.golf_insurance_price);
        caddyFeeTextView = (TextView) findViewById(R.id.golf_caddy_price);
        buggyFeeTextView = (TextView) findViewById(R.id.golf_buggy_price);

        proceedTextView.setClickable(false);

        // The six counter buttons stay disabled until a tee time is chosen;
        // courtTimeSlotRecyclerViewListClicked enables them and resetSelectedResult disables them
        // again.
        minusGolfer.setEnabled(false);
        minusBuggy.setEnabled(false);
        minusCaddy.setEnabled(false);
        plusGolfer.setEnabled(false);
        plusCaddy.setEnabled(false);
        plusBuggy.setEnabled(false);


        RequestOptions options = new RequestOptions();
        options.fitCenter().dontAnimate();

        // Blurs with radius 50 and decodes at 240 by 240 pixels, so the blurred background stays
        // small in memory; the disk cache strategy leaves the choice of what to cache to Glide.
        RequestOptions backgroundOption = RequestOptions.bitmapTransform(new BlurTransformation(this, 50))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .override(240, 240)
                .dontTransform();

        // With an empty image list Glide is given null, which avoids reading index 0 of an empty
        // list.
        Glide.with(this).load(branch.getImageURL().isEmpty() ? null : branch.getImageURL().get(0)).apply(backgroundOption).into(background);


        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The slider pages through every branch image URL, and the ink indicator then
                // draws its dots from the pager.
                autoSlideradapter = new ImageSliderAdapter(Time_Slot_Golf_Activity.this, branch.getImageURL());
                mViewPager.setAdapter(autoSlideradapter);
                inkPageIndicator.setViewPager(mViewPager);
            }
        });
        // The slider touches views, so the thread's body runs on the UI thread.
        runOnUiThread(thread);

        remarkMessageTextView.setText(branch.getBranchRemark());
        // Shows the branch name with the hole count in brackets on a second line.
        courtNameTextView.setText(branch.branchName + "\n(" + branch.getBranchHoles() + ")");
        courtAdressTextView.setText(branch.getBranchAddress() + ", " + branch.getBranchCity() + ", " + branch.getBranchState() + ", " + branch.getBranchPostalCode());
        gst = Integer.parseInt(branch.getGstRate());
        if (!packageBoolean) {
            packageLL.setVisibility(View.GONE);
        }
        if (!useRewardCredit) {
            userCreditLL.setVisibility(View.GONE);
        }
        // The label follows the branch gstStatus: "inclusive" and "exclusive" show fixed text,
        // "none" hides the label, and any other value keeps the layout's own text.
        if (branch.gstStatus.equals("inclusive")) {
            gstTextView.setText("(inclusive 6% GST)");
        } else if (branch.gstStatus.equals("none")) {
            gstTextView.setVisibility(View.GONE);
        } else if (branch.gstStatus.equals("exclusive")) {
            gstTextView.setText("(exclusive 6% GST)");
        }

        // Sets the non-partner "Call to book" label. changeProceedButton never touches the button
        // for non-partner branches, so this label stays.
        hideLayout();
        // Only the course group strip is built here; dates appear after a group is tapped, and tee
        // times after a date is tapped.
        generateCourtType();
        thread.interrupt();

        // Toggles the package panel and tick icon, but only once a tee time is chosen; otherwise
        // it only shows a toast. resetSelectedResult turns it off again.
        golfpackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTime.size() != 0) {
                    if (!packageBoolean) {
                        packageBoolean = true;
                        golfpackage.setImageResource(R.drawable.tickmark_icon2);

                    } else {
                        packageBoolean = false;
                        golfpackage.setImageResource(R.drawable.tickmark_icon);
                    }

                    if (packageBoolean) {
                        packageLL.setVisibility(View.VISIBLE);
                    } else {
                        packageLL.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(Time_Slot_Golf_Activity.this, "Please select a valid time slot", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Lowers the golfer count, never below the tee time's minimum, then brings the buggy and
        // caddy counts in line and asks the server for a new price. With no tee time chosen it
        // only sets golfer back to minGolfer and sends no request.
        minusGolfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTime.size() != 0) {
                    golfer--;
                    if (golfer < minGolfer) {
                        golfer = minGolfer;
                    }
                    countGolfer.setText(String.valueOf(golfer));

                    // With compulsory buggies, an odd golfer count sets buggies to one fewer and
                    // makes that the floor, and a zero then becomes one while golfers remain.
                    // Going from 4 to 3 golfers gives 2 buggies, 3 to 2 keeps 2, 2 to 1 gives 0
                    // and then 1, and 1 to 0 gives 0.
                    if (compulsoryBuggy) {
                        if (golfer % 2 != 0) {
                            buggy = golfer - 1;
                            minBuggy = buggy;
                        }
                        if (buggy == 0 && golfer != 0) {
                            buggy++;
                        } else if (golfer == 0) {
                            buggy = 0;
                        }
                    } else {
                        buggy = 0;
                    }
                    countBuggy.setText(String.valueOf(buggy));

                    // Caddies follow the same rules as buggies, with minCaddy as their floor.
                    if (compulsoryCaddy) {
                        if (golfer % 2 != 0) {
                            caddy = golfer - 1;
                            minCaddy = caddy;
                        }
                        if (caddy == 0 && golfer != 0) {
                            caddy++;
                        } else if (golfer == 0) {
                            caddy = 0;
                        }
                    }else {
                        caddy=0;
                    }
                    countCaddy.setText(String.valueOf(caddy));

                    // Each tap starts a new price check, and each response overwrites the totals
                    // when it arrives.
                    new checkGolfPrice().execute();

                } else {
                    golfer = minGolfer;
                }
            }
        });

        // Raises golfers up to maxGolfer. This button stays disabled until a tee time is chosen,
        // so no selection check is made here.
        plusGolfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                golfer++;
                if (golfer > maxGolfer) {
                    golfer = maxGolfer;
                }
                countGolfer.setText(String.valueOf(golfer));

                // With compulsory buggies, an odd count sets buggies to one fewer, with a minimum
                // of one, and an even count leaves them as they were. Going from 0 to 1 golfer
                // gives 1 buggy, 1 to 2 keeps 1, 2 to 3 gives 2, and 3 to 4 keeps 2.
                if (compulsoryBuggy) {
                    if (golfer % 2 != 0) {
                        buggy = golfer - 1;
                        minBuggy = buggy;
                        if (buggy == 0) {
                            buggy++;
                        }
                    }
                } else {
                    buggy = 0;
                }
                countBuggy.setText(String.valueOf(buggy));

                // Caddies follow the same odd-count rule as buggies.
                if (compulsoryCaddy) {
                    if (golfer % 2 != 0) {
                        caddy = golfer - 1;
                        minCaddy = caddy;
                        if (caddy == 0) {
                            caddy++;
                        }
                    }
                } else {
                    caddy = 0;
                }
                countCaddy.setText(String.valueOf(caddy));

                new checkGolfPrice().execute();
            }
        });

        // Lowers buggies and sends a price check. With compulsory buggies, a drop below golfer
        // minus one is undone if it goes under minBuggy, and the count stays at least 1 while
        // golfers are counted. With 4 golfers, 2 buggies and minBuggy 2, a tap goes to 1 and back
        // to 2; with 4 buggies it goes to 3, since 3 is not below 4 minus 1.
        minusBuggy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buggy--;
                if (compulsoryBuggy) {
                    if (buggy < golfer - 1) {
                        if (buggy < minBuggy) {
                            buggy++;
                        }
                        if (buggy == 0 && golfer != 0) {
                            buggy++;
                        } else if (golfer == 0) {
                            buggy = 0;
                        }
                    }
                    if (buggy < 1 && golfer > 0){
                        buggy = 1;
                    }
                } else {
                    // Optional buggies only need a floor of zero.
                    if (buggy < 0) {
                        buggy = 0;
                    }
                }
                countBuggy.setText(String.valueOf(buggy));
                new checkGolfPrice().execute();
            }
        });

        // Caps buggies at one per golfer whether or not they are compulsory, so with 3 golfers a
        // tap at 3 buggies stays at 3.
        plusBuggy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buggy++;
                if (buggy > golfer) {
                    buggy = golfer;
                }
                countBuggy.setText(String.valueOf(buggy));
                new checkGolfPrice().execute();
            }
        });

        // Same rules as minusBuggy, applied to caddies with minCaddy as the floor.
        minusCaddy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caddy--;
                if (compulsoryCaddy) {
                    if (caddy < golfer - 1) {
                        if (caddy < minCaddy) {
                            caddy++;
                        }
                        if (caddy == 0 && golfer != 0) {
                            caddy++;
                        } else if (golfer == 0) {
                            caddy = 0;
                        }
                    }
                    if (caddy < 1 && golfer > 0){
                        caddy = 1;
                    }
                } else {
                    if (caddy < 0) {
                        caddy = 0;
                    }
                }
                countCaddy.setText(String.valueOf(caddy));
                new checkGolfPrice().execute();
            }
        });

        // Caps caddies at one per golfer, like plusBuggy.
        plusCaddy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caddy++;
                if (caddy > golfer) {
                    caddy = golfer;
                }
                countCaddy.setText(String.valueOf(caddy));
                new checkGolfPrice().execute();
            }
        });

        // Flips reward use only while a tee time is chosen. When on, the balance from the last
        // price check is shown and subtracted on the device by setSelectedInfo. When off, a new
        // price check restores the server's grand total, because setSelectedInfo leaves grandTotal
        // alone without rewards.
        userRewardAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTime.size() != 0) {
                    if (!useRewardCredit) {
                        useRewardCredit = true;
                    } else {
                        useRewardCredit = false;
                    }
                } else {
                    Toast.makeText(Time_Slot_Golf_Activity.this, "Select available start and end time slot", Toast.LENGTH_SHORT).show();
                }
                if (useRewardCredit) {
                    userRewardAmount.setImageResource(R.drawable.tickmark_icon2);
                    rewardBalance.setText("RM " + userBookingSlot.amountBalance);
                    creditBalance = Double.parseDouble(userBookingSlot.amountBalance);
                    userCreditLL.setVisibility(View.VISIBLE);
                    setSelectedInfo();
                } else {
                    userRewardAmount.setImageResource(R.drawable.tickmark_icon);
                    userCreditLL.setVisibility(View.GONE);
                    new checkGolfPrice().execute();
                }
            }
        });

        // Books only for a partner branch whose last price check succeeded; a partner branch with
        // a failed check does nothing. A slot of type "request" goes through a confirmation dialog
        // to the request booking task, and an "instant" slot goes straight to the booking task. A
        // non-partner branch opens the dialer with its office number.
        proceedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (courtStatus && branch.getCompanyPartnerType().equals("partner")) {
                    if (selectedTime.get(0).slotType.equals("request")) {
                        // The dialog can't be dismissed from outside; only OK submits the request,
                        // and Cancel just closes it.
                        new AlertDialog.Builder(Time_Slot_Golf_Activity.this)
                                .setCancelable(false)
                                .setTitle("Request Booking")
                                .setMessage("When click ok, your request for selected tee time will be submitted for golf club's approval. " +
                                        "Once request approved, you will be notified to complete your booking payment.")
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                new golfRequestBooking().execute();
                            }
                        }).create().show();
                    } else if (selectedTime.get(0).slotType.equals("instant")) {
                        new golfCourtBooking().execute();
                    }
                } else if (branch.companyPartnerType.equals("non-partner")) {
                    // ACTION_DIAL only fills in the dialer, so the user still has to place the
                    // call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    System.out.println(branch.getBranchOfficeNo());
                    callIntent.setData(Uri.parse("tel:" + branch.branchOfficeNo));
                    startActivity(callIntent);
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the home/up arrow included, closes the screen and runs any shared
        // element transition before the default handling.
        supportFinishAfterTransition();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the branch's course groups in a horizontal strip; a tap comes back through
     * courtGroupRecyclerViewListClicked with a position into branch.getCourt().
     */
    private void generateCourtType() {
        courtBookingAdapter = new courtTypeRecyclerViewAdapter(this, branch.getCourt(), this);
        courtTypeRecyclerView.setAdapter(courtBookingAdapter);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        courtTypeRecyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Builds publishDays plus one dates starting today, so a value of "7" gives today and the next
     * seven days. Day and month names are English, which checkWeek and the "MMMM" parsers rely on.
     * The date adapter also gets the branch's blocked dates, and a tap comes back through
     * courtDateRecyclerViewListClicked.
     */
    private void generateDate() {
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = (Calendar) startDate.clone();
        endDate.add(Calendar.DATE, Integer.parseInt(branch.getPublishDays()) + 1);
        dates.clear();
        // endDate keeps the current time of day, so the loop stops after the day that is
        // publishDays days ahead.
        while (startDate.before(endDate)) {
            CourtDate calendarData = new CourtDate();
            calendarData.day = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(startDate.getTime());
            calendarData.date = (String) DateFormat.format("d", startDate.getTime());
            calendarData.month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(startDate.getTime());
            calendarData.year = (String) DateFormat.format("yyyy", startDate.getTime());
            dates.add(calendarData);
            startDate.add(Calendar.DATE, 1);
        }

        courtDateAdapter = new courtDateRecyclerViewAdapter(this, dates, this, branch.getBlockedDateDataList());
        courtDateRecyclerView.setAdapter(courtDateAdapter);
        courtDateRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    private String checkWeek(String dayOfTheWeek) {
        // Maps an exact English day name to "weekday" or "weekend"; any other text, a different
        // casing included, gives null.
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
        }
        return null;
    }

    /**
     * Returns the bands that apply to one day, in the order used to cut tee times. On a normal
     * day, bands marked "all" come first. If the group has any "weekday" or "weekend" bands of the
     * matching type, those follow, and each band named after the exact day is spliced in.
     * Otherwise only the bands named after the day are added.
     */
    private List<PeakHourSlot> getWeekData(String selectedDay, Boolean isPublicHoliday) {
        List<PeakHourSlot> peakHourSlotData = new ArrayList<>();
        String selectedTypeDay = checkWeek(selectedDay);
        // On a public holiday, bands marked "publicholiday" are taken. The first other band leads
        // into the same "all", weekday and weekend filtering as a normal day, once.
        if (isPublicHoliday) {
            // Holiday bands keep their list position around the single pass of day filtering: ones
            // listed before the first other band come first, and later ones are appended after the
            // day bands. If every band is a holiday band, no day bands are added.
            boolean dayBandsAdded = false;
            //filter other day
            for (int i = 0; i < peakHourSlot.size(); i++) {
                if (peakHourSlot.get(i).getSlotShowingDay().equals("publicholiday")) {
                    peakHourSlotData.add(peakHourSlot.get(i));
                } else if (!dayBandsAdded) {
                    dayBandsAdded = true;
                    //filter other day which use "all"
                    for (int A = 0; A < peakHourSlot.size(); A++) {
                        if (peakHourSlot.get(A).getSlotShowingDay().equals("all")) {
                            peakHourSlotData.add(peakHourSlot.get(A));
                        }
                    }
                    checkTimeSlotListValue(peakHourSlot);
                    //filter weekday and weekend
                    if (selectedTypeDay.equals("weekday")) {
                        if (hasWeekday) {
                            for (int C = 0; C < peakHourSlot.size(); C++) {
                                if (peakHourSlot.get(C).getSlotShowingDay().equals("weekday")) {
                                    peakHourSlotData.add(peakHourSlot.get(C));
                                }
                            }
                            for (int D = 0; D < peakHourSlot.size(); D++) {
                                if (selectedDay.equalsIgnoreCase(peakHourSlot.get(D).getSlotShowingDay())) {
                                    for (int E = 0; E < peakHourSlotData.size(); E++) {
                                        // Uses the same start-after-end splice as the normal-day
                                        // branch below.
                                        if (peakHourSlot.get(D).getStartTimeSec().equals(peakHourSlotData.get(E).getEndTimeSec())) {
                                            peakHourSlotData.add(E + 1, peakHourSlot.get(D));
                                        }
                                    }
                                }
                            }
                        } else {
                            // With no weekday bands anywhere in the group, bands named after the
                            // day are appended directly, with no matching of times.
                            for (int C = 0; C < peakHourSlot.size(); C++) {
                                if (selectedDay.equalsIgnoreCase(peakHourSlot.get(C).getSlotShowingDay())) {
                                    peakHourSlotData.add(peakHourSlot.get(C));
                                }
                            }
                        }
                    } else if (selectedTypeDay.equals("weekend")) {
                        // Weekend days use the same logic as weekdays, with "weekend" bands.
                        if (hasWeekend) {
                            for (int F = 0; F < peakHourSlot.size(); F++) {
                                if (peakHourSlot.get(F).getSlotShowingDay().equals("weekend")) {
                                    peakHourSlotData.add(peakHourSlot.get(F));
                                }
                            }
                            for (int G = 0; G < peakHourSlot.size(); G++) {
                                if (selectedDay.equalsIgnoreCase(peakHourSlot.get(G).getSlotShowingDay())) {
                                    for (int H = 0; H < peakHourSlotData.size(); H++) {
                                        if (peakHourSlot.get(G).getStartTimeSec().equals(peakHourSlotData.get(H).getEndTimeSec())) {
                                            peakHourSlotData.add(H + 1, peakHourSlot.get(G));
                                        }
                                    }
                                }
                            }
                        } else {
                            for (int F = 0; F < peakHourSlot.size(); F++) {
                                if (selectedDay.equalsIgnoreCase(peakHourSlot.get(F).getSlotShowingDay())) {
                                    peakHourSlotData.add(peakHourSlot.get(F));
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // A normal day starts with the bands marked "all".
            for (int C = 0; C < peakHourSlot.size(); C++) {
                if (peakHourSlot.get(C).getSlotShowingDay().equals("all")) {
                    peakHourSlotData.add(peakHourSlot.get(C));
                }
            }
            // checkTimeSlotListValue scans the whole group, so one weekday band anywhere in it
            // moves every weekday onto the splicing path.
            checkTimeSlotListValue(peakHourSlot);
            //filter weekday and weekend
            if (selectedTypeDay.equals("weekday")) {
                if (hasWeekday) {
                    for (int C = 0; C < peakHourSlot.size(); C++) {
                        if (peakHourSlot.get(C).getSlotShowingDay().equals("weekday")) {
                            peakHourSlotData.add(peakHourSlot.get(C));
                        }
                    }
                    for (int D = 0; D < peakHourSlot.size(); D++) {
                        if (selectedDay.equalsIgnoreCase(peakHourSlot.get(D).getSlotShowingDay())) {
                            for (int E = 0; E < peakHourSlotData.size(); E++) {
                                // A band named after the day is inserted just after any collected
                                // band whose end second equals its start second, compared as
                                // strings. For example, a weekday band ending at "43200" and a
                                // Monday band starting at "43200" puts the Monday band right after
                                // it. A day band whose start matches no end is not added at all.
                                if (peakHourSlot.get(D).getStartTimeSec().equals(peakHourSlotData.get(E).getEndTimeSec())) {
                                    peakHourSlotData.add(E + 1, peakHourSlot.get(D));
                                }
                            }
                        }
                    }
                } else {
                    // With no weekday bands in the group, the bands named after the day are
                    // appended in list order.
                    for (int C = 0; C < peakHourSlot.size(); C++) {
                        if (selectedDay.equalsIgnoreCase(peakHourSlot.get(C).getSlotShowingDay())) {
                            peakHourSlotData.add(peakHourSlot.get(C));
                        }
                    }
                }
            } else if (selectedTypeDay.equals("weekend")) {
                if (hasWeekend) {
                    for (int F = 0; F < peakHourSlot.size(); F++) {
                        if (peakHourSlot.get(F).getSlotShowingDay().equals("weekend")) {
                            peakHourSlotData.add(peakHourSlot.get(F));
                        }
                    }
                    for (int G = 0; G < peakHourSlot.size(); G++) {
                        if (selectedDay.equalsIgnoreCase(peakHourSlot.get(G).getSlotShowingDay())) {
                            for (int H = 0; H < peakHourSlotData.size(); H++) {
                                if (peakHourSlot.get(G).getStartTimeSec().equals(peakHourSlotData.get(H).getEndTimeSec())) {
                                    peakHourSlotData.add(H + 1, peakHourSlot.get(G));
                                }
                            }
                        }
                    }
                } else {
                    for (int F = 0; F < peakHourSlot.size(); F++) {
                        if (selectedDay.equalsIgnoreCase(peakHourSlot.get(F).getSlotShowingDay())) {
                            peakHourSlotData.add(peakHourSlot.get(F));
                        }
                    }
                }
            }
        }

        return peakHourSlotData;
    }

    /**
     * Results of the last checkTimeSlotListValue call; getWeekData reads them right after making
     * that call.
     */
    boolean hasWeekday = false, hasWeekend = false;

    /**
     * Sets hasWeekday and hasWeekend from the given bands only, so an earlier court's bands do
     * not count.
     */
    private void checkTimeSlotListValue(List<PeakHourSlot> peakHourSlots) {
        hasWeekday = hasWeekend = false;
        for (int B = 0; B < peakHourSlots.size(); B++) {
            if (peakHourSlots.get(B).getSlotShowingDay().equals("weekday"))
                hasWeekday = true;
            else if (peakHourSlots.get(B).getSlotShowingDay().equals("weekend"))
                hasWeekend = true;
        }
    }

    /**
     * Cuts the day's bands into tee times of each band's duration and shows them. A later day gets
     * every slot, while today keeps only slots from now on, by dropping started slots from the
     * front; a date that is neither leaves the list empty. An empty list shows the call-to-book
     * text.
     */
    private void generateTimeSlots(List<PeakHourSlot> peakHourSlots) {
        timeSlot = new ArrayList<>();
        List<PeakHourSlot> peakHourSlotData = new ArrayList<>();
        // Copies every field of each band into new PeakHourSlot objects, so the loops below work
        // on their own objects.
        for (int A = 0; A < peakHourSlots.size(); A++) {
            PeakHourSlot peakHourSlot = new PeakHourSlot();
            peakHourSlot.setGolfPricingId(peakHourSlots.get(A).getGolfPricingId());
            peakHourSlot.setStartTimeSec(peakHourSlots.get(A).getStartTimeSec());
            peakHourSlot.setEndTimeSec(peakHourSlots.get(A).getEndTimeSec());
            peakHourSlot.setStartTime(peakHourSlots.get(A).getStartTime());
            peakHourSlot.setEndTime(peakHourSlots.get(A).getEndTime());
            peakHourSlot.setSlotBand(peakHourSlots.get(A).getSlotBand());
            peakHourSlot.setSlotType(peakHourSlots.get(A).getSlotType());
            peakHourSlot.setSlotPrice(peakHourSlots.get(A).getSlotPrice());
            peakHourSlot.setDuration(peakHourSlots.get(A).getDuration());
            peakHourSlot.setGroupSlotId(peakHourSlots.get(A).getGroupSlotId());
            peakHourSlot.setCaddy(peakHourSlots.get(A).getCaddy());
            peakHourSlot.setCaddyStatus(peakHourSlots.get(A).getCaddyStatus());
            peakHourSlot.setInsurance(peakHourSlots.get(A).getInsurance());
            peakHourSlot.setInsuranceStatus(peakHourSlots.get(A).getInsuranceStatus());
            peakHourSlot.setBuggy(peakHourSlots.get(A).getBuggy());
            peakHourSlot.setBuggyStatus(peakHourSlots.get(A).getBuggyStatus());
            peakHourSlot.setMinimumPlayer(peakHourSlots.get(A).getMinimumPlayer());
            peakHourSlot.setPriceType(peakHourSlots.get(A).getPriceType());
            peakHourSlot.setWalkinprice(peakHourSlots.get(A).getWalkinprice());
            peakHourSlot.setWalkinbuggy(peakHourSlots.get(A).getWalkinbuggy());
            peakHourSlot.setWalkincaddy(peakHourSlots.get(A).getWalkincaddy());
            peakHourSlot.setWalkininsurance(peakHourSlots.get(A).getWalkininsurance());
            peakHourSlot.setWalkincaddyStatus(peakHourSlots.get(A).getWalkincaddyStatus());
            peakHourSlot.setWalkinbuggyStatus(peakHourSlots.get(A).getWalkinbuggyStatus());
            peakHourSlot.setWalkininsuranceStatus(peakHourSlots.get(A).getWalkininsuranceStatus());
            peakHourSlot.setCostprice(peakHourSlots.get(A).getCostprice());
            peakHourSlot.setCostbuggy(peakHourSlots.get(A).getCostbuggy());
            peakHourSlot.setCostcaddy(peakHourSlots.get(A).getCostcaddy());
            peakHourSlot.setCostinsurance(peakHourSlots.get(A).getCostinsurance());
            peakHourSlot.setCostbuggyStatus(peakHourSlots.get(A).getCostbuggyStatus());
            peakHourSlot.setCostcaddyStatus(peakHourSlots.get(A).getCostcaddyStatus());
            peakHourSlot.setCostinsuranceStatus(peakHourSlots.get(A).getCostinsuranceStatus());
            peakHourSlot.setSurcharge1(peakHourSlots.get(A).getSurcharge1());
            peakHourSlot.setSurcharge2(peakHourSlots.get(A).getSurcharge2());
            peakHourSlotData.add(peakHourSlot);
        }
        SimpleDateFormat unitFormat = new SimpleDateFormat("dd/MM/yyyy H:mm:ss", Locale.ENGLISH);
        SimpleDateFormat checkTime = new SimpleDateFormat("h:mm aa", Locale.ENGLISH);
        Calendar now = Calendar.getInstance();
        Calendar selected = Calendar.getInstance();

        // selected becomes 00:00 on the chosen day: parsing a bare month name gives the first of
        // that month in 1970 at midnight, and the date and year are then set.
        try {
            selected.setTime(new SimpleDateFormat("MMMM", Locale.ENGLISH).parse(month));
            selected.set(Calendar.DATE, Integer.parseInt(date));//set selected date
            selected.set(Calendar.YEAR, Integer.parseInt(year));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // now is before selected only for days after today, since selected is that day's midnight.
        if (now.getTime().before(selected.getTime())) {
            for (int B = 0; B < peakHourSlotData.size(); B++) {
                // Duration is read as minutes and truncated, so "10.5" steps by 10 minutes.
                int duration = (int) Double.parseDouble(peakHourSlotData.get(B).getDuration());
                Date start = new Date();
                Date end = new Date();
                Calendar startslot = Calendar.getInstance();
                Calendar endslot = Calendar.getInstance();
                Calendar monthnow = Calendar.getInstance();
                // Parsing "h:mm aa" gives that time on 1 January 1970, and formatting and
                // reparsing through unitFormat keeps the same instant; the year, date and month
                // are then moved to the chosen day.
                try {
                    monthnow.setTime(new SimpleDateFormat("MMMM", Locale.ENGLISH).parse(month));
                    Date startSlot = checkTime.parse(peakHourSlotData.get(B).getStartTime());
                    Date endSlot = checkTime.parse(peakHourSlotData.get(B).getEndTime());
                    String startslotdate = unitFormat.format(startSlot);
                    String endslotdate = unitFormat.format(endSlot);
                    start = unitFormat.parse(startslotdate);
                    end = unitFormat.parse(endslotdate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                int monthvalue = monthnow.get(Calendar.MONTH);
                startslot.setTime(start);//set start time
                endslot.setTime(end);//set end time
                startslot.set(Calendar.YEAR, Integer.parseInt(year));
                startslot.set(Calendar.DATE, Integer.parseInt(date));//set selected date
                endslot.set(Calendar.YEAR, Integer.parseInt(year));
                endslot.set(Calendar.DATE, Integer.parseInt(date));//set selected date
                startslot.set(Calendar.MONTH, monthvalue);//set selected date
                endslot.set(Calendar.MONTH, monthvalue);//set selected date
                // A band whose end is not after its start is read as running past midnight, so
                // its end moves to the next day. For example, 6:00 PM to 2:00 AM becomes 8 hours
                // long. A band from 7:00 AM to 7:00 AM becomes a full 24 hours.
                if (!endslot.after(startslot)) {
                    endslot.add(Calendar.DATE, 1);
                }
                Log.d("timee", startslot.getTime() + " " + endslot.getTime());
                // Steps from the band start by the duration while the start is still before the
                // band end. With 7:00 AM to 8:00 AM at 10 minutes this gives 7:00 through 7:50,
                // six tee times. Any start before the end makes a tee time even if it runs past
                // the end, so 7:00 to 7:55 also ends at 7:50.
                while (startslot.getTime().before(endslot.getTime())) {
                    TimeSlot timeslotdata = new TimeSlot();
                    timeslotdata.golfPricingId = peakHourSlotData.get(B).getGolfPricingId();
                    timeslotdata.slotType = peakHourSlotData.get(B).getSlotType();
                    timeslotdata.slotPrice = Double.parseDouble(peakHourSlotData.get(B).getSlotPrice());
                    timeslotdata.groupSlotId = peakHourSlotData.get(B).getGroupSlotId();
                    timeslotdata.duration = Double.parseDouble(peakHourSlotData.get(B).getDuration());
                    // date keeps the full start instant, and upperTime keeps the "h:mm aa" label
                    // that is later sent as startTime.
                    timeslotdata.date = startslot.getTime();
                    timeslotdata.upperTime = checkTime.format(startslot.getTime());
                    startslot.add(Calendar.MINUTE, duration);
                    timeslotdata.buggy = peakHourSlotData.get(B).getBuggy();
                    timeslotdata.buggyStatus = peakHourSlotData.get(B).getBuggyStatus();
                    timeslotdata.caddy = peakHourSlotData.get(B).getCaddy();
                    timeslotdata.caddyStatus = peakHourSlotData.get(B).getCaddyStatus();
                    timeslotdata.insurance = peakHourSlotData.get(B).getInsurance();
                    timeslotdata.insuranceStatus = peakHourSlotData.get(B).getInsuranceStatus();
                    timeslotdata.golfPricingId = peakHourSlotData.get(B).getGolfPricingId();
                    timeslotdata.minimumPlayer = peakHourSlotData.get(B).getMinimumPlayer();
                    timeSlot.add(timeslotdata);
                }
            }
        } else if (selected.get(Calendar.MONTH) == now.get(Calendar.MONTH) && selected.get(Calendar.DATE) == now.get(Calendar.DATE)) {
            for (int B = 0; B < peakHourSlotData.size(); B++) {
                int duration = (int) Double.parseDouble(peakHourSlotData.get(B).getDuration());
                Date start = new Date();
                Date end = new Date();
                Calendar startslot = Calendar.getInstance();
                Calendar endslot = Calendar.getInstance();
                Calendar monthnow = Calendar.getInstance();
                try {
                    monthnow.setTime(new SimpleDateFormat("MMMM", Locale.ENGLISH).parse(month));
                    Date startSlot = checkTime.parse(peakHourSlotData.get(B).getStartTime());
                    Date endSlot = checkTime.parse(peakHourSlotData.get(B).getEndTime());
                    String startslotdate = unitFormat.format(startSlot);
                    String endslotdate = unitFormat.format(endSlot);
                    start = unitFormat.parse(startslotdate);
                    end = unitFormat.parse(endslotdate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                int monthvalue = monthnow.get(Calendar.MONTH);
                startslot.setTime(start);//set start time
                endslot.setTime(end);//set end time
                startslot.set(Calendar.YEAR, Integer.parseInt(year));
                startslot.set(Calendar.DATE, Integer.parseInt(date));//set selected date
                endslot.set(Calendar.YEAR, Integer.parseInt(year));
                endslot.set(Calendar.DATE, Integer.parseInt(date));//set selected date
                startslot.set(Calendar.MONTH, monthvalue);//set selected date
                endslot.set(Calendar.MONTH, monthvalue);//set selected date
                // Adding 24 hours moves an end that is not after its start to the next day, as in
                // the branch above.
                if (!endslot.after(startslot)) {
                    endslot.add(Calendar.HOUR, 24);
                }
                Log.d("timee", startslot.getTime() + " " + endslot.getTime());
                while (startslot.getTime().before(endslot.getTime())) {
                    TimeSlot timeslotdata = new TimeSlot();
                    timeslotdata.golfPricingId = peakHourSlotData.get(B).getGolfPricingId();
                    timeslotdata.slotType = peakHourSlotData.get(B).getSlotType();
                    timeslotdata.slotPrice = Double.parseDouble(peakHourSlotData.get(B).getSlotPrice());
                    timeslotdata.groupSlotId = peakHourSlotData.get(B).getGroupSlotId();
                    timeslotdata.duration = Double.parseDouble(peakHourSlotData.get(B).getDuration());
                    timeslotdata.date = startslot.getTime();
                    timeslotdata.upperTime = checkTime.format(startslot.getTime());
                    startslot.add(Calendar.MINUTE, duration);
                    timeslotdata.buggy = peakHourSlotData.get(B).getBuggy();
                    timeslotdata.buggyStatus = peakHourSlotData.get(B).getBuggyStatus();
                    timeslotdata.caddy = peakHourSlotData.get(B).getCaddy();
                    timeslotdata.caddyStatus = peakHourSlotData.get(B).getCaddyStatus();
                    timeslotdata.insurance = peakHourSlotData.get(B).getInsurance();
                    timeslotdata.insuranceStatus = peakHourSlotData.get(B).getInsuranceStatus();
                    timeslotdata.golfPricingId = peakHourSlotData.get(B).getGolfPricingId();
                    timeslotdata.minimumPlayer = peakHourSlotData.get(B).getMinimumPlayer();
                    timeSlot.add(timeslotdata);
                }
            }

            // drop today's slots that have already started
            Calendar startslot = Calendar.getInstance();
            // endslot is the current moment. monthvalue is read before month is parsed, so it is
            // the current month, which in this branch equals the chosen one.
            Calendar endslot = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            Calendar monthnow = Calendar.getInstance();
            int monthvalue = monthnow.get(Calendar.MONTH);
            try {
                monthnow.setTime(new SimpleDateFormat("MMMM", Locale.ENGLISH).parse(month));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removes slots from the front while the first one starts before now, and stops at the
            // first that has not started, so the trim depends on earlier slots coming first in the
            // list. With now at 9:05 and slots at 9:00 and 9:10, only the 9:00 slot goes.
            while (timeSlot.size() > 0) {
                try {
                    startslot.setTime(sdf.parse(timeSlot.get(0).upperTime));
                    startslot.set(Calendar.YEAR, Integer.parseInt(year));
                    startslot.set(Calendar.MONTH, monthvalue);//set selected date
                    startslot.set(Calendar.DATE, Integer.parseInt(date));//set selected date
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (startslot.getTime().before(endslot.getTime())) {
                    timeSlot.remove(0);
                } else
                    break;
            }
        }

        // The tee time adapter reports taps through courtTimeSlotRecyclerViewListClicked together
        // with this same list.
        courtTimeSlotAdapter = new golfCourtTimeSlotRecyclerViewAdapter(this, timeSlot, this);
        courtTimeSlotRecyclerView.setAdapter(courtTimeSlotAdapter);
        courtTimeSlotRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        courtTimeSlotAdapter.notifyDataSetChanged();

        // INVISIBLE, unlike GONE, keeps the space of the call-to-book text, so the layout does not
        // shift.
        if (timeSlot.size() == 0) {
            callToBookTextView.setVisibility(View.VISIBLE);
        } else {
            callToBookTextView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void courtDateRecyclerViewListClicked(View v, CourtDate courtDate) {
        resetSelectedResult();
        selectedTime.clear();
        selectedCourtDate = courtDate;
        day = selectedCourtDate.day;
        month = selectedCourtDate.month;
        date = selectedCourtDate.date;
        year = selectedCourtDate.year;
        if (checkSelection()) {
            if (peakHourSlot.size() != 0) {
                callToBookTextView.setVisibility(View.INVISIBLE);
                // The day name selects weekday or weekend bands, and the holiday check decides
                // whether holiday bands are used as well.
                generateTimeSlots(getWeekData(day, checkPublicHoliday(selectedCourtDate)));
            } else {
                callToBookTextView.setVisibility(View.VISIBLE);
                courtTimeSlotRecyclerView.setVisibility(View.INVISIBLE);
            }
        } else {
            Toast.makeText(this, "Please select a date", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds local midnight of the chosen day and compares it with each branch holiday's
     * holidayDate, read as Unix seconds. Date.equals needs the same millisecond, so a holiday
     * counts only when its timestamp is exactly that midnight in the device's time zone. The loop
     * stops at the first match.
     */
    private boolean checkPublicHoliday(CourtDate courtDate) {
        java.util.Date date = new java.util.Date();
        Boolean checkPublicHoliday = false;
        try {
            Calendar mydate = new GregorianCalendar(
                    Integer.parseInt(courtDate.year),
                    new SimpleDateFormat("MMMM", Locale.ENGLISH).parse(courtDate.month).getMonth(),
                    Integer.parseInt(courtDate.date)
            );
            date.setTime(mydate.getTime().getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < branch.getPublicHolidayDatas().size(); i++) {
            Date d = new Date(branch.getPublicHolidayDatas().get(i).holidayDate * 1000L);
            Log.d("HOLIDAY", date + " " + d);
            if (date.equals(d)) {
                checkPublicHoliday = true;
                break;
            }
        }
        Log.d("HOLIDAY", checkPublicHoliday + "");
        return checkPublicHoliday;
    }

    /**
     * Enables proceed and returns true when either a course group or a date has been chosen; only
     * when both are null does it return false.
     */
    private boolean checkSelection() {
        boolean check = false;
        if (selectedCourt != null || selectedCourtDate != null) {
            proceedTextView.setEnabled(true);
            check = true;
        } else {
            proceedTextView.setEnabled(false);
        }
        return check;
    }

    /**
     * Only partner branches change the button; non-partner ones keep the "Call to book" label from
     * hideLayout. On success the label follows the chosen tee time's type, so selectedTime must
     * hold it. On failure the button turns to the negative colour and asks for another tee time.
     */
    private void changeProceedButton(boolean courtStatus) {
        if (branch.getCompanyPartnerType().equals("partner")) {
            if (courtStatus) {
                if (selectedTime.get(0).slotType.equals("instant")) {
                    proceedTextView.setText("Proceed payment");
                    proceedTextView.setBackgroundColor(getResources().getColor(R.color.sportifyColor));
                } else if (selectedTime.get(0).slotType.equals("request")) {
                    proceedTextView.setText("Request booking");
                    proceedTextView.setBackgroundColor(getResources().getColor(R.color.sportifyColor));
                }
            } else {
                proceedTextView.setText("Select available time slot");
                proceedTextView.setBackgroundColor(getResources().getColor(R.color.negativeButton));
            }
        }
    }

    @Override
    public void courtGroupRecyclerViewListClicked(View v, int position) {
        Log.v("position", position + "");
        selectedTime.clear();
        selectedCourt = branch.getCourt().get(position);
        gstStatus = branch.gstStatus;
        peakHourSlot = selectedCourt.getPeakHourSlots();
        generateDate();
        holeTextView.setText(selectedCourt.getGroupCount());
        resetSelectedResult();
        caddyFeeTextView.setText("");
        buggyFeeTextView.setText("");
        insuranceFeeTextView.setText("");
    }

    @Override
    public void courtTimeSlotRecyclerViewListClicked(View v, int position, List<TimeSlot> timeSlotList) {
        selectedTime.clear();
        golfPricingIdList.clear();
        resetSelectedResult();
        golfer = Integer.parseInt(timeSlotList.get(position).minimumPlayer);
        minGolfer = golfer;
        countGolfer.setText(String.valueOf(golfer));

        if (timeSlotList.get(position).caddyStatus.equals("1")) {
            caddy = 1;
            compulsoryCaddy = true;
        } else {
            compulsoryCaddy = false;
            caddy = 0;
        }
        countCaddy.setText(String.valueOf(caddy));
        if (timeSlotList.get(position).buggyStatus.equals("1")) {
            compulsoryBuggy = true;
            buggy = 1;
        } else {
            compulsoryBuggy = false;
            buggy = 0;
        }
        countBuggy.setText(String.valueOf(buggy));
        caddyFeeTextView.setText("");
        buggyFeeTextView.setText("");
        insuranceFeeTextView.setText("");

        subTotal = 0;
        action = "single";
        multipleBooking = false;
        selectedFutureTimeSlots.clear();

        minusGolfer.setEnabled(true);
        minusBuggy.setEnabled(true);
        minusCaddy.setEnabled(true);
        plusGolfer.setEnabled(true);
        plusCaddy.setEnabled(true);
        plusBuggy.setEnabled(true);

        // A caddy price of zero disables both caddy buttons, so the caddy count can then only
        // change through the golfer buttons.
        if (Double.parseDouble(timeSlotList.get(position).caddy)==0){
            minusCaddy.setEnabled(false);
            plusCaddy.setEnabled(false);
        } else {
            minusCaddy.setEnabled(true);
            plusCaddy.setEnabled(true);
        }

        // A buggy price of zero disables both buggy buttons in the same way.
        if (Double.parseDouble(timeSlotList.get(position).buggy)==0){
            minusBuggy.setEnabled(false);
            plusBuggy.setEnabled(false);
        } else {
            minusBuggy.setEnabled(true);
            plusBuggy.setEnabled(true);
        }

        selectedTime.add(timeSlotList.get(position));
        // The pricing id list is rebuilt from the single chosen slot, so the request booking sends
        // a one-element array.
        golfPricingIdList.add(selectedTime.get(0).golfPricingId);

        if (selectedTime.size() != 0) {
            startTime = selectedTime.get(0).upperTime;
            // The date sent to the server comes from the first tee time in the list, in Unix
            // seconds; the tapped position only supplies startTime.
            selectedDate = timeSlotList.get(0).date.getTime() / 1000L;

            for (int i = 0; i < selectedTime.size(); i++) {
                groupSlotId.add(selectedTime.get(i).groupSlotId);
            }

            Set<String> uniqueGroupSlotID = new HashSet<>();
            uniqueGroupSlotID.addAll(groupSlotId);

            groupSlotId.clear();
            groupSlotId.addAll(uniqueGroupSlotID);

            // A slot type other than "request" or "instant" leaves requestBooking as it was.
            if (selectedTime.get(0).slotType.equals("request")) {
                requestBooking = true;
            } else if (selectedTime.get(0).slotType.equals("instant")) {
                requestBooking = false;
            }

            // On-device estimate before the server answers. With 2 golfers, slot price 100, buggy
            // price "30" with one compulsory buggy, caddy price "0" and insurance "5", subTotal is
            // 30 + 0 + 10 + 200 = 240.
            totalBuggyPrice = Double.parseDouble(selectedTime.get(0).buggy) * buggy;
            totalCaddyPrice = Double.parseDouble(selectedTime.get(0).caddy) * caddy;
            totalInsurancePrice = Double.parseDouble(selectedTime.get(0).insurance) * golfer;
            subTotal += totalBuggyPrice + totalCaddyPrice + totalInsurancePrice + timeSlotList.get(position).slotPrice * golfer;

            // A status of "0" reads as excluded, and any other value as included.
            if (selectedTime.get(0).insuranceStatus.equals("0")){
                insuranceFeeTextView.setText("Excluded");
            } else {
                insuranceFeeTextView.setText("Included");
            }

            if (selectedTime.get(0).buggyStatus.equals("0")) {
                buggyFeeTextView.setText("Excluded");
            } else {
                buggyFeeTextView.setText("Included");
            }

            if (selectedTime.get(0).caddyStatus.equals("0")) {
                caddyFeeTextView.setText("Excluded");
            } else {
                caddyFeeTextView.setText("Included");
            }
            setSelectedInfo();
        } else {
            setSelectedInfo();
        }
        // The price check sends the seeded counts and the new startTime, and its answer replaces
        // the estimate above.
        new checkGolfPrice().execute();
    }

    @Override
    public void multipleBookingListViewClicked(View v, int position, List<BookingSlot> bookingSlotList) {
        selectedFutureTimeSlots.clear();
        for (int i = 0; i < bookingSlotList.size(); i++) {
            if (bookingSlotList.get(i).selected) {
                selectedFutureTimeSlots.add(bookingSlotList.get(i));
            }
        }
        setSelectedInfo();
    }


    /**
     * Sets the counters back to zero, disables their buttons, clears the subtotal and the package
     * choice, and redraws the totals. Callers clear selectedTime themselves.
     */
    public void resetSelectedResult() {
        minusGolfer.setEnabled(false);
        minusBuggy.setEnabled(false);
        minusCaddy.setEnabled(false);
        plusGolfer.setEnabled(false);
        plusCaddy.setEnabled(false);
        plusBuggy.setEnabled(false);

        golfer = 0;
        countGolfer.setText(String.valueOf(golfer));
        caddy = 0;
        countCaddy.setText(String.valueOf(caddy));
        buggy = 0;
        countBuggy.setText(String.valueOf(buggy));
        golfer = 0;
        countGolfer.setText(String.valueOf(golfer));
        caddy = 0;
        countCaddy.setText(String.valueOf(caddy));
        buggy = 0;
        countBuggy.setText(String.valueOf(buggy));
        subTotal = 0.00;
        // the dropped tee time's price check no longer allows proceeding
        courtStatus = false;

        setSelectedInfo();
        packageBoolean = false;
        packageLL.setVisibility(View.GONE);
        golfpackage.setImageResource(R.drawable.tickmark_icon);
    }

    /**
     * With rewards on, grandTotal is subTotal minus the balance, floored at zero: 240 minus 50
     * gives 190.00, and 240 minus 300 gives 0.00. Without rewards, grandTotal keeps the last value
     * set elsewhere and is only redrawn.
     */
    public void setSelectedInfo() {
        if (useRewardCredit) {
            grandTotal = subTotal - creditBalance;
            if (grandTotal < 0) {
                grandTotal = 0.00;
            }
        }
        subTotalTextView.setText("RM " + decimalFormat.format(subTotal));
        grandTotalTextView.setText("RM " + decimalFormat.format(grandTotal));
    }

    /**
     * Non-partner branches lose the reward panels and get a "Call to book" button; partner
     * branches hide the non-partner message instead.
     */
    private void hideLayout() {
        if (branch.companyPartnerType.equals("non-partner")) {
            userRewardLL.setVisibility(View.GONE);
            userCreditLL.setVisibility(View.GONE);
            proceedTextView.setText("Call to book");

        } else {
            nonPartnerMessage.setVisibility(View.GONE);
        }
    }

    /**
     * The first entry is always the chosen day. With action "multiple", each selected future slot
     * adds its own date. All entries are Unix-second strings, which the booking tasks wrap in a
     * JSONArray.
     */
    private List<String> getBookingDate() {
        List<String> dateList = new ArrayList<>();
        dateList.add(Long.toString(selectedDate));
        if (action.equals("multiple")) {
            for (int i = 0; i < selectedFutureTimeSlots.size(); i++) {
                dateList.add(Long.toString(selectedFutureTimeSlots.get(i).date.getTimeInMillis() / 1000L));
            }
        }
        return dateList;
    }

    /**
     * The confirmation screen gets the booking data and, for request bookings only, a
     * "requestBooking" flag; for instant bookings that extra is absent.
     */
    private void proceedToConfirmation(TransactionNonceData bookingConfirmation) {
        Intent intent = new Intent(Time_Slot_Golf_Activity.this, Booking_Confirmation_Activity.class);
        intent.putExtra("bookingConfirmation", bookingConfirmation);
        if (requestBooking){
            intent.putExtra("requestBooking",requestBooking);
        }
        startActivity(intent);
    }

    /**
     * Asks the server to price the current tee time and counts. The answer sets courtStatus, the
     * totals, the GST amount and the reward amounts, and relabels the proceed button.
     */
    private class checkGolfPrice extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            kProgressHUD.show();
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            kProgressHUD.dismiss();
            // A null body means the request threw an exception. The toast appears, and the parse
            // below then throws and is caught, so no state changes.
            if (jsonStr == null) {
                Toast.makeText(Time_Slot_Golf_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                boolean status = jsonObj.getBoolean("status");
                String message = jsonObj.getString("message");
                // courtStatus takes the server's status before any data is read, so a failed check
                // blocks booking even if later keys are missing.
                courtStatus = status;

                if (status) {
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    // The totals come from the data object as strings, and gstSurcharge overwrites
                    // the gst field. The reward amounts sit at the top level of the response,
                    // beside data.
                    subTotal = Double.parseDouble(dataObj.getString("subTotalPrice"));
                    grandTotal = Double.parseDouble(dataObj.getString("totalPrice"));
                    gst = Double.parseDouble(dataObj.getString("gstSurcharge"));
                    golfPricingId = dataObj.getString("golfPricingId");
                    savedAmount.setText("RM " + dataObj.getString("savePrice"));
                    userBookingSlot.amountBalance = (jsonObj.getString("amountBalance"));
                    userBookingSlot.amountEarn = (jsonObj.getString("amountEarn"));
                    userBookingSlot.amountRedeem = (jsonObj.getString("amountRedeem"));
                    setSelectedInfo();
                } else {
                    Toast.makeText(Time_Slot_Golf_Activity.this, message, Toast.LENGTH_SHORT).show();
                }
                // changeProceedButton runs only if parsing got this far; a missing key skips it
                // and leaves the old label in place.
                changeProceedButton(status);

            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            String jsonString = null;
            try {
                // The endpoint is the baseUrl string resource followed by the price-check path
                // resource.
                String urlString = getString(R.string.baseUrl) + getString(R.string.checkGolfPrice);
                URL url = new URL(urlString);
                UserSharedPreferences userPref = UserSharedPreferences.getInstance(Time_Slot_Golf_Activity.this);
                String token = userPref.getData("token");
                String customerId = userPref.getData("customerId");

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // The stored token goes into a Bearer Authorization header, and the body is a JSON
                // POST.
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("groupId", selectedCourt.getGroupId());
                jsonObject.accumulate("startTime", startTime);
                jsonObject.accumulate("date", Long.toString(selectedDate));
                // holes goes out as a number here, while both booking tasks send the hole count as
                // a string.
                jsonObject.accumulate("holes", Integer.parseInt(selectedCourt.getGroupCount()));
                jsonObject.accumulate("customerId", customerId);
                jsonObject.accumulate("golfer", String.valueOf(golfer));
                jsonObject.accumulate("buggy", String.valueOf(buggy));
                jsonObject.accumulate("caddy", String.valueOf(caddy));

                byte[] out = jsonObject.toString().getBytes("UTF-8");

                // Fixed-length streaming declares the byte count up front, so exactly that many
                // bytes must be written before the response is read.
                urlConnection.setFixedLengthStreamingMode(out.length);
                OutputStream os = urlConnection.getOutputStream();
                os.write(out);

                int httpResponse = urlConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);

                // Responses from 200 to 399 are read from the input stream and all others from the
                // error stream, so a server error body still reaches onPostExecute with its
                // message. The \A delimiter makes the scanner return the whole stream as one
                // token, and an empty body gives an empty string.
                if (httpResponse >= HttpURLConnection.HTTP_OK
                        && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(urlConnection.getInputStream(), "UTF-8").useDelimiter("\\A");
                    jsonString = s.hasNext() ? s.next() : "";
                    s.close();
                } else {
                    Scanner s = new Scanner(urlConnection.getErrorStream(), "UTF-8").useDelimiter("\\A");
                    jsonString = s.hasNext() ? s.next() : "";
                    s.close();
                }

                System.out.println("jsonResponse:\n" + jsonString);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return jsonString;
        }
    }

    /**
     * Books the chosen tee time on the chosen date, plus any future dates when action is
     * "multiple". If the server asks for payment, the payment screen opens with the booking ids
     * and totals; if it reports the booking as made, the confirmation screen opens with the
     * returned booking data.
     */
    private class golfCourtBooking extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            kProgressHUD.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String jsonString = null;
            try {
                String urlString = getString(R.string.baseUrl) + getString(R.string.golfCourtBooking);
                URL url = new URL(urlString);
                UserSharedPreferences userPref = UserSharedPreferences.getInstance(Time_Slot_Golf_Activity.this);
                String token = userPref.getData("token");
                String customerId = userPref.getData("customerId");

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("branchId", branch.getBranchId());
                jsonObject.accumulate("groupId", selectedCourt.getGroupId());
                jsonObject.accumulate("startTime", startTime);
                // date is an array of Unix-second strings built by getBookingDate.
                jsonObject.accumulate("date", new JSONArray(getBookingDate()));
                jsonObject.accumulate("userId", customerId);
                jsonObject.accumulate("holes", selectedCourt.getGroupCount());
                // The current reward toggle is sent as it stands, together with the pricing id of
                // the chosen slot.
                jsonObject.accumulate("isRewardUsed", useRewardCredit);
                jsonObject.accumulate("golfPricingId", selectedTime.get(0).golfPricingId);
                jsonObject.accumulate("buggy", String.valueOf(buggy));
                jsonObject.accumulate("caddy", String.valueOf(caddy));
                jsonObject.accumulate("golfer", String.valueOf(golfer));
                System.out.println(jsonObject.toString());

                byte[] out = jsonObject.toString().getBytes("UTF-8");
                urlConnection.setFixedLengthStreamingMode(out.length);
                OutputStream os = urlConnection.getOutputStream();
                os.write(out);

                int httpResponse = urlConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);

                if (httpResponse >= HttpURLConnection.HTTP_OK
                        && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(urlConnection.getInputStream(), "UTF-8").useDelimiter("\\A");
                    jsonString = s.hasNext() ? s.next() : "";
                    s.close();
                } else {
                    Scanner s = new Scanner(urlConnection.getErrorStream(), "UTF-8").useDelimiter("\\A");
                    jsonString = s.hasNext() ? s.next() : "";
                    s.close();
                }

            } catch (final Exception e) {
                e.printStackTrace();
            }
            return jsonString;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            System.out.println(jsonStr);
            PaymentData paymentData = new PaymentData();
            kProgressHUD.dismiss();
            if (jsonStr == null) {
                Toast.makeText(Time_Slot_Golf_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                boolean status = jsonObj.getBoolean("status");
                String message = jsonObj.getString("message");
                // The response must carry status, message and isBookingMade; if any one is
                // missing, the catch takes over and no message is shown.
                boolean bookingMade = jsonObj.getBoolean("isBookingMade");

                if (status) {
                    Intent intent = new Intent(Time_Slot_Golf_Activity.this, Payment_Activity.class);
                    // With false, the payment data below is read and the payment screen opens;
                    // with true, bookingData is read and the confirmation screen opens.
                    if (!bookingMade) {
                        JSONObject dataObj = jsonObj.getJSONObject("paymentData");
                        JSONArray bookingIdArray = dataObj.getJSONArray("bookingId");

                        ArrayList<String> bookingId = new ArrayList<>();

                        for (int i = 0; i < bookingIdArray.length(); i++) {
                            bookingId.add(bookingIdArray.getString(i));
                        }
                        paymentData.setVenue(branch.branchName);
                        paymentData.setSportEvent(selectedCourt.getSportType());
                        paymentData.setBookingId(bookingId);
                        paymentData.setGst("RM " + String.valueOf(gst));
                        // The subtotal is copied from the on-screen text, so it already carries
                        // the "RM " prefix; the discount is the whole reward balance and is added
                        // only when rewards are on.
                        paymentData.setSubTotal(subTotalTextView.getText().toString());

                        if (useRewardCredit) {
                            paymentData.setDiscount(creditBalance);
                        }
                        // The date reads as day, month name and year joined by dashes, taken from
                        // the chosen date strip entry.
                        paymentData.setDate(selectedCourtDate.date + "-" + selectedCourtDate.month + "-" + selectedCourtDate.year);
                        paymentData.setClientToken(dataObj.getString("clientToken"));
                        paymentData.setTotalPaidAmount(dataObj.getString("totalPaidAmount"));
                        paymentData.setStartTime(startTime);
                        paymentData.setEndTime(endTime);
                        // rewardDetails is either an array of promotions, parsed into reward data
                        // together with each promotion's card list, or a boolean, which only sets
                        // the NoRewardDetails extra.
                        if (jsonObj.get("rewardDetails") instanceof JSONArray) {
                            List<RewardDetailData> rewardData = new ArrayList<>();
                            JSONArray rewardDetails = jsonObj.getJSONArray("rewardDetails");
                            for (int i = 0; i < rewardDetails.length(); i++) {
                                RewardDetailData rewardDetailData = new RewardDetailData();
                                JSONObject rewardDetailsJSON = rewardDetails.getJSONObject(i);
                                rewardDetailData.setPromoCodeId(rewardDetailsJSON.getString("promoCodeId"));
                                rewardDetailData.setPromoType(rewardDetailsJSON.getString("promoType"));
                                rewardDetailData.setCardType(rewardDetailsJSON.getString("cardType"));
                                // The promotion image file name is joined to the baseUrl and
                                // promotionImageURL string resources.
                                rewardDetailData.setPromotionImage(getResources().getString(R.string.baseUrl) + getResources().getString(R.string.promotionImageURL) + rewardDetailsJSON.getString("promotionImage"));
                                rewardDetailData.setPromoTitle(rewardDetailsJSON.getString("promoTitle"));
                                rewardDetailData.setPromoCode(rewardDetailsJSON.getString("promoCode"));
                                rewardDetailData.setStartDate(rewardDetailsJSON.getLong("startDate"));
                                rewardDetailData.setEndDate(rewardDetailsJSON.getLong("endDate"));
                                rewardDetailData.setPromoAmount(rewardDetailsJSON.getString("promoAmount"));
                                rewardDetailData.setAmount_type(rewardDetailsJSON.getString("amount_type"));
                                rewardDetailData.setCodeType(rewardDetailsJSON.getString("codeType"));
                                rewardDetailData.setCodeSpecificFor(rewardDetailsJSON.getString("codeSpecificFor"));
                                rewardDetailData.setStatus(rewardDetailsJSON.getString("status"));
                                rewardDetailData.setAddedon(rewardDetailsJSON.getString("addedon"));
                                rewardDetailData.setUsedPromo(rewardDetailsJSON.getInt("usedPromo"));
                                rewardDetailData.setUsageLimit(rewardDetailsJSON.getInt("usageLimit"));
                                System.out.println(rewardDetailData.getPromotionImage());

                                List<PromoCardData> promoCardDataList = new ArrayList<>();
                                JSONArray cardDataArray = rewardDetailsJSON.getJSONArray("cardList");
                                for (int j = 0; j < cardDataArray.length(); j++) {
                                    PromoCardData promoCardData = new PromoCardData();
                                    JSONObject cardNameObj = cardDataArray.getJSONObject(j);
                                    promoCardData.setCardId(cardNameObj.getString("cardId"));
                                    promoCardData.setBinCode(cardNameObj.getString("binCode"));
                                    promoCardData.setCardName(cardNameObj.getString("cardName"));
                                    promoCardData.setCardType(cardNameObj.getString("cardType"));
                                    promoCardData.setCardStatus(cardNameObj.getString("cardStatus"));
                                    promoCardData.setAddedon(cardNameObj.getString("addedOn"));
                                    promoCardDataList.add(promoCardData);
                                }
                                rewardDetailData.setCardDataList(promoCardDataList);
                                rewardData.add(rewardDetailData);

                            }
                            paymentData.setRewardDetailDataList(rewardData);
                        } else if (jsonObj.get("rewardDetails") instanceof Boolean) {
                            intent.putExtra("NoRewardDetails", true);
                        }

                        intent.putExtra("paymentData", paymentData);
                        startActivity(intent);

                    } else {
                        JSONObject bookingObject = jsonObj.getJSONObject("bookingData");
                        JSONObject gstDetailObj = bookingObject.getJSONObject("gstDetail");
                        transactionNonceData.gstStatus = gstDetailObj.getString("gstStatus");

                        JSONArray bookedCourtsArray = bookingObject.getJSONArray("bookedCourts");
                        ArrayList<BookedCourts> bookedCourtsArrayList = new ArrayList<BookedCourts>();
                        for (int j = 0; j < bookedCourtsArray.length(); j++) {
                            JSONObject bookedCourtsObj = bookedCourtsArray.getJSONObject(j);
                            BookedCourts bookedCourts = new BookedCourts();
                            bookedCourts.setAssignedCourt(bookedCourtsObj.getString("assignedCourt"));

                            // The booked date is parsed as an int of Unix seconds and multiplied
                            // by a long, giving milliseconds.
                            int time = Integer.parseInt(bookedCourtsObj.getString("date"));
                            java.util.Date date = new java.util.Date(time * 1000L);
                            bookedCourts.setDate(date);
                            bookedCourts.setBookingId(bookedCourtsObj.getString("bookingId"));
                            bookedCourtsArrayList.add(bookedCourts);
                        }
                        transactionNonceData.setBookedCourtsArrayList(bookedCourtsArrayList);
                        transactionNonceData.setBookingId(bookingObject.getString("bookingId"));
                        transactionNonceData.setBranchImage(bookingObject.getString("branchImage"));
                        transactionNonceData.setBranchId(bookingObject.getString("branchId"));
                        transactionNonceData.setBranchName(bookingObject.getString("branchName"));
                        transactionNonceData.setBranchAddress(bookingObject.getString("branchAddress"));
                        transactionNonceData.setBranchCity(bookingObject.getString("branchCity"));
                        transactionNonceData.setBranchState(bookingObject.getString("branchState"));
                        transactionNonceData.setBranchPostalCode(bookingObject.getString("branchPostalCode"));
                        transactionNonceData.setTime(bookingObject.getString("time"));
                        transactionNonceData.setGolfer(bookingObject.getString("golfer"));
                        transactionNonceData.setCaddy(bookingObject.getString("caddy"));
                        transactionNonceData.setBuggy(bookingObject.getString("buggy"));
                        transactionNonceData.setPaymentMethod(bookingObject.getString("paymentMethod"));
                        transactionNonceData.setBookingMadeOn(bookingObject.getString("bookingMadeOn"));
                        transactionNonceData.setBookingType(bookingObject.getString("bookingType"));
                        transactionNonceData.setSubtotal(bookingObject.getString("subtotal"));
                        transactionNonceData.setGstSurcharge(bookingObject.getString("gstSurcharge"));
                        transactionNonceData.setSportType(bookingObject.getString("sportType"));
                        transactionNonceData.setGrandTotal(bookingObject.getString("grandTotal"));
                        transactionNonceData.setBranchContactNumber(bookingObject.getString("branchContactNumber"));
                        transactionNonceData.setBranchEmail(bookingObject.getString("branchEmail"));
                        transactionNonceData.setLatitude(bookingObject.getString("latitude"));
                        transactionNonceData.setLongitude(bookingObject.getString("longitude"));
                        transactionNonceData.isGameCreate = bookingObject.getBoolean("isGameCreate");
                        transactionNonceData.setRedeemAmount(bookingObject.getString("redeemAmount"));
                        transactionNonceData.setDiscount(bookingObject.getString("discount"));
                        transactionNonceData.setBookingRefCode(bookingObject.getString("bookingRefCode"));

                        Toast.makeText(Time_Slot_Golf_Activity.this, message, Toast.LENGTH_SHORT).show();
                        // The shared reward state is cleared before the confirmation screen opens.
                        RewardConstants.rewardState = null;
                        proceedToConfirmation(transactionNonceData);
                    }
                } else {
                    Toast.makeText(Time_Slot_Golf_Activity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Submits the chosen tee time as a request for the club's approval instead of paying now. Its
     * body matches the instant booking, except that golfPricingId is an array built from
     * golfPricingIdList. On success the returned booking data, including payment and booking
     * status, fills transactionNonceData, and the confirmation screen opens with the
     * requestBooking flag.
     */
    private class golfRequestBooking extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            kProgressHUD.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String jsonString = null;
            try {
                String urlString = getString(R.string.baseUrl) + getString(R.string.golfRequestBooking);
                URL url = new URL(urlString);
                UserSharedPreferences userPref = UserSharedPreferences.getInstance(Time_Slot_Golf_Activity.this);
                String token = userPref.getData("token");
                String customerId = userPref.getData("customerId");

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("branchId", branch.getBranchId());
                jsonObject.accumulate("groupId", selectedCourt.getGroupId());
                jsonObject.accumulate("startTime", startTime);
                jsonObject.accumulate("date", new JSONArray(getBookingDate()));
                jsonObject.accumulate("userId", customerId);
                jsonObject.accumulate("isRewardUsed", useRewardCredit);
                jsonObject.accumulate("golfPricingId", new JSONArray(golfPricingIdList));
                jsonObject.accumulate("holes", selectedCourt.getGroupCount());
                jsonObject.accumulate("buggy", String.valueOf(buggy));
                jsonObject.accumulate("caddy", String.valueOf(caddy));
                jsonObject.accumulate("golfer", String.valueOf(golfer));

                byte[] out = jsonObject.toString().getBytes("UTF-8");
                urlConnection.setFixedLengthStreamingMode(out.length);
                OutputStream os = urlConnection.getOutputStream();
                os.write(out);

                int httpResponse = urlConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);

                if (httpResponse >= HttpURLConnection.HTTP_OK
                        && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(urlConnection.getInputStream(), "UTF-8").useDelimiter("\\A");
                    jsonString = s.hasNext() ? s.next() : "";
                    s.close();
                } else {
                    Scanner s = new Scanner(urlConnection.getErrorStream(), "UTF-8").useDelimiter("\\A");
                    jsonString = s.hasNext() ? s.next() : "";
                    s.close();
                }
                System.out.println("jsonResponse:\n" + jsonString);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return jsonString;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            System.out.println(jsonStr);
            kProgressHUD.dismiss();
            if (jsonStr == null) {
                Toast.makeText(Time_Slot_Golf_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                boolean status = jsonObj.getBoolean("status");
                String message = jsonObj.getString("message");

                if (status) {
                    JSONObject bookingObject = jsonObj.getJSONObject("bookingData");
                    JSONObject gstDetailObj=bookingObject.getJSONObject("gstDetail");
                    transactionNonceData.gstStatus=gstDetailObj.getString("gstStatus");

                    JSONArray bookedCourtsArray = bookingObject.getJSONArray("bookedCourts");
                    ArrayList<BookedCourts> bookedCourtsArrayList=new ArrayList<>();
                    for (int j = 0; j < bookedCourtsArray.length(); j++) {
                        JSONObject bookedCourtsObj = bookedCourtsArray.getJSONObject(j);
                        BookedCourts bookedCourts=new BookedCourts();
                        bookedCourts.setAssignedCourt(bookedCourtsObj.getString("assignedCourt"));

                        // Booked courts here carry an assigned court and a date but no booking id,
                        // unlike those in the instant booking response.
                        int time=Integer.parseInt(bookedCourtsObj.getString("date"));
                        java.util.Date date=new java.util.Date(time*1000L);
                        bookedCourts.setDate(date);
                        bookedCourtsArrayList.add(bookedCourts);
                    }
                    transactionNonceData.setBookedCourtsArrayList(bookedCourtsArrayList);
                    transactionNonceData.setBookingId(bookingObject.getString("bookingId"));
                    transactionNonceData.setBranchImage(bookingObject.getString("branchImage"));
                    transactionNonceData.setBranchId(bookingObject.getString("branchId"));
                    transactionNonceData.setBranchName(bookingObject.getString("branchName"));
                    transactionNonceData.setBranchAddress(bookingObject.getString("branchAddress"));
                    transactionNonceData.setBranchCity(bookingObject.getString("branchCity"));
                    transactionNonceData.setBranchState(bookingObject.getString("branchState"));
                    transactionNonceData.setBranchPostalCode(bookingObject.getString("branchPostalCode"));
                    transactionNonceData.setTime(bookingObject.getString("time"));
                    transactionNonceData.setGolfer(bookingObject.getString("golfer"));
                    transactionNonceData.setCaddy(bookingObject.getString("caddy"));
                    transactionNonceData.setBuggy(bookingObject.getString("buggy"));
                    transactionNonceData.setPaymentMethod(bookingObject.getString("paymentMethod"));
                    transactionNonceData.setBookingMadeOn(bookingObject.getString("bookingMadeOn"));
                    transactionNonceData.setBookingType(bookingObject.getString("bookingType"));
                    transactionNonceData.setSubtotal(bookingObject.getString("subtotal"));
                    transactionNonceData.setGstSurcharge(bookingObject.getString("gstSurcharge"));
                    transactionNonceData.setSportType(bookingObject.getString("sportType"));
                    transactionNonceData.setGrandTotal(bookingObject.getString("grandTotal"));
                    transactionNonceData.setBranchContactNumber(bookingObject.getString("branchContactNumber"));
                    transactionNonceData.setBranchEmail(bookingObject.getString("branchEmail"));
                    transactionNonceData.setLatitude(bookingObject.getString("latitude"));
                    transactionNonceData.setLongitude(bookingObject.getString("longitude"));
                    transactionNonceData.isGameCreate = bookingObject.getBoolean("isGameCreate");
                    // Payment status, booking status and the booking status message are read only
                    // for request bookings.
                    transactionNonceData.setPaymentStatus(bookingObject.getString("paymentStatus"));
                    transactionNonceData.setBookingStatusMessage(bookingObject.getString("bookingStatusMessage"));
                    transactionNonceData.setBookingStatus(bookingObject.getString("bookingStatus"));
                    transactionNonceData.setRedeemAmount(bookingObject.getString("redeemAmount"));
                    transactionNonceData.setDiscount(bookingObject.getString("discount"));

                    Toast.makeText(Time_Slot_Golf_Activity.this, message, Toast.LENGTH_SHORT).show();
                    RewardConstants.rewardState = null;
                    proceedToConfirmation(transactionNonceData);

                } else {
                    Toast.makeText(Time_Slot_Golf_Activity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }
}
