// Stand-in backend for the Sportify app (not the real server): sign-up, logins, OTPs, passwords,
// phone change and the profile.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Iterator;
import java.util.Map;

final class Account {
    private Account() {
    }

    private static final String[] DEVICE_KEYS = {"deviceToken", "platformType", "platformVersion", "appVersion", "deviceModel", "playerId"};

    private static JsonObject deviceData(JsonObject body, JsonObject previous) {
        JsonObject d = previous == null ? new JsonObject() : previous.deepCopy();
        for (String k : DEVICE_KEYS) {
            if (body.has(k) && !Util.s(body, k).isEmpty()) d.addProperty(k, Util.s(body, k));
            if (!d.has(k)) d.addProperty(k, "");
        }
        return d;
    }

    /** The answer of a successful login (loginWithPhone, socialLoginSignUp, verifyOtp): a new session token. */
    private static JsonObject login(JsonObject customer, JsonObject body) {
        String token = State.newToken();
        String id = Util.s(customer, "customerId");
        State.tokens.put(token, id);
        customer.add("deviceData", deviceData(body, Util.obj(customer, "deviceData")));
        JsonObject o = Util.status(true, "Login successful");
        o.addProperty("token", token);
        o.addProperty("isLoginActive", true);
        o.addProperty("doSignup", false);
        JsonObject d = new JsonObject();
        for (String k : new String[]{"customerId", "customerName", "customerEmail", "customerCountryCode", "customerMobile", "occupation", "customerProfileImage"}) {
            d.addProperty(k, Util.s(customer, k));
        }
        d.add("deviceData", Util.obj(customer, "deviceData").deepCopy());
        o.add("data", d);
        return o;
    }

    private static JsonObject signUpNeeded(String message) {
        JsonObject o = Util.status(true, message);
        o.addProperty("isLoginActive", false);
        o.addProperty("doSignup", true);
        return o;
    }

    private static void linkSocial(JsonObject customer, JsonObject body) {
        String[][] keys = {{"customerGoogleId", "googleId"}, {"customerFacebookId", "facebookId"}, {"customerLinkedinId", "linkedinId"}, {"customerTwitterId", "twitterId"}};
        for (String[] k : keys) if (!Util.s(body, k[0]).isEmpty()) customer.addProperty(k[1], Util.s(body, k[0]));
    }

    static JsonObject loginWithPhone(StubBackend.Call c) {
        JsonObject customer = State.customerByPhone(Util.s(c.body, "customerMobile"));
        if (customer == null) return signUpNeeded("Please sign up to continue");
        linkSocial(customer, c.body);
        return login(customer, c.body);
    }

    static JsonObject socialLoginSignUp(StubBackend.Call c) {
        String[][] keys = {{"customerGoogleId", "googleId"}, {"customerFacebookId", "facebookId"}, {"customerLinkedinId", "linkedinId"}};
        for (String[] k : keys) {
            String v = Util.s(c.body, k[0]);
            if (v.isEmpty()) continue;
            for (JsonObject cu : State.customers.values()) {
                if (!Util.b(cu, "pending") && v.equals(Util.s(cu, k[1]))) return login(cu, c.body);
            }
        }
        return signUpNeeded("Please verify your phone number to sign up");
    }

    static JsonObject signUp(StubBackend.Call c) {
        JsonObject b = c.body;
        String phone = State.normalisePhone(Util.s(b, "customerMobile"));
        if (phone.length() < 10) return Util.status(false, "Please enter a valid phone number");
        if (Util.s(b, "customerName").trim().isEmpty()) return Util.status(false, "Please enter your name");
        if (State.customerByPhone(phone) != null) return Util.status(false, "This phone number is already registered");
        for (Iterator<Map.Entry<String, JsonObject>> it = State.customers.entrySet().iterator(); it.hasNext(); ) {
            JsonObject cu = it.next().getValue();
            if (Util.b(cu, "pending") && State.fullPhone(cu).equals(phone)) it.remove();
        }
        String id = State.nextId("customer");
        JsonObject cu = new JsonObject();
        cu.addProperty("customerId", id);
        cu.addProperty("customerName", Util.s(b, "customerName").trim());
        cu.addProperty("customerEmail", Util.s(b, "customerEmail").trim());
        cu.addProperty("customerCountryCode", "+60");
        cu.addProperty("customerMobile", phone.substring(2));
        cu.addProperty("occupation", Util.s(b, "occupation"));
        cu.addProperty("customerProfileImage", "");
        cu.addProperty("password", "");
        cu.addProperty("googleId", Util.s(b, "customerGoogleId"));
        cu.addProperty("facebookId", Util.s(b, "customerFacebookId"));
        cu.addProperty("linkedinId", Util.s(b, "customerLinkedinId"));
        cu.addProperty("twitterId", "");
        cu.addProperty("rewardCode", "SPT" + id);
        cu.addProperty("amountEarn", 0.0);
        cu.addProperty("amountRedeem", 0.0);
        cu.addProperty("pending", true);
        cu.add("deviceData", deviceData(b, null));
        cu.add("redeemedCodes", new JsonArray());
        State.customers.put(id, cu);
        String otp = State.otp();
        JsonObject rec = new JsonObject();
        rec.addProperty("otp", otp);
        rec.addProperty("time", Util.now());
        State.otps.put("signup:" + id, rec);
        JsonObject o = Util.status(true, "An OTP has been sent to your phone");
        JsonObject d = new JsonObject();
        d.addProperty("customerId", id);
        d.addProperty("customerOtp", otp);
        o.add("data", d);
        return o;
    }

    static JsonObject verifyOtp(StubBackend.Call c) {
        String id = Util.s(c.body, "customerId");
        JsonObject rec = State.otps.get("signup:" + id);
        JsonObject cu = State.customers.get(id);
        if (cu == null || rec == null || !Util.s(rec, "otp").equals(Util.s(c.body, "customerOtp").trim())) {
            return Util.status(false, "Invalid OTP");
        }
        if (State.customerByPhone(Util.s(cu, "customerMobile")) != null) return Util.status(false, "This phone number is already registered");
        State.otps.remove("signup:" + id);
        cu.addProperty("pending", false);
        return login(cu, c.body);
    }

    static JsonObject validatePhoneForForgotPassword(StubBackend.Call c) {
        JsonObject cu = State.customerByPhone(Util.s(c.body, "customerCountryCode") + Util.s(c.body, "customerMobile"));
        if (cu == null) return Util.status(false, "This phone number is not registered");
        String id = Util.s(cu, "customerId");
        String otp = State.otp();
        JsonObject rec = new JsonObject();
        rec.addProperty("otp", otp);
        rec.addProperty("time", Util.now());
        State.otps.put("forgot:" + id, rec);
        State.resetTokens.values().removeIf(r -> Util.s(r, "customerId").equals(id));
        String token = State.newToken();
        JsonObject rt = new JsonObject();
        rt.addProperty("customerId", id);
        rt.addProperty("validated", false);
        State.resetTokens.put(token, rt);
        JsonObject o = Util.status(true, "An OTP has been sent to your phone");
        JsonObject d = new JsonObject();
        d.addProperty("customerId", id);
        d.addProperty("OtpRequestTime", Util.fmt(Util.now(), "yyyy-MM-dd HH:mm:ss"));
        d.addProperty("token", token);
        o.add("data", d);
        return o;
    }

    static JsonObject validateOtpForForgotPassword(StubBackend.Call c) {
        String id = Util.s(c.body, "customerId");
        JsonObject rec = State.otps.get("forgot:" + id);
        if (rec == null || !Util.s(rec, "otp").equals(Util.s(c.body, "customerOtp").trim())) return Util.status(false, "Invalid OTP");
        State.otps.remove("forgot:" + id);
        String token = null;
        for (Map.Entry<String, JsonObject> e : State.resetTokens.entrySet()) {
            if (Util.s(e.getValue(), "customerId").equals(id)) {
                e.getValue().addProperty("validated", true);
                token = e.getKey();
            }
        }
        if (token == null) return Util.status(false, "Please request a new OTP");
        JsonObject o = Util.status(true, "OTP verified");
        o.addProperty("token", token);
        JsonObject d = new JsonObject();
        d.addProperty("customerId", id);
        d.addProperty("token", token);
        o.add("data", d);
        return o;
    }

    /** Logged in (body has currentPassword, session token) or after forgot-password (validated reset token). */
    static JsonObject resetPassword(StubBackend.Call c) {
        String newPassword = Util.s(c.body, "newPassword");
        if (c.body.has("currentPassword")) {
            String id = State.tokens.get(c.token);
            if (id == null) return StubBackend.unauthorized();
            JsonObject cu = State.customers.get(id);
            if (!Util.s(c.body, "customerId").isEmpty() && !Util.s(c.body, "customerId").equals(id)) return Util.status(false, "You can only change your own password");
            if (!Util.s(cu, "password").equals(Util.s(c.body, "currentPassword"))) return Util.status(false, "Your current password is incorrect");
            if (newPassword.length() < 6) return Util.status(false, "The new password must have at least 6 characters");
            cu.addProperty("password", newPassword);
            return Util.status(true, "Your password has been updated");
        }
        JsonObject rt = State.resetTokens.get(c.token);
        if (rt == null || !Util.b(rt, "validated") || !Util.s(rt, "customerId").equals(Util.s(c.body, "customerId"))) {
            return Util.status(false, "Your reset session has expired. Please try again.");
        }
        if (newPassword.length() < 6) return Util.status(false, "The new password must have at least 6 characters");
        State.customers.get(Util.s(rt, "customerId")).addProperty("password", newPassword);
        State.resetTokens.remove(c.token);
        return Util.status(true, "Your password has been reset. Please log in.");
    }

    static JsonObject logout(StubBackend.Call c) {
        State.tokens.remove(c.token);
        return Util.status(true, "You have logged out");
    }

    private static JsonObject errorMessage(String message) {
        JsonObject o = Util.status(false, message);
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        o.add("error", e);
        return o;
    }

    static JsonObject updatePhoneNumber(StubBackend.Call c) {
        String phone = State.normalisePhone(Util.s(c.body, "customerCountryCode") + Util.s(c.body, "customerMobile"));
        JsonObject me = State.customers.get(c.customerId);
        if (phone.length() < 10) return errorMessage("Please enter a valid phone number");
        if (State.fullPhone(me).equals(phone)) return errorMessage("This is already your phone number");
        if (State.customerByPhone(phone) != null) return errorMessage("This phone number is already registered");
        String otp = State.otp();
        JsonObject rec = new JsonObject();
        rec.addProperty("otp", otp);
        rec.addProperty("phone", phone);
        rec.addProperty("time", Util.now());
        State.otps.put("phone:" + c.customerId, rec);
        JsonObject o = Util.status(true, "An OTP has been sent to your new phone number");
        JsonObject d = new JsonObject();
        d.addProperty("customerOtp", otp);
        o.add("data", d);
        return o;
    }

    static JsonObject verifyOtpForPhoneUpdate(StubBackend.Call c) {
        JsonObject rec = State.otps.get("phone:" + c.customerId);
        String phone = State.normalisePhone(Util.s(c.body, "customerCountryCode") + Util.s(c.body, "customerMobile"));
        if (rec == null || !Util.s(rec, "otp").equals(Util.s(c.body, "customerOtp").trim()) || !Util.s(rec, "phone").equals(phone)) {
            return Util.status(false, "Invalid OTP");
        }
        if (State.customerByPhone(phone) != null) return Util.status(false, "This phone number is already registered");
        State.otps.remove("phone:" + c.customerId);
        State.customers.get(c.customerId).addProperty("customerMobile", phone.substring(2));
        return Util.status(true, "Phone number updated");
    }

    static JsonObject profile(JsonObject cu, String message) {
        JsonObject o = Util.status(true, message);
        o.add("error", new JsonArray());
        JsonObject d = new JsonObject();
        for (String k : new String[]{"customerId", "customerName", "customerEmail", "customerCountryCode", "customerMobile", "occupation", "customerProfileImage"}) {
            d.addProperty(k, Util.s(cu, k));
        }
        d.addProperty("isFacebookConnect", !Util.s(cu, "facebookId").isEmpty());
        d.addProperty("isGoogleConnect", !Util.s(cu, "googleId").isEmpty());
        d.addProperty("isTwitterConnect", !Util.s(cu, "twitterId").isEmpty());
        d.addProperty("isLinkedInConnect", !Util.s(cu, "linkedinId").isEmpty());
        d.addProperty("isLinkedinConnect", !Util.s(cu, "linkedinId").isEmpty());
        o.add("data", d);
        return o;
    }

    static JsonObject userProfileInfo(StubBackend.Call c) {
        JsonObject cu = State.customers.get(Util.s(c.body, "customerId"));
        if (cu == null || Util.b(cu, "pending")) {
            JsonObject o = Util.status(false, "User not found");
            o.add("error", new JsonArray());
            return o;
        }
        return profile(cu, "Profile");
    }

    static JsonObject userProfileEdit(StubBackend.Call c) {
        JsonObject cu = State.customers.get(c.customerId);
        if (!Util.s(c.body, "customerName").trim().isEmpty()) cu.addProperty("customerName", Util.s(c.body, "customerName").trim());
        if (c.body.has("customerEmail")) cu.addProperty("customerEmail", Util.s(c.body, "customerEmail").trim());
        if (c.body.has("occupation")) cu.addProperty("occupation", Util.s(c.body, "occupation"));
        String img = Util.s(c.body, "customerProfileImage");
        if (Util.b(c.body, "isImageUpdated") && !img.isEmpty()) {
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(img);
            } catch (IllegalArgumentException e) {
                JsonObject o = Util.status(false, "The profile image could not be read");
                o.add("error", new JsonArray());
                return o;
            }
            String file = "profile_" + c.customerId + "_" + State.nextId("image") + ".png";
            State.profileImages.put(file, bytes);
            cu.addProperty("customerProfileImage", file);
        }
        return profile(cu, "Profile updated");
    }

    static JsonObject socialConnect(StubBackend.Call c) {
        JsonObject cu = State.customers.get(c.customerId);
        String[][] keys = {{"customerGoogleId", "googleId"}, {"customerFacebookId", "facebookId"}, {"customerLinkedinId", "linkedinId"}};
        for (String[] k : keys) {
            String v = Util.s(c.body, k[0]);
            if (v.isEmpty()) continue;
            for (JsonObject other : State.customers.values()) {
                if (other != cu && v.equals(Util.s(other, k[1]))) {
                    JsonObject o = profile(cu, "This account is already linked to another user");
                    o.addProperty("status", false);
                    return o;
                }
            }
            cu.addProperty(k[1], v);
        }
        return profile(cu, "Account connected");
    }
}
