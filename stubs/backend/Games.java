// Stand-in backend for the Sportify app (not the real server): games, invitations, open games,
// notifications and rewards (QR codes, reward credit).
package backend;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps games, invitations, notifications and QR-code rewards as JsonObjects in the shared maps of
 * State, and answers each handler call with a Util.status result whose data is usually built by
 * view. Handlers that change a game first pass ownGame, which accepts only a stored game that is
 * not marked "delete" and was created by the caller. A deleted game stays in State.games with
 * gameStatus "delete" and is skipped by the checks that test that status. Reads are not
 * side-effect free: invitationOf writes the viewer's customerId into a phone-only invitation whose
 * number matches theirs, so view and the list handlers can bind invitations. Writes to the
 * Realtime Database go through realtime, which does nothing when the Firebase classes fail to link
 * in this process.
 */
final class Games {
    private Games() {
    }

    // ================================================================== model

    static JsonObject newGame(String creatorId, String title, String sportType, String branchId, String venueName, String courtName,
                              long start, long end, String openCount, String slotAvailable, boolean venueBooked, JsonObject booking) {
        JsonObject g = new JsonObject();
        String id = State.nextId("game");
        JsonObject branch = State.branch(branchId);
        g.addProperty("gameId", id);
        g.addProperty("customerId", creatorId);
        g.addProperty("gameTitle", title);
        g.addProperty("sportType", "golf".equalsIgnoreCase(sportType) ? "Golf" : sportType);
        g.addProperty("branchId", branchId == null ? "" : branchId);
        g.addProperty("venueName", venueName == null || venueName.isEmpty() ? Util.s(branch, "branchName") : venueName);
        g.addProperty("courtName", courtName == null ? "" : courtName);
        g.addProperty("startDate", start);
        g.addProperty("endDate", end);
        g.addProperty("openInvitationCount", openCount == null || openCount.isEmpty() ? "0" : openCount);
        g.addProperty("slotAvailable", slotAvailable == null || slotAvailable.isEmpty() ? "nolimit" : slotAvailable);
        g.addProperty("venueBooked", venueBooked || booking != null);
        g.addProperty("isBooked", booking != null);
        g.addProperty("bookingId", booking == null ? "" : Util.s(booking, "bookingId"));
        g.addProperty("gameStatus", "active");
        State.games.put(id, g);
        if (booking != null) {
            booking.addProperty("isGameCreate", true);
            booking.addProperty("gameId", id);
        }
        return g;
    }

    static List<JsonObject> invitationsOf(JsonObject game) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject inv : State.invitations.values()) if (Util.s(inv, "gameId").equals(Util.s(game, "gameId"))) out.add(inv);
        return out;
    }

    /** The viewer's invitation to the game (friend or open); phone-only invitations are bound to the viewer. */
    static JsonObject invitationOf(JsonObject game, String customerId, String type) {
        JsonObject c = State.customers.get(customerId);
        for (JsonObject inv : invitationsOf(game)) {
            if (type != null && !type.equals(Util.s(inv, "inviteeType"))) continue;
            if (Util.s(inv, "customerId").equals(customerId)) return inv;
            if (c != null && Util.s(inv, "customerId").isEmpty() && State.normalisePhone(Util.s(inv, "phoneNumber")).equals(State.fullPhone(c))) {
                inv.addProperty("customerId", customerId);
                return inv;
            }
        }
        return null;
    }

    /** Invites a friend by phone; null when that phone is already invited or is the creator's. */
    static JsonObject invite(JsonObject game, JsonObject friend, boolean notify) {
        String phone = State.normalisePhone(Util.s(friend, "phoneNumber"));
        if (phone.isEmpty()) return null;
        JsonObject creator = State.customers.get(Util.s(game, "customerId"));
        if (creator != null && State.fullPhone(creator).equals(phone)) return null;
        for (JsonObject inv : invitationsOf(game)) {
            if ("friend".equals(Util.s(inv, "inviteeType")) && State.normalisePhone(Util.s(inv, "phoneNumber")).equals(phone)) return null;
        }
        JsonObject who = State.customerByPhone(phone);
        JsonObject inv = new JsonObject();
        String id = State.nextId("invitation");
        inv.addProperty("invitationId", id);
        inv.addProperty("gameId", Util.s(game, "gameId"));
        inv.addProperty("customerId", who == null ? "" : Util.s(who, "customerId"));
        String name = Util.s(friend, "name");
        inv.addProperty("name", !name.isEmpty() ? name : who != null ? Util.s(who, "customerName") : Util.s(friend, "phoneNumber"));
        inv.addProperty("phoneNumber", Util.s(friend, "phoneNumber"));
        inv.addProperty("joiningStatus", "pending");
        inv.addProperty("inviteeType", "friend");
        State.invitations.put(id, inv);
        if (who != null && notify) {
            State.notify(Util.s(who, "customerId"), Util.s(game, "customerId"), "invitation", Util.s(game, "gameId"), "",
                    "Game invitation", Util.s(creator, "customerName") + " invited you to " + label(game) + ".");
        }
        return inv;
    }

    static String label(JsonObject game) {
        String t = Util.s(game, "gameTitle");
        return (t.isEmpty() ? Util.s(game, "sportType") + " game" : "\"" + t + "\"") + " on " + Util.fmt(Util.l(game, "startDate"), "dd MMM yyyy h:mm a");
    }

    static int accepted(JsonObject game, String type) {
        int n = 0;
        for (JsonObject inv : invitationsOf(game)) {
            if ("accepted".equals(Util.s(inv, "joiningStatus")) && (type == null || type.equals(Util.s(inv, "inviteeType")))) n++;
        }
        return n;
    }

    /** Notifies every invitee with an account (and not the sender). */
    static void notifyPlayers(JsonObject game, String senderId, String type, String title, String description) {
        for (JsonObject inv : invitationsOf(game)) {
            String cid = Util.s(inv, "customerId");
            if (!cid.isEmpty() && !cid.equals(senderId) && !"decline".equals(Util.s(inv, "joiningStatus"))) {
                State.notify(cid, senderId, type, Util.s(game, "gameId"), "", title, description);
            }
        }
    }

    /** A game in the shape every game reader takes (all keys), seen by viewerId. */
    static JsonObject view(JsonObject g, String viewerId) {
        JsonObject o = new JsonObject();
        JsonObject branch = State.branch(Util.s(g, "branchId"));
        JsonObject creator = State.customers.get(Util.s(g, "customerId"));
        long start = Util.l(g, "startDate"), end = Util.l(g, "endDate");
        for (String k : new String[]{"gameId", "gameTitle", "sportType", "venueName", "courtName", "branchId", "openInvitationCount",
                "slotAvailable", "gameStatus", "bookingId"}) {
            o.addProperty(k, Util.s(g, k));
        }
        o.addProperty("customerId", Util.s(g, "customerId"));
        o.addProperty("startDate", String.valueOf(start));
        o.addProperty("endDate", String.valueOf(end));
        o.addProperty("date", Util.fmt(start, "dd MMM yyyy"));
        o.addProperty("time", "Golf".equals(Util.s(g, "sportType")) ? Util.hm(start) : Util.hm(start) + " - " + Util.hm(end));
        for (String k : new String[]{"branchAddress", "branchCity", "branchState", "branchPostalCode", "latitude", "longitude"}) {
            o.addProperty(k, Util.s(branch, k));
        }
        o.add("branchImage", State.firstImage(branch));
        o.addProperty("isBooked", Util.b(g, "isBooked"));
        o.addProperty("venueBooked", Util.b(g, "venueBooked") ? "true" : "false");
        o.addProperty("createdBy", Util.s(creator, "customerName"));
        o.addProperty("contact", creator == null ? "" : "+" + State.fullPhone(creator));
        JsonArray friends = new JsonArray(), open = new JsonArray();
        int invited = 0;
        for (JsonObject inv : invitationsOf(g)) {
            JsonObject x = new JsonObject();
            x.addProperty("invitationId", Util.s(inv, "invitationId"));
            x.addProperty("name", Util.s(inv, "name"));
            x.addProperty("joiningStatus", Util.s(inv, "joiningStatus"));
            x.addProperty("customerId", Util.s(inv, "customerId"));
            invited++;
            if ("friend".equals(Util.s(inv, "inviteeType"))) {
                x.addProperty("phoneNumber", Util.s(inv, "phoneNumber"));
                friends.add(x);
            } else {
                open.add(x);
            }
        }
        o.add("friendInvitationList", friends);
        o.add("openInvitationList", open);
        o.addProperty("totalInvited", String.valueOf(invited));
        o.addProperty("totalAccepted", String.valueOf(accepted(g, null)));
        o.addProperty("openAcceptedCount", String.valueOf(accepted(g, "open")));
        JsonObject mine = invitationOf(g, viewerId, "friend");
        JsonObject mineOpen = invitationOf(g, viewerId, "open");
        JsonObject any = mine != null ? mine : mineOpen;
        o.addProperty("invitationId", any == null ? "" : Util.s(any, "invitationId"));
        o.addProperty("invitationStatus", any == null ? "" : Util.s(any, "joiningStatus"));
        o.addProperty("inviteeType", any == null ? "" : Util.s(any, "inviteeType"));
        o.addProperty("openInvitationStatus", mineOpen == null ? "" : Util.s(mineOpen, "joiningStatus"));
        return o;
    }

    private static JsonObject gameResult(String message, JsonObject game, String viewerId) {
        JsonObject o = Util.status(true, message);
        o.add("data", view(game, viewerId));
        return o;
    }

    private static JsonObject ownGame(StubBackend.Call c) {
        JsonObject g = State.games.get(Util.s(c.body, "gameId"));
        if (g == null || "delete".equals(Util.s(g, "gameStatus")) || !Util.s(g, "customerId").equals(c.customerId)) return null;
        return g;
    }

    // ================================================================== handlers

    static JsonObject createGame(StubBackend.Call c) {
        JsonObject b = c.body;
        boolean withBooking = "withbooking".equals(Util.s(b, "action")) || !Util.s(b, "bookingId").isEmpty();
        List<JsonObject> created = new ArrayList<>();
        if (withBooking) {
            JsonObject bk = State.bookings.get(Util.s(b, "bookingId"));
            if (bk == null || Util.b(bk, "deleted") || !Util.s(bk, "customerId").equals(c.customerId)) return Util.status(false, "Booking not found");
            if (!Util.b(bk, "paid")) return Util.status(false, "Please pay for the booking first");
            JsonObject old = State.games.get(Util.s(bk, "gameId"));
            if (Util.b(bk, "isGameCreate") && old != null && !"delete".equals(Util.s(old, "gameStatus"))) {
                return Util.status(false, "A game was already created for this booking");
            }
            boolean golf = "Golf".equals(Util.s(bk, "sportType"));
            String court = Util.s(b, "courtName");
            if (court.isEmpty()) court = golf ? Util.s(bk, "assignedCourt") + " holes" : Util.s(bk, "assignedCourt");
            created.add(newGame(c.customerId, Util.s(b, "gameTitle"), Util.s(bk, "sportType"), Util.s(bk, "branchId"), Util.s(b, "venueName"),
                    court, Util.l(bk, "startTs"), Util.l(bk, "endTs"), Util.s(b, "openInvitationCount"), Util.s(b, "slotAvailable"), true, bk));
        } else {
            long start = Util.l(b, "startDate");
            long end = b.has("endDate") ? Util.l(b, "endDate") : start + (Util.s(b, "courtName").startsWith("9") ? 2 : 4) * 3600L;
            if (start <= 0) return Util.status(false, "Please choose the game time");
            if (end <= start) return Util.status(false, "The game must end after it starts");
            if (start < Util.now()) return Util.status(false, "Please choose a time in the future");
            List<Long> starts = new ArrayList<>();
            starts.add(start);
            for (String d : Util.list(b, "multipleGameDates")) {
                long s = Long.parseLong(d.trim());
                if (!starts.contains(s)) starts.add(s);
            }
            for (long s : starts) {
                created.add(newGame(c.customerId, Util.s(b, "gameTitle"), Util.s(b, "sportType"), Util.s(b, "branchId"), Util.s(b, "venueName"),
                        Util.s(b, "courtName"), s, s + (end - start), Util.s(b, "openInvitationCount"), Util.s(b, "slotAvailable"),
                        Util.b(b, "venueBooked"), null));
            }
        }
        for (JsonObject g : created) {
            for (JsonElement f : Util.arr(b, "invitedFriends")) if (f.isJsonObject()) invite(g, f.getAsJsonObject(), true);
        }
        return gameResult("Game created", created.get(0), c.customerId);
    }

    static JsonObject multipleGameSlot(StubBackend.Call c) {
        long start = Util.l(c.body, "startDate"), end = Util.l(c.body, "endDate");
        if (end <= start) end = start + 2 * 3600L;
        JsonObject o = Util.status(true, "Game dates");
        JsonArray data = new JsonArray();
        for (int k = 1; k <= 4; k++) {
            long s = Util.addDays(start, 7 * k), e = Util.addDays(end, 7 * k);
            boolean free = true;
            for (JsonObject g : State.games.values()) {
                if ("delete".equals(Util.s(g, "gameStatus"))) continue;
                boolean mine = Util.s(g, "customerId").equals(c.customerId);
                JsonObject inv = invitationOf(g, c.customerId, null);
                if (!mine && (inv == null || !"accepted".equals(Util.s(inv, "joiningStatus")))) continue;
                if (Util.l(g, "startDate") < e && Util.l(g, "endDate") > s) free = false;
            }
            JsonObject d = new JsonObject();
            d.addProperty("date", String.valueOf(s));
            d.addProperty("availability", free);
            data.add(d);
        }
        o.add("data", data);
        return o;
    }

    private static JsonObject list(StubBackend.Call c, List<JsonObject> games) {
        games.sort(Comparator.comparingLong(g -> Util.l(g, "startDate")));
        JsonObject o = Util.status(true, "Games");
        JsonArray data = new JsonArray();
        for (JsonObject g : games) data.add(view(g, c.customerId));
        o.add("data", data);
        return o;
    }

    static JsonObject gameList(StubBackend.Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : State.games.values()) {
            if (Util.s(g, "customerId").equals(c.customerId) && !"delete".equals(Util.s(g, "gameStatus"))) out.add(g);
        }
        return list(c, out);
    }

    static JsonObject openGameList(StubBackend.Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : State.games.values()) {
            if (Util.s(g, "customerId").equals(c.customerId) || "delete".equals(Util.s(g, "gameStatus"))) continue;
            if (Util.i(g, "openInvitationCount", 0) <= 0 || Util.l(g, "endDate") < Util.now()) continue;
            if (invitationOf(g, c.customerId, "friend") != null) continue;
            out.add(g);
        }
        return list(c, out);
    }

    static JsonObject invitationList(StubBackend.Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : State.games.values()) if (invitationOf(g, c.customerId, "friend") != null) out.add(g);
        return list(c, out);
    }

    static JsonObject gameDetail(StubBackend.Call c, boolean fromNotification) {
        JsonObject g = State.games.get(Util.s(c.body, "gameId"));
        if (g == null) return Util.status(false, "Game not found");
        State.markRead(Util.s(c.body, "notificationId"), c.customerId);
        JsonObject o = gameResult("Game detail", g, c.customerId);
        if (!fromNotification) {
            String type = Util.s(g, "customerId").equals(c.customerId) ? "created"
                    : invitationOf(g, c.customerId, "friend") != null ? "invitation" : "open";
            o.getAsJsonObject("data").addProperty("noti_type", type);
        }
        return o;
    }

    static JsonObject editGame(StubBackend.Call c) {
        JsonObject g = ownGame(c);
        if (g == null) return Util.status(false, "Game not found");
        JsonObject b = c.body;
        long start = b.has("startDate") ? Util.l(b, "startDate") : Util.l(g, "startDate");
        long end = b.has("endDate") ? Util.l(b, "endDate") : Util.l(g, "endDate");
        if (end <= start) return Util.status(false, "The game must end after it starts");
        if (!Util.b(g, "isBooked")) {
            g.addProperty("startDate", start);
            g.addProperty("endDate", end);
        }
        for (String k : new String[]{"gameTitle", "openInvitationCount", "venueName", "courtName", "branchId", "slotAvailable"}) {
            if (b.has(k)) g.addProperty(k, Util.s(b, k));
        }
        if (b.has("sportType")) g.addProperty("sportType", "golf".equalsIgnoreCase(Util.s(b, "sportType")) ? "Golf" : Util.s(b, "sportType"));
        if (b.has("venueBooked")) g.addProperty("venueBooked", Util.b(g, "isBooked") || Util.b(b, "venueBooked"));
        for (JsonElement f : Util.arr(b, "invitedFriends")) if (f.isJsonObject()) invite(g, f.getAsJsonObject(), true);
        notifyPlayers(g, c.customerId, "gameUpdate", "Game updated",
                Util.s(State.customers.get(c.customerId), "customerName") + " updated " + label(g) + ".");
        return gameResult("Game updated", g, c.customerId);
    }

    /**
     * Writes the game's chat push ids in the Realtime Database stand-in, which lives in the app's process; the backend
     * started alone (no Android classes) has none to write.
     */
    private static void realtime(String path, Object value) {
        try {
            FirebaseDatabase.getInstance().getReference(path).setValue(value);
        } catch (LinkageError alone) {
            // no app in this process
        }
    }

    static JsonObject deleteGame(StubBackend.Call c) {
        JsonObject g = ownGame(c);
        if (g == null) return Util.status(false, "Game not found");
        g.addProperty("gameStatus", "delete");
        realtime("notifications/" + Util.s(g, "gameId"), null);
        JsonObject bk = State.bookings.get(Util.s(g, "bookingId"));
        if (bk != null) {
            bk.addProperty("isGameCreate", false);
            bk.addProperty("gameId", "");
        }
        notifyPlayers(g, c.customerId, "gameDelete", "Game cancelled",
                Util.s(State.customers.get(c.customerId), "customerName") + " cancelled " + label(g) + ".");
        return Util.status(true, "Game deleted");
    }

    static JsonObject addFriendToGame(StubBackend.Call c) {
        JsonObject g = ownGame(c);
        if (g == null) return Util.status(false, "Game not found");
        JsonArray friends = Util.arr(c.body, "invitedFriends");
        if (friends.size() == 0 || !friends.get(0).isJsonObject()) return Util.status(false, "Please choose a friend");
        JsonObject f = friends.get(0).getAsJsonObject();
        if (invite(g, f, true) == null) return Util.status(false, "This friend is already invited");
        return gameResult("Friend invited", g, c.customerId);
    }

    static JsonObject removeFriendFromGame(StubBackend.Call c) {
        JsonObject g = ownGame(c);
        if (g == null) return Util.status(false, "Game not found");
        JsonObject inv = State.invitations.get(Util.s(c.body, "invitationId"));
        if (inv == null || !Util.s(inv, "gameId").equals(Util.s(g, "gameId"))) return Util.status(false, "Invitation not found");
        State.invitations.remove(Util.s(inv, "invitationId"));
        if (!Util.s(inv, "customerId").isEmpty()) realtime("notifications/" + Util.s(g, "gameId") + "/" + Util.s(inv, "customerId"), null);
        State.notify(Util.s(inv, "customerId"), c.customerId, "gameUpdate", Util.s(g, "gameId"), "", "Removed from game",
                "You were removed from " + label(g) + ".");
        return gameResult("Friend removed", g, c.customerId);
    }

    static JsonObject acceptOpenGameInvitation(StubBackend.Call c) {
        JsonObject g = State.games.get(Util.s(c.body, "gameId"));
        if (g == null || "delete".equals(Util.s(g, "gameStatus"))) return Util.status(false, "This game is no longer available");
        if (Util.s(g, "customerId").equals(c.customerId)) return Util.status(false, "This is your own game");
        String js = "accepted".equals(Util.s(c.body, "joiningStatus")) ? "accepted" : "decline";
        JsonObject inv = invitationOf(g, c.customerId, "friend");
        boolean open = inv == null;
        if (open) inv = invitationOf(g, c.customerId, "open");
        if (js.equals("accepted") && (inv == null || !"accepted".equals(Util.s(inv, "joiningStatus")))) {
            String limit = Util.s(g, "slotAvailable");
            if (limit.matches("\\d+") && accepted(g, null) >= Integer.parseInt(limit)) return Util.status(false, "Sorry, this game is full");
            if (open && accepted(g, "open") >= Util.i(g, "openInvitationCount", 0)) return Util.status(false, "Sorry, there are no open slots left");
        }
        JsonObject me = State.customers.get(c.customerId);
        if (inv == null) {
            inv = new JsonObject();
            String id = State.nextId("invitation");
            inv.addProperty("invitationId", id);
            inv.addProperty("gameId", Util.s(g, "gameId"));
            inv.addProperty("customerId", c.customerId);
            inv.addProperty("name", Util.s(me, "customerName"));
            inv.addProperty("phoneNumber", "+" + State.fullPhone(me));
            inv.addProperty("inviteeType", "open");
            State.invitations.put(id, inv);
        }
        inv.addProperty("joiningStatus", js);
        if (js.equals("accepted"))
            realtime("notifications/" + Util.s(g, "gameId") + "/" + c.customerId, Collections.singletonList(Util.s(Util.obj(me, "deviceData"), "playerId")));
        State.notify(Util.s(g, "customerId"), c.customerId, "joinGame", Util.s(g, "gameId"), "",
                js.equals("accepted") ? "Player joined" : "Player declined",
                Util.s(me, "customerName") + (js.equals("accepted") ? " joined " : " declined ") + label(g) + ".");
        JsonObject o = Util.status(true, js.equals("accepted") ? "You joined the game" : "You declined the game");
        o.add("data", view(g, c.customerId).getAsJsonArray("friendInvitationList"));
        return o;
    }

    static JsonObject notificationList(StubBackend.Call c) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : State.notifications) if (Util.s(n, "receiverId").equals(c.customerId)) mine.add(0, n);
        int page = Math.max(1, Util.i(c.body, "pageNumber", 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * Bookings.PAGE; i < Math.min(mine.size(), page * Bookings.PAGE); i++) data.add(mine.get(i).deepCopy());
        JsonObject o = Util.status(true, "Notifications");
        o.add("data", data);
        return o;
    }

    // ================================================================== rewards

    static JsonObject getQRcodeReward(StubBackend.Call c) {
        if (!c.customerId.equals(Util.s(c.body, "customerId"))) return Util.status(false, "Invalid customer");
        JsonObject q = State.qrCodes.get(Util.s(c.body, "uniqueCode").trim());
        if (q == null) return Util.status(false, "This QR code is not valid");
        if (!Util.s(q, "usedBy").isEmpty()) return Util.status(false, "This QR code has already been redeemed");
        q.addProperty("usedBy", c.customerId);
        q.addProperty("usedOn", Util.fmt(Util.now(), "yyyy-MM-dd HH:mm:ss"));
        JsonObject me = State.customers.get(c.customerId);
        Util.arr(me, "redeemedCodes").add(Util.s(q, "uniqueCode"));
        boolean credit = "credit".equals(Util.s(q, "valueType"));
        if (credit) State.addEarn(c.customerId, Util.d(q, "value"));
        JsonObject d = new JsonObject();
        for (String k : new String[]{"merchandiseId", "qrcodeId", "value", "valueType", "expireMessage"}) d.addProperty(k, Util.s(q, k));
        d.addProperty("image", StubBackend.baseUrl() + "promotionImage/" + Util.s(q, "image"));
        d.addProperty("addedon", Util.s(q, "usedOn"));
        d.addProperty("redeemCode", Util.s(q, "uniqueCode"));
        JsonObject o = Util.status(true, credit ? "You received RM " + Util.s(q, "value") + " reward credit" : "You received " + Util.s(q, "value"));
        o.add("data", d);
        return o;
    }

    static JsonObject getRewardDetails(StubBackend.Call c) {
        JsonObject me = State.customers.get(c.customerId);
        JsonObject o = Util.status(true, "Reward details");
        o.add("error", new JsonArray());
        JsonObject d = new JsonObject();
        d.addProperty("rewardCode", Util.s(me, "rewardCode"));
        d.addProperty("rewardAmount", Util.money(State.rewardBalance(c.customerId)));
        d.addProperty("isCustomerRedeemCode", Util.arr(me, "redeemedCodes").size() > 0);
        d.addProperty("amountBalance", State.rewardBalance(c.customerId));
        d.addProperty("amountEarn", Util.round2(Util.d(me, "amountEarn")));
        d.addProperty("amountRedeem", Util.round2(Util.d(me, "amountRedeem")));
        d.addProperty("customerId", c.customerId);
        o.add("data", d);
        return o;
    }
}
