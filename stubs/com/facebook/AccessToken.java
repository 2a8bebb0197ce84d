// Stand-in for the Facebook SDK's AccessToken (not the real SDK): made from the account typed on the stand-in
// screen; it also carries that account's name and email for GraphRequest.newMeRequest.
package com.facebook;

public final class AccessToken {
    private static AccessToken currentAccessToken;
    private final String token, userId;
    final String name, email;

    AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
