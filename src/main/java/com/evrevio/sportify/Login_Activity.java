/*
 * Signs a user in with Google, Facebook, LinkedIn or a verified phone number, then hands the
 * collected profile data to the app's own backend. Each provider's callback fills the shared
 * string fields (email, name, provider ids) and starts `socialLoginSignUp`, which posts them and
 * reads the backend's answer. A successful login stores the session in `UserSharedPreferences` and
 * opens `MainActivity`. An answer asking for sign-up starts FirebaseUI phone verification, whose
 * result comes back through `onActivityResult` and starts `loginWithPhone`. That task either logs
 * in the same way or opens `SignUp_Activity` with everything collected so far. On start, a stored
 * token skips straight to `MainActivity`.
 */
package com.evrevio.sportify;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;
import com.evrevio.sportify.ApplicationClass.EvreVio;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import in.championswimmer.libsocialbuttons.buttons.BtnFacebook;
import in.championswimmer.libsocialbuttons.buttons.BtnGoogleplus;
import in.championswimmer.libsocialbuttons.buttons.BtnLinkedin;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The instance fields are the state shared between the provider callbacks and the two background
 * tasks, so a value set by one sign-in path stays visible to every later request from the same
 * activity instance.
 */
public class Login_Activity extends FragmentActivity {
    //Request codes for the sign in flows
    private static final int GOOGLE_SIGN_IN = 123;
    /**
     * Used both by the phone button and by the sign-up branch of `socialLoginSignUp`. It must
     * differ from `GOOGLE_SIGN_IN` and from the Twitter client's code, because `onActivityResult`
     * picks its branch by comparing request codes.
     */
    private static int PHONE_SIGN_IN = 213;
    //Views associated with the activity
    BtnFacebook fb_login;
    BtnGoogleplus google_login;
    TextView mobileSignIn;
    /**
     * All start empty and are overwritten only by the callback of the provider the user picks.
     * Both tasks send whatever these hold when they run, so providers that were never used go out
     * as empty strings. Ids from an earlier sign-in, such as `googleId` before phone verification,
     * travel along in the later request.
     */
    String email = "", profileName = "", facebookId = "", twitterId = "", linkedinId = "", googleId = "", phoneNumber = "", occupation = "", oneSignalPlayerId = "";
    //List of apis
    CallbackManager callbackManager;
    LoginManager loginManager;
    FirebaseAuth mAuth;
    TwitterAuthClient mTwitterAuthClient;
    Intent signInIntent, mobileSignup, homePage;
    GoogleApiClient mGoogleApiClient;
    //progress indicator
    KProgressHUD kProgressHUD;
    /**
     * Captured once in `initOS`. Both tasks read the push player id from it on the UI thread
     * before their network call.
     */
    OSPermissionSubscriptionState status;
    boolean socialSignUp = false;
    BtnLinkedin linkedin_login;
    //Google analytics
    private static Tracker mTracker;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LinkedIn api
        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
        //Twitter api
        if (mTwitterAuthClient.getRequestCode() == requestCode) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }


        if (requestCode == GOOGLE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                if (account != null) {
                    // Firebase sign-in runs asynchronously and is not awaited. The backend request
                    // below starts at once with the account data, whatever Firebase's outcome.
                    firebaseAuthWithGoogle(account);
                    email = account.getEmail();
                    profileName = account.getDisplayName();
                    googleId = account.getId();
                    // The fields are assigned before `execute` so that `onPreExecute` and
                    // `doInBackground` read this account's values.
                    new socialLoginSignUp().execute();
                }
            }
        } else if (requestCode == PHONE_SIGN_IN) {
            IdpResponse response = IdpResponse.fromResultIntent(data);

            // Successfully signed in
            if (resultCode == RESULT_OK) {
                if (response != null) {
                    phoneNumber = response.getPhoneNumber();
                    new loginWithPhone().execute();
                }
            } else {
                Intent intent = new Intent(this, Login_Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else
            callbackManager.onActivityResult(requestCode, resultCode, data); //for Facebook Api
    }

    //ActivityOnCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The SDKs, Google client and OneSignal state are set up before any
        // listener can fire, and `initOS` must run before either task because both read `status`.
        // `automaticLogin` starts `MainActivity` but does not return early, so the rest of this
        // method still runs.
        super.onCreate(savedInstanceState);

        //Initialization for Google analytics
        EvreVio application = (EvreVio) getApplication();
        mTracker = application.getDefaultTracker();

        // Initialize Facebook SDK.
        FacebookSdk.sdkInitialize(this);

        // Initialize Firebase App.
        FirebaseApp.initializeApp(this);

        //Get Firebase auth instance
        mAuth = FirebaseAuth.getInstance();

        // Initialize Twitter SDK
        TwitterAuthConfig authConfig = new TwitterAuthConfig(
                getResources().getString(R.string.CONSUMER_KEY), getResources().getString(R.string.CONSUMER_SECRET));
        TwitterConfig twitterConfig = new TwitterConfig.Builder(this)
                .twitterAuthConfig(authConfig)
                .build();
        Twitter.initialize(twitterConfig);

        AppEventsLogger.activateApp(getApplication());

        //Initiate TwitterAuthClient.
        mTwitterAuthClient = new TwitterAuthClient();

        //Initiating the Google sign in process
        initGoogle();

        //Initiate the onesignal api
        initOS();

        setContentView(R.layout.activity_login_);
        // Builds a thread policy that permits all disk and network work, so StrictMode applies no
        // penalty for such work on the UI thread.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Only on API level 26 exactly is orientation left unspecified. Every other level is
        // locked to portrait.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Login automatically if user is already logged in
        automaticLogin();

        //Intents to redirect to SignUp_Activity, SignIn_Activity and MainActivity
        mobileSignup = new Intent(this, SignUp_Activity.class);
        signInIntent = new Intent(this, Login_Activity.class);
        homePage = new Intent(this, MainActivity.class);

        // Progress Bar Initialisation
        kProgressHUD = new KProgressHUD(this);
        // Dims the screen behind the spinner to half and blocks dismissing it. It stays up until a
        // task's `onPostExecute` calls `dismiss`.
        kProgressHUD.setDimAmount(0.5f);
        kProgressHUD.setCancellable(false);

        fb_login = findViewById(R.id.fblogin_button);
        google_login = findViewById(R.id.googlelogin_button);
        mobileSignIn = findViewById(R.id.mobile_signin);
        linkedin_login = findViewById(R.id.linkedinlogin_button);
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();


        // For each signing certificate of the package, takes a SHA digest and logs it
        // Base64-encoded. This is the key hash format that Facebook Login matches against the
        // app's registered hashes. The two lookup failures are only printed.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.evrevio.sportify", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Google signIn click listener
        google_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Revokes the access granted earlier before building the sign-in intent, so each
                // click goes through Google sign-in afresh rather than reusing the previous grant.
                Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient);
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, GOOGLE_SIGN_IN);

            }
        });
        // Mobile Signin click listener
        mobileSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FirebaseUI with the phone provider only. The verified number comes back in
                // `onActivityResult` under `PHONE_SIGN_IN`.
                startActivityForResult(
                        AuthUI.getInstance()
                                .createSignInIntentBuilder()
                                .setAvailableProviders(Arrays.asList(
                                        new AuthUI.IdpConfig.PhoneBuilder().build()))
                                .setTheme(R.style.AppTheme)
                                .setLogo(R.mipmap.ic_launcher)
                                .build(),
                        PHONE_SIGN_IN);
            }
        });

        // Linkedin click listener
        linkedin_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initLinkedIn();
            }
        });

        // facebook click listener
        fb_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the email and public profile permissions. The outcome reaches the
                // callback below through `callbackManager` in `onActivityResult`.
                loginManager.logInWithReadPermissions(Login_Activity.this, Arrays.asList("email", "public_profile"));

            }
        });

        // Registered once per activity creation. `onSuccess` runs the Firebase credential exchange
        // and the Graph "me" request side by side.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                handleFacebookAccessToken(loginResult.getAccessToken());
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                                try {
                                    // Email is read only when the Graph response contains it,
                                    // because the user may decline that permission. Otherwise
                                    // `email` keeps its earlier value, empty at first. `name` is
                                    // read without a check, so if it is missing the exception
                                    // skips the backend call entirely.
                                    if (response.getJSONObject().has("email"))
                                        email = jsonObject.getString("email");
                                    profileName = jsonObject.getString("name");
                                    // The Facebook id comes from the current access token rather
                                    // than from the JSON `id` field.
                                    facebookId = AccessToken.getCurrentAccessToken().getUserId();
                                    new socialLoginSignUp().execute();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Limits the Graph response to these three fields, the only ones read above.
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
                System.out.println(e.getCause());

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Login_screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Turns the Google ID token into a Firebase credential, with no access token. The ID token
     * exists only because `initGoogle` requests it with the web client id. On success only the
     * Firebase uid is logged; nothing else depends on the result.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        socialSignUp = true;
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful())
                            Log.d("userID", mAuth.getCurrentUser().getUid());
                    }
                });
    }

    /**
     * Same exchange as the Google case, using the Facebook access token string. Only the uid is
     * logged.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        socialSignUp = true;
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("userID", mAuth.getCurrentUser().getUid());
                        }
                    }
                });
    }

    /**
     * Builds a Firebase credential from the Twitter session's token and secret. The listener is
     * tied to this activity, so it is dropped if the activity stops before completion.
     */
    private void handleTwitterSession(TwitterSession session) {
        socialSignUp = true;
        AuthCredential credential = TwitterAuthProvider.getCredential(
                session.getAuthToken().token,
                session.getAuthToken().secret);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            mAuth.getCurrentUser();
                        }
                    }
                });
    }

    //Utility function used by Twitter Api to login
    private void endAuthorizeInProgress() {
        // Uses reflection to reach the Twitter client's private `authState` field and invoke its
        // `endAuthorize` method. Any missing field or method, or a failed access or invocation, is
        // only logged.
        try {
            Field authStateField = mTwitterAuthClient.getClass().getDeclaredField("authState");
            authStateField.setAccessible(true);
            Object authStateObject = authStateField.get(mTwitterAuthClient);
            Method m = authStateObject.getClass().getDeclaredMethod("endAuthorize");
            m.invoke(authStateObject);
        } catch (NoSuchFieldException | SecurityException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            Log.e("Couldn't end authorize in progress.", e.getMessage());
        }
    }

    /**
     * Returns the Firebase instance token, or null if fetching it throws. The value is sent as
     * `deviceToken` in both requests.
     */
    private String getDeviceUniqueID() {
        String token = null;
        try {
            token = FirebaseInstanceId.getInstance().getToken();
            Log.i("GCM", "GCM Registration Token received");
        } catch (Exception e) {
            Log.d("GCM", "Failed to complete token refresh", e);
        }
        return token;
    }

    /**
     * Returns the installed `versionName`, or an empty string if the package lookup fails.
     */
    public String getAppVersion() {
        String appVersion = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return appVersion;
    }

    /**
     * A non-empty stored token counts as a live session and opens `MainActivity` on the court
     * fragment, clearing the task so Back does not return here. `getData` must return a non-null
     * value, such as an empty string when nothing is stored, since `isEmpty` is called on it
     * directly.
     */
    private void automaticLogin() {
        UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(this);
        String token = userSharedPreferences.getData("token");

        if (!token.isEmpty()) {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("fragment", "courtFragment");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    //Permission scope requested from the LinkedIn API
    private static Scope buildScope() {
        // Requests the basic profile and share permissions; only the profile data is read in this
        // class.
        return Scope.build(Scope.R_BASICPROFILE, Scope.W_SHARE);
    }

    private void initLinkedIn() {

        // The LinkedIn app's answer comes back through the `LISessionManager` call at the top of
        // `onActivityResult`, which then fires this listener.
        LISessionManager.getInstance(getApplicationContext()).init(this, buildScope(), new AuthListener() {
            @Override
            public void onAuthSuccess() {
                // Authentication was successful.  You can now do
                // other calls with the SDK.
                String url = "https://api.linkedin.com/v1/people/~";

                APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
                apiHelper.getRequest(Login_Activity.this, url, new ApiListener() {
                    @Override
                    public void onApiSuccess(ApiResponse result) {
                        try {
                            JSONObject object = new JSONObject(result.getResponseDataAsString());
                            linkedinId = object.getString("id");
                            // Joins first and last name with one space, replacing any name set by
                            // another provider. Any missing key throws, the catch swallows it, and
                            // no backend request is sent.
                            profileName = object.getString("firstName") + " " + object.getString("lastName");
                            // The backend request is made only after this second call returns, so
                            // LinkedIn logins always include `occupation`.
                            getUserLinkedInPosition();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onApiError(LIApiError error) {
                        // Error making GET request!
                        Toast.makeText(Login_Activity.this, error.getApiErrorResponse().message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onAuthError(LIAuthError error) {
                Log.d("Linkedin", error.toString());
            }
        }, true);
    }

    private void initGoogle() {
        // The ID token is requested with the web client id so Firebase can verify it in
        // `firebaseAuthWithGoogle`. Email is requested so that `account.getEmail()` has a value.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                        Log.d("GoogleApi", String.valueOf(connectionResult.getErrorMessage()));
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    private void getUserLinkedInPosition() {
        // Asks only for the id and positions, as JSON.
        String url = "https://api.linkedin.com/v1/people/~:(id,positions)?format=json";

        APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
        apiHelper.getRequest(Login_Activity.this, url, new ApiListener() {
            @Override
            public void onApiSuccess(ApiResponse result) {
                try {
                    JSONObject object = new JSONObject(result.getResponseDataAsString());
                    JSONArray jsonArray = object.getJSONObject("positions").getJSONArray("values");
                    // Scans every position, and each current one overwrites `occupation`, so the
                    // last current entry wins. For example, with entries (current, "Coach"), (not
                    // current), (current, "Analyst"), the result is "Analyst". If none is current,
                    // `occupation` keeps its earlier value. A missing `positions` object or
                    // `isCurrent` flag throws, and the backend call is skipped.
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject data = jsonArray.getJSONObject(k);
                        if (data.getBoolean("isCurrent")) {
                            occupation = data.getString("title");
                        }
                    }
                    new socialLoginSignUp().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiError(LIApiError error) {
                // Error making GET request!
                Toast.makeText(Login_Activity.this, error.getApiErrorResponse().message, Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void initOS() {
        // Reads the push permission and subscription state once. If the device is already
        // subscribed, the subscription is set on again. The stored `status` object is reused later
        // for the player id.
        status = OneSignal.getPermissionSubscriptionState();
        if (status.getSubscriptionStatus().getSubscribed()) {
            OneSignal.setSubscription(true);
        }
    }

    //AsyncTask class for social login or signup
    private class socialLoginSignUp extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The player id is read here on the UI thread, before the background request, so both
            // the request and the saved preferences use the same value.
            oneSignalPlayerId = status.getSubscriptionStatus().getUserId();
            kProgressHUD.show();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            System.out.println("Social login response received");
            kProgressHUD.dismiss();
            // A null response means `doInBackground` failed. The toast is shown, then parsing
            // below fails, the exception is caught, and nothing else happens.
            if (response == null) {
                Toast.makeText(Login_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            try {
                // All four keys are required. A missing one throws, and the whole answer is
                // ignored apart from the printed stack trace.
                JSONObject jsonResponse = new JSONObject(response);
                boolean status = jsonResponse.getBoolean("status");
                String message = jsonResponse.getString("message");
                boolean doSignup = jsonResponse.getBoolean("doSignup");
                boolean isLoginActive = jsonResponse.getBoolean("isLoginActive");

                if (status) {
                    // `isLoginActive` and `doSignup` are checked independently, so an answer with
                    // both true both opens the home screen and starts phone verification.
                    if (isLoginActive) {
                        Toast.makeText(Login_Activity.this, message, Toast.LENGTH_SHORT).show();
                        JSONObject data = jsonResponse.getJSONObject("data");

                        String customerId = data.getString("customerId");
                        String customerName = data.getString("customerName");
                        // The session token is read from the top level of the answer, while the
                        // customer fields come from `data`. Storing it is what lets
                        // `automaticLogin` skip this screen next time.
                        String token = jsonResponse.getString("token");
                        JSONObject deviceData = data.getJSONObject("deviceData");
                        UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(Login_Activity.this);

                        userSharedPreferences.saveData("customerId", customerId);
                        userSharedPreferences.saveData("customerName", customerName);
                        userSharedPreferences.saveData("token", token);
                        userSharedPreferences.saveData("deviceData", deviceData.toString());
                        userSharedPreferences.saveData("playerId", oneSignalPlayerId);

                        homePage.putExtra("fragment", "courtFragment");
                        // Clears the task so that Back from the home screen does not return to
                        // login.
                        homePage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(homePage);
                    }
                    // For example, with status true, isLoginActive false and doSignup true, phone
                    // verification starts. Its result then runs `loginWithPhone`, which still
                    // carries this provider's ids.
                    if (doSignup) {
                        startActivityForResult(
                                AuthUI.getInstance()
                                        .createSignInIntentBuilder()
                                        .setAvailableProviders(Arrays.asList(
                                                new AuthUI.IdpConfig.PhoneBuilder().build()))
                                        .setTheme(R.style.AppTheme)
                                        .setLogo(R.mipmap.ic_launcher)
                                        .build(),
                                PHONE_SIGN_IN);
                    }

                } else
                    Toast.makeText(Login_Activity.this, message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String jsonResponse = null;
            try {
                // The endpoint is the base URL resource joined with the path resource.
                String url = getString(R.string.baseUrl) + getString(R.string.socialLoginSignUp);
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();
                // Each key is added once to a fresh object, so `accumulate` acts like `put`.
                // Unused providers go out as empty strings.
                jsonParam.accumulate("customerGoogleId", googleId);
                jsonParam.accumulate("customerLinkedinId", linkedinId);
                jsonParam.accumulate("customerFacebookId", facebookId);
                jsonParam.accumulate("customerName", profileName);
                jsonParam.accumulate("customerEmail", email);
                jsonParam.accumulate("occupation", occupation);
                jsonParam.accumulate("deviceToken", getDeviceUniqueID());
                jsonParam.accumulate("platformType", "Android");
                // `os.version` is the Linux kernel version string, not the Android release number.
                jsonParam.accumulate("platformVersion", System.getProperty("os.version"));
                jsonParam.accumulate("appVersion", getAppVersion());
                jsonParam.accumulate("deviceModel", android.os.Build.MODEL);
                jsonParam.accumulate("playerId", oneSignalPlayerId);

                // The fixed length must be the UTF-8 byte count, not the character count, and must
                // be set before the stream is opened. For example, a name containing "é" adds two
                // bytes for that one character.
                byte[] outputBytes = jsonParam.toString().getBytes("UTF-8");
                con.setFixedLengthStreamingMode(outputBytes.length);
                con.getOutputStream().write(outputBytes);

                // Sends the request and blocks until the status line arrives.
                int httpResponse = con.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);

                // Codes 200 to 399 are read from the input stream and everything else from the
                // error stream. That way a 4xx or 5xx JSON body with `status` false and a
                // `message` still reaches `onPostExecute`, and its message is shown.
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(con.getInputStream(), "UTF-8");
                    // The `\A` delimiter makes the whole stream a single token; an empty body
                    // yields an empty string instead of an exception.
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                } else {
                    Scanner s = new Scanner(con.getErrorStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                }
                System.out.println("jsonResponse length: " + jsonResponse.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays null when anything above throws, which `onPostExecute` reports as a connection
            // timeout.
            return jsonResponse;
        }
    }

    //AsyncTask class for mobile login
    private class loginWithPhone extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read before the request for the same reason as in `socialLoginSignUp`.
            oneSignalPlayerId = status.getSubscriptionStatus().getUserId();
            kProgressHUD.show();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            System.out.println("loginWithPhone response received");
            kProgressHUD.dismiss();
            // As in the social task, a null response shows the toast and then fails parsing inside
            // the try block.
            if (response == null) {
                Toast.makeText(Login_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            try {
                JSONObject jsonResponse = new JSONObject(response);
                boolean status = jsonResponse.getBoolean("status");
                String message = jsonResponse.getString("message");
                // Here `isLoginActive` takes precedence: sign-up is considered only when login is
                // not active. When `status` is false, nothing is shown.
                boolean isLoginActive = jsonResponse.getBoolean("isLoginActive");
                boolean doSignup = jsonResponse.getBoolean("doSignup");

                if (status) {
                    if (isLoginActive) {
                        Toast.makeText(Login_Activity.this, message, Toast.LENGTH_SHORT).show();
                        JSONObject data = jsonResponse.getJSONObject("data");
                        String customerId = data.getString("customerId");
                        String customerName = data.getString("customerName");
                        // Stores the same session keys as the social path, so `automaticLogin`
                        // treats both logins alike.
                        String token = jsonResponse.getString("token");
                        JSONObject deviceData = data.getJSONObject("deviceData");

                        UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(Login_Activity.this);

                        userSharedPreferences.saveData("customerId", customerId);
                        userSharedPreferences.saveData("customerName", customerName);
                        userSharedPreferences.saveData("token", token);
                        userSharedPreferences.saveData("deviceData", deviceData.toString());
                        userSharedPreferences.saveData("playerId", oneSignalPlayerId);

                        homePage.putExtra("fragment", "courtFragment");
                        homePage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(homePage);

                    } else if (doSignup) {
                        // Hands `SignUp_Activity` the verified number plus any name, email and
                        // provider ids gathered earlier. Values never set arrive as empty strings.
                        Intent signupIntent = new Intent(Login_Activity.this, SignUp_Activity.class);
                        signupIntent.putExtra("phoneNumber", phoneNumber);
                        signupIntent.putExtra("profileName", profileName);
                        signupIntent.putExtra("email", email);
                        signupIntent.putExtra("googleId", googleId);
                        signupIntent.putExtra("facebookId", facebookId);
                        signupIntent.putExtra("linkedinId", linkedinId);
                        startActivity(signupIntent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String jsonResponse = null;
            try {
                // The phone endpoint path is joined to the same base URL resource.
                String url = getString(R.string.baseUrl) + getString(R.string.loginWithPhone);
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();
                // The mobile number leads the body. The social ids let the backend link the phone
                // to an account started through a provider.
                jsonParam.accumulate("customerMobile", phoneNumber);
                jsonParam.accumulate("customerGoogleId", googleId);
                jsonParam.accumulate("customerTwitterId", twitterId);
                jsonParam.accumulate("customerLinkedinId", linkedinId);
                jsonParam.accumulate("customerFacebookId", facebookId);
                jsonParam.accumulate("deviceToken", getDeviceUniqueID());
                jsonParam.accumulate("platformType", "Android");
                jsonParam.accumulate("platformVersion", System.getProperty("os.version"));
                jsonParam.accumulate("appVersion", getAppVersion());
                jsonParam.accumulate("deviceModel", android.os.Build.MODEL);
                jsonParam.accumulate("playerId", oneSignalPlayerId);

                byte[] outputBytes = jsonParam.toString().getBytes("UTF-8");
                con.setFixedLengthStreamingMode(outputBytes.length);
                con.getOutputStream().write(outputBytes);

                int httpResponse = con.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);

                // Same status split as the social request, so error bodies are parsed too.
                if (httpResponse >= HttpURLConnection.HTTP_OK && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(con.getInputStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                } else {
                    Scanner s = new Scanner(con.getErrorStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                }
                System.out.println("jsonResponse length: " + jsonResponse.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns null on any failure. `onPostExecute` then shows the timeout toast and does
            // nothing else.
            return jsonResponse;
        }
    }

}
