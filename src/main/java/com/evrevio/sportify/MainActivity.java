/*
 * Hosts the signed-in app shell: rows in a side drawer swap one of seven reused fragments into the
 * container, put the matching title view into the custom action bar area, and highlight the chosen
 * row. The static TAG and UserData.previousTag remember the section on screen, so onResume and the
 * "fragment" intent extra can rebuild it through returnFragment, while row clicks go through
 * clearPreviousNavItem, checkOnClickSameFragment and toggleSelectedNavItem. A pending Firebase
 * dynamic link either opens the rewards section or fills gameId or bookingId and starts an
 * AsyncTask that posts to the backend and opens a detail activity from the JSON reply. Logout is a
 * third AsyncTask that calls the backend, then signs out of Firebase, clears stored user data and
 * restarts at the login screen.
 */
package com.evrevio.sportify;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evrevio.sportify.ApplicationClass.EvreVio;
import com.evrevio.sportify.Data.BookingData;
import com.evrevio.sportify.Data.FriendInvitationListData;
import com.evrevio.sportify.Data.GameDetailData;
import com.evrevio.sportify.Data.InvitationGameListData;
import com.evrevio.sportify.Data.OpenInvitationListData;
import com.evrevio.sportify.Data.UserData;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.Utilities.ClearData;
import com.evrevio.sportify.Utilities.FirebaseMessaging;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

/**
 * The NavigationView listener it implements only closes the drawer. Sections are switched by click
 * listeners on the drawer's LinearLayout rows, which onCreate sets up.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /********Fragment Declaration*****/
    Home_Fragment home_fragment = new Home_Fragment();
    /**
     * Each fragment object is built once with the activity and reused by every replace, so going
     * back to a section re-adds the same instance rather than a new one. onActivityResult depends
     * on profile_fragement being the instance that was shown.
     */
    Profile_Fragement profile_fragement = new Profile_Fragement();
    Games_Fragment games_fragment = new Games_Fragment();
    Booking_Fragment booking_fragment = new Booking_Fragment();
    Reward_Fragment reward_fragment = new Reward_Fragment();
    About_Fragment about_fragment = new About_Fragment();
    Notification_Fragment notification_fragment = new Notification_Fragment();
    /**
     * Taken in a field initializer while the activity is constructed. Row clicks commit through
     * it, while returnFragment asks getSupportFragmentManager again.
     */
    FragmentManager fm = getSupportFragmentManager();

    /**
     * Drawer rows. A row's background color marks the current section: toggleSelectedNavItem
     * paints it and clearPreviousNavItem sets it back to transparent.
     */
    LinearLayout profile, home, games, booking, logout, about, rewards, notifications;
    /**
     * Anchor view for the unread notification badge.
     */
    TextView notificationTextView;
    Toolbar toolbar;
    ActionBar actionBar;
    /**
     * Tag of the section on screen, and also the tag passed to each fragment replace. It starts
     * empty, which makes returnFragment do nothing. Because it is static it outlives a recreated
     * activity in the same process, so onResume can bring back the last section.
     */
    static String TAG = "";
    /**
     * Links the action bar home button to the drawer so that tapping it opens or closes the
     * drawer.
     */
    ActionBarDrawerToggle mDrawerToggle;
    LayoutInflater inflater;
    /**
     * Title view last inflated into titleRootLayout; it is replaced on every section change.
     */
    View titleView;
    /**
     * Custom title area in the action bar. Each section empties it before adding its own inflated
     * title layout, so only one title shows at a time.
     */
    RelativeLayout titleRootLayout;
    /**
     * Activity-wide spinner labeled for sign-out. Only the logout task shows it; the two detail
     * tasks each build their own.
     */
    KProgressHUD kProgressHUD;
    /**
     * Badge drawn on notificationTextView. It is set from the stored badgeCount and reset to zero
     * when notifications are opened.
     */
    QBadgeView qBadgeView;
    /**
     * Singleton store for token, customerId and badgeCount. A stored customerId is what this class
     * treats as being signed in.
     */
    UserSharedPreferences userSharedPreferences;
    /**
     * Ids cut from a dynamic link path. Each must be assigned before its detail task starts,
     * because that task's background step reads the field directly.
     */
    String gameId = "", bookingId = "";

    /**
     * Analytics tracker from the application class, used to send screen views from onResume and
     * returnFragment.
     */
    private Tracker mTracker;
    /**
     * App instance returned by initializeApp. The logout task uses it to choose the FirebaseAuth
     * instance to sign out.
     */
    FirebaseApp firebaseApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Twitter SDK is initialized on every onCreate with the consumer key and secret taken
        // from string resources.
        TwitterAuthConfig authConfig = new TwitterAuthConfig(
                getResources().getString(R.string.CONSUMER_KEY),
                getResources().getString(R.string.CONSUMER_SECRET));

        TwitterConfig twitterConfig = new TwitterConfig.Builder(this)
                .twitterAuthConfig(authConfig)
                .build();

        Twitter.initialize(twitterConfig);

        // The cast requires EvreVio to be the application class in the manifest; any other class
        // makes it throw ClassCastException.
        EvreVio application = (EvreVio) getApplication();
        mTracker = application.getDefaultTracker();

        firebaseApp = FirebaseApp.initializeApp(this);

        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        // setDisplayOptions replaces every display flag with DISPLAY_SHOW_CUSTOM alone, which
        // hides the default title. The next two calls add the home and up flags back, so they must
        // come after it, or it would clear them.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBar.setHomeButtonEnabled(true);

        actionBar.setDisplayHomeAsUpEnabled(true);

        profile = findViewById(R.id.profile);
        home = findViewById(R.id.home);
        games = findViewById(R.id.games);
        booking = findViewById(R.id.bookings);
        logout = findViewById(R.id.logout);
        about = findViewById(R.id.about);
        rewards = findViewById(R.id.rewards);
        notifications = findViewById(R.id.notifications);
        notificationTextView = findViewById(R.id.main_notification);

        // Binding the badge here gives updateBadgeCount and the notification handlers a view to
        // update.
        qBadgeView = new QBadgeView(this);
        qBadgeView.bindTarget(notificationTextView);

        inflater = LayoutInflater.from(this);

        titleRootLayout = findViewById(R.id.title_root);

        // Must be set before the dynamic-link callback, the row listeners and onResume use it.
        userSharedPreferences = UserSharedPreferences.getInstance(this);

        // Built once and reused by each logout task. Because it is not cancellable, the user
        // cannot dismiss it while sign-out is running.
        kProgressHUD = new KProgressHUD(this);
        kProgressHUD.setDimAmount(0.5f);
        kProgressHUD.setLabel("Signing out");
        kProgressHUD.setCancellable(false);

        // Resolves any pending dynamic link in the launching intent. Play services runs this
        // success listener later on the main thread, after onCreate has returned.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // The data is null when the app was opened without a link, and then
                        // nothing happens.
                        if (pendingDynamicLinkData != null) {
                            // Only the path is tested; the host and query string are ignored.
                            String deepLink_uri = pendingDynamicLinkData.getLink().getPath();

                            // The game test runs first, so a path that contains both words counts
                            // as a game link, and any other path opens rewards. In every branch, a
                            // user with no stored customerId is sent to the login screen instead.
                            if (deepLink_uri.contains("game")) {
                                if (userSharedPreferences.hasKey("customerId")) {
                                    // Drops the first 17 characters of the path and keeps the rest
                                    // as the id, so a 25-character path yields its last 8
                                    // characters. The path needs at least 17 characters, or
                                    // substring throws.
                                    gameId = deepLink_uri.substring(17, deepLink_uri.length());
                                    // gameId is assigned just before execute so that the
                                    // background step posts this value.
                                    new getGameDetail().execute();
                                } else {
                                    Intent i = new Intent(MainActivity.this, Login_Activity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            } else if (deepLink_uri.contains("bookingDetails")) {
                                if (userSharedPreferences.hasKey("customerId")) {
                                    // Same cut with 21 characters: a 30-character path leaves its
                                    // last 9 characters as the booking id.
                                    bookingId = deepLink_uri.substring(21, deepLink_uri.length());
                                    Log.i("MyApp", bookingId);
                                    new getBookingDetail().execute();
                                } else {
                                    Intent i = new Intent(MainActivity.this, Login_Activity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            } else {
                                if (userSharedPreferences.hasKey("customerId")) {
                                    // Opens rewards through returnFragment, which also highlights
                                    // the row and sends the screen view.
                                    returnFragment("rewardFragment");
                                } else {
                                    Intent i = new Intent(MainActivity.this, Login_Activity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed lookup is only logged. The activity carries on with whatever
                        // section it shows.
                        e.printStackTrace();
                    }
                });

        // Runs after inflater, titleRootLayout, qBadgeView and mTracker are set, because
        // returnFragment uses all of them. onResume calls returnFragment again with the TAG set
        // here, so this section's fragment is replaced a second time.
        if (getIntent().hasExtra("fragment")){
            returnFragment(getIntent().getStringExtra("fragment"));
        }

        // Final so that the row listeners below can close the drawer.
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Both overrides only call super. They are places to hook drawer open and close events.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

        };

        // Set the drawer toggle as the DrawerListener
        drawer.addDrawerListener(mDrawerToggle);
        // syncState sets the indicator to match whether the drawer is open. It comes after
        // addDrawerListener so that later opens and closes keep it in step.
        mDrawerToggle.syncState();

        final NavigationView navigationView = findViewById(R.id.nav_view);

        // Keep the menu item icons in their own colors
        navigationView.setItemIconTintList(null);

        // Menu item taps only close the drawer, in onNavigationItemSelected. Sections are switched
        // by the row listeners that follow.
        navigationView.setNavigationItemSelectedListener(this);

        // Every row follows the same order. It clears the old highlight using UserData.previousTag
        // and sets TAG. Only if the container holds a fragment with a different tag does it swap
        // the title and fragment, highlight the row and record previousTag. The drawer closes
        // either way. Unlike returnFragment, clicks send no analytics screen view.
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearPreviousNavItem may set TAG to the previous section. The next line
                // overwrites it, so the check below compares against the clicked section.
                clearPreviousNavItem(UserData.previousTag);
                TAG = "aboutFragment";

                // Tapping the row of the section already on screen skips a repeated replace and
                // only closes the drawer.
                if (!checkOnClickSameFragment()) {
                    titleRootLayout.removeAllViews();
                    // With a null parent, the inflated root loses its layout_ attributes, and
                    // addView then gives it default layout parameters.
                    titleView = inflater.inflate(R.layout.title_about, null);
                    titleRootLayout.addView(titleView);
                    // The tag passed here is what checkOnClickSameFragment later compares with
                    // TAG.
                    fm.beginTransaction().replace(R.id.container, about_fragment, TAG).commit();
                    toggleSelectedNavItem(TAG);
                    // Recorded so that the next click knows which row to clear.
                    UserData.previousTag = TAG;
                }

                drawer.closeDrawer(GravityCompat.START);
            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPreviousNavItem(UserData.previousTag);
                TAG = "courtFragment";

                if (!checkOnClickSameFragment()) {
                    titleRootLayout.removeAllViews();
                    // Looking the title area up again by its id returns the view already held in
                    // the field.
                    titleRootLayout = findViewById(R.id.title_root);
                    titleView = inflater.inflate(R.layout.courts_area_title, null);
                    titleRootLayout.addView(titleView);
                    // The home row uses the courtFragment tag, the same one returnFragment handles
                    // for this section.
                    fm.beginTransaction().replace(R.id.container, home_fragment, TAG).commit();
                    toggleSelectedNavItem(TAG);
                    UserData.previousTag = TAG;
                }

                drawer.closeDrawer(GravityCompat.START);
            }
        });

        booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPreviousNavItem(UserData.previousTag);
                TAG = "bookingFragment";

                if (!checkOnClickSameFragment()) {
                    titleRootLayout.removeAllViews();
                    titleView = inflater.inflate(R.layout.title_booking, null);
                    titleRootLayout.addView(titleView);
                    // Same steps as the other rows, showing the booking fragment with the
                    // bookingFragment tag.
                    fm.beginTransaction().replace(R.id.container, booking_fragment, TAG).commit();
                    toggleSelectedNavItem(TAG);
                    UserData.previousTag = TAG;
                }

                drawer.closeDrawer(GravityCompat.START);
            }
        });

        games.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPreviousNavItem(UserData.previousTag);
                TAG = "gamesFragment";

                if (!checkOnClickSameFragment()) {
                    titleRootLayout.removeAllViews();
                    titleView = inflater.inflate(R.layout.title_games, null);
                    titleRootLayout.addView(titleView);
                    // Same steps, showing the games fragment with the gamesFragment tag.
                    fm.beginTransaction().replace(R.id.container, games_fragment, TAG).commit();
                    toggleSelectedNavItem(TAG);
                    UserData.previousTag = TAG;
                }

                drawer.closeDrawer(GravityCompat.START);
            }
        });

        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPreviousNavItem(UserData.previousTag);
                TAG = "profileFragment";

                if (!checkOnClickSameFragment()) {
                    titleRootLayout.removeAllViews();
                    titleView = inflater.inflate(R.layout.title_profile, null);
                    titleRootLayout.addView(titleView);
                    // Same steps for profile. onActivityResult forwards results only while this
                    // instance is added.
                    fm.beginTransaction().replace(R.id.container, profile_fragement, TAG).commit();
                    toggleSelectedNavItem(TAG);
                    UserData.previousTag = TAG;
                }

                drawer.closeDrawer(GravityCompat.START);
            }
        });

        rewards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPreviousNavItem(UserData.previousTag);
                TAG = "rewardFragment";

                if (!checkOnClickSameFragment()) {
                    titleRootLayout.removeAllViews();
                    titleView = inflater.inflate(R.layout.title_rewards, null);
                    titleRootLayout.addView(titleView);
                    // Same steps, showing the rewards fragment with the rewardFragment tag.
                    fm.beginTransaction().replace(R.id.container, reward_fragment, TAG).commit();
                    toggleSelectedNavItem(TAG);
                    UserData.previousTag = TAG;
                }

                drawer.closeDrawer(GravityCompat.START);
            }
        });

        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPreviousNavItem(UserData.previousTag);
                TAG = "notificationFragment";

                // Same steps, showing the notifications fragment with the notificationFragment
                // tag.
                if (!checkOnClickSameFragment()) {
                    titleRootLayout.removeAllViews();
                    titleView = inflater.inflate(R.layout.title_notifications, null);
                    titleRootLayout.addView(titleView);
                    fm.beginTransaction().replace(R.id.container, notification_fragment, TAG).commit();
                    toggleSelectedNavItem(TAG);
                    UserData.previousTag = TAG;
                }

                // Outside the same-fragment check, so the unread count is cleared even when
                // notifications are already on screen. The stored value becomes 0 only if a count
                // was ever saved; the badge view is reset in both cases.
                if (userSharedPreferences.hasKey("badgeCount"))
                    userSharedPreferences.saveBadgeCountData("badgeCount", 0);
                qBadgeView.setBadgeNumber(0);

                drawer.closeDrawer(GravityCompat.START);
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task instance, since an AsyncTask can run only once.
                new logout().execute();
            }
        });
    }

    @Override
    protected void onResume() {
        // Sends the main screen view first. If a section is restored, returnFragment then sends
        // that section's own screen view.
        super.onResume();

        mTracker.setScreenName("Main_screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // With TAG empty, as on the first launch in a process, nothing is replaced. Otherwise the
        // section's fragment is replaced again on every resume.
        returnFragment(TAG);

        // The badge follows the stored count, so a count saved while the activity was paused shows
        // when it comes back.
        updateBadgeCount(userSharedPreferences.getBadgeCountData("badgeCount"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded to the profile fragment while it is shown: Facebook and LinkedIn
        // deliver the profile's connect results to this activity.
        if (profile_fragement.isAdded()) {
            profile_fragement.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true when the fragment now in the container was added with a tag equal to TAG;
     * callers set TAG to the clicked section first. Every replace in this class passes a tag, and
     * this comparison depends on that.
     */
    private boolean checkOnClickSameFragment() {
        Fragment fragment = fm.findFragmentById(R.id.container);

        if (fragment.getTag().equals(TAG)) {
            return true;
        } else return false;
    }

    // Back closes the drawer, otherwise sends the app to the home screen
    @Override
    public void onBackPressed() {
        // The home intent moves the user to the launcher without finishing this activity, so it
        // stays in its task and can be resumed later.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // This activity has no items of its own, so every other item goes to the default handling.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        invalidateOptionsMenu();

        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Sets the row for the given tag back to a transparent background. Every case except profile
     * also sets TAG to that tag, which the click listeners overwrite right afterward. An empty or
     * unknown tag, such as a fresh previousTag, changes nothing.
     */
    private void clearPreviousNavItem(String fragmentValue) {
        switch (fragmentValue) {
            case "courtFragment":
                TAG = "courtFragment";
                home.setBackgroundColor(Color.TRANSPARENT);
                break;
            case "profileFragment":
                profile.setBackgroundColor(Color.TRANSPARENT);
                break;
            case "gamesFragment":
                TAG = "gamesFragment";
                games.setBackgroundColor(Color.TRANSPARENT);
                break;
            case "rewardFragment":
                TAG = "rewardFragment";
                rewards.setBackgroundColor(Color.TRANSPARENT);
                break;
            case "bookingFragment":
                TAG = "bookingFragment";
                booking.setBackgroundColor(Color.TRANSPARENT);
                break;
            case "notificationFragment":
                TAG = "notificationFragment";
                notifications.setBackgroundColor(Color.TRANSPARENT);
                break;
            case "aboutFragment":
                TAG = "aboutFragment";
                about.setBackgroundColor(Color.TRANSPARENT);
                break;
            default:
                break;
        }
    }

    /**
     * Paints the row for the given tag with nav_background_color; an empty or unknown tag paints
     * nothing. Every case except profile also sets TAG to the same tag, which callers have already
     * assigned.
     */
    private void toggleSelectedNavItem(final String fragmentValue) {
        if (!fragmentValue.equals("")) {
            switch (fragmentValue) {
                case "profileFragment":
                    profile.setBackgroundColor(getResources().getColor(R.color.nav_background_color));
                    break;
                case "courtFragment":
                    TAG = "courtFragment";
                    home.setBackgroundColor(getResources().getColor(R.color.nav_background_color));
                    break;
                case "gamesFragment":
                    TAG = "gamesFragment";
                    games.setBackgroundColor(getResources().getColor(R.color.nav_background_color));
                    break;
                case "bookingFragment":
                    TAG = "bookingFragment";
                    booking.setBackgroundColor(getResources().getColor(R.color.nav_background_color));
                    break;
                case "rewardFragment":
                    TAG = "rewardFragment";
                    rewards.setBackgroundColor(getResources().getColor(R.color.nav_background_color));
                    break;
                case "notificationFragment":
                    TAG = "notificationFragment";
                    notifications.setBackgroundColor(getResources().getColor(R.color.nav_background_color));
                    break;
                case "aboutFragment":
                    TAG = "aboutFragment";
                    about.setBackgroundColor(getResources().getColor(R.color.nav_background_color));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds a section from its tag without a click. It sets TAG, swaps in the title layout,
     * sends that section's screen view and replaces the container's fragment. After the switch it
     * always highlights the row and stores previousTag, even for a tag with no case here, such as
     * aboutFragment, which gets highlighted with no fragment change. An empty tag skips
     * everything. It does not clear the row highlighted before.
     */
    private void returnFragment(String fragmentValue) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!fragmentValue.equals("")) {
            switch (fragmentValue) {
                case "courtFragment":
                    TAG = "courtFragment";
                    // Only this case looks up the title area again by id; the other cases use the
                    // field as it is.
                    titleRootLayout = findViewById(R.id.title_root);
                    titleRootLayout.removeAllViews();
                    titleView = inflater.inflate(R.layout.courts_area_title, null);
                    titleRootLayout.addView(titleView);
                    mTracker.setScreenName("Court_selection_screen");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                    // The tag passed to replace is TAG, set above, which later row clicks compare
                    // against.
                    fragmentManager.beginTransaction().replace(R.id.container, home_fragment, TAG).commit();
                    break;
                case "bookingFragment":
                    TAG = "bookingFragment";
                    titleRootLayout.removeAllViews();
                    titleView = inflater.inflate(R.layout.title_booking, null);
                    titleRootLayout.addView(titleView);
                    mTracker.setScreenName("Booking_history_screen");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                    fragmentManager.beginTransaction().replace(R.id.container, booking_fragment, TAG).commit();
                    break;
                case "gamesFragment":
                    TAG = "gamesFragment";
                    titleRootLayout.removeAllViews();
                    titleView = inflater.inflate(R.layout.title_games, null);
                    titleRootLayout.addView(titleView);
                    mTracker.setScreenName("Games_selection_screen");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                    fragmentManager.beginTransaction().replace(R.id.container, games_fragment, TAG).commit();
                    break;
                case "rewardFragment":
                    TAG = "rewardFragment";
                    titleRootLayout.removeAllViews();
                    titleView = inflater.inflate(R.layout.title_rewards, null);
                    titleRootLayout.addView(titleView);
                    mTracker.setScreenName("Reward_screen");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                    fragmentManager.beginTransaction().replace(R.id.container, reward_fragment, TAG).commit();
                    break;
                case "notificationFragment":
                    TAG = "notificationFragment";
                    titleRootLayout.removeAllViews();
                    titleView = inflater.inflate(R.layout.title_notifications, null);
                    titleRootLayout.addView(titleView);
                    mTracker.setScreenName("Notification_screen");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                    fragmentManager.beginTransaction().replace(R.id.container, notification_fragment, TAG).commit();

                    // Opening notifications this way also sets the stored unread count and the
                    // badge to zero, as the notifications row does.
                    userSharedPreferences = UserSharedPreferences.getInstance(this);

                    if (userSharedPreferences.hasKey("badgeCount"))
                        userSharedPreferences.saveBadgeCountData("badgeCount", 0);
                    qBadgeView.setBadgeNumber(0);
                    break;
                case "profileFragment":
                    TAG = "profileFragment";
                    titleRootLayout.removeAllViews();
                    titleView = inflater.inflate(R.layout.title_profile, null);
                    titleRootLayout.addView(titleView);
                    mTracker.setScreenName("Profile_screen");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                    fragmentManager.beginTransaction().replace(R.id.container, profile_fragement, TAG).commit();
                    break;
                default:
                    break;
            }

            // Runs after any case, or none, so the highlight and previousTag always follow TAG.
            toggleSelectedNavItem(TAG);
            UserData.previousTag = TAG;
        }
    }

    /**
     * Returns the Firebase Instance ID token that logout sends as deviceToken, or null if fetching
     * it throws. getToken itself returns null while no token has been generated yet.
     */
    private String getDeviceUniqueID() {
        String token = null;
        try {
            FirebaseInstanceId fTokenID = FirebaseInstanceId.getInstance();
            token = fTokenID.getToken();

            Log.i("GCM", "GCM Registration Token: " + token);
        } catch (Exception e) {
            Log.d("GCM", "Failed to complete token refresh", e);
        }

        return token;
    }

    /**
     * Public so that code holding this activity can set the badge. onResume feeds it the stored
     * count.
     */
    public void updateBadgeCount(int count) {
        qBadgeView.setBadgeNumber(count);
    }

    /**
     * Posts customerId and the deep-link bookingId with the stored bearer token. A true status
     * opens the booking detail screen, and a false status shows the server's message. It must
     * start only after bookingId is set.
     */
    private class getBookingDetail extends AsyncTask<String, Void, String> {
        String jsonResponse;
        KProgressHUD kProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            kProgressHUD = new KProgressHUD(MainActivity.this);
            kProgressHUD.setDimAmount(0.5f);
            kProgressHUD.setLabel("Loading");
            kProgressHUD.setCancellable(false);
            kProgressHUD.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The endpoint is the baseUrl resource with the golfBookingDetail resource
                // appended.
                String back_end_url = MainActivity.this.getString(R.string.baseUrl) + MainActivity.this.getString(R.string.golfBookingDetail);

                URL url = new URL(back_end_url);

                UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(MainActivity.this);
                String token = sharedPreferences.getData("token");
                String customerId = sharedPreferences.getData("customerId");

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // The bearer token comes from the same store that holds customerId.
                connection.setRequestProperty("Authorization", "Bearer " + token);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

                JSONObject param = new JSONObject();
                param.accumulate("customerId", customerId);
                param.accumulate("bookingId", bookingId);

                System.out.println(param.toString());

                // The length is counted in UTF-8 bytes, not characters. A name with one é is one
                // character but two bytes, and a fixed streaming length that differs from the
                // bytes written makes the request fail.
                byte[] outputInBytes = param.toString().getBytes("UTF-8");
                connection.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(outputInBytes);

                // Asking for the response code sends the request and waits for the status line.
                int HttpResult = connection.getResponseCode();
                System.out.println("httpResponse: " + HttpResult);

                // Codes from 200 to 399 read the body from the input stream; anything else reads
                // the error stream, so a JSON error body still reaches onPostExecute. The \A
                // delimiter matches only at the start of input, so next() returns the whole body
                // as one token, and an empty body gives "".
                if (HttpResult >= HttpURLConnection.HTTP_OK && HttpResult < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8");
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                } else {
                    Scanner scanner = new Scanner(connection.getErrorStream(), "UTF-8");
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                }
            } catch (Exception e) {
                // Any failure here leaves jsonResponse null, which onPostExecute reports as a
                // connection timeout.
                e.printStackTrace();
            }

            System.out.println(jsonResponse);

            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed before any result handling, so a parse failure below still removes the
            // spinner.
            kProgressHUD.dismiss();

            // A null result shows the timeout toast. Parsing below then throws inside the try and
            // is only logged, so no screen opens.
            if (result == null) {
                Toast.makeText(MainActivity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }

            try {
                JSONObject jsonObject = new JSONObject(result);
                // A reply without status or message throws, which the catch only logs.
                boolean status = jsonObject.getBoolean("status");
                String message = jsonObject.getString("message");

                if (status) {
                    // Parsed as a pushed request booking is, with what "Pay now" hands to Payment_Activity.
                    BookingData bookingData = FirebaseMessaging.parseBookingDetail(MainActivity.this, jsonObject.getJSONObject("bookingData"));

                    // The parsed booking goes to the detail screen as the "booking" extra, with
                    // notiRequest set to true.
                    Intent intent = new Intent(MainActivity.this, Reserve_Detail_Activity.class);
                    intent.putExtra("notiRequest", true);
                    intent.putExtra("booking", bookingData);
                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts customerId and the deep-link gameId, then reads data.noti_type. created, invitation
     * and open each map the reply to a data object and start their own detail activity with
     * fromDeepLink set to true. Any other type, or a false status, shows nothing. It must start
     * only after gameId is set.
     */
    private class getGameDetail extends AsyncTask<String, Void, String> {
        String jsonResponse;
        KProgressHUD kProgressHUD;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            kProgressHUD = new KProgressHUD(MainActivity.this);
            kProgressHUD.setDimAmount(0.5f);
            kProgressHUD.setLabel("Loading");
            kProgressHUD.setCancellable(false);
            kProgressHUD.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The endpoint is the baseUrl resource with the gameDetail resource appended.
                String back_end_url = MainActivity.this.getString(R.string.baseUrl) + MainActivity.this.getString(R.string.gameDetail);

                URL url = new URL(back_end_url);

                UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(MainActivity.this);
                String token = sharedPreferences.getData("token");
                String customerId = sharedPreferences.getData("customerId");

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Authorization", "Bearer " + token);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

                JSONObject param = new JSONObject();
                param.accumulate("customerId", customerId);
                param.accumulate("gameId", gameId);

                // The fixed length is the UTF-8 byte count of the body, as in the booking task.
                byte[] outputInBytes = param.toString().getBytes("UTF-8");
                connection.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(outputInBytes);

                int HttpResult = connection.getResponseCode();
                System.out.println("httpResponse: " + HttpResult);

                // The same 200 to 399 split and whole-body read as the booking task.
                if (HttpResult >= HttpURLConnection.HTTP_OK && HttpResult < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8");
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                } else {
                    Scanner scanner = new Scanner(connection.getErrorStream(), "UTF-8");
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                }
            } catch (Exception e) {
                // A failure leaves jsonResponse null, which onPostExecute reports as a timeout.
                e.printStackTrace();
            }

            System.out.println(jsonResponse);

            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            kProgressHUD.dismiss();

            // A null result shows the toast, and the parse below then fails inside the try.
            if (result == null) {
                Toast.makeText(MainActivity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }

            try {
                JSONObject mainObj = new JSONObject(result);
                boolean status = mainObj.getBoolean("status");

                if (status) {
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    // Each branch below reads its own set of keys. A key that is missing makes
                    // getString throw and abandons the whole reply.
                    String type = dataObj.getString("noti_type");

                    // Only created games read startDate and endDate, and they read no createdBy or
                    // contact.
                    if (type.equals("created")) {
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

                        // isNull is true for a missing key as well as for JSON null, so either
                        // case leaves branchImage null. Otherwise the URL joins baseUrl,
                        // branchGallery, the branch id, a slash and the file name, so branch 12
                        // with image a.jpg ends in 12/a.jpg.
                        if (dataObj.isNull("branchImage")) {
                            data.branchImage = null;
                        } else {
                            data.branchImage = MainActivity.this.getString(R.string.baseUrl)
                                    + MainActivity.this.getString(R.string.branchGallery)
                                    + data.branchId
                                    + "/"
                                    + dataObj.getString("branchImage");
                        }

                        data.isBooked = dataObj.getBoolean("isBooked");
                        data.totalAccepted = dataObj.getString("totalAccepted");
                        data.totalInvited = dataObj.getString("totalInvited");
                        data.gameId = dataObj.getString("gameId");
                        data.sportType = dataObj.getString("sportType");
                        data.gameStatus = dataObj.getString("gameStatus");

                        // Friend invitations for a created game also carry a phone number. The
                        // invitation and open branches read only id, customer id, name and status.
                        JSONArray friendInvitationArray = dataObj.getJSONArray("friendInvitationList");

                        // One missing key in any element throws and drops the whole reply, so no
                        // screen opens.
                        for (int a = 0; a < friendInvitationArray.length(); a++) {
                            JSONObject friendInvitationObj = friendInvitationArray.getJSONObject(a);
                            FriendInvitationListData friendInvitationListData = new FriendInvitationListData();

                            friendInvitationListData.invitationId = friendInvitationObj.getString("invitationId");
                            friendInvitationListData.customerId = friendInvitationObj.getString("customerId");
                            friendInvitationListData.name = friendInvitationObj.getString("name");
                            friendInvitationListData.joiningStatus = friendInvitationObj.getString("joiningStatus");
                            friendInvitationListData.phoneNumber = friendInvitationObj.getString("phoneNumber");

                            data.friendInvitationList.add(friendInvitationListData);
                        }

                        JSONArray openInvitationArray = dataObj.getJSONArray("openInvitationList");

                        // Open invitations read the same four keys in every branch.
                        for (int b = 0; b < openInvitationArray.length(); b++) {
                            JSONObject openInvitationObj = openInvitationArray.getJSONObject(b);
                            OpenInvitationListData openInvitationListData = new OpenInvitationListData();

                            openInvitationListData.invitationId = openInvitationObj.getString("invitationId");
                            openInvitationListData.customerId = openInvitationObj.getString("customerId");
                            openInvitationListData.name = openInvitationObj.getString("name");
                            openInvitationListData.joiningStatus = openInvitationObj.getString("joiningStatus");

                            data.openInvitationList.add(openInvitationListData);
                        }

                        // Counts and coordinates are kept as strings read with getString, not
                        // parsed as numbers.
                        data.openInvitationCount = dataObj.getString("openInvitationCount");
                        data.latitude = dataObj.getString("latitude");
                        data.longitude = dataObj.getString("longitude");
                        data.slotAvailable = dataObj.getString("slotAvailable");
                        data.venueBooked = dataObj.getString("venueBooked");

                        Intent intent = new Intent(MainActivity.this, Created_Game_Details_Activity.class);
                        // The created game travels under the "createdGame" extra. fromDeepLink is
                        // set to true in all three branches.
                        intent.putExtra("createdGame", data);
                        intent.putExtra("fromDeepLink", true);
                        startActivity(intent);
                    } else if (type.equals("invitation")) {
                        // Invitations use their own data type. It adds invitationId,
                        // invitationStatus and inviteeType, along with createdBy and contact, and
                        // it reads no startDate or endDate.
                        InvitationGameListData data = new InvitationGameListData();

                        data.invitationId = dataObj.getString("invitationId");
                        data.gameTitle = dataObj.getString("gameTitle");
                        data.venueName = dataObj.getString("venueName");
                        data.createdBy = dataObj.getString("createdBy");
                        data.contact = dataObj.getString("contact");
                        data.courtName = dataObj.getString("courtName");
                        data.date = dataObj.getString("date");
                        data.time = dataObj.getString("time");
                        data.branchId = dataObj.getString("branchId");
                        data.branchAddress = dataObj.getString("branchAddress");
                        data.branchCity = dataObj.getString("branchCity");
                        data.branchState = dataObj.getString("branchState");
                        data.branchPostalCode = dataObj.getString("branchPostalCode");

                        // Same null check and URL building for the branch image as in the created
                        // branch.
                        if (dataObj.isNull("branchImage")) {
                            data.branchImage = null;
                        } else {
                            data.branchImage = MainActivity.this.getString(R.string.baseUrl)
                                    + MainActivity.this.getString(R.string.branchGallery)
                                    + data.branchId
                                    + "/"
                                    + dataObj.getString("branchImage");
                        }

                        data.isBooked = dataObj.getBoolean("isBooked");
                        data.totalAccepted = dataObj.getString("totalAccepted");
                        data.totalInvited = dataObj.getString("totalInvited");
                        data.gameId = dataObj.getString("gameId");
                        data.sportType = dataObj.getString("sportType");
                        data.invitationStatus = dataObj.getString("invitationStatus");
                        data.inviteeType = dataObj.getString("inviteeType");
                        data.gameStatus = dataObj.getString("gameStatus");

                        JSONArray friendInvitationArray = dataObj.getJSONArray("friendInvitationList");

                        for (int a = 0; a < friendInvitationArray.length(); a++) {
                            JSONObject friendInvitationObj = friendInvitationArray.getJSONObject(a);
                            FriendInvitationListData friendInvitationListData = new FriendInvitationListData();

                            friendInvitationListData.invitationId = friendInvitationObj.getString("invitationId");
                            friendInvitationListData.customerId = friendInvitationObj.getString("customerId");
                            friendInvitationListData.name = friendInvitationObj.getString("name");
                            friendInvitationListData.joiningStatus = friendInvitationObj.getString("joiningStatus");

                            data.friendInvitationList.add(friendInvitationListData);
                        }

                        JSONArray openInvitationArray = dataObj.getJSONArray("openInvitationList");

                        for (int b = 0; b < openInvitationArray.length(); b++) {
                            JSONObject openInvitationObj = openInvitationArray.getJSONObject(b);
                            OpenInvitationListData openInvitationListData = new OpenInvitationListData();

                            openInvitationListData.invitationId = openInvitationObj.getString("invitationId");
                            openInvitationListData.customerId = openInvitationObj.getString("customerId");
                            openInvitationListData.name = openInvitationObj.getString("name");
                            openInvitationListData.joiningStatus = openInvitationObj.getString("joiningStatus");

                            data.openInvitationList.add(openInvitationListData);
                        }

                        data.openInvitationCount = dataObj.getString("openInvitationCount");
                        data.latitude = dataObj.getString("latitude");
                        data.longitude = dataObj.getString("longitude");
                        data.slotAvailable = dataObj.getString("slotAvailable");
                        data.venueBooked = dataObj.getString("venueBooked");

                        Intent intent = new Intent(MainActivity.this, Invitation_Game_Details_Activity.class);
                        // The invitation travels under the "invitationGame" extra.
                        intent.putExtra("invitationGame", data);
                        intent.putExtra("fromDeepLink", true);
                        startActivity(intent);
                    } else if (type.equals("open")) {
                        // Open games reuse GameDetailData, filling createdBy and contact in place
                        // of startDate and endDate.
                        GameDetailData data = new GameDetailData();

                        data.gameTitle = dataObj.getString("gameTitle");
                        data.venueName = dataObj.getString("venueName");
                        data.createdBy = dataObj.getString("createdBy");
                        data.courtName = dataObj.getString("courtName");
                        data.contact = dataObj.getString("contact");
                        data.date = dataObj.getString("date");
                        data.time = dataObj.getString("time");
                        data.branchId = dataObj.getString("branchId");
                        data.branchAddress = dataObj.getString("branchAddress");
                        data.branchCity = dataObj.getString("branchCity");
                        data.branchState = dataObj.getString("branchState");
                        data.branchPostalCode = dataObj.getString("branchPostalCode");

                        // Same branch image rule as the other two branches.
                        if (dataObj.isNull("branchImage")) {
                            data.branchImage = null;
                        } else {
                            data.branchImage = MainActivity.this.getString(R.string.baseUrl)
                                    + MainActivity.this.getString(R.string.branchGallery)
                                    + data.branchId
                                    + "/"
                                    + dataObj.getString("branchImage");
                        }

                        data.isBooked = dataObj.getBoolean("isBooked");
                        data.totalAccepted = dataObj.getString("totalAccepted");
                        data.totalInvited = dataObj.getString("totalInvited");
                        data.gameId = dataObj.getString("gameId");
                        data.sportType = dataObj.getString("sportType");
                        data.gameStatus = dataObj.getString("gameStatus");

                        JSONArray friendInvitationArray = dataObj.getJSONArray("friendInvitationList");

                        for (int a = 0; a < friendInvitationArray.length(); a++) {
                            JSONObject friendInvitationObj = friendInvitationArray.getJSONObject(a);
                            FriendInvitationListData friendInvitationListData = new FriendInvitationListData();

                            friendInvitationListData.invitationId = friendInvitationObj.getString("invitationId");
                            friendInvitationListData.customerId = friendInvitationObj.getString("customerId");
                            friendInvitationListData.name = friendInvitationObj.getString("name");
                            friendInvitationListData.joiningStatus = friendInvitationObj.getString("joiningStatus");

                            data.friendInvitationList.add(friendInvitationListData);
                        }

                        JSONArray openInvitationArray = dataObj.getJSONArray("openInvitationList");

                        for (int b = 0; b < openInvitationArray.length(); b++) {
                            JSONObject openInvitationObj = openInvitationArray.getJSONObject(b);
                            OpenInvitationListData openInvitationListData = new OpenInvitationListData();

                            openInvitationListData.invitationId = openInvitationObj.getString("invitationId");
                            openInvitationListData.customerId = openInvitationObj.getString("customerId");
                            openInvitationListData.name = openInvitationObj.getString("name");
                            openInvitationListData.joiningStatus = openInvitationObj.getString("joiningStatus");

                            data.openInvitationList.add(openInvitationListData);
                        }

                        data.openInvitationCount = dataObj.getString("openInvitationCount");
                        data.latitude = dataObj.getString("latitude");
                        data.longitude = dataObj.getString("longitude");
                        data.slotAvailable = dataObj.getString("slotAvailable");
                        data.venueBooked = dataObj.getString("venueBooked");

                        Intent intent = new Intent(MainActivity.this, Open_Game_Details_Activity.class);
                        // The open game travels under the "openGame" extra.
                        intent.putExtra("openGame", data);
                        intent.putExtra("fromDeepLink", true);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                // Any JSON error in any branch is only logged, and no detail screen opens.
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts customerId and the device token with the bearer token. Only a true status signs out on
     * the device. A false status or a failed call leaves the user signed in; the server's message
     * is not shown, and only a null result gets the timeout toast.
     */
    private class logout extends AsyncTask<String, Void, String> {
        /**
         * Stays null if the request throws, which onPostExecute reports as a timeout.
         */
        String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the activity's shared spinner, labeled for signing out in onCreate.
            kProgressHUD.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            kProgressHUD.dismiss();

            // A null result shows the toast, and then the parse below throws inside the try and is
            // only logged.
            if (result == null) {
                Toast.makeText(MainActivity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }

            System.out.println(result);

            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean status = jsonObject.getBoolean("status");
                String message = jsonObject.getString("message");

                if (status) {
                    // Firebase sign-out comes first, then the stored preferences are cleared.
                    // Login starts with CLEAR_TASK and NEW_TASK, which clears the existing task,
                    // this activity included, so Back cannot return to it.
                    FirebaseAuth.getInstance(firebaseApp).signOut();
                    Intent i = new Intent(MainActivity.this, Login_Activity.class);
                    UserSharedPreferences.getInstance(MainActivity.this).clearData();
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    ClearData.clearConstant();

                    // The server's message is shown only after a successful sign-out.
                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The endpoint is the baseUrl resource with the logout resource appended.
                String back_end_url = MainActivity.this.getString(R.string.baseUrl) + MainActivity.this.getString(R.string.logout);

                URL url = new URL(back_end_url);

                UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(MainActivity.this);
                String token = sharedPreferences.getData("token");

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Authorization", "Bearer " + token);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

                JSONObject param = new JSONObject();
                param.accumulate("customerId", sharedPreferences.getData("customerId"));
                // getDeviceUniqueID runs here on the background thread, and its token, possibly
                // null, goes in as deviceToken.
                param.accumulate("deviceToken", getDeviceUniqueID());

                // The fixed length is the UTF-8 byte count, matching the bytes written next.
                byte[] outputInBytes = param.toString().getBytes("UTF-8");
                connection.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(outputInBytes);

                int HttpResult = connection.getResponseCode();
                System.out.println("httpResponse: " + HttpResult);

                // Codes from 200 to 399 read the normal stream and others read the error stream,
                // so a server JSON error still reaches onPostExecute.
                if (HttpResult >= HttpURLConnection.HTTP_OK && HttpResult < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8");
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                } else {
                    Scanner scanner = new Scanner(connection.getErrorStream(), "UTF-8");
                    jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null if any step above threw, otherwise the raw response body, possibly empty.
            return jsonResponse;
        }
    }
}
