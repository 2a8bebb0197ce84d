// Stand-in for the Sportify app's backend (not the real server): a small HTTP server written from the
// app's callers. POST http://127.0.0.1:<port>/api/<endpointName> with a raw JSON body; GET image URLs under
// /api/branchGallery/, /api/promotionImage/, /api/profileImage/ and /api/cardImage/. State lives in State.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StubBackend {
    private StubBackend() {
    }

    /** Billing is not rebuilt: while false the charge endpoints answer "payment not taken". Only tests set it. */
    public static boolean chargesPaid = false;

    /** While true every call is dropped unanswered, as when the network fails. Only tests set it. */
    public static volatile boolean offline = false;

    private static HttpServer server;
    private static int port;

    /** One request: its JSON body, its bearer token and (for [A] calls) the token's customer. */
    static final class Call {
        JsonObject body;
        String token;
        String customerId;
    }

    interface Handler {
        JsonObject handle(Call c) throws Exception;
    }

    private static final Map<String, Handler> ROUTES = new HashMap<>();
    /** Calls without a session token (resetPassword checks its own token, see Account.resetPassword). */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("loginWithPhone", "socialLoginSignUp", "signUp", "verifyOtp",
            "validatePhoneForForgotPassword", "validateOtpForForgotPassword", "resetPassword"));

    static {
        ROUTES.put("loginWithPhone", Account::loginWithPhone);
        ROUTES.put("socialLoginSignUp", Account::socialLoginSignUp);
        ROUTES.put("signUp", Account::signUp);
        ROUTES.put("verifyOtp", Account::verifyOtp);
        ROUTES.put("validatePhoneForForgotPassword", Account::validatePhoneForForgotPassword);
        ROUTES.put("validateOtpForForgotPassword", Account::validateOtpForForgotPassword);
        ROUTES.put("resetPassword", Account::resetPassword);
        ROUTES.put("logout", Account::logout);
        ROUTES.put("updatePhoneNumber", Account::updatePhoneNumber);
        ROUTES.put("verifyOtpForPhoneUpdate", Account::verifyOtpForPhoneUpdate);
        ROUTES.put("userProfileInfo", Account::userProfileInfo);
        ROUTES.put("userProfileEdit", Account::userProfileEdit);
        ROUTES.put("socialConnect", Account::socialConnect);

        ROUTES.put("branchListing", Bookings::branchListing);
        ROUTES.put("courtAvailability", Bookings::courtAvailability);
        ROUTES.put("courtBooking_New", Bookings::courtBooking);
        ROUTES.put("checkGolfPrice", Bookings::checkGolfPrice);
        ROUTES.put("golfCourtBooking", Bookings::golfCourtBooking);
        ROUTES.put("golfRequestBooking", Bookings::golfRequestBooking);
        ROUTES.put("golfRequestBookingList", Bookings::golfRequestBookingList);
        ROUTES.put("cancelGolfRequestBooking", Bookings::cancelGolfRequestBooking);
        ROUTES.put("confirmGolfRequestBooking", Bookings::confirmGolfRequestBooking);
        ROUTES.put("golfBookingDetail", Bookings::golfBookingDetail);
        ROUTES.put("bookingHistory", c -> Bookings.bookingHistory(c, false));
        ROUTES.put("pastBooking", c -> Bookings.bookingHistory(c, true));
        ROUTES.put("getCustomerCardList", Bookings::getCustomerCardList);
        ROUTES.put("addCustomerCard", Bookings::addCustomerCard);
        ROUTES.put("deleteCustomerCard", Bookings::deleteCustomerCard);
        ROUTES.put("transactionNonce_New", c -> Bookings.transactionNonce(c, false));
        ROUTES.put("golfTransactionNonce", c -> Bookings.transactionNonce(c, true));
        ROUTES.put("bookingStatusUpdate", Bookings::bookingStatusUpdate);
        ROUTES.put("golfBookingStatusUpdate", Bookings::bookingStatusUpdate);

        ROUTES.put("createGame", Games::createGame);
        ROUTES.put("createGolfGame", Games::createGame);
        ROUTES.put("multipleGameSlot", Games::multipleGameSlot);
        ROUTES.put("gameList", Games::gameList);
        ROUTES.put("openGameList", Games::openGameList);
        ROUTES.put("invitationList", Games::invitationList);
        ROUTES.put("gameDetail", c -> Games.gameDetail(c, false));
        ROUTES.put("notificationGameDetail", c -> Games.gameDetail(c, true));
        ROUTES.put("editGame", Games::editGame);
        ROUTES.put("deleteGame", Games::deleteGame);
        ROUTES.put("addFriendToGame", Games::addFriendToGame);
        ROUTES.put("removeFriendFromGame", Games::removeFriendFromGame);
        ROUTES.put("acceptOpenGameInvitation", Games::acceptOpenGameInvitation);
        ROUTES.put("notificationList", Games::notificationList);
        ROUTES.put("getQRcodeReward", Games::getQRcodeReward);
        ROUTES.put("getRewardDetails", Games::getRewardDetails);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in backend listening on " + baseUrl());
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM (port from -Dbackend.port, default 8089) and loads the seed. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            State.load();
            port = Integer.getInteger("backend.port", 8089);
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/", StubBackend::serve);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-backend");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread so the server's dispatcher thread is a daemon too and never
            // keeps a test JVM alive (main() keeps the process running itself).
            Thread starter = new Thread(s::start, "stub-backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting the stand-in backend", e);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in backend cannot listen on 127.0.0.1:" + port, e);
        }
    }

    /** Reseeds all state from the data file (tests call it between tests). */
    public static synchronized void reset() {
        synchronized (State.class) {
            State.load();
        }
    }

    static String baseUrl() {
        return "http://127.0.0.1:" + (port == 0 ? Integer.getInteger("backend.port", 8089) : port) + "/api/";
    }

    /** The answer to a missing or unknown session token (the app's forced-logout shape). */
    static JsonObject unauthorized() {
        String msg = "Your session has expired. Please log in again.";
        JsonObject o = Util.status(false, msg);
        JsonObject e = new JsonObject();
        e.addProperty("code", "401");
        e.addProperty("message", msg);
        o.add("error", e);
        o.addProperty("isBookingMade", false);
        o.addProperty("isLoginActive", false);
        o.addProperty("doSignup", false);
        return o;
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            if (offline) return;
            String path = ex.getRequestURI().getPath();
            String name = path.startsWith("/api/") ? path.substring(5) : path.replaceFirst("^/", "");
            if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
                serveImage(ex, name);
                return;
            }
            byte[] raw = readAll(ex.getRequestBody());
            Call c = new Call();
            c.body = Util.parse(new String(raw, StandardCharsets.UTF_8));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            c.token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            Handler h = ROUTES.get(name);
            JsonObject out;
            synchronized (State.class) {
                if (h == null) {
                    out = Util.status(false, "Unknown endpoint " + name);
                } else {
                    c.customerId = State.tokens.get(c.token);
                    if (c.customerId == null && !OPEN.contains(name)) {
                        out = unauthorized();
                    } else {
                        try {
                            out = h.handle(c);
                        } catch (Exception e) {
                            e.printStackTrace();
                            out = Util.status(false, "Server error: " + e);
                        }
                    }
                }
            }
            send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8", Util.status(false, "Server error").toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void serveImage(HttpExchange ex, String name) throws IOException {
        byte[] png = null;
        if (name.startsWith("profileImage/")) {
            synchronized (State.class) {
                png = State.profileImages.get(name.substring("profileImage/".length()));
            }
            if (png == null) png = png(30, 144, 255);
        } else if (name.startsWith("branchGallery/")) {
            png = png(46, 139, 87);
        } else if (name.startsWith("promotionImage/")) {
            png = png(255, 140, 0);
        } else if (name.startsWith("cardImage/")) {
            png = png(112, 128, 144);
        }
        if (png == null) {
            send(ex, 404, "application/json; charset=utf-8", Util.status(false, "Not found").toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "image/png", png);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    /** A 16x16 PNG of one colour. */
    static byte[] png(int r, int g, int b) {
        int w = 16, h = 16;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) r;
                raw[i++] = (byte) g;
                raw[i++] = (byte) b;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
