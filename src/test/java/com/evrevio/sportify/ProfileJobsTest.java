/*
 * Robolectric tests that drive the profile, rewards, phone-change and about screens reached from
 * MainActivity's drawer, checking both the views and the customer record in the backend.State maps
 * served by StubBackend. The helpers stack: drawer signs in and opens the venue list, then taps a
 * drawer row; profile waits until the profile fields have loaded; connect runs an external sign-in
 * screen and feeds its result back to MainActivity. Backend records are read under a lock on
 * State.class and deep-copied before asserting. Some tests set StubBackend.offline so that
 * requests get no answer, which exercises the timeout paths.
 */
package com.evrevio.sportify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;
import backend.StubBackend;
import standin.SignInActivity;

/**
 * The Robolectric runner runs these on the JVM against a simulated Android framework, so activity
 * results and started intents are passed along by hand through shadowOf. signIn, open, waitFor,
 * nextStarted, finishTasks and context come from AppTestSupport.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends AppTestSupport {

    /** Aina signed in, MainActivity on the venue list, then the drawer row tapped. */
    private MainActivity drawer(int row) throws Exception {
        // The login has to be stored before MainActivity opens, because the profile and rewards
        // screens load the customer it names.
        signIn("+60123456789");
        // The "fragment" extra set to "courtFragment" makes MainActivity start on the venue list,
        // the same entry point the launcher uses.
        MainActivity main = open(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("fragment", "courtFragment"));
        main.findViewById(row).performClick();
        // The condition always holds, so this waitFor only gives the work posted by the drawer
        // click a turn before the activity is returned.
        waitFor(() -> true);
        return main;
    }

    private MainActivity profile() throws Exception {
        MainActivity main = drawer(R.id.profile);
        // The profile is taken as loaded once the name field shows the stored customer name. The
        // tests then read the other fields without waiting for them.
        waitFor(() -> text(main, R.id.fullName).equals("Aina Rahman"));
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the customer under the State.class lock, because backend calls may write to the map
     * while the test reads. deepCopy gives each assertion a snapshot that later writes cannot
     * change.
     */
    private static JsonObject customer(String id) {
        synchronized (State.class) {
            return State.customers.get(id).deepCopy();
        }
    }

    /** Taps the icon, fills the stand-in sign-in screen it opens and hands its result back to MainActivity. */
    private static void connect(MainActivity main, int icon, String... fields) throws Exception {
        // The icon click starts the sign-in screen for a result, and Robolectric records that
        // start instead of running it.
        main.findViewById(icon).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        SignInActivity signIn = open(SignInActivity.class, started.intent);
        // fields holds tag and value pairs, so ("id", "g-1", "name", "N") fills the EditText
        // tagged "id" with "g-1" and the one tagged "name" with "N". If the count is odd, fields[i
        // + 1] throws.
        for (int i = 0; i < fields.length; i += 2)
            ((EditText) signIn.getWindow().getDecorView().findViewWithTag(fields[i])).setText(fields[i + 1]);
        // The view tagged "ok" sets the sign-in screen's result code and intent.
        signIn.getWindow().getDecorView().findViewWithTag("ok").performClick();
        // Results are not passed between activities under Robolectric, so the sign-in screen's
        // code and intent are handed to MainActivity's onActivityResult explicitly.
        shadowOf(main).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    /**
     * Covers one edit: touching a field reveals save, a camera photo is shown at once, and saving
     * writes the fields and the photo to the backend.
     */
    @Test
    public void editProfileSavesNameEmailOccupationAndCameraPhoto() throws Exception {
        MainActivity main = profile();
        assertEquals("Engineer", text(main, R.id.occupation));
        assertEquals("+60123456789", text(main, R.id.phone));
        View save = main.findViewById(R.id.saveChanges);
        // Before any edit the save button is GONE. Tapping a field is what brings it up.
        assertEquals(View.GONE, save.getVisibility());

        main.findViewById(R.id.occupation).performClick();
        // A click on the occupation field is enough to show save, even before any text changes.
        assertEquals(View.VISIBLE, save.getVisibility());
        ((EditText) main.findViewById(R.id.fullName)).setText("Aina R");
        ((EditText) main.findViewById(R.id.email)).setText("aina.r@example.com");
        ((EditText) main.findViewById(R.id.occupation)).setText("Architect");

        // Granting CAMERA up front lets the picture click go straight to the options dialog
        // instead of stopping at a permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.profilePic).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        ListView list = options.findViewById(R.id.optionList);
        // Row 0 of the options list is the camera choice. The gallery test uses row 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // An 8×8 bitmap returned in the "data" extra, which is the thumbnail form
        // ACTION_IMAGE_CAPTURE uses when no output URI is given.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ImageView pic = main.findViewById(R.id.profilePic);
        // The captured bitmap appears in the view as soon as the result arrives, before anything
        // is saved.
        assertEquals(photo, ((BitmapDrawable) pic.getDrawable()).getBitmap());

        save.performClick();
        // The save is treated as finished once the backend record's image field is non-empty, and
        // only then are the text fields checked.
        waitFor(() -> !customer("1").get("customerProfileImage").getAsString().isEmpty());
        JsonObject aina = customer("1");
        assertEquals("Aina R", aina.get("customerName").getAsString());
        assertEquals("aina.r@example.com", aina.get("customerEmail").getAsString());
        assertEquals("Architect", aina.get("occupation").getAsString());
        // After a successful save the button hides again until the next edit.
        assertEquals(View.GONE, save.getVisibility());
        // the saved photo comes back from uploadProfile in place of the captured one
        waitFor(() -> pic.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) pic.getDrawable()).getBitmap() != photo);
    }

    @Test
    public void galleryWithoutAPictureChangesNothing() throws Exception {
        MainActivity main = profile();
        main.findViewById(R.id.profilePic).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.optionList);
        // Row 1 of the options list opens the gallery, which is started as an ACTION_CHOOSER
        // intent.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        // RESULT_OK with a null intent means no picture came back. The screen shows a toast and
        // leaves both the image and the save button alone.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, null);
        assertEquals("No image selected", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.saveChanges).getVisibility());
    }

    @Test
    public void connectGoogleFacebookAndLinkedIn() throws Exception {
        MainActivity main = profile();
        connect(main, R.id.profile_gplusconnect, "id", "g-aina", "name", "Aina", "email", "aina@gmail.com");
        // Each link is taken as done once its icon turns disabled. The next connect starts only
        // after that, so the three results never overlap.
        waitFor(() -> !main.findViewById(R.id.profile_gplusconnect).isEnabled());
        connect(main, R.id.profile_fbconnect, "id", "fb-aina", "name", "Aina");
        waitFor(() -> !main.findViewById(R.id.profile_fbconnect).isEnabled());
        connect(main, R.id.profile_linkedconnect, "id", "li-aina", "firstName", "Aina");
        waitFor(() -> !main.findViewById(R.id.profile_linkedconnect).isEnabled());

        JsonObject aina = customer("1");
        assertEquals("g-aina", aina.get("googleId").getAsString());
        assertEquals("fb-aina", aina.get("facebookId").getAsString());
        assertEquals("li-aina", aina.get("linkedinId").getAsString());
        ImageView fb = main.findViewById(R.id.profile_fbconnect);
        // The Facebook icon must be the one built from R.drawable.fb_icon after linking.
        // getCreatedFromResId reports which resource the drawable came from.
        assertEquals(R.drawable.fb_icon, shadowOf(fb.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void changePhoneNumberWithTheOtp() throws Exception {
        MainActivity main = profile();
        main.findViewById(R.id.editPhone).performClick();
        Intent next = nextStarted(main);
        // The phone is handed on without its country prefix: "+60123456789" on screen becomes
        // "123456789" in the extra.
        assertEquals("123456789", next.getStringExtra("userPhoneNumber"));
        Update_PhoneNumber_Activity update = open(Update_PhoneNumber_Activity.class, next);
        ((EditText) update.findViewById(R.id.oldPhoneNum)).setText("+60123456789");
        ((EditText) update.findViewById(R.id.newPhoneNum)).setText("+60112223333");
        update.findViewById(R.id.update).performClick();

        Intent otpIntent = nextStarted(update);
        assertEquals(HP_OTP_Activity.class.getName(), otpIntent.getComponent().getClassName());
        // The new number is stripped the same way, so "+60112223333" is passed on as "112223333".
        assertEquals("112223333", otpIntent.getStringExtra("newPhoneNumber2"));
        // The OTP sent by the backend travels in the intent, and the test reads it from there to
        // type the right and wrong codes.
        String otp = otpIntent.getStringExtra("customerOtp");
        HP_OTP_Activity otpScreen = open(HP_OTP_Activity.class, otpIntent);
        EditText code = otpScreen.findViewById(R.id.phoneOTPEditText);
        // Appending one digit makes the code wrong. The screen then shows an error on the field
        // and starts nothing.
        code.setText(otp + "9");
        otpScreen.findViewById(R.id.verifyNewPhoneBtn).performClick();
        assertEquals("Invalid OTP", code.getError().toString());
        assertNull(shadowOf(otpScreen).getNextStartedActivity());

        code.setText(otp);
        otpScreen.findViewById(R.id.verifyNewPhoneBtn).performClick();
        // With the right code the OTP screen returns to MainActivity on "profileFragment", and the
        // backend now stores the stripped new number.
        Intent back = nextStarted(otpScreen);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("profileFragment", back.getStringExtra("fragment"));
        assertEquals("112223333", customer("1").get("customerMobile").getAsString());

        MainActivity again = open(MainActivity.class, back);
        // The reopened profile shows the number with its "+60" prefix restored.
        waitFor(() -> text(again, R.id.phone).equals("+60112223333"));
    }

    @Test
    public void phoneChangeRefusals() throws Exception {
        signIn("+60123456789");
        // Opens the update screen directly, with the stored number passed in the same stripped
        // form the profile uses.
        Update_PhoneNumber_Activity update = open(Update_PhoneNumber_Activity.class,
                new Intent().putExtra("userPhoneNumber", "123456789"));
        EditText old = update.findViewById(R.id.oldPhoneNum), fresh = update.findViewById(R.id.newPhoneNum);
        // An old number that differs from the stored one is refused on the field before any
        // request is sent.
        old.setText("+60123450000");
        fresh.setText("+60112223333");
        update.findViewById(R.id.update).performClick();
        assertEquals("Phone number not match", old.getError().toString());

        old.setText("+60123456789");
        // "+601122" is too short to pass the format check, so the error appears on the new-number
        // field.
        fresh.setText("+601122");
        update.findViewById(R.id.update).performClick();
        assertEquals("Invalid phone format", fresh.getError().toString());

        // the server refuses a number another customer has
        fresh.setText("+60198765432");
        // A well-formed number already held by another customer passes the local checks. The
        // backend then refuses it with a toast, and the OTP screen is never started.
        update.findViewById(R.id.update).performClick();
        waitFor(() -> "This phone number is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(update).getNextStartedActivity());

        // with no answer the progress closes and the failure is told
        StubBackend.offline = true;
        fresh.setText("+60112223333");
        // With the backend not answering, the request ends in a timeout toast. The progress dialog
        // must be dismissed rather than left showing.
        update.findViewById(R.id.update).performClick();
        waitFor(() -> "Connection timeout".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Answers are turned back on before the OTP part, which needs the backend to reply with a
        // refusal.
        StubBackend.offline = false;

        // an OTP the server never sent is refused by verifyOtpForPhoneUpdate
        HP_OTP_Activity otpScreen = open(HP_OTP_Activity.class,
                new Intent().putExtra("customerOtp", "1234").putExtra("newPhoneNumber2", "112223333"));
        ((EditText) otpScreen.findViewById(R.id.phoneOTPEditText)).setText("1234");
        // The typed code matches the intent's extra, so only the backend's verifyOtpForPhoneUpdate
        // check can reject it. The stored number is checked afterwards to confirm nothing changed.
        otpScreen.findViewById(R.id.verifyNewPhoneBtn).performClick();
        waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(otpScreen).getNextStartedActivity());
        assertEquals("123456789", customer("1").get("customerMobile").getAsString());

        // nor is the number told changed when no answer comes
        StubBackend.offline = true;
        // Same OTP screen, now with no answer: a timeout toast and no navigation back to the
        // profile.
        otpScreen.findViewById(R.id.verifyNewPhoneBtn).performClick();
        waitFor(() -> "Connection timeout".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(otpScreen).getNextStartedActivity());
    }

    @Test
    public void rewardsShowBalancesAndAScannedCodeIsRedeemed() throws Exception {
        MainActivity main = drawer(R.id.rewards);
        // The rewards screen is loaded once the referral code field is filled. The three balances
        // start at 30 earned, 0 redeemed and 30 balance.
        waitFor(() -> text(main, R.id.reward_code).equals("AINA2018"));
        assertEquals("RM 30.00", text(main, R.id.reward_balance));
        assertEquals("RM 30.00", text(main, R.id.reward_earned));
        assertEquals("RM 0.00", text(main, R.id.reward_redeemed));

        main.findViewById(R.id.reward_scan).performClick();
        Intent next = nextStarted(main);
        assertEquals(QR_Scanner_Activity.class.getName(), next.getComponent().getClassName());
        QR_Scanner_Activity scanner = open(QR_Scanner_Activity.class, next);
        ((QRCodeReaderView) scanner.findViewById(R.id.qrdecoderview)).onDecoded("SPORTIFY-REWARD-10");
        // The reward dialog's views exist only after the backend has accepted the code, so their
        // presence is what the test waits for.
        waitFor(() -> scanner.findViewById(R.id.dialog_reward_code_tv) != null);
        assertEquals("SPORTIFY-REWARD-10", text(scanner, R.id.dialog_reward_code_tv));
        assertEquals("10", text(scanner, R.id.dialog_reward_tv));
        assertEquals("Credit never expires", text(scanner, R.id.dialog_reward_tv2));
        // the same code read again while the reward shows is not sent again
        ((QRCodeReaderView) scanner.findViewById(R.id.qrdecoderview)).onDecoded("SPORTIFY-REWARD-10");
        // finishTasks lets any request from the second decode run to completion. The scanner still
        // being open shows that no second redemption or refusal closed it.
        finishTasks();
        assertFalse(scanner.isFinishing());
        synchronized (State.class) {
            // The code is marked as used by customer "1", and the balance went from 30 to 40, so
            // it was credited once.
            assertEquals("1", State.qrCodes.get("SPORTIFY-REWARD-10").get("usedBy").getAsString());
            assertEquals(10.0, State.rewardBalance("1") - 30, 0.001);
        }
        // back on the rewards screen, which shows the new balance
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // 30 + 10 = 40, shown as "RM 40.00".
        waitFor(() -> text(main, R.id.reward_balance).equals("RM 40.00"));
    }

    @Test
    public void usedOrUnknownQrCodesAreRefused() throws Exception {
        signIn("+60123456789");
        QR_Scanner_Activity scanner = open(QR_Scanner_Activity.class, new Intent());
        ((QRCodeReaderView) scanner.findViewById(R.id.qrdecoderview)).onDecoded("SPORTIFY-USED-5");
        // Refused codes close the scanner, and the reason is the latest toast.
        waitFor(scanner::isFinishing);
        assertEquals("This QR code has already been redeemed", ShadowToast.getTextOfLatestToast());

        QR_Scanner_Activity again = open(QR_Scanner_Activity.class, new Intent());
        ((QRCodeReaderView) again.findViewById(R.id.qrdecoderview)).onDecoded("NOT-A-CODE");
        waitFor(again::isFinishing);
        assertEquals("This QR code is not valid", ShadowToast.getTextOfLatestToast());
        // Neither the used code nor the unknown one changes the starting balance of 30.
        assertEquals(30.0, State.rewardBalance("1"), 0.001);
    }

    @Test
    public void aboutLoadsItsPage() throws Exception {
        MainActivity main = drawer(R.id.about);
        WebView page = main.findViewById(R.id.about_webview);
        // Only checks the URL last loaded into the about screen's WebView, not any page content.
        assertEquals("https://www.about-page.example/", shadowOf(page).getLastLoadedUrl());
    }
}
