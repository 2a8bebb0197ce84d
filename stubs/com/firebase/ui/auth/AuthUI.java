// Stand-in for FirebaseUI Auth's AuthUI (not the real SDK): the sign-in intent opens the stand-in phone screen
// (standin.SignInActivity with one field "phoneNumber"); providers, theme and logo are accepted and ignored.
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.FirebaseApp;

import java.util.List;

import standin.SignInActivity;

public class AuthUI {
    private static final AuthUI instance = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {
        private IdpConfig() {
        }

        public static final class PhoneBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public static final class SignInIntentBuilder {
        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            return this;
        }

        /** Needs FirebaseApp.initializeApp first, like the real library. */
        public Intent build() {
            return SignInActivity.intent(FirebaseApp.getInstance().getApplicationContext(),
                    "Phone sign-in (stand-in)", "phoneNumber");
        }
    }
}
