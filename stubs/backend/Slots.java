// Stand-in backend for the Sportify app (not the real server): time slots, prices and availability,
// cut from the seeded price bands the same way the app's slot screens cut them.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Slots {
    private Slots() {
    }

    static final class Slot {
        long start, end;
        double price;
        JsonObject band;
    }

    static final class Price {
        double subtotal;
        List<Slot> slots = new ArrayList<>();
        boolean valid;
    }

    static boolean isHoliday(JsonObject branch, long dayStart) {
        for (JsonElement h : Util.arr(branch, "publicHolidays")) {
            if (Util.dayStart(Util.l(h.getAsJsonObject(), "holidayDate")) == dayStart) return true;
        }
        return false;
    }

    static boolean isBlocked(JsonObject branch, long dayStart) {
        for (JsonElement h : Util.arr(branch, "blockDates")) {
            if (Util.dayStart(Util.l(h.getAsJsonObject(), "unixblockdate")) == dayStart) return true;
        }
        return false;
    }

    private static boolean applies(JsonObject band, JsonObject branch, long dayStart) {
        String d = Util.s(band, "slotShowingDay").toLowerCase();
        switch (d) {
            case "all":
                return true;
            case "weekday":
                return !Util.weekend(dayStart);
            case "weekend":
                return Util.weekend(dayStart);
            case "publicholiday":
                return isHoliday(branch, dayStart);
            default:
                return d.equalsIgnoreCase(Util.fmt(dayStart, "EEEE"));
        }
    }

    /** All slots (tee times for golf) of a court group on a local day, ordered by start. */
    static List<Slot> forDay(JsonObject branch, JsonObject group, long dayStart) {
        boolean golf = "Golf".equals(Util.s(group, "sportType"));
        List<Slot> out = new ArrayList<>();
        for (JsonElement be : Util.arr(group, "peakHourSlots")) {
            JsonObject band = be.getAsJsonObject();
            if (!applies(band, branch, dayStart)) continue;
            long s = Util.at(dayStart, Util.s(band, "startTime"));
            long e = Util.at(dayStart, Util.s(band, "endTime"));
            // As in the app: an end hour not after the start hour runs into the next day.
            if (Util.minutes(Util.s(band, "endTime")) / 60 <= Util.minutes(Util.s(band, "startTime")) / 60) {
                e = Util.at(Util.addDays(dayStart, 1), Util.s(band, "endTime"));
            }
            int step = golf ? (int) Util.d(band, "duration") : (int) (60 * Util.d(band, "duration"));
            if (step <= 0) continue;
            for (long t = s; t < e; t += step * 60L) {
                boolean dup = false;
                for (Slot x : out) if (x.start == t) dup = true;
                if (dup) continue;
                Slot slot = new Slot();
                slot.start = t;
                slot.end = t + step * 60L;
                slot.price = Util.d(band, "slotPrice");
                slot.band = band;
                out.add(slot);
            }
        }
        out.sort(Comparator.comparingLong(x -> x.start));
        return out;
    }

    /** Price of a court booking from start to end: the sum of the slots it covers. */
    static Price courtPrice(JsonObject branch, JsonObject group, long start, long end) {
        Price p = new Price();
        if (branch == null || group == null) return p;
        List<Slot> all = new ArrayList<>(forDay(branch, group, Util.dayStart(start)));
        // Slots running past midnight belong to the previous day's bands.
        all.addAll(forDay(branch, group, Util.addDays(Util.dayStart(start), -1)));
        all.sort(Comparator.comparingLong(x -> x.start));
        for (Slot s : all) {
            if (s.start >= start && s.start < end) {
                boolean dup = false;
                for (Slot x : p.slots) if (x.start == s.start) dup = true;
                if (!dup) {
                    p.slots.add(s);
                    p.subtotal += s.price;
                }
            }
        }
        p.valid = !p.slots.isEmpty() && p.slots.get(0).start == start && p.slots.get(p.slots.size() - 1).end == end;
        for (int i = 1; p.valid && i < p.slots.size(); i++) {
            if (p.slots.get(i).start != p.slots.get(i - 1).end) p.valid = false;
        }
        p.subtotal = Util.round2(p.subtotal);
        return p;
    }

    /**
     * Resolves a court request: the day is the local day of dateSec (the first slot of the day's list),
     * start and end are that day at the "h:mm aa" times; times before the first slot belong to the next day.
     * Returns {start, end}.
     */
    static long[] resolve(long dateSec, String startTime, String endTime) {
        long day = Util.dayStart(dateSec);
        long s = Util.at(day, startTime);
        if (s < dateSec) s = Util.at(Util.addDays(day, 1), startTime);
        long e = Util.at(Util.dayStart(s), endTime);
        if (e <= s) e = Util.at(Util.addDays(Util.dayStart(s), 1), endTime);
        return new long[]{s, e};
    }

    static boolean active(JsonObject bk) {
        String st = Util.s(bk, "bookingStatus");
        return !Util.b(bk, "deleted") && !st.equals("Cancel") && !st.equals("Not Available");
    }

    /** A free court number (1..courts) for the interval, or 0 when every court is taken. */
    static int freeCourt(JsonObject branch, JsonObject group, long start, long end) {
        int courts = Util.i(group, "courts", 1);
        for (int c = 1; c <= courts; c++) {
            boolean taken = false;
            for (JsonObject bk : State.bookings.values()) {
                if (!active(bk)) continue;
                if (!Util.s(bk, "branchId").equals(Util.s(branch, "branchId")) || !Util.s(bk, "courtGroupId").equals(Util.s(group, "groupId"))) continue;
                if (Util.i(bk, "court", 0) != c) continue;
                if (Util.l(bk, "startTs") < end && Util.l(bk, "endTs") > start) taken = true;
            }
            if (!taken) return c;
        }
        return 0;
    }

    /** The tee time starting at start, or null. */
    static Slot teeTime(JsonObject branch, JsonObject group, long start) {
        for (Slot s : forDay(branch, group, Util.dayStart(start))) if (s.start == start) return s;
        return null;
    }

    static boolean teeTimeTaken(JsonObject branch, JsonObject group, long start) {
        for (JsonObject bk : State.bookings.values()) {
            if (active(bk) && Util.s(bk, "branchId").equals(Util.s(branch, "branchId"))
                    && Util.s(bk, "courtGroupId").equals(Util.s(group, "groupId")) && Util.l(bk, "startTs") == start) return true;
        }
        return false;
    }

    static final class GolfPrice {
        double subtotal, gst, total, save;
    }

    static GolfPrice golfPrice(JsonObject branch, JsonObject band, int golfer, int buggy, int caddy) {
        GolfPrice p = new GolfPrice();
        p.subtotal = Util.round2(Util.d(band, "slotPrice") * golfer + Util.d(band, "buggy") * buggy
                + Util.d(band, "caddy") * caddy + Util.d(band, "insurance") * golfer);
        p.gst = gst(branch, p.subtotal);
        p.total = Util.round2(p.subtotal + p.gst);
        double walkin = Util.d(band, "walkinprice") * golfer + Util.d(band, "walkinbuggy") * buggy
                + Util.d(band, "walkincaddy") * caddy + Util.d(band, "walkininsurance") * golfer;
        p.save = Util.round2(Math.max(0, walkin - p.subtotal));
        return p;
    }

    /** GST added on top (only for "exclusive" branches). */
    static double gst(JsonObject branch, double amount) {
        if (!"exclusive".equals(Util.s(branch, "gstStatus"))) return 0;
        return Util.round2(amount * Util.d(branch, "gstRate") / 100.0);
    }
}
