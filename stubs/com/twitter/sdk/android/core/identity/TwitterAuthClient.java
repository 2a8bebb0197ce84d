// Stand-in for Twitter Kit's TwitterAuthClient (not the real SDK): no Twitter login is offered; it keeps the
// private "authState" field (with a private endAuthorize()) that the app reaches by reflection.
package com.twitter.sdk.android.core.identity;

import android.content.Intent;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;
    private final AuthState authState = new AuthState();

    public TwitterAuthClient() {
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        authState.endAuthorize();
    }

    private static class AuthState {
        private boolean authorizeInProgress;

        private void endAuthorize() {
            authorizeInProgress = false;
        }
    }
}
