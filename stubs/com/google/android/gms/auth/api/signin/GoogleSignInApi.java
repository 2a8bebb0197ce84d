// Stand-in for Play services' GoogleSignInApi (not the real SDK): the sign-in intent opens the stand-in account
// screen (standin.SignInActivity: id, name, email) and the result is read back from its extras.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import standin.SignInActivity;

public class GoogleSignInApi {
    public GoogleSignInApi() {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return SignInActivity.intent(client.getContext(), "Google sign-in (stand-in)", "id", "name", "email");
    }

    /** Nothing is remembered between sign-ins, so there is nothing to revoke. */
    public void revokeAccess(GoogleApiClient client) {
    }

    /** Unsuccessful when the screen was cancelled (no data). */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null)
            return new GoogleSignInResult(null);
        String id = data.getStringExtra("id");
        return new GoogleSignInResult(new GoogleSignInAccount(id, data.getStringExtra("name"),
                data.getStringExtra("email"), "google-id-token-" + id));
    }
}
