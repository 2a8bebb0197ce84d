// Stand-in for the LinkedIn Mobile SDK's LISessionManager (not the real SDK): init opens the stand-in account
// screen (standin.SignInActivity: id, firstName, lastName, title) for REQUEST_CODE; onActivityResult with that
// code signs the typed person in (onAuthSuccess) or reports onAuthError when the screen was cancelled.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import standin.SignInActivity;

public class LISessionManager {
    public static final int REQUEST_CODE = 3672;
    private static final LISessionManager instance = new LISessionManager();
    private AuthListener pendingListener;

    private LISessionManager() {
    }

    public static LISessionManager getInstance(Context context) {
        return instance;
    }

    public void init(Activity activity, Scope scope, AuthListener listener, boolean showGoToAppStoreDialog) {
        pendingListener = listener;
        activity.startActivityForResult(SignInActivity.intent(activity, "LinkedIn sign-in (stand-in)",
                "id", "firstName", "lastName", "title"), REQUEST_CODE);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pendingListener == null)
            return;
        AuthListener listener = pendingListener;
        pendingListener = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("id") != null) {
            APIHelper.signedInPerson = new String[]{data.getStringExtra("id"), data.getStringExtra("firstName"),
                    data.getStringExtra("lastName"), data.getStringExtra("title")};
            listener.onAuthSuccess();
        } else {
            listener.onAuthError(new LIAuthError("USER_CANCELLED: the user cancelled the sign-in"));
        }
    }
}
