// Stand-in backend for the Sportify app (not the real server): venues, court and golf bookings,
// golf request bookings, saved cards and the (stand-in) charge endpoints.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps venues, court and golf bookings, tee-time requests, saved cards and payments only in the
 * in-memory State collections and answers each call with a Gson JSON object, without contacting
 * any payment gateway. newBooking stores a booking as unpaid, and bookings made together share one
 * groupRef. A booking later becomes paid by reward credit (bookingResult,
 * confirmGolfRequestBooking, setRequestStatus) or by transactionNonce with a saved card.
 */
final class Bookings {
    private Bookings() {
    }

    /**
     * Braintree's server SDK generates a fresh client token for each request, but this stub hands
     * out one fixed string for every customer and call.
     */
    static final String CLIENT_TOKEN = "stub_braintree_client_token";
    static final int PAGE = 10;

    // ================================================================== model

    static JsonObject newBooking(String customerId, JsonObject branch, JsonObject group, long start, long end,
                                 String assignedCourt, double subtotal, String groupRef, String type) {
        JsonObject bk = new JsonObject();
        String id = State.nextId("booking");
        boolean golf = "Golf".equals(Util.s(group, "sportType"));
        bk.addProperty("bookingId", id);
        bk.addProperty("groupRef", groupRef);
        bk.addProperty("customerId", customerId);
        bk.addProperty("branchId", Util.s(branch, "branchId"));
        bk.addProperty("courtGroupId", Util.s(group, "groupId"));
        bk.addProperty("sportType", Util.s(group, "sportType"));
        bk.addProperty("startTs", start);
        bk.addProperty("endTs", end);
        bk.addProperty("assignedCourt", assignedCourt);
        if (!golf && assignedCourt.startsWith("Court ")) bk.addProperty("court", Integer.parseInt(assignedCourt.substring(6)));
        bk.addProperty("time", golf ? Util.hm(start) : Util.hm(start) + " - " + Util.hm(end));
        bk.addProperty("bookingType", type);
        bk.addProperty("subtotal", Util.round2(subtotal));
        bk.addProperty("gst", Slots.gst(branch, subtotal));
        bk.addProperty("redeemAmount", 0.0);
        bk.addProperty("discount", 0.0);
        bk.addProperty("paid", false);
        bk.addProperty("paymentStatus", "unpaid");
        bk.addProperty("paymentMethod", "");
        bk.addProperty("bookingStatus", "request".equals(type) ? "Pending" : "unpaid");
        bk.addProperty("bookingStatusMessage", "request".equals(type)
                ? "Your request has been sent to the club. You will be notified once the tee time is confirmed."
                : "Awaiting payment");
        bk.addProperty("bookingMadeOn", Util.fmt(Util.now(), "dd MMM yyyy"));
        bk.addProperty("bookingRefCode", "");
        bk.addProperty("golfer", "0");
        bk.addProperty("caddy", "0");
        bk.addProperty("buggy", "0");
        bk.addProperty("isGameCreate", false);
        bk.addProperty("gameId", "");
        bk.addProperty("paymentDueDate", "");
        bk.addProperty("deleted", false);
        State.bookings.put(id, bk);
        return bk;
    }

    static double grandTotal(JsonObject bk) {
        return Util.round2(Math.max(0, Util.d(bk, "subtotal") + Util.d(bk, "gst") - Util.d(bk, "redeemAmount") - Util.d(bk, "discount")));
    }

    static void markPaid(JsonObject bk, String method) {
        bk.addProperty("paid", true);
        bk.addProperty("paymentStatus", "paid");
        bk.addProperty("paymentMethod", method);
        bk.addProperty("bookingStatus", "success");
        bk.addProperty("bookingStatusMessage", "Your booking is confirmed.");
        bk.addProperty("bookingRefCode", "SPT" + Util.s(bk, "bookingId"));
    }

    /** Takes reward credit for the bookings (in order) up to the customer's balance. */
    static void applyReward(List<JsonObject> grp, String customerId) {
        double balance = State.rewardBalance(customerId);
        for (JsonObject bk : grp) {
            double use = Util.round2(Math.min(balance, grandTotal(bk)));
            if (use <= 0) continue;
            bk.addProperty("redeemAmount", Util.round2(Util.d(bk, "redeemAmount") + use));
            balance -= use;
            State.addRedeem(customerId, use);
        }
    }

    static void refundReward(JsonObject bk) {
        double r = Util.d(bk, "redeemAmount");
        if (r > 0) State.addRedeem(Util.s(bk, "customerId"), -r);
        bk.addProperty("redeemAmount", 0.0);
    }

    static void setRequestStatus(JsonObject bk, String status) {
        String msg;
        switch (status) {
            case "Available":
                long due = Math.min(Util.l(bk, "startTs") - 86400L, Util.now() + 2 * 86400L);
                bk.addProperty("paymentDueDate", Util.fmt(Math.max(due, Util.now()), "dd MMM yyyy"));
                msg = "Your tee time is available. Please pay before " + Util.s(bk, "paymentDueDate") + ".";
                break;
            case "Not Available":
                refundReward(bk);
                msg = "Sorry, the club could not confirm this tee time.";
                break;
            case "Cancel":
                refundReward(bk);
                msg = "This request was cancelled.";
                break;
            case "success":
                markPaid(bk, "Reward credit");
                msg = "Your booking is confirmed.";
                break;
            default:
                msg = "Your request has been sent to the club. You will be notified once the tee time is confirmed.";
        }
        bk.addProperty("bookingStatus", status);
        bk.addProperty("bookingStatusMessage", msg);
        JsonObject branch = State.branch(Util.s(bk, "branchId"));
        State.notify(Util.s(bk, "customerId"), "", "requestBooking", "", Util.s(bk, "bookingId"),
                "Tee time request: " + status, Util.s(branch, "branchName") + " on " + Util.fmt(Util.l(bk, "startTs"), "dd MMM yyyy") + " " + Util.s(bk, "time") + ": " + msg);
    }

    static List<JsonObject> groupOf(JsonObject bk) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : State.bookings.values()) {
            if (!Util.b(b, "deleted") && Util.s(b, "groupRef").equals(Util.s(bk, "groupRef"))) out.add(b);
        }
        return out;
    }

    /** Active promotions (RewardDetail objects with this customer's usedPromo), or false when none. */
    static JsonElement rewardDetails(String customerId, String sportType) {
        JsonArray out = new JsonArray();
        long now = Util.now();
        for (JsonObject p : State.promotions) {
            String f = Util.s(p, "codeSpecificFor");
            if (!f.equalsIgnoreCase("all") && !f.equalsIgnoreCase(sportType)) continue;
            if (Util.l(p, "startDate") > now || Util.l(p, "endDate") < now) continue;
            JsonObject r = p.deepCopy();
            r.addProperty("usedPromo", State.promoUse.getOrDefault(Util.s(p, "promoCodeId") + ":" + customerId, 0));
            out.add(r);
        }
        return out.size() == 0 ? new com.google.gson.JsonPrimitive(false) : out;
    }

    /** One booking, or bookings made together, in the shape every booking reader takes (all keys). */
    static JsonObject view(List<JsonObject> grp) {
        JsonObject first = grp.get(0);
        JsonObject branch = State.branch(Util.s(first, "branchId"));
        JsonObject o = new JsonObject();
        double sub = 0, gst = 0, redeem = 0, disc = 0, total = 0;
        JsonArray courts = new JsonArray();
        for (JsonObject bk : grp) {
            sub += Util.d(bk, "subtotal");
            gst += Util.d(bk, "gst");
            redeem += Util.d(bk, "redeemAmount");
            disc += Util.d(bk, "discount");
            total += grandTotal(bk);
            JsonObject c = new JsonObject();
            c.addProperty("assignedCourt", Util.s(bk, "assignedCourt"));
            c.addProperty("date", Util.s(bk, "startTs"));
            c.addProperty("bookingId", Util.s(bk, "bookingId"));
            courts.add(c);
        }
        JsonObject gstDetail = new JsonObject();
        gstDetail.addProperty("gstStatus", Util.s(branch, "gstStatus"));
        gstDetail.addProperty("gstRate", Util.s(branch, "gstRate"));
        o.add("gstDetail", gstDetail);
        o.addProperty("gstRate", Util.s(branch, "gstRate"));
        o.add("bookedCourts", courts);
        for (String k : new String[]{"bookingId", "time", "paymentMethod", "bookingMadeOn", "bookingType", "sportType", "golfer", "caddy",
                "buggy", "paymentStatus", "bookingStatusMessage", "bookingStatus", "bookingRefCode", "paymentDueDate"}) {
            o.addProperty(k, Util.s(first, k));
        }
        if (grp.size() > 1) o.addProperty("bookingType", "Multiple");
        o.add("branchImage", State.firstImage(branch));
        for (String k : new String[]{"branchId", "branchName", "branchAddress", "branchCity", "branchState", "branchPostalCode", "branchEmail", "longitude"}) {
            o.addProperty(k, Util.s(branch, k));
        }
        o.addProperty("branchContactNumber", Util.s(branch, "branchOfficeNo"));
        o.addProperty("latitude", Util.s(branch, "latitude"));
        o.addProperty("lattitude", Util.s(branch, "latitude"));
        o.addProperty("subtotal", Util.money(sub));
        o.addProperty("gstSurcharge", Util.money(gst));
        o.addProperty("savedAmount", Util.money(gst));
        o.addProperty("redeemAmount", Util.money(redeem));
        o.addProperty("discount", Util.money(disc));
        o.addProperty("grandTotal", Util.money(total));
        o.addProperty("isGameCreate", Util.b(first, "isGameCreate"));
        o.addProperty("gameId", Util.s(first, "gameId"));
        return o;
    }

    static JsonObject view(JsonObject bk) {
        List<JsonObject> one = new ArrayList<>();
        one.add(bk);
        return view(one);
    }

    static JsonObject paymentData(List<JsonObject> grp) {
        JsonObject pd = new JsonObject();
        JsonArray ids = new JsonArray();
        double total = 0;
        for (JsonObject bk : grp) {
            ids.add(Util.s(bk, "bookingId"));
            total += grandTotal(bk);
        }
        pd.add("bookingId", ids);
        pd.addProperty("clientToken", CLIENT_TOKEN);
        pd.addProperty("totalPaidAmount", Util.money(total));
        return pd;
    }

    static JsonObject findGroup(String groupId) {
        for (JsonObject b : State.branches.values()) {
            if (State.group(b, groupId) != null) return b;
        }
        return null;
    }

    private static JsonObject fail(String message) {
        JsonObject o = Util.status(false, message);
        o.addProperty("isBookingMade", false);
        return o;
    }

    // ================================================================== venues

    static JsonObject branchListing(StubBackend.Call c) {
        JsonObject b = c.body;
        int page = Math.max(1, Util.i(b, "pageNumber", 1));
        List<String> sports = Util.list(b, "sportCategories");
        String region = Util.s(b, "regionCode"), city = Util.s(b, "branchCity"), type = Util.s(b, "courtType"), name = Util.s(b, "branchName");
        List<JsonObject> match = new ArrayList<>();
        Set<String> types = new LinkedHashSet<>();
        for (JsonObject br : State.branches.values()) {
            if (!sports.isEmpty() && !sports.contains(Util.s(br, "businessSegmentCode"))) continue;
            for (JsonElement g : Util.arr(br, "courtGroup")) types.add(Util.s(g.getAsJsonObject(), "groupName"));
            if (!region.isEmpty() && !region.equalsIgnoreCase(Util.s(br, "stateCode"))) continue;
            if (!city.isEmpty() && !city.equalsIgnoreCase(Util.s(br, "branchCity"))) continue;
            if (!name.isEmpty() && !Util.s(br, "branchName").toLowerCase().contains(name.toLowerCase())) continue;
            if (!type.isEmpty()) {
                boolean has = false;
                for (JsonElement g : Util.arr(br, "courtGroup")) has |= type.equalsIgnoreCase(Util.s(g.getAsJsonObject(), "groupName"));
                if (!has) continue;
            }
            match.add(br);
        }
        JsonObject o = Util.status(true, "Branch list");
        o.add("error", new JsonArray());
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(match.size(), page * PAGE); i++) data.add(match.get(i).deepCopy());
        o.add("data", data);
        JsonArray st = new JsonArray();
        for (JsonObject s : State.states) st.add(s.deepCopy());
        o.add("stateList", st);
        JsonArray ct = new JsonArray();
        for (String t : types) ct.add(t);
        o.add("courtType", ct);
        return o;
    }

    // ================================================================== courts

    static JsonObject courtAvailability(StubBackend.Call c) {
        JsonObject b = c.body;
        String action = Util.s(b, "action");
        JsonObject branch = findGroup(Util.s(b, "groupId"));
        JsonObject group = State.group(branch, Util.s(b, "groupId"));
        JsonObject o;
        if (group == null) {
            o = Util.status(false, "Court not found");
        } else {
            long[] t = Slots.resolve(Util.l(b, "date"), Util.s(b, "startTime"), Util.s(b, "endTime"));
            Slots.Price p = Slots.courtPrice(branch, group, t[0], t[1]);
            if (!"partner".equals(Util.s(branch, "companyPartnerType"))) {
                o = Util.status(false, "Please call the venue to book");
            } else if (!p.valid) {
                o = Util.status(false, "Please select a valid time slot");
            } else if (t[0] < Util.now()) {
                o = Util.status(false, "This time slot has already started");
            } else if (Slots.freeCourt(branch, group, t[0], t[1]) == 0) {
                o = Util.status(false, "Sorry, this time slot is fully booked");
            } else if ("multiple".equals(action)) {
                o = Util.status(true, "Available dates");
                JsonArray data = new JsonArray();
                for (int k = 1; k <= 4; k++) {
                    long s = Util.addDays(t[0], 7 * k), e = Util.addDays(t[1], 7 * k);
                    Slots.Price pk = Slots.courtPrice(branch, group, s, e);
                    JsonObject d = new JsonObject();
                    d.addProperty("courtPrice", Util.money(pk.subtotal));
                    d.addProperty("date", String.valueOf(s));
                    d.addProperty("availability", pk.valid && Slots.freeCourt(branch, group, s, e) > 0);
                    data.add(d);
                }
                o.add("data", data);
            } else {
                o = Util.status(true, "Time slot available");
                JsonObject d = new JsonObject();
                d.addProperty("courtPrice", Util.money(p.subtotal));
                d.addProperty("date", String.valueOf(t[0]));
                d.addProperty("availability", true);
                o.add("data", d);
            }
        }
        o.addProperty("gstRate", branch == null ? "0" : Util.s(branch, "gstRate"));
        State.putAmounts(o, c.customerId);
        return o;
    }

    static JsonObject courtBooking(StubBackend.Call c) {
        JsonObject b = c.body;
        JsonObject branch = State.branch(Util.s(b, "branchId"));
        JsonObject group = State.group(branch, Util.s(b, "groupId"));
        if (group == null) return fail("Court not found");
        if (!"partner".equals(Util.s(branch, "companyPartnerType"))) return fail("Please call the venue to book");
        List<String> dates = Util.list(b, "date");
        if (dates.isEmpty()) return fail("Please select a date");
        List<long[]> times = new ArrayList<>();
        List<Double> prices = new ArrayList<>();
        for (String d : dates) {
            long[] t = Slots.resolve(Long.parseLong(d.trim()), Util.s(b, "startTime"), Util.s(b, "endTime"));
            Slots.Price p = Slots.courtPrice(branch, group, t[0], t[1]);
            if (!p.valid) return fail("Please select a valid time slot");
            if (t[0] < Util.now()) return fail("This time slot has already started");
            if (Slots.freeCourt(branch, group, t[0], t[1]) == 0) {
                return fail("Sorry, " + Util.fmt(t[0], "dd MMM yyyy") + " " + Util.hm(t[0]) + " is fully booked");
            }
            times.add(t);
            prices.add(p.subtotal);
        }
        String ref = State.nextId("group");
        List<JsonObject> grp = new ArrayList<>();
        for (int i = 0; i < times.size(); i++) {
            long[] t = times.get(i);
            int court = Slots.freeCourt(branch, group, t[0], t[1]);
            grp.add(newBooking(c.customerId, branch, group, t[0], t[1], "Court " + court, prices.get(i), ref, "instant"));
        }
        return bookingResult(c, grp);
    }

    /** After an instant booking: paid by reward credit (isBookingMade) or waiting for payment. */
    private static JsonObject bookingResult(StubBackend.Call c, List<JsonObject> grp) {
        if (Util.b(c.body, "isRewardUsed")) applyReward(grp, c.customerId);
        double total = 0;
        for (JsonObject bk : grp) total += grandTotal(bk);
        JsonObject o;
        if (total <= 0) {
            for (JsonObject bk : grp) markPaid(bk, "Reward credit");
            o = Util.status(true, "Booking successful");
            o.addProperty("isBookingMade", true);
            o.add("bookingData", view(grp));
        } else {
            o = Util.status(true, "Please proceed to payment");
            o.addProperty("isBookingMade", false);
            o.add("paymentData", paymentData(grp));
        }
        o.add("rewardDetails", rewardDetails(c.customerId, Util.s(grp.get(0), "sportType")));
        return o;
    }

    // ================================================================== golf

    private static final class Tee {
        JsonObject branch, group;
        Slots.Slot slot;
        String error;
        int golfer, buggy, caddy;
    }

    private static Tee tee(JsonObject b, String dateKey) {
        Tee t = new Tee();
        t.branch = findGroup(Util.s(b, "groupId"));
        t.group = State.group(t.branch, Util.s(b, "groupId"));
        t.golfer = Util.i(b, "golfer", 0);
        t.buggy = Util.i(b, "buggy", 0);
        t.caddy = Util.i(b, "caddy", 0);
        if (t.group == null) {
            t.error = "Golf course not found";
            return t;
        }
        List<String> dates = Util.list(b, dateKey);
        long day = Util.dayStart(dates.isEmpty() ? 0 : Long.parseLong(dates.get(0).trim()));
        long start = Util.at(day, Util.s(b, "startTime"));
        t.slot = Slots.teeTime(t.branch, t.group, start);
        if (!"partner".equals(Util.s(t.branch, "companyPartnerType"))) t.error = "Please call the club to book";
        else if (t.slot == null) t.error = "Please select a valid tee time";
        else if (Slots.isBlocked(t.branch, day)) t.error = "The club is closed on this date";
        else if (start < Util.now()) t.error = "This tee time has already started";
        else if (day > Util.today(Util.i(t.branch, "publishDays", 7))) t.error = "This date is not open for booking yet";
        else if (Slots.teeTimeTaken(t.branch, t.group, start)) t.error = "Sorry, this tee time is fully booked";
        else if (t.golfer < Util.i(t.slot.band, "minimumPlayer", 1)) t.error = "A minimum of " + Util.s(t.slot.band, "minimumPlayer") + " golfers is required";
        else if (t.golfer > Util.i(t.branch, "branchPlayer", 4)) t.error = "A maximum of " + Util.s(t.branch, "branchPlayer") + " golfers per flight";
        return t;
    }

    static JsonObject checkGolfPrice(StubBackend.Call c) {
        Tee t = tee(c.body, "date");
        JsonObject o;
        if (t.error != null) {
            o = Util.status(false, t.error);
        } else {
            Slots.GolfPrice p = Slots.golfPrice(t.branch, t.slot.band, t.golfer, t.buggy, t.caddy);
            o = Util.status(true, "Price");
            JsonObject d = new JsonObject();
            d.addProperty("subTotalPrice", Util.money(p.subtotal));
            d.addProperty("totalPrice", Util.money(p.total));
            d.addProperty("gstSurcharge", Util.money(p.gst));
            d.addProperty("golfPricingId", Util.s(t.slot.band, "golfPricingId"));
            d.addProperty("savePrice", Util.money(p.save));
            o.add("data", d);
        }
        State.putAmounts(o, c.customerId);
        return o;
    }

    private static JsonObject newGolfBooking(StubBackend.Call c, Tee t, String type) {
        Slots.GolfPrice p = Slots.golfPrice(t.branch, t.slot.band, t.golfer, t.buggy, t.caddy);
        long hours = "9".equals(Util.s(t.group, "groupCount")) ? 2 : 4;
        JsonObject bk = newBooking(c.customerId, t.branch, t.group, t.slot.start, t.slot.start + hours * 3600L,
                Util.s(t.group, "groupCount"), p.subtotal, State.nextId("group"), type);
        bk.addProperty("golfer", String.valueOf(t.golfer));
        bk.addProperty("buggy", String.valueOf(t.buggy));
        bk.addProperty("caddy", String.valueOf(t.caddy));
        bk.addProperty("golfPricingId", Util.s(t.slot.band, "golfPricingId"));
        return bk;
    }

    static JsonObject golfCourtBooking(StubBackend.Call c) {
        Tee t = tee(c.body, "date");
        if (t.error != null) return fail(t.error);
        if (!"instant".equals(Util.s(t.slot.band, "slotType"))) return fail("This tee time must be requested from the club");
        List<JsonObject> grp = new ArrayList<>();
        grp.add(newGolfBooking(c, t, "instant"));
        return bookingResult(c, grp);
    }

    static JsonObject golfRequestBooking(StubBackend.Call c) {
        Tee t = tee(c.body, "date");
        if (t.error != null) return fail(t.error);
        if (!"request".equals(Util.s(t.slot.band, "slotType"))) return fail("This tee time can be booked instantly");
        JsonObject bk = newGolfBooking(c, t, "request");
        if (Util.b(c.body, "isRewardUsed")) {
            List<JsonObject> one = new ArrayList<>();
            one.add(bk);
            applyReward(one, c.customerId);
        }
        JsonObject o = Util.status(true, "Your request has been sent to the club");
        o.add("bookingData", view(bk));
        return o;
    }

    private static JsonObject ownBooking(StubBackend.Call c) {
        JsonObject bk = State.bookings.get(Util.s(c.body, "bookingId"));
        if (bk == null || Util.b(bk, "deleted") || !Util.s(bk, "customerId").equals(c.customerId)) return null;
        return bk;
    }

    static JsonObject golfRequestBookingList(StubBackend.Call c) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject bk : State.bookings.values()) {
            if (!Util.b(bk, "deleted") && "request".equals(Util.s(bk, "bookingType")) && Util.s(bk, "customerId").equals(c.customerId)) mine.add(bk);
        }
        mine.sort(Comparator.comparingLong((JsonObject x) -> Util.l(x, "bookingId")).reversed());
        return page(c, mine, false);
    }

    static JsonObject cancelGolfRequestBooking(StubBackend.Call c) {
        JsonObject bk = ownBooking(c);
        if (bk == null) return Util.status(false, "Booking not found");
        String st = Util.s(bk, "bookingStatus");
        if (!"request".equals(Util.s(bk, "bookingType")) || !(st.equals("Pending") || st.equals("Available"))) {
            return Util.status(false, "This booking can no longer be cancelled");
        }
        refundReward(bk);
        bk.addProperty("bookingStatus", "Cancel");
        bk.addProperty("bookingStatusMessage", "You cancelled this request.");
        JsonObject o = Util.status(true, "Your request has been cancelled");
        o.add("bookingData", view(bk));
        return o;
    }

    static JsonObject confirmGolfRequestBooking(StubBackend.Call c) {
        JsonObject bk = ownBooking(c);
        if (bk == null) return fail("Booking not found");
        if (!"Available".equals(Util.s(bk, "bookingStatus"))) return fail("This request is not available for booking");
        if (grandTotal(bk) > 0) return fail("Please pay for this booking");
        markPaid(bk, "Reward credit");
        JsonObject o = Util.status(true, "Booking successful");
        o.addProperty("isBookingMade", true);
        o.add("bookingData", view(bk));
        return o;
    }

    static JsonObject golfBookingDetail(StubBackend.Call c) {
        JsonObject bk = ownBooking(c);
        if (bk == null) return Util.status(false, "Booking not found");
        State.markRead(Util.s(c.body, "notificationId"), c.customerId);
        JsonObject o = Util.status(true, "Booking detail");
        JsonObject v = view(bk);
        v.add("rewardDetails", rewardDetails(c.customerId, Util.s(bk, "sportType")));
        List<JsonObject> one = new ArrayList<>();
        one.add(bk);
        v.add("paymentData", paymentData(one));
        o.add("bookingData", v);
        return o;
    }

    // ================================================================== booking lists

    static JsonObject bookingHistory(StubBackend.Call c, boolean past) {
        long now = Util.now();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject bk : State.bookings.values()) {
            if (Util.b(bk, "deleted") || !"success".equals(Util.s(bk, "bookingStatus")) || !Util.s(bk, "customerId").equals(c.customerId)) continue;
            if (past == (Util.l(bk, "endTs") < now)) mine.add(bk);
        }
        Comparator<JsonObject> byStart = Comparator.comparingLong(x -> Util.l(x, "startTs"));
        mine.sort(past ? byStart.reversed() : byStart);
        return page(c, mine, true);
    }

    private static JsonObject page(StubBackend.Call c, List<JsonObject> all, boolean withGame) {
        int page = Math.max(1, Util.i(c.body, "pageNumber", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
            JsonObject bk = all.get(i);
            JsonObject v = view(bk);
            v.add("rewardDetails", rewardDetails(c.customerId, Util.s(bk, "sportType")));
            List<JsonObject> one = new ArrayList<>();
            one.add(bk);
            v.add("paymentData", paymentData(one));
            JsonObject game = State.games.get(Util.s(bk, "gameId"));
            if (withGame) {
                if (game != null && !"delete".equals(Util.s(game, "gameStatus"))) v.add("gameDetail", Games.view(game, c.customerId));
                else v.addProperty("gameDetail", false);
            }
            out.add(v);
        }
        JsonObject o = Util.status(true, "Bookings");
        o.add("bookings", out);
        return o;
    }

    // ================================================================== cards and charges

    static List<JsonObject> cardsOf(String customerId) {
        return State.cards.computeIfAbsent(customerId, k -> new ArrayList<>());
    }

    private static JsonObject cardList(String customerId, String message) {
        JsonObject o = Util.status(true, message);
        JsonArray a = new JsonArray();
        for (JsonObject card : cardsOf(customerId)) a.add(card.deepCopy());
        o.add("data", a);
        o.addProperty("token", CLIENT_TOKEN);
        return o;
    }

    private static JsonObject cardError(String message) {
        JsonObject o = Util.status(false, message);
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        o.add("error", e);
        return o;
    }

    static JsonObject getCustomerCardList(StubBackend.Call c) {
        return cardList(c.customerId, "Card list");
    }

    static JsonObject addCustomerCard(StubBackend.Call c) {
        // A Braintree payment method nonce is an opaque one-time value that the gateway resolves
        // to card details. This stub instead reads the card type, BIN, last four digits and expiry
        // month and year straight from a colon-separated nonce, and it registers nothing with
        // Braintree.
        String[] p = Util.s(c.body, "nonce").split(":");
        if (p.length != 6 || !p[0].equals("nonce") || !p[2].matches("\\d{6}") || !p[3].matches("\\d{4}")
                || !p[4].matches("\\d{2}") || !p[5].matches("\\d{4}")) {
            return cardError("Invalid payment method nonce");
        }
        List<JsonObject> mine = cardsOf(c.customerId);
        for (JsonObject card : mine) {
            if (Util.s(card, "bin").equals(p[2]) && Util.s(card, "last4").equals(p[3]) && Util.s(card, "expirationDate").equals(p[4] + "/" + p[5])) {
                return cardError("This card is already saved");
            }
        }
        JsonObject card = new JsonObject();
        card.addProperty("cardType", p[1]);
        card.addProperty("bin", p[2]);
        card.addProperty("last4", p[3]);
        card.addProperty("expirationMonth", p[4]);
        card.addProperty("expirationYear", p[5]);
        card.addProperty("expirationDate", p[4] + "/" + p[5]);
        card.addProperty("maskedNumber", p[2] + "******" + p[3]);
        // A Braintree vault would issue this payment method token; here it is built locally from
        // State.newToken, so it means nothing outside this stub.
        card.addProperty("token", "vault_" + State.newToken().substring(0, 12));
        card.addProperty("customerId", c.customerId);
        card.addProperty("imageUrl", StubBackend.baseUrl() + "cardImage/" + p[1].replaceAll("[^A-Za-z0-9]", "").toLowerCase() + ".png");
        card.addProperty("default", mine.isEmpty());
        mine.add(card);
        return cardList(c.customerId, "Card added");
    }

    static JsonObject deleteCustomerCard(StubBackend.Call c) {
        List<JsonObject> mine = cardsOf(c.customerId);
        JsonObject gone = null;
        for (JsonObject card : mine) if (Util.s(card, "token").equals(Util.s(c.body, "token"))) gone = card;
        if (gone == null) return Util.status(false, "Card not found");
        mine.remove(gone);
        if (Util.b(gone, "default") && !mine.isEmpty()) mine.get(0).addProperty("default", true);
        return cardList(c.customerId, "Card deleted");
    }

    static JsonObject transactionNonce(StubBackend.Call c, boolean golf) {
        List<JsonObject> grp = new ArrayList<>();
        for (String id : Util.list(c.body, "bookingId")) {
            JsonObject bk = State.bookings.get(id);
            if (bk == null || Util.b(bk, "deleted") || !Util.s(bk, "customerId").equals(c.customerId)) return Util.status(false, "Booking not found");
            if (Util.b(bk, "paid")) return Util.status(false, "This booking is already paid");
            if ("request".equals(Util.s(bk, "bookingType")) && !"Available".equals(Util.s(bk, "bookingStatus"))) {
                return Util.status(false, "This request has not been confirmed by the club");
            }
            if (golf != "Golf".equals(Util.s(bk, "sportType"))) return Util.status(false, "Wrong payment endpoint for this booking");
            grp.add(bk);
        }
        if (grp.isEmpty()) return Util.status(false, "No booking to pay");
        JsonObject card = null;
        for (JsonObject k : cardsOf(c.customerId)) if (Util.s(k, "token").equals(Util.s(c.body, "token"))) card = k;
        if (card == null) return Util.status(false, "Please choose a saved card");
        // No card is ever charged here, because nothing is sent to Braintree. When
        // StubBackend.chargesPaid is false, every payment fails at this point, after the booking
        // and card checks. When it is true, the bookings below are marked paid although no money
        // moved.
        if (!StubBackend.chargesPaid) {
            return Util.status(false, "Payment was not taken: card charging is not available, so the booking stays unpaid.");
        }
        String promoId = Util.s(c.body, "promoCodeId");
        if (!promoId.isEmpty()) {
            for (JsonObject p : State.promotions) {
                if (!Util.s(p, "promoCodeId").equals(promoId)) continue;
                boolean binOk = false;
                for (JsonElement cl : Util.arr(p, "cardList")) binOk |= Util.s(cl.getAsJsonObject(), "binCode").equals(Util.s(card, "bin"));
                String key = promoId + ":" + c.customerId;
                if (!binOk || State.promoUse.getOrDefault(key, 0) >= Util.i(p, "usageLimit", 0)) break;
                double total = 0;
                for (JsonObject bk : grp) total += grandTotal(bk);
                double off = "percentage".equals(Util.s(p, "amount_type")) ? total * Util.d(p, "promoAmount") / 100.0 : Util.d(p, "promoAmount");
                off = Util.round2(Math.min(off, total));
                for (JsonObject bk : grp) {
                    double use = Math.min(off, grandTotal(bk));
                    bk.addProperty("discount", Util.round2(Util.d(bk, "discount") + use));
                    off -= use;
                }
                State.promoUse.put(key, State.promoUse.getOrDefault(key, 0) + 1);
            }
        }
        for (JsonObject bk : grp) markPaid(bk, Util.s(card, "cardType") + " ending " + Util.s(card, "last4"));
        JsonObject o = Util.status(true, "Payment successful");
        o.add("data", view(grp));
        return o;
    }

    static JsonObject bookingStatusUpdate(StubBackend.Call c) {
        if (!"delete".equals(Util.s(c.body, "bookingStatus"))) return Util.status(false, "Unknown booking status");
        for (String id : Util.list(c.body, "bookingId")) {
            JsonObject bk = State.bookings.get(id);
            if (bk == null || !Util.s(bk, "customerId").equals(c.customerId) || Util.b(bk, "paid") || "request".equals(Util.s(bk, "bookingType"))) continue;
            refundReward(bk);
            bk.addProperty("deleted", true);
        }
        return Util.status(true, "Booking released");
    }
}
