// Stand-in for FirebaseUI Auth's IdpResponse (not the real SDK): the phone number typed on the stand-in screen.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private final String phoneNumber;

    private IdpResponse(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /** Null when the screen was cancelled. */
    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null || data.getStringExtra("phoneNumber") == null)
            return null;
        return new IdpResponse(data.getStringExtra("phoneNumber"));
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
