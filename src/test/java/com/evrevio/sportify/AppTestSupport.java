package com.evrevio.sportify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.format.DateFormat;

import com.evrevio.sportify.Data.CourtsConstant;
import com.evrevio.sportify.Data.HomeTabLayoutConstant;
import com.evrevio.sportify.Data.UserData;
import com.evrevio.sportify.Data.UserSharedPreferences;
import com.evrevio.sportify.Utilities.ClearData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.State;
import backend.StubBackend;

/** Shared set-up for the app's tests: a fresh stand-in backend, empty preferences and caches, and waits. */
public abstract class AppTestSupport {

    @Before
    public void startBackend() throws Exception {
        StubBackend.start();
        StubBackend.reset();
        StubBackend.chargesPaid = false;
        StubBackend.offline = false;
        ClearData.clearConstant();
        // what a fresh start of the app has and logout leaves as it is
        CourtsConstant.filterState = "";
        CourtsConstant.filterStateCode = "";
        HomeTabLayoutConstant.position = 0;
        MainActivity.TAG = "";
        UserData.previousTag = "courtFragment";
        // an installed app is signed; Login_Activity logs its key hash
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
    }

    /**
     * Lets the backend calls still running finish in this test, not the next; then the next test's Application
     * makes its own preferences (EvreVio keeps the instance it gets).
     */
    @After
    public void forget() throws Exception {
        finishTasks();
        StubBackend.chargesPaid = false;
        Field instance = UserSharedPreferences.class.getDeclaredField("mySharedPreferences");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets the AsyncTasks queued now, and those their answers queue, run and deliver their answers. */
    protected static void finishTasks() throws Exception {
        for (int round = 0; round < 3; round++) {
            AtomicBoolean ran = new AtomicBoolean();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> ran.set(true));
            waitFor(ran::get);
            waitFor(() -> true);
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static UserSharedPreferences preferences() {
        return UserSharedPreferences.getInstance(context());
    }

    /** Runs the main looper until the condition holds (AsyncTasks answer from the backend on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs a known customer in through the backend's loginWithPhone and stores what Login_Activity stores. */
    protected static String signIn(String phone) throws Exception {
        JSONObject body = new JSONObject().put("customerMobile", phone).put("platformType", "Android").put("playerId", "test-player");
        JSONObject answer = post("loginWithPhone", body, "");
        JSONObject data = answer.getJSONObject("data");
        preferences().saveData("customerId", data.getString("customerId"));
        preferences().saveData("customerName", data.getString("customerName"));
        preferences().saveData("token", answer.getString("token"));
        preferences().saveData("deviceData", data.getJSONObject("deviceData").toString());
        preferences().saveData("playerId", "test-player");
        return data.getString("customerId");
    }

    protected static JSONObject post(String endpoint, JSONObject body, String token) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(context().getString(R.string.baseUrl) + endpoint).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(con.getInputStream(), "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** Days from today to the first day from tomorrow on that is (or is not) a Saturday or Sunday. */
    protected static int firstDay(boolean weekend) {
        Calendar c = Calendar.getInstance();
        for (int d = 1; ; d++) {
            c.add(Calendar.DATE, 1);
            int w = c.get(Calendar.DAY_OF_WEEK);
            if ((w == Calendar.SATURDAY || w == Calendar.SUNDAY) == weekend) return d;
        }
    }

    /** The day name ("Monday") of today plus days, as the slot screens' date cards give it. */
    protected static String dayName(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return DateFormat.format("EEEE", c).toString();
    }

    /** The price bands of a venue's court type in the backend (call inside synchronized (State.class)). */
    protected static JsonArray bands(String branchId, int group) {
        return State.branches.get(branchId).getAsJsonArray("courtGroup").get(group).getAsJsonObject().getAsJsonArray("peakHourSlots");
    }

    /** Adds to the bands a copy of template that runs from start to end on the day (by name) of today plus days. */
    protected static void addDayBand(JsonArray bands, JsonObject template, int days, String start, int startSec, String end, int endSec) {
        JsonObject own = template.deepCopy();
        own.addProperty("slotShowingDay", dayName(days));
        own.addProperty("startTime", start);
        own.addProperty("startTimeSec", String.valueOf(startSec));
        own.addProperty("endTime", end);
        own.addProperty("endTimeSec", String.valueOf(endSec));
        bands.add(own);
    }

    /** A contacts provider that only answers queries, for the contact pickers' results. */
    public abstract static class ContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
