// Stand-in backend for the Sportify app (not the real server): all of its state, in one place.
// Every access is synchronized on State.class (handlers run inside synchronized (State.class);
// tests that read the maps directly should do the same).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public final class State {
    private State() {
    }

    /** customerId -> customer (customerName, customerEmail, customerCountryCode, customerMobile, password,
     *  occupation, customerProfileImage, googleId, facebookId, linkedinId, twitterId, pending, deviceData,
     *  rewardCode, amountEarn, amountRedeem, redeemedCodes). */
    public static final Map<String, JsonObject> customers = new LinkedHashMap<>();
    /** session token -> customerId (login, verifyOtp). */
    public static final Map<String, String> tokens = new HashMap<>();
    /** forgot-password token -> {customerId, validated}. */
    public static final Map<String, JsonObject> resetTokens = new HashMap<>();
    /** "signup:<customerId>", "forgot:<customerId>", "phone:<customerId>" -> {otp, phone, time}. */
    public static final Map<String, JsonObject> otps = new HashMap<>();
    public static final List<JsonObject> states = new ArrayList<>();
    /** branchId -> branch, in the shape branchListing sends plus "stateCode", "courts" per court group. */
    public static final Map<String, JsonObject> branches = new LinkedHashMap<>();
    /** bookingId -> booking (one court or tee time on one date; "groupRef" links bookings made together). */
    public static final Map<String, JsonObject> bookings = new LinkedHashMap<>();
    /** gameId -> game. */
    public static final Map<String, JsonObject> games = new LinkedHashMap<>();
    /** invitationId -> {invitationId, gameId, customerId, name, phoneNumber, joiningStatus, inviteeType friend|open}. */
    public static final Map<String, JsonObject> invitations = new LinkedHashMap<>();
    /** NotificationItem objects, oldest first. */
    public static final List<JsonObject> notifications = new ArrayList<>();
    /** customerId -> saved cards (Card objects). */
    public static final Map<String, List<JsonObject>> cards = new HashMap<>();
    /** uniqueCode -> QR reward (usedBy set once redeemed). */
    public static final Map<String, JsonObject> qrCodes = new LinkedHashMap<>();
    public static final List<JsonObject> promotions = new ArrayList<>();
    /** "<promoCodeId>:<customerId>" -> times used. */
    public static final Map<String, Integer> promoUse = new HashMap<>();
    /** profile image file name -> bytes uploaded with userProfileEdit. */
    public static final Map<String, byte[]> profileImages = new HashMap<>();

    static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Integer> seq = new HashMap<>();

    // ------------------------------------------------------------------ seeding

    /** Reseeds everything from /backend/seed.json. */
    public static synchronized void load() {
        customers.clear();
        tokens.clear();
        resetTokens.clear();
        otps.clear();
        states.clear();
        branches.clear();
        bookings.clear();
        games.clear();
        invitations.clear();
        notifications.clear();
        cards.clear();
        qrCodes.clear();
        promotions.clear();
        promoUse.clear();
        profileImages.clear();
        seq.clear();
        seq.put("customer", 100);
        seq.put("booking", 7000);
        seq.put("group", 100);
        seq.put("game", 5100);
        seq.put("invitation", 8000);
        seq.put("notification", 9000);

        JsonObject seed;
        try (InputStream in = StubBackend.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new IllegalStateException("/backend/seed.json not on the class path");
            Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
            seed = Util.parse(new Scanner(r).useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }

        for (JsonElement e : Util.arr(seed, "states")) {
            JsonObject st = e.getAsJsonObject().deepCopy();
            st.addProperty("country_id", "132");
            st.addProperty("regionCode", Util.s(st, "code"));
            states.add(st);
        }
        for (JsonElement e : Util.arr(seed, "customers")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("customerCountryCode", "+60");
            for (String k : new String[]{"customerProfileImage", "googleId", "facebookId", "linkedinId", "twitterId", "password", "occupation"}) {
                if (!c.has(k)) c.addProperty(k, "");
            }
            c.addProperty("pending", false);
            c.add("deviceData", new JsonObject());
            c.add("redeemedCodes", new JsonArray());
            customers.put(Util.s(c, "customerId"), c);
        }
        for (JsonElement e : Util.arr(seed, "branches")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            prepareBranch(b);
            branches.put(Util.s(b, "branchId"), b);
        }
        for (JsonElement e : Util.arr(seed, "promotions")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("startDate", Util.today(-30));
            p.addProperty("endDate", Util.today(365));
            p.addProperty("status", "active");
            p.addProperty("addedon", Util.fmt(Util.today(-30), "yyyy-MM-dd HH:mm:ss"));
            for (JsonElement c : Util.arr(p, "cardList")) c.getAsJsonObject().addProperty("addedOn", Util.s(p, "addedon"));
            promotions.add(p);
        }
        for (JsonElement e : Util.arr(seed, "qrCodes")) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            if (!q.has("usedBy")) q.addProperty("usedBy", "");
            qrCodes.put(Util.s(q, "uniqueCode"), q);
        }
        for (JsonElement e : Util.arr(seed, "games")) {
            JsonObject g = e.getAsJsonObject();
            long day = Util.today(Util.i(g, "inDays", 1));
            long start = Util.at(day, Util.s(g, "startTime"));
            long end = start + Util.i(g, "hours", 2) * 3600L;
            JsonObject game = Games.newGame(Util.s(g, "customerId"), Util.s(g, "gameTitle"), Util.s(g, "sportType"),
                    Util.s(g, "branchId"), "", Util.s(g, "courtName"), start, end, Util.s(g, "openInvitationCount"),
                    Util.s(g, "slotAvailable"), false, null);
            games.remove(Util.s(game, "gameId"));
            game.addProperty("gameId", Util.s(g, "gameId"));
            games.put(Util.s(g, "gameId"), game);
            for (JsonElement f : Util.arr(g, "invitedFriends")) Games.invite(game, f.getAsJsonObject(), true);
        }
        for (JsonElement e : Util.arr(seed, "bookings")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject branch = branches.get(Util.s(s, "branchId"));
            JsonObject group = group(branch, Util.s(s, "groupId"));
            long day = Util.today(Util.i(s, "inDays", 0));
            long start = Util.at(day, Util.s(s, "startTime"));
            long end = Util.at(day, Util.s(s, "endTime"));
            Slots.Price price = Slots.courtPrice(branch, group, start, end);
            JsonObject bk = Bookings.newBooking(Util.s(s, "customerId"), branch, group, start, end, "Court 1",
                    price.subtotal, nextId("group"), "instant");
            Bookings.markPaid(bk, "Credit card");
        }
    }

    private static void prepareBranch(JsonObject b) {
        boolean golf = "G".equals(Util.s(b, "businessSegmentCode"));
        String sport = golf ? "Golf" : "F".equals(Util.s(b, "businessSegmentCode")) ? "Futsal" : "Badminton";
        double min = Double.MAX_VALUE;
        for (JsonElement ge : Util.arr(b, "courtGroup")) {
            JsonObject g = ge.getAsJsonObject();
            g.addProperty("sportType", sport);
            if (!g.has("groupStatus")) g.addProperty("groupStatus", "active");
            if (!g.has("groupStandard")) g.addProperty("groupStandard", "");
            if (!g.has("courts")) g.addProperty("courts", 1);
            for (JsonElement se : Util.arr(g, "peakHourSlots")) {
                JsonObject slot = se.getAsJsonObject();
                slot.addProperty("startTimeSec", String.valueOf(Util.minutes(Util.s(slot, "startTime")) * 60));
                slot.addProperty("endTimeSec", String.valueOf(Util.minutes(Util.s(slot, "endTime")) * 60));
                min = Math.min(min, Util.d(slot, "slotPrice"));
                if (golf) {
                    slot.addProperty("groupSlotId", Util.s(slot, "golfPricingId"));
                    String[][] dflt = {{"priceType", "normal"}, {"walkinbuggy", Util.s(slot, "buggy")}, {"walkincaddy", Util.s(slot, "caddy")},
                            {"walkininsurance", Util.s(slot, "insurance")}, {"walkinbuggyStatus", Util.s(slot, "buggyStatus")},
                            {"walkincaddyStatus", Util.s(slot, "caddyStatus")}, {"walkininsuranceStatus", Util.s(slot, "insuranceStatus")},
                            {"costprice", Util.s(slot, "slotPrice")}, {"costbuggy", Util.s(slot, "buggy")}, {"costcaddy", Util.s(slot, "caddy")},
                            {"costinsurance", Util.s(slot, "insurance")}, {"costbuggyStatus", Util.s(slot, "buggyStatus")},
                            {"costcaddyStatus", Util.s(slot, "caddyStatus")}, {"costinsuranceStatus", Util.s(slot, "insuranceStatus")},
                            {"surcharge1", "0"}, {"surcharge2", "0"}, {"walkinprice", Util.s(slot, "slotPrice")}};
                    for (String[] kv : dflt) if (!slot.has(kv[0])) slot.addProperty(kv[0], kv[1]);
                }
            }
        }
        b.addProperty("minimumPrice", Util.money(min == Double.MAX_VALUE ? 0 : min));
        if (golf) {
            JsonArray blocks = new JsonArray();
            for (JsonElement d : Util.arr(b, "blockInDays")) {
                long day = Util.today(d.getAsInt());
                JsonObject o = new JsonObject();
                o.addProperty("blockDate", Util.fmt(day, "yyyy-MM-dd"));
                o.addProperty("unixblockdate", day);
                blocks.add(o);
            }
            b.remove("blockInDays");
            if (blocks.size() == 0) b.addProperty("blockDates", 0);
            else b.add("blockDates", blocks);
        }
        JsonArray hols = new JsonArray();
        for (JsonElement he : Util.arr(b, "publicHolidays")) {
            JsonObject h = he.getAsJsonObject();
            long day;
            if (h.has("inDays")) {
                day = Util.today(Util.i(h, "inDays", 0));
            } else {
                try {
                    java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
                    day = f.parse(Util.s(h, "date")).getTime() / 1000L;
                } catch (Exception ex) {
                    continue;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("holidayDate", day);
            o.addProperty("newCycle", "no");
            o.addProperty("realDate", Util.fmt(day, "yyyy-MM-dd"));
            o.addProperty("name", Util.s(h, "name"));
            hols.add(o);
        }
        b.add("publicHolidays", hols);
    }

    // ------------------------------------------------------------------ small helpers

    static synchronized String nextId(String kind) {
        int n = seq.getOrDefault(kind, 1) + 1;
        seq.put(kind, n);
        return String.valueOf(n);
    }

    static String otp() {
        return String.format("%04d", RANDOM.nextInt(10000));
    }

    static String newToken() {
        byte[] b = new byte[20];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Digits only, with the Malaysian "60" in front (a leading trunk 0 is dropped). */
    public static String normalisePhone(String phone) {
        String d = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        if (d.isEmpty()) return "";
        if (d.startsWith("60")) return d;
        if (d.startsWith("0")) d = d.substring(1);
        return "60" + d;
    }

    static String fullPhone(JsonObject c) {
        return normalisePhone("60" + Util.s(c, "customerMobile"));
    }

    /** The active (signed-up and verified) customer with this phone, or null. */
    public static synchronized JsonObject customerByPhone(String phone) {
        String n = normalisePhone(phone);
        if (n.isEmpty()) return null;
        for (JsonObject c : customers.values()) {
            if (!Util.b(c, "pending") && fullPhone(c).equals(n)) return c;
        }
        return null;
    }

    static JsonObject branch(String id) {
        return branches.get(id);
    }

    static JsonObject group(JsonObject branch, String groupId) {
        if (branch == null) return null;
        for (JsonElement g : Util.arr(branch, "courtGroup")) {
            if (Util.s(g.getAsJsonObject(), "groupId").equals(groupId)) return g.getAsJsonObject();
        }
        return null;
    }

    static JsonElement firstImage(JsonObject branch) {
        if (branch == null) return JsonNull.INSTANCE;
        JsonArray imgs = Util.arr(branch, "branchImages");
        return imgs.size() > 0 ? imgs.get(0) : JsonNull.INSTANCE;
    }

    // ------------------------------------------------------------------ rewards

    public static synchronized double rewardBalance(String customerId) {
        JsonObject c = customers.get(customerId);
        return c == null ? 0 : Util.round2(Util.d(c, "amountEarn") - Util.d(c, "amountRedeem"));
    }

    static void addRedeem(String customerId, double amount) {
        JsonObject c = customers.get(customerId);
        if (c != null) c.addProperty("amountRedeem", Util.round2(Util.d(c, "amountRedeem") + amount));
    }

    static void addEarn(String customerId, double amount) {
        JsonObject c = customers.get(customerId);
        if (c != null) c.addProperty("amountEarn", Util.round2(Util.d(c, "amountEarn") + amount));
    }

    static void putAmounts(JsonObject out, String customerId) {
        JsonObject c = customers.get(customerId);
        out.addProperty("amountEarn", Util.money(Util.d(c, "amountEarn")));
        out.addProperty("amountRedeem", Util.money(Util.d(c, "amountRedeem")));
        out.addProperty("amountBalance", Util.money(rewardBalance(customerId)));
    }

    // ------------------------------------------------------------------ notifications

    /** Marks the receiver's notice with that id read (a detail opened from it). */
    static void markRead(String notificationId, String receiverId) {
        for (JsonObject n : notifications) {
            if (Util.s(n, "notificationId").equals(notificationId) && Util.s(n, "receiverId").equals(receiverId)) n.addProperty("status", "read");
        }
    }

    static void notify(String receiverId, String senderId, String type, String gameId, String bookingId, String title, String description) {
        if (receiverId == null || receiverId.isEmpty() || !customers.containsKey(receiverId)) return;
        JsonObject n = new JsonObject();
        String id = nextId("notification");
        JsonObject sender = customers.get(senderId);
        JsonObject game = gameId == null ? null : games.get(gameId);
        long t = Util.now();
        n.addProperty("notiId", id);
        n.addProperty("notificationId", id);
        n.addProperty("gameId", gameId == null ? "" : gameId);
        n.addProperty("bookingId", bookingId == null ? "" : bookingId);
        n.addProperty("senderId", senderId == null ? "" : senderId);
        n.addProperty("senderName", sender == null ? "Sportify" : Util.s(sender, "customerName"));
        n.addProperty("receiverId", receiverId);
        n.addProperty("noti_type", type);
        n.addProperty("notiType", type);
        n.addProperty("status", "unread");
        n.addProperty("gameCustomerId", game == null ? "" : Util.s(game, "customerId"));
        n.addProperty("addedon", Util.fmt(t, "yyyy-MM-dd HH:mm:ss"));
        n.addProperty("notificationTime", Util.fmt(t, "dd MMM yyyy, h:mm a"));
        n.addProperty("title", title);
        n.addProperty("description", description);
        notifications.add(n);
    }

    // ------------------------------------------------------------------ for tests

    /** Moves a golf request booking to "Available", "Not Available", "Pending" or "Cancel" (the club's step). */
    public static synchronized boolean setRequestBookingStatus(String bookingId, String status) {
        JsonObject bk = bookings.get(bookingId);
        if (bk == null || !"request".equals(Util.s(bk, "bookingType"))) return false;
        Bookings.setRequestStatus(bk, status);
        return true;
    }

    /** The OTP last issued for "signup", "forgot" or "phone" to this customer, or null. */
    public static synchronized String currentOtp(String purpose, String customerId) {
        JsonObject o = otps.get(purpose + ":" + customerId);
        return o == null ? null : Util.s(o, "otp");
    }

    /** The customerId a session token belongs to, or null. */
    public static synchronized String customerOfToken(String token) {
        return tokens.get(token);
    }
}
