// Stand-in backend for the Sportify app (not the real server): small JSON, money and time helpers.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * parse and the key readers never throw. Each reader looks up a key on a possibly null object and
 * falls back to an empty value when the key is absent, JSON null or unparsable: "", false, 0, the
 * given default, or an empty list, array or object. Numbers are read as double and then truncated
 * for int and long. The time helpers work in whole epoch seconds and the default time zone.
 * minutes parses an "h:mm aa" text in UTC, so the parsed instant equals the minutes after
 * midnight, which at then sets on a local day.
 */
final class Util {
    private Util() {
    }

    static JsonObject parse(String s) {
        try {
            JsonElement e = new JsonParser().parse(s);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception ex) {
            return new JsonObject();
        }
    }

    /** Any scalar as text; absent or null gives "". */
    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean b(JsonObject o, String k) {
        String v = s(o, k).trim().toLowerCase(Locale.ENGLISH);
        return v.equals("true") || v.equals("yes") || v.equals("1");
    }

    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static int i(JsonObject o, String k, int dflt) {
        try {
            return (int) Double.parseDouble(s(o, k).trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    static long l(JsonObject o, String k) {
        try {
            return (long) Double.parseDouble(s(o, k).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** An array of scalars (or one scalar) as a list of strings. */
    static List<String> list(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) out.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
        } else if (e.isJsonPrimitive()) {
            String v = e.getAsString();
            // A JSON array sent as text, e.g. "[\"1\",\"2\"]".
            if (v.startsWith("[")) {
                try {
                    for (JsonElement x : new JsonParser().parse(v).getAsJsonArray()) out.add(x.getAsString());
                    return out;
                } catch (Exception ignored) {
                }
            }
            if (!v.isEmpty()) out.add(v);
        }
        return out;
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** Money as a decimal string: "0" for nothing, else two decimals. */
    static String money(double v) {
        if (Math.abs(v) < 0.005) return "0";
        return String.format(Locale.US, "%.2f", v);
    }

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    static JsonObject status(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", ok);
        o.addProperty("message", message);
        return o;
    }

    // ---- time (the app works in the device's default time zone; so does the stand-in) ----

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static Calendar cal(long epochSec) {
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        c.setTimeInMillis(epochSec * 1000L);
        return c;
    }

    /** Local midnight of the day holding epochSec. */
    static long dayStart(long epochSec) {
        Calendar c = cal(epochSec);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    static long addDays(long epochSec, int days) {
        Calendar c = cal(epochSec);
        c.add(Calendar.DATE, days);
        return c.getTimeInMillis() / 1000L;
    }

    static long today(int plusDays) {
        return addDays(dayStart(now()), plusDays);
    }

    /** Minutes after midnight of an "h:mm aa" time, or -1. */
    static int minutes(String hmmaa) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("h:mm aa", Locale.ENGLISH);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = f.parse(hmmaa.trim());
            return (int) (d.getTime() / 60000L);
        } catch (ParseException | RuntimeException e) {
            return -1;
        }
    }

    /** The given local day at an "h:mm aa" time. */
    static long at(long dayStart, String hmmaa) {
        int m = minutes(hmmaa);
        Calendar c = cal(dayStart);
        c.set(Calendar.HOUR_OF_DAY, m / 60);
        c.set(Calendar.MINUTE, m % 60);
        return c.getTimeInMillis() / 1000L;
    }

    static String fmt(long epochSec, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getDefault());
        return f.format(new Date(epochSec * 1000L));
    }

    static String hm(long epochSec) {
        return fmt(epochSec, "h:mm a");
    }

    static boolean weekend(long epochSec) {
        int dow = cal(epochSec).get(Calendar.DAY_OF_WEEK);
        return dow == Calendar.SATURDAY || dow == Calendar.SUNDAY;
    }
}
