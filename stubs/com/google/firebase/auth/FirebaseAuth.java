// Stand-in for Firebase Auth (not the real SDK): any credential with a token signs in at once (uid derived from
// provider and token); the current user lives in memory until signOut.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        return instance;
    }

    /** Returns an already completed Task; its listeners run on the main thread. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.token == null)
            return Tasks.forException(new IllegalArgumentException("Credential has no token"));
        currentUser = new FirebaseUser(UUID.nameUUIDFromBytes(
                (credential.provider + "|" + credential.token).getBytes()).toString().replace("-", ""));
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
