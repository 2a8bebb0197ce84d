/*
 * Robolectric tests drive the account screens end to end: they open an activity, type into its
 * fields, click, then follow the intents it starts and check what was stored. The customers, their
 * OTPs and their session tokens live in the static State, which the tests read and seed only
 * inside synchronized(State.class). Sign-in screens opened for a result are played by signInWith,
 * which feeds their result back to the waiting activity. Checks that depend on asynchronous work
 * poll through waitFor, directly or through nextStartedOf and nextStartedForResult.
 */
package com.evrevio.sportify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evrevio.sportify.Data.ForgetPasswordData;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.State;
import backend.StubBackend;
import standin.SignInActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {

    @Test
    public void phoneLoginStoresTheCustomerAndOpensTheVenueList() throws Exception {
        Login_Activity login = open(Login_Activity.class, new Intent());
        login.findViewById(R.id.mobile_signin).performClick();
        // 213 is the request code the phone button's sign-in screen is matched on, and the value
        // typed is the verified number.
        signInWith(login, 213, "+60198765432");

        Intent main = nextStartedOf(login, MainActivity.class);
        assertEquals("courtFragment", main.getStringExtra("fragment"));
        // A number already on record logs straight in as customer "2", with no sign-up step.
        assertStoredLogin("2", "Daniel Lee");
    }

    @Test
    public void newPhoneSignsUpThenVerifiesTheOtp() throws Exception {
        Login_Activity login = open(Login_Activity.class, new Intent());
        login.findViewById(R.id.mobile_signin).performClick();
        signInWith(login, 213, "+60111222333");

        // Opened with the intent Login_Activity actually started, so the phone extra reaches the
        // form as the app would pass it.
        SignUp_Activity signUp = open(SignUp_Activity.class, nextStartedOf(login, SignUp_Activity.class));
        type(signUp, R.id.signup_name, "Nur Aisyah");
        type(signUp, R.id.signup_email, "nur@example.com");
        signUp.findViewById(R.id.signup_button).performClick();

        Intent otpIntent = nextStartedOf(signUp, OTP_Activity.class);
        String id = otpIntent.getStringExtra("customerID");
        assertEquals("+60111222333", otpIntent.getStringExtra("key1"));
        OTP_Activity otp = open(OTP_Activity.class, otpIntent);
        // A wrong code is rejected at once with a toast and no screen change, which is why no
        // waitFor is needed here.
        type(otp, R.id.OtpEditText, "wrong");
        otp.findViewById(R.id.verifyOtpBtn).performClick();
        assertEquals("Try again!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(otp).getNextStartedActivity());

        // The real code is read under the lock because the backend can change State from another
        // thread.
        synchronized (State.class) {
            type(otp, R.id.OtpEditText, State.currentOtp("signup", id));
        }
        otp.findViewById(R.id.verifyOtpBtn).performClick();
        Intent main = nextStartedOf(otp, MainActivity.class);
        assertEquals("courtFragment", main.getStringExtra("fragment"));
        // MainActivity must be started in a new task after sign-up.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertStoredLogin(id, "Nur Aisyah");
    }

    @Test
    public void googleSignsInAKnownAccount() throws Exception {
        synchronized (State.class) {
            // Seeding a social id on customer "1" makes that id known before the sign-in screen
            // returns it.
            State.customers.get("1").addProperty("googleId", "g-aina");
        }
        Login_Activity login = open(Login_Activity.class, new Intent());
        login.findViewById(R.id.googlelogin_button).performClick();
        signInWith(login, 123, "g-aina", "Aina Rahman", "aina@example.com");

        assertEquals("courtFragment", nextStartedOf(login, MainActivity.class).getStringExtra("fragment"));
        assertStoredLogin("1", "Aina Rahman");
    }

    @Test
    public void linkedInSignsInAKnownAccount() throws Exception {
        synchronized (State.class) {
            State.customers.get("3").addProperty("linkedinId", "li-siti");
        }
        Login_Activity login = open(Login_Activity.class, new Intent());
        login.findViewById(R.id.linkedinlogin_button).performClick();
        // The fields are taken in order as id, first name, last name and occupation, and the
        // stored customer name is the first and last name joined by one space.
        signInWith(login, 3672, "li-siti", "Siti", "Nurhaliza", "Designer");

        assertEquals("courtFragment", nextStartedOf(login, MainActivity.class).getStringExtra("fragment"));
        assertStoredLogin("3", "Siti Nurhaliza");
    }

    @Test
    public void newLinkedInIdIsLinkedToTheCustomerOfTheGivenPhone() throws Exception {
        Login_Activity login = open(Login_Activity.class, new Intent());
        login.findViewById(R.id.linkedinlogin_button).performClick();
        signInWith(login, 3672, "li-aina", "Aina", "Rahman", "Coach");
        // A social id not on record asks for a phone number next, and a number of an existing
        // customer links the id to that customer instead of signing up.
        signInWith(login, 213, "+60123456789");

        nextStartedOf(login, MainActivity.class);
        assertStoredLogin("1", "Aina Rahman");
        synchronized (State.class) {
            assertEquals("li-aina", State.customers.get("1").get("linkedinId").getAsString());
        }
    }

    @Test
    public void newFacebookAccountGoesThroughThePhoneStepToSignUp() throws Exception {
        Login_Activity login = open(Login_Activity.class, new Intent());
        login.findViewById(R.id.fblogin_button).performClick();
        // A social id that no customer has, followed by an unknown phone, has to lead to the
        // sign-up form.
        signInWith(login, 64206, "fb-77", "Lim Wei", "lim@example.com");
        signInWith(login, 213, "+60122223333");

        Intent signUp = nextStartedOf(login, SignUp_Activity.class);
        assertEquals("+60122223333", signUp.getStringExtra("phoneNumber"));
        assertEquals("Lim Wei", signUp.getStringExtra("profileName"));
        assertEquals("lim@example.com", signUp.getStringExtra("email"));
        assertEquals("fb-77", signUp.getStringExtra("facebookId"));
        // Still logged out at this point, since no session exists until the OTP step.
        assertEquals("", preferences().getData("token"));

        SignUp_Activity form = open(SignUp_Activity.class, signUp);
        assertEquals("Lim Wei", ((EditText) form.findViewById(R.id.signup_name)).getText().toString());
        // The prefilled name and email already pass validateForm, so the form submits without
        // typing anything.
        form.findViewById(R.id.signup_button).performClick();
        String id = nextStartedOf(form, OTP_Activity.class).getStringExtra("customerID");
        synchronized (State.class) {
            assertEquals("fb-77", State.customers.get(id).get("facebookId").getAsString());
        }
    }

    @Test
    public void signUpNeedsANameAndAValidEmail() throws Exception {
        // Only the phone extra is given, so the name field starts empty.
        SignUp_Activity form = open(SignUp_Activity.class, new Intent().putExtra("phoneNumber", "+60111222333"));
        type(form, R.id.signup_email, "not-an-email");
        form.findViewById(R.id.signup_button).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.signup_name)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.signup_email)).getError());
        assertNull(shadowOf(form).getNextStartedActivity());
        synchronized (State.class) {
            // The backend starts with three customers, so any request that reached sign-up would
            // have raised this count.
            assertEquals(3, State.customers.size());
        }
    }

    @Test
    public void cancelledPhoneSignInReopensTheLoginScreen() throws Exception {
        Login_Activity login = open(Login_Activity.class, new Intent());
        login.findViewById(R.id.mobile_signin).performClick();
        // Cancelling the phone sign-in screen must bring Login_Activity back, not leave a blank
        // screen.
        ShadowActivity.IntentForResult request = nextStartedForResult(login, 213);
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        nextStartedOf(login, Login_Activity.class);
        assertEquals("", preferences().getData("token"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        Forget_Password_Activity forget = open(Forget_Password_Activity.class, new Intent());
        type(forget, R.id.forget_phone, "+60123456789");
        forget.findViewById(R.id.forget_submit_btn).performClick();

        Intent otpIntent = nextStartedOf(forget, Forget_Password_OTP_Activity.class);
        assertEquals("1", otpIntent.getStringExtra("customerId"));
        // the code goes to the phone alone, never to the app
        assertEquals("", ForgetPasswordData.customerOtp);
        Forget_Password_OTP_Activity otp = open(Forget_Password_OTP_Activity.class, otpIntent);
        String code;
        synchronized (State.class) {
            code = State.currentOtp("forgot", "1");
        }
        // Picks a code sure to differ from the real one: if the code is "0000" it types "1111",
        // otherwise "0000".
        type(otp, R.id.forget_password_otp, code.equals("0000") ? "1111" : "0000");
        otp.findViewById(R.id.forget_password_submit).performClick();
        // The OTP is checked by the server, so the toast arrives asynchronously and is polled for.
        waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(otp).getNextStartedActivity());

        type(otp, R.id.forget_password_otp, code);
        otp.findViewById(R.id.forget_password_submit).performClick();
        Intent resetIntent = nextStartedOf(otp, Reset_Forget_Password_Activity.class);
        assertEquals("1", resetIntent.getStringExtra("customerId"));

        Reset_Forget_Password_Activity reset = open(Reset_Forget_Password_Activity.class, resetIntent);
        type(reset, R.id.reset_forget_new_password, "fresh2018");
        type(reset, R.id.reset_forget_confirm_password, "fresh2018");
        reset.findViewById(R.id.reset_forget_submit).performClick();
        nextStartedOf(reset, Login_Activity.class);
        assertEquals("fresh2018", passwordOf("1"));
    }

    @Test
    public void forgottenPasswordNeedsARegisteredMalaysianNumber() throws Exception {
        Forget_Password_Activity forget = open(Forget_Password_Activity.class, new Intent());
        EditText phone = forget.findViewById(R.id.forget_phone);
        // "+60123" fails the local format check, so the error is set on the field without any
        // request.
        type(forget, R.id.forget_phone, "+60123");
        forget.findViewById(R.id.forget_submit_btn).performClick();
        assertEquals("Invalid phone format", phone.getError().toString());

        // Well formed but unknown to the backend, so the server answers and no OTP screen opens.
        type(forget, R.id.forget_phone, "+60111222333");
        forget.findViewById(R.id.forget_submit_btn).performClick();
        waitFor(() -> "This phone number is not registered".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(forget).getNextStartedActivity());

        // a code that can't be checked for want of the network is told, not dropped
        Forget_Password_OTP_Activity otp = open(Forget_Password_OTP_Activity.class,
                new Intent().putExtra("customerId", "1").putExtra("phoneNumber", "+60123456789"));
        type(otp, R.id.forget_password_otp, "1234");
        // Set after typing so that only the submit request meets the offline backend.
        StubBackend.offline = true;
        otp.findViewById(R.id.forget_password_submit).performClick();
        waitFor(() -> "Connection timeout".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void changePasswordKeepsTheNewPassword() throws Exception {
        signIn("+60123456789");
        Reset_Password_Activity screen = open(Reset_Password_Activity.class, new Intent());
        changePassword(screen, "password123", "abc1234", "abc1234");

        assertEquals("profileFragment", nextStartedOf(screen, MainActivity.class).getStringExtra("fragment"));
        assertEquals("abc1234", passwordOf("1"));
    }

    @Test
    public void changePasswordRefusesWeakMismatchedOrWrongPasswords() throws Exception {
        signIn("+60123456789");
        Reset_Password_Activity screen = open(Reset_Password_Activity.class, new Intent());
        // Letters only, then too short, then a mismatch: each is rejected on the device with an
        // immediate toast, in that order.
        changePassword(screen, "password123", "abcdefg", "abcdefg");
        assertEquals("Password must contain at least one alphabet or one numeric", ShadowToast.getTextOfLatestToast());
        changePassword(screen, "password123", "ab1", "ab1");
        assertEquals("Password must at least 7 digits", ShadowToast.getTextOfLatestToast());
        changePassword(screen, "password123", "abc1234", "abc12345");
        assertEquals("New password does not match", ShadowToast.getTextOfLatestToast());

        // Only the server can tell that the current password is wrong, hence the waitFor, and the
        // stored password must stay unchanged.
        changePassword(screen, "notmine1", "abc1234", "abc1234");
        waitFor(() -> "Your current password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("password123", passwordOf("1"));
    }

    @Test
    public void logoutClearsTheLoginAndEndsTheSession() throws Exception {
        signIn("+60123456789");
        String token = preferences().getData("token");
        MainActivity main = open(MainActivity.class, new Intent().putExtra("fragment", "courtFragment"));
        main.findViewById(R.id.logout).performClick();

        Intent next = nextStartedOf(main, Login_Activity.class);
        // The login screen must clear the task so Back cannot return to the signed-in screens.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", preferences().getData("token"));
        assertEquals("", preferences().getData("customerId"));
        synchronized (State.class) {
            // Logout must end the session on the server too, not just clear local preferences.
            assertNull(State.customerOfToken(token));
        }
        // A request made with the old token must now be refused.
        JSONObject answer = post("userProfileInfo", new JSONObject().put("customerId", "1"), token);
        assertFalse(answer.getBoolean("status"));
    }

    // ------------------------------------------------------------------ helpers

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills current, new and repeated password in that order, then submits.
     */
    private static void changePassword(Reset_Password_Activity screen, String current, String fresh, String again) {
        type(screen, R.id.oldPassword, current);
        type(screen, R.id.newPassword, fresh);
        type(screen, R.id.newPasswordAgain, again);
        screen.findViewById(R.id.updatePassword).performClick();
    }

    /**
     * Reads under the lock because the backend writes customers from its own thread.
     */
    private static String passwordOf(String customerId) {
        synchronized (State.class) {
            JsonObject customer = State.customers.get(customerId);
            return customer.get("password").getAsString();
        }
    }

    /** The login a signed-in customer keeps: the five preferences, with a live session token. */
    private static void assertStoredLogin(String customerId, String name) throws Exception {
        assertEquals(customerId, preferences().getData("customerId"));
        assertEquals(name, preferences().getData("customerName"));
        String token = preferences().getData("token");
        synchronized (State.class) {
            assertEquals(customerId, State.customerOfToken(token));
        }
        // The player id must be present both inside the deviceData JSON and as its own preference.
        assertFalse(new JSONObject(preferences().getData("deviceData")).getString("playerId").isEmpty());
        assertFalse(preferences().getData("playerId").isEmpty());
    }

    /** Waits for an activity started for a result with this request code (other started intents are skipped). */
    private static ShadowActivity.IntentForResult nextStartedForResult(Activity activity, int requestCode) throws Exception {
        // A one-element array lets the lambda record its find, since captured locals must stay
        // effectively final.
        final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            // Each call removes one queued request, so a request with another code is dropped, and
            // polling continues until a match appears.
            ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
            if (r != null && r.requestCode == requestCode) found[0] = r;
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the activity to start the given screen (other started intents are skipped). */
    private static Intent nextStartedOf(Activity activity, Class<? extends Activity> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Started intents are consumed one by one, so intents for other screens before the
            // match are discarded.
            Intent i = shadowOf(activity).getNextStartedActivity();
            // Intents without a component are skipped, so only explicit starts of the given class
            // match.
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** Plays the stand-in sign-in screen the activity opened: types the values into its fields in order, taps OK. */
    private static void signInWith(Activity activity, int requestCode, String... values) throws Exception {
        // Waits for the sign-in request first, so this works whether the screen was started now or
        // by an earlier step.
        ShadowActivity.IntentForResult request = nextStartedForResult(activity, requestCode);
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
        // The screen names its input fields by tag in this extra, and values are matched to them
        // by position, so values must not outnumber the fields.
        String[] fields = request.intent.getStringArrayExtra("standin.fields");
        for (int i = 0; i < values.length; i++) {
            ((EditText) screen.getWindow().getDecorView().findViewWithTag(fields[i])).setText(values[i]);
        }
        View ok = screen.getWindow().getDecorView().findViewWithTag("ok");
        ok.performClick();
        // The OK tap must finish the screen, otherwise no result would be set.
        assertTrue(screen.isFinishing());
        shadowOf(activity).clearNextStartedActivities(); // the sign-in screen itself, already played
        // Hands the screen's result code and data back as if the platform returned them, which
        // triggers the activity's result handling.
        shadowOf(activity).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
