/*
 * Shows and edits the signed-in customer's profile: name, email, occupation, phone, photo, and
 * which social accounts are linked. Profile JSON comes either from the cached
 * UserProfileData.profileJson or from a background POST (getProfileData). Each non-null server
 * reply from getProfileData, uploadData or socialConnect is written back to that cache and
 * rendered by loadProfileJson. A photo from the camera or gallery arrives in onActivityResult,
 * sets imageUpdated and generalBitmap, and is sent as Base64 PNG when the user saves. Linking
 * Facebook, Google or LinkedIn fills one id field and then posts all three ids through
 * socialConnect.
 */
package com.evrevio.sportify;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.evrevio.sportify.Data.UserProfileData;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.Utilities.ClearData;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile_Fragement extends Fragment {
    /**
     * Request code for the Google sign-in intent. onActivityResult tests it before handing other
     * codes to Facebook and LinkedIn, so it must stay distinct from PICK_IMAGE (1) and
     * CAPTURE_REQUEST_CODE (2).
     */
    private static final int GOOGLE_SIGN_IN = 123;
    CircleImageView profilePic;
    EditText fullName, email, occupation;
    ImageView editPhoneNumber, manageCard, linkedinConnect, fbConnect, gplusConnect;
    TextView cancel, saveChanges, phoneNumber;
    Bitmap resourceBitmap, generalBitmap;
    Uri imageUri;
    View profileFragment;
    LinearLayout profileLL;
    boolean imageUpdated = false;
    /**
     * The social ids start as empty strings, so socialConnect can post all three when only one
     * provider has just been linked. userPhoneNumber is set by loadProfileJson and handed to the
     * phone update screen.
     */
    String userPhoneNumber, facebookEmail = "", facebookId= "", googleId= "", twitterId= "", linkedInId= "";
    /**
     * These flags are copied from the latest server reply in loadProfileJson. A connect icon
     * starts a login only while its flag is false.
     */
    boolean isFacebookConnect, isGooglePlusConnect, isTwitterConnect, isLinkedInConnect;
    KProgressHUD kProgressHUD;
    CallbackManager callbackManager;
    GoogleApiClient mGoogleApiClient;
    LoginManager loginManager;
    TwitterAuthClient mTwitterAuthClient;
    /**
     * Request codes matched in onActivityResult to tell a gallery pick from a camera capture.
     */
    int PICK_IMAGE = 1, CAPTURE_REQUEST_CODE = 2;

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the auto-managed client here lets the next onCreateView register a fresh one
        // on the same activity. The library rejects a second auto-managed client while one is
        // still registered for it.
        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        mTwitterAuthClient = new TwitterAuthClient();
        // Keeps this instance, and so its flags, ids and bitmaps, across configuration changes.
        // The view itself is still rebuilt by onCreateView.
        setRetainInstance(true);
        // Inflate the layout for this fragment
        profileFragment = inflater.inflate(R.layout.fragment_profile_, container, false);
        // Asks for an ID token for the server's web client id plus the email, although only the
        // account id is read later in onActivityResult.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // enableAutoManage ties connect and disconnect to the host activity's lifecycle.
        // Connection failures are only logged, and the sign-in click still runs.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Log.d("GoogleApi", String.valueOf(connectionResult.getErrorMessage()));
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // Walks the whole profile layout so that touches outside the edit fields close the
        // keyboard. The listeners read fullName and email only at touch time, after they are
        // assigned below.
        setupUI(profileFragment.findViewById(R.id.profile_LL));
        profilePic = (CircleImageView) profileFragment.findViewById(R.id.profilePic);
        fullName = (EditText) profileFragment.findViewById(R.id.fullName);
        email = (EditText) profileFragment.findViewById(R.id.email);
        phoneNumber = (TextView) profileFragment.findViewById(R.id.phone);
        occupation = (EditText) profileFragment.findViewById(R.id.occupation);
        editPhoneNumber = (ImageView) profileFragment.findViewById(R.id.editPhone);
        manageCard = (ImageView) profileFragment.findViewById(R.id.manageCard);
        cancel = (TextView) profileFragment.findViewById(R.id.cancelTV2);
        saveChanges = (TextView) profileFragment.findViewById(R.id.saveChanges);
        profileLL = (LinearLayout) profileFragment.findViewById(R.id.profile_LL);
        gplusConnect = (ImageView) profileFragment.findViewById(R.id.profile_gplusconnect);
        fbConnect = (ImageView) profileFragment.findViewById(R.id.profile_fbconnect);
        linkedinConnect = (ImageView) profileFragment.findViewById(R.id.profile_linkedconnect);
        // The HUD is shown in socialConnect's onPreExecute and dismissed in its onPostExecute.
        kProgressHUD = new KProgressHUD(getContext());
        kProgressHUD.setDimAmount(.5f);
        kProgressHUD.setLabel("Connecting");

        // The phone number is changed only through the update phone number screen
        phoneNumber.setEnabled(false);
        // Save stays hidden until a text field is tapped or a new photo arrives in
        // onActivityResult.
        saveChanges.setVisibility(View.GONE);

        // Facebook results only reach the callback registered further down if onActivityResult
        // forwards them to this callbackManager.
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();

        // An empty cache means no profile has been fetched, or saveChanges cleared it. Otherwise
        // the cached JSON is rendered with no network call.
        if(UserProfileData.profileJson.isEmpty()){
            new getProfileData().execute();
        }else{
            loadProfileJson(UserProfileData.profileJson);
        }

        editPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Update_PhoneNumber_Activity.class);
                // Passing previous number to the Update number activity
                intent.putExtra("userPhoneNumber", userPhoneNumber);
                startActivity(intent);
            }
        });

        manageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Manage_Payments_Activity.class);
                startActivity(intent);
            }
        });

        //Choosing profile pic
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the bottom dialog offering camera or gallery.
                uploadProfilePic();
            }
        });

        // Saving data to server
        saveChanges.setOnClickListener(new View.OnClickListener() {
            // The cache is cleared before the upload starts. If the upload returns null, the cache
            // stays empty and the next visit fetches from the server. Creating uploadData here
            // snapshots the text fields at the moment of this click.
            @Override
            public void onClick(View v) {
                // Clearing the cached profileJson so the profile is loaded from the server next time
                UserProfileData.profileJson = "";
                // Clearing Glide's memory cache when the profile image was changed
                if(imageUpdated){
                    // Glide's memory cache is cleared here on the main thread. The disk cache is
                    // cleared later inside doInBackground, because Glide requires that call off
                    // the main thread.
                    Glide.get(getContext()).clearMemory();
                }
                new uploadData().execute();
                saveChanges.setVisibility(View.GONE);
            }
        });

        // Tapping any of the three text fields shows its cursor and the Save button. setupUI's
        // touch handler hides the cursor again only for fullName and email.
        fullName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullName.setCursorVisible(true);
                saveChanges.setVisibility(View.VISIBLE);
            }
        });

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email.setCursorVisible(true);
                saveChanges.setVisibility(View.VISIBLE);
            }
        });

        occupation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                occupation.setCursorVisible(true);
                saveChanges.setVisibility(View.VISIBLE);
            }
        });

        gplusConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any earlier grant is revoked first, so the sign-in flow starts again from
                // account choice. The result arrives in onActivityResult under GOOGLE_SIGN_IN.
                if(!isGooglePlusConnect){
                    Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient);
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
                }
            }
        });

        fbConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFacebookConnect){
                    // The outcome comes back through onActivityResult into callbackManager, which
                    // calls the callback registered below.
                    loginManager.logInWithReadPermissions(getActivity(), Arrays.asList("email", "public_profile"));
                }
            }
        });

        linkedinConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isLinkedInConnect){
                    // Runs the LinkedIn auth and profile fetch, which ends in socialConnect on
                    // success.
                    initLinkedIn();
                }
            }
        });

        // On success, a Graph "me" request asks for id, name and email. Its completion stores the
        // ids and starts socialConnect. A cancel does nothing, and an error is only printed.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                        try {
                            // The email is absent when the account has none or it was not granted.
                            // facebookEmail then keeps its previous value, and the connect still
                            // proceeds.
                            if (graphResponse.getJSONObject().has("email")) {
                                facebookEmail = jsonObject.getString("email");
                            }
                            // The current access token at this point is the one granted by this
                            // login, so its user id is the one just linked.
                            facebookId = AccessToken.getCurrentAccessToken().getUserId();
                            new socialConnect().execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields","id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }
            @Override
            public void onCancel() {}
            @Override
            public void onError(FacebookException e) {
                System.out.println(e.getCause());
            }
        });

        return profileFragment;
    }

    /**
     * Uses reflection to read TwitterAuthClient's private authState field and call its
     * endAuthorize method, which clears a pending authorization so a new one can begin. If the
     * library's field or method names differ, the exception is only logged and nothing else
     * happens.
     */
    private void endAuthorizeInProgress() {
        try {
            Field field = mTwitterAuthClient.getClass().getDeclaredField("authState");
            field.setAccessible(true);
            Object authState = field.get(mTwitterAuthClient);
            Method endAuthorizeMethod = authState.getClass().getDeclaredMethod("endAuthorize");
            endAuthorizeMethod.invoke(authState);

        } catch (final NoSuchFieldException | SecurityException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            Log.e("Couldn't end authorize in progress.", e.getMessage());
        }
    }

    /**
     * Parses the server envelope of message, error and data, then fills the fields, picture and
     * connect icons. Any missing key throws a JSONException, which the catch only prints. Views
     * set before the failing key keep their new values.
     */
    private void loadProfileJson(String profileJson) {
        try {
            JSONObject rootObject = new JSONObject(profileJson);
            // message is read first, so a reply without it renders nothing at all.
            String message = rootObject.getString("message");
            //  for invalid tokens
            if(rootObject.get("error") instanceof JSONArray || rootObject.get("error") instanceof String){
            }else{
                // Only an object-valued error is inspected. A code of "401" shows the message,
                // clears stored preferences and constants, and finishes the host activity.
                JSONObject error = rootObject.getJSONObject("error");
                if(error.has("code")){
                    // getString coerces a numeric code too, so both 401 and "401" in the JSON
                    // match here.
                    if(error.getString("code").equals("401")){
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        UserSharedPreferences.getInstance(getContext()).clearData();
                        ClearData.clearConstant();
                        getActivity().finish();
                    }
                }
            }
            JSONObject data = rootObject.getJSONObject("data");
            String name = data.getString("customerName");
            String userEmail = data.getString("customerEmail");
            String countryCode = data.getString("customerCountryCode");
            userPhoneNumber = data.getString("customerMobile");
            String userOccupation = data.getString("occupation");
            String imageUrl = data.getString("customerProfileImage");
            isFacebookConnect = data.getBoolean("isFacebookConnect");
            isGooglePlusConnect = data.getBoolean("isGoogleConnect");
            isTwitterConnect = data.getBoolean("isTwitterConnect");
            isLinkedInConnect = data.getBoolean("isLinkedInConnect");
            fullName.setText(name);
            email.setText(userEmail);
            occupation.setText(userOccupation);
            RequestOptions requestOptions = new RequestOptions()
                    .error(R.drawable.profile_place_holder)
                    .dontAnimate()
                    .dontTransform();
            // A photo already cached in UserProfileData.profilePicBitmap takes priority over the
            // server image. Otherwise a non-empty imageUrl such as "a.png" loads baseUrl +
            // uploadProfile + "a.png", with the placeholder shown if that load fails. An empty
            // imageUrl loads the placeholder directly.
            if(!imageUrl.equals("") && UserProfileData.profilePicBitmap == null){
                Glide.with(getActivity())
                        .load(getString(R.string.baseUrl) +
                                getString(R.string.uploadProfile) +
                                imageUrl)
                        .apply(requestOptions)
                        .into(profilePic);
            }else if(imageUrl.equals("") && UserProfileData.profilePicBitmap == null){
                Glide.with(getActivity())
                        .load(R.drawable.profile_place_holder)
                        .apply(requestOptions)
                        .into(profilePic);
            }
            if(UserProfileData.profilePicBitmap != null){
                profilePic.setImageBitmap(UserProfileData.profilePicBitmap);
            }
            // The two parts are joined without a separator, so country code "+1" and mobile
            // "5550100" display as "+15550100".
            phoneNumber.setText(countryCode + userPhoneNumber);
            // Changing connect icons color
            if(isFacebookConnect){
                fbConnect.setImageResource(R.drawable.fb_icon);
                fbConnect.setEnabled(false);
            }else{
                fbConnect.setEnabled(true);
                fbConnect.setImageResource(R.drawable.fb_color_icon);
            }
            if(isGooglePlusConnect){
                gplusConnect.setImageResource(R.drawable.gplus_icon);
                gplusConnect.setEnabled(false);
            }else{
                gplusConnect.setEnabled(true);
                gplusConnect.setImageResource(R.drawable.gplus_color_icon);
            }
            if(isLinkedInConnect){
                linkedinConnect.setImageResource(R.drawable.linkedin_icon);
                linkedinConnect.setEnabled(false);
            }else{
                linkedinConnect.setEnabled(true);
                linkedinConnect.setImageResource(R.drawable.linkedin_color_icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a bottom-anchored, non-dimming dialog listing "Capture" and "Gallery". The fragment's
     * cancel field is reassigned to the dialog's own cancel view each time this runs.
     */
    private void uploadProfilePic() {
        String options[] = new String[]{"Capture", "Gallery"};
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        View layoutDialog = getActivity().getLayoutInflater().inflate(R.layout.profile_pic_option, null);
        cancel = (TextView) layoutDialog.findViewById(R.id.cancelTV2);
        alertDialog.setView(layoutDialog);
        final ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, options);
        ListView optionList = (ListView) layoutDialog.findViewById(R.id.optionList);
        optionList.setAdapter(stringArrayAdapter);
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Anchoring to the bottom and clearing FLAG_DIM_BEHIND makes the dialog sit like a bottom
        // sheet over an undimmed screen.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);
        alertDialog.setTitle("Choose an option.");
        alertDialog.setCancelable(true);
        alertDialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Options are matched by their text, so these literals must stay equal to the
                // entries in the options array.
                String clickedOption = stringArrayAdapter.getItem(i);
                if (clickedOption.equals("Capture")) {
                    // Camera code
                    if (canMakeSmores()) {
                        if (ContextCompat.checkSelfPermission( getActivity(), Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED) {
                            // Marshmallow+
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);

                        } else if (ContextCompat.checkSelfPermission( getActivity(), Manifest.permission.CAMERA ) == PackageManager.PERMISSION_GRANTED) {
                            Intent takePictureIntent = new Intent();
                            takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(takePictureIntent, CAPTURE_REQUEST_CODE);
                        }
                    } else {
                        // Android 5.1 and older grant the camera at install time
                        Intent takePictureIntent = new Intent();
                        takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(takePictureIntent, CAPTURE_REQUEST_CODE);
                    }
                    // The dialog closes right after the request, whether the camera opened or a
                    // permission prompt is showing.
                    alertDialog.dismiss();
                    // End camera code
                } else if (clickedOption.equals("Gallery")) {
                    // To open galey
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The chooser result comes back to onActivityResult under PICK_IMAGE.
                    startActivityForResult(Intent.createChooser(intent, "Select a picture"), PICK_IMAGE);
                    // End galley code
                    alertDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 must match the request made in uploadProfilePic. Only the first result is
        // checked because a single permission was asked for. A denial does nothing.
        if(requestCode == 100){
            // RESULT for camera code
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Intent takePictureIntent = new Intent();
                takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(takePictureIntent, CAPTURE_REQUEST_CODE);
            }
        }
    }

    private boolean canMakeSmores(){
        // True from API 23 on. For example, SDK_INT 22 (LOLLIPOP_MR1) gives false and SDK_INT 23
        // gives true.
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Twitter client sees every result before the branches below.
        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        //  RESULT for Galley code
        if (requestCode == PICK_IMAGE && resultCode == getActivity().RESULT_OK) {
            // A gallery result without data clears imageUpdated, so a later save does not send a
            // photo.
            if (data == null) {
                //Display an error
                Toast.makeText(getActivity(), "No image selected", Toast.LENGTH_SHORT).show();
                imageUpdated = false;
                return;
            }
            imageUri = data.getData();
            imageUpdated = true;
            saveChanges.setVisibility(View.VISIBLE);
            try {
                // getBitmap decodes the chosen image at full size. convertImage also stores it in
                // generalBitmap, which uploadData encodes again on save.
                resourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                profilePic.setImageBitmap(resourceBitmap);
                convertImage(resourceBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returning here keeps a gallery result from being passed on to the Google, Facebook
            // and LinkedIn handlers.
            return;
            // End galey code
        }
        // End galley result code

        //  RESULT for camera code
        if(requestCode == CAPTURE_REQUEST_CODE && resultCode == getActivity().RESULT_OK){
            //camera code
            Bitmap capturedBitmap = (Bitmap)data.getExtras().get("data");
            imageUpdated = true;
            profilePic.setImageBitmap(capturedBitmap);
            saveChanges.setVisibility(View.VISIBLE);
            // End of capture code
            try {
                // Called for its side effect of setting generalBitmap.
                convertImage(capturedBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        // End camera code
        if (requestCode == GOOGLE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                googleId = result.getSignInAccount().getId();
                new socialConnect().execute();
            }
        }else{
            //FB
            callbackManager.onActivityResult(requestCode, resultCode, data);
            //LinkedIn
            LISessionManager.getInstance(FacebookSdk.getApplicationContext()).onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    // This String is going to pass on server
    private String convertImage(Bitmap bitmap) throws IOException {
        // Sets generalBitmap and returns the bitmap as Base64 PNG text. PNG is lossless, so
        // Bitmap.compress ignores the quality value of 60.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        //Converting Bitmap to String
        generalBitmap= bitmap;
        generalBitmap.compress(Bitmap.CompressFormat.PNG, 60, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT inserts line breaks in the output. Every 3 input bytes become 4
        // characters, so a 30,000-byte PNG yields about 40,000 characters plus newlines.
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (currentFocus == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(
                currentFocus.getWindowToken(), 0);
    }

    public void setupUI(View view) {
        // Every view in the tree except an EditText gets this touch listener. Returning false lets
        // the touched view still handle the event itself.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    fullName.setCursorVisible(false);
                    email.setCursorVisible(false);
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recursing into each child covers nested layouts at any depth under the root passed
            // in from onCreateView.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    private void initLinkedIn() {
        // Authorizes with the scope from buildScope, then fetches the member profile and reads its
        // "id" into linkedInId before posting through socialConnect. API errors show the response
        // message in a toast, and auth errors are only logged.
        LISessionManager.getInstance(FacebookSdk.getApplicationContext()).init(getActivity(), buildScope(), new AuthListener() {
            @Override
            public void onAuthSuccess() {
                APIHelper apiHelper = APIHelper.getInstance(FacebookSdk.getApplicationContext());
                apiHelper.getRequest(getActivity(), "https://api.linkedin.com/v1/people/~", new ApiListener() {
                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {
                        try {
                            JSONObject jsonObject = new JSONObject(apiResponse.getResponseDataAsString());
                            linkedInId = jsonObject.getString("id");
                            new socialConnect().execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onApiError(LIApiError liApiError) {
                        Toast.makeText(getActivity(), liApiError.getApiErrorResponse().message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onAuthError(LIAuthError error) {
                // Handle authentication error
                Log.d("Linkedin", error.toString());
            }
        }, true);
    }

    private static Scope buildScope() {
        // Requests the basic-profile and share permissions. Only the profile id is used in the
        // shown code.
        return Scope.build(Scope.R_BASICPROFILE, Scope.W_SHARE);
    }

    /**
     * Field initializers run when the save click constructs this task, so the dialog and the three
     * text values are captured on the main thread before any background work. doInBackground reads
     * those copies plus the shared imageUpdated and generalBitmap.
     */
    private class uploadData extends AsyncTask<String, Void, String>{
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        String userName = fullName.getText().toString();
        String userEmail = email.getText().toString();
        String userOccupation = occupation.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Uploading data...");
            // The dialog cannot be dismissed by the user and stays up until onPostExecute.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = getString(R.string.baseUrl) + getString(R.string.userProfileEdit);
            String jsonResponse = null;
            try {
                URL urlObject = new URL(url);
                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(getContext());
                String token = userSharedPreferences.getData("token");
                String customerId = userSharedPreferences.getData("customerId");
                HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                JSONObject dataObject = new JSONObject();
                dataObject.accumulate("customerId", customerId);
                dataObject.accumulate("customerName", userName);
                dataObject.accumulate("customerEmail", userEmail);
                dataObject.accumulate("occupation", userOccupation);
                // isImageUpdated tells the server whether customerProfileImage holds new Base64
                // image data or an empty string.
                dataObject.accumulate("isImageUpdated", imageUpdated);
                String profilePic = "";
                if(imageUpdated){
                    // Clearing cache of previous profile image
                    Glide.get(getContext()).clearDiskCache();
                    UserProfileData.profilePicBitmap = null;

                    profilePic = convertImage(generalBitmap);
                }
                dataObject.accumulate("customerProfileImage", profilePic);

                byte[] outputInBytes = dataObject.toString().getBytes("UTF-8");
                // Fixed-length mode sends the exact byte count as Content-Length. It must be set
                // before getOutputStream is called.
                urlConnection.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream os = urlConnection.getOutputStream();
                os.write(outputInBytes);
                int httpResponse = urlConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                // Status 200 to 399 reads the normal body, and anything else reads the error body.
                // That way a server error envelope, such as a 401, still reaches loadProfileJson.
                // The "\\A" delimiter reads the whole stream as one token, and an empty body gives
                // "".
                if (httpResponse >= HttpURLConnection.HTTP_OK &&
                        httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(urlConnection.getInputStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                } else {
                    Scanner s = new Scanner(urlConnection.getErrorStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                }
            } catch (Exception e) {
                // Any failure leaves jsonResponse null. If the server sends no error body,
                // getErrorStream returns null and constructing the Scanner throws, which also ends
                // up here.
                e.printStackTrace();
            }
            System.out.println("jsonResponse:\n" + jsonResponse);
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // A null result is the only failure signal and covers every exception in
            // doInBackground. Non-null text, including an error envelope, is cached and rendered.
            if(s == null){
                Toast.makeText(getActivity(), "Connection timeout", Toast.LENGTH_SHORT).show();
            }else {
                fullName.setCursorVisible(false);
                email.setCursorVisible(false);
                UserProfileData.profileJson = s;
                loadProfileJson(s);
            }
        }
    }


    private class getProfileData extends AsyncTask<String, Void, String>{
        /**
         * Resolved when the task is constructed in onCreateView, while the fragment is attached
         * and getString can reach its resources.
         */
        String url = getString(R.string.baseUrl) + getString(R.string.userProfileInfo);

        @Override
        protected void onPostExecute(String s) {
            if(s == null){
                Toast.makeText(profileFragment.getContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
            }else{
                UserProfileData.profileJson = s;
                loadProfileJson(s);
            }
        }

        @Override
        protected String doInBackground (String...params){
            String jsonResponse = null;
            try {
                URL urlObject = new URL(url);
                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(getContext());
                String token = userSharedPreferences.getData("token");
                String customerId = userSharedPreferences.getData("customerId");
                HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                // The profile request sends only customerId, with the stored bearer token
                // identifying the session.
                JSONObject dataObject = new JSONObject();
                dataObject.accumulate("customerId", customerId);

                byte[] outputInBytes = dataObject.toString().getBytes("UTF-8");
                urlConnection.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream os = urlConnection.getOutputStream();
                os.write(outputInBytes);
                int httpResponse = urlConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                if (httpResponse >= HttpURLConnection.HTTP_OK &&
                        httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(urlConnection.getInputStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                } else {
                    Scanner s = new Scanner(urlConnection.getErrorStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("jsonResponse:\n" + jsonResponse);
            return jsonResponse;
        }
    }


    /**
     * Posts the customer id together with all three social ids. A provider not linked in this
     * fragment instance is sent as "", and one linked earlier in the same instance is sent again.
     * The reply replaces the cached profile and refreshes the connect icons.
     */
    private class socialConnect extends AsyncTask<String, Void, String>{
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);
            // Dismisses the HUD shown in onPreExecute, on both success and failure.
            kProgressHUD.dismiss();
            if(s == null){
                Toast.makeText(profileFragment.getContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
            }else{
                UserProfileData.profileJson = s;
                loadProfileJson(s);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            kProgressHUD.show();
        }

        @Override
        protected String doInBackground (String...params){
            String jsonResponse = null;
            try {
                String _url = getString(R.string.baseUrl) + getString(R.string.socialConnect);
                URL urlObject = new URL(_url);
                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(getContext());
                String token = userSharedPreferences.getData("token");
                String customerId = userSharedPreferences.getData("customerId");
                HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                JSONObject dataObject = new JSONObject();
                dataObject.accumulate("customerId", customerId);

                dataObject.accumulate("customerFacebookId", facebookId);
                dataObject.accumulate("customerGoogleId", googleId);
                dataObject.accumulate("customerLinkedinId", linkedInId);

                byte[] outputInBytes = dataObject.toString().getBytes("UTF-8");
                urlConnection.setFixedLengthStreamingMode(outputInBytes.length);
                OutputStream os = urlConnection.getOutputStream();
                os.write(outputInBytes);
                int httpResponse = urlConnection.getResponseCode();
                System.out.println("httpResponse: " + httpResponse);
                if (httpResponse >= HttpURLConnection.HTTP_OK &&
                        httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                    Scanner s = new Scanner(urlConnection.getInputStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                } else {
                    Scanner s = new Scanner(urlConnection.getErrorStream(), "UTF-8");
                    jsonResponse = s.useDelimiter("\\A").hasNext() ? s.next() : "";
                    s.close();
                }
                System.out.println("jsonResponse:\n" + jsonResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonResponse;
        }
    }
}
